/*
 * Serves per-day cycle queries, pending profile edits and a full pull or restore of the account.
 * Day queries read the stored record from RecordCache or ask PeriodCalculator, and the
 * predicted-state checks combine the two: the day must have the wanted calculated phase, and the
 * first later period-start record must not fall within five days of the predicted phase-13 day.
 * Profile edits wait in pendingProfileSets until flushPendingProfileSets writes them. requestPull
 * wraps the caller's ApiCallback in SyncPullCallback, which writes the pulled data to the
 * repositories on the TaskRunner and reports progress from 10 to 100 before it forwards the
 * result.
 */
package co.melrenex.pinkbird.application

import android.text.TextUtils
import android.util.Pair
import co.melrenex.pinkbird.bean.PeriodData
import co.melrenex.pinkbird.calendar.PeriodCalculator
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.dateInMillis
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.PullResponse
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.room.deleteCurrentProfile
import co.melrenex.pinkbird.room.updateAvatar
import co.melrenex.pinkbird.room.updateNickName
import co.melrenex.pinkbird.server.model.PullData
import co.melrenex.pinkbird.sync.SyncHelper
import co.melrenex.pinkbird.util.DateFormatter
import co.melrenex.pinkbird.util.NoteCache
import co.melrenex.pinkbird.util.PeriodRecordPolicy
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.TaskRunner
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar

/**
 * 用户数据管理类
 */
object UserDataManager {

    private const val NICK_NAME_KEY = "nickname"
    private const val AVATAR_KEY = "icon"
    private const val TOKEN_KEY = "token"
    //保存还未提交的个人最新数据
    private val pendingProfileSets: MutableMap<String, String> = HashMap()

    var currentRecord: UserRecord? = null

    /**
     * Callers pass nickNameKey or avatarKey to putPendingProfileSet, and flushPendingProfileSets
     * looks up only these two keys.
     */
    val nickNameKey: String
        get() = NICK_NAME_KEY

    val avatarKey: String
        get() = AVATAR_KEY

    val todayPeriodData: PeriodData?
        get() = PeriodCalculator.getPeriodData(CalendarDay.today())

    val periodStartCalendar: Calendar?
        get() = PeriodCalculator.getNextPeriodStart()?.calendar

    val periodBeginCalendar: Calendar?
        get() = PeriodCalculator.getNextPeriodStart()?.calendar

    val periodEndCalendar: Calendar?
        get() = PeriodCalculator.getPeriodEnd()?.calendar

    val ovulationStartCalendar: Calendar?
        get() = PeriodCalculator.getFertileStart()?.calendar

    val ovulationEndCalendar: Calendar?
        get() = PeriodCalculator.getFertileEnd()?.calendar

    val ovulationDayCalendar: Calendar?
        get() = PeriodCalculator.getOvulationDay()?.calendar

    fun getPeriodRange(queryDay: CalendarDay): Pair<CalendarDay?, CalendarDay?>? =
        PeriodCalculator.getPeriodRange(queryDay)

    fun findPeriodStart(queryDay: CalendarDay): CalendarDay? =
        PeriodCalculator.getPeriodStart(queryDay)

    /**
     * Updates RecordCache only; unlike setDayState, this method writes nothing to
     * RecordsRepository.
     */
    fun saveRecord(day: CalendarDay, bean: UserRecord) {
        RecordCache.setRecord(day, bean)
    }

    fun setDayState(day: CalendarDay, state: Int) {
        // Takes the day's record from PeriodRecordPolicy, overwrites only its state and upserts
        // it, so the record's other fields are kept.
        val bean = PeriodRecordPolicy.getRecord(day)
        bean.state = state
        RecordsRepository.insertOrUpdate(bean)
    }

    fun getRecord(day: CalendarDay): UserRecord? {
        return RecordCache.getRecord(day)
    }

    fun isRecorded(day: CalendarDay): Boolean {
        val record = RecordCache.getRecord(day)
        return record != null && record.isRecorded(false)
    }

    fun isPeriodDay(day: CalendarDay): Boolean {
        val record = RecordCache.getRecord(day)
        // Matches state 11 exactly; a record with a null state never counts.
        return record != null && record.state != null && record.state == 11
    }

    fun isFertileDay(day: CalendarDay): Boolean {
        val record = RecordCache.getRecord(day)
        return record != null && record.state != null && record.state == 12
    }

    fun isWithinCycle(day: CalendarDay): Boolean {
        val range = PeriodCalculator.getPeriodRange(day)
        val periodStart = range?.first
        val periodEnd = range?.second
        // Without a start, no day is in a cycle. With an end, both bounds are exclusive, so the
        // start and end days return false. Without an end, the day must be after the start and not
        // after today, and DateFormatter.daysBetween(day, periodStart) must be below 14.
        return when {
            periodStart == null -> false
            periodEnd != null -> day.isAfter(periodStart) && day.isBefore(periodEnd)
            else -> day.isAfter(periodStart) && !day.isAfter(CalendarDay.today())
                && DateFormatter.daysBetween(day, periodStart) < 14
        }
    }

    fun getDayType(day: CalendarDay): Int {
        return PeriodCalculator.getCyclePhase(day)
    }

    fun isLateDay(day: CalendarDay): Boolean {
        val record = RecordCache.getRecord(day)
        return record != null && record.state != null && record.state == 13
    }

    fun isPredictedDay(day: CalendarDay): Boolean {
        return PeriodCalculator.isInFertileWindow(day)
    }

    fun isOvulationDay(day: CalendarDay): Boolean {
        return PeriodCalculator.getDayStatus(day) == 3
    }

    fun isPredictedPeriod(day: CalendarDay): Boolean {
        return isPredictedState(11, day)
    }

    fun isUnrecordedPredictedPeriod(day: CalendarDay): Boolean {
        // Same prediction as isPredictedPeriod, but false when RecordCache already marks the day
        // with state 11.
        return !isPeriodDay(day) && isPredictedState(11, day)
    }

    fun isPredictedOvulation(day: CalendarDay): Boolean {
        return isPredictedState(12, day)
    }

    fun isPredictedLate(day: CalendarDay): Boolean {
        return isPredictedState(13, day)
    }

    /**
     * Checks the 14 days after day, not day itself, and returns the first with cycle phase 13, or
     * null. The Calendar is cloned so the stepping never touches the one held by day.
     */
    private fun findNextLateDay(day: CalendarDay): CalendarDay? {
        val tempCal = day.calendar.clone() as Calendar
        for (i in 1..14) {
            tempCal.add(Calendar.DAY_OF_MONTH, 1)
            if (getDayType(CalendarDay.from(tempCal)) == 13) {
                return CalendarDay.from(tempCal)
            }
        }
        return null
    }

    /**
     * For state 13 the predicted day is the day itself. For any other state it is the next
     * phase-13 day within 14 days, so a matching day with no such day ahead returns false.
     */
    private fun isPredictedState(state: Int, day: CalendarDay): Boolean {
        var predictedDay: CalendarDay? = null
        if (state == getDayType(day)) {
            predictedDay = if (13 == state) {
                day
            } else {
                findNextLateDay(day)
            }
        }
        // The prediction stands unless the first period-start record after day is close: if
        // DateFormatter.daysBetween(nextDay, predictedDay) returns 3 the result is false, while 6,
        // or no later record, gives true.
        if (predictedDay != null) {
            val nextDay = findNextRecordDayInternal(day)
            return nextDay == null || DateFormatter.daysBetween(nextDay, predictedDay) > 5
        }
        return false
    }

    private fun findNextRecordDayInternal(day: CalendarDay): CalendarDay? {
        // Walks the filtered start records in index order and returns the first one dated after
        // day; a record with no date is treated as time 0.
        val records = PeriodCalculator.filterStartRecords(RecordCache.periodRecordsByDay)
        val size = records.size()
        for (i in 0 until size) {
            val bean = records.valueAt(i)
            val recordDay = CalendarDay.from(bean?.dateInMillis ?: 0L)
            if (recordDay.isAfter(day)) {
                return recordDay
            }
        }
        return null
    }

    fun putPendingProfileSet(key: String, value: String) {
        pendingProfileSets[key] = value
    }

    fun flushPendingProfileSets() {
        // Each call writes at most one field. A non-blank nickname goes first, and the avatar
        // stays pending until a later call finds no usable nickname. Blank values are never
        // written and remain in the map.
        if (pendingProfileSets.size > 0) {
            if (!pendingProfileSets[NICK_NAME_KEY].isNullOrBlank()) {
                ProfileRepository.updateNickName(pendingProfileSets[NICK_NAME_KEY]!!)
                pendingProfileSets.remove(NICK_NAME_KEY)
            } else if (!pendingProfileSets[AVATAR_KEY].isNullOrBlank()) {
                ProfileRepository.updateAvatar(pendingProfileSets[AVATAR_KEY]!!)
                pendingProfileSets.remove(AVATAR_KEY)
            }
        }
    }

    fun prepareToken(profile: UserProfile?): String? {
        // Returns null when no token is stored, or when the profile already holds the same
        // prefixed token. Otherwise the prefix is added once, so a stored abc becomes GCM#abc,
        // while GCM#abc stays as it is.
        val token = Prefs.getFirebaseToken().orEmpty()
        if (token.isBlank()) {
            return null
        }
        val prefixed = if (token.startsWith("GCM#")) token else "GCM#$token"
        return if (TextUtils.equals(prefixed, profile?.token)) null else prefixed
    }

    fun requestPull(session: String, callback: ApiCallback<PullResponse>?, listener: ProgressListener?) {
        // Progress 10 is reported once pull returns, and the callback then continues from 50.
        ApiClient.getInstance().pull(session, SyncPullCallback(listener, callback))
        reportProgress(listener, 10)
    }

    /**
     * Wipes local profile, records, reminders and change history before inserting the pulled data, so
     * anything not in userData is lost. Progress steps through 10 to 100 in fixed increments.
     */
    fun restoreUserData(userData: PullData, progressListener: ProgressListener?) {
        reportProgress(progressListener, 10)
        ProfileRepository.deleteCurrentProfile()
        reportProgress(progressListener, 20)
        RecordsRepository.deleteAll()
        reportProgress(progressListener, 30)
        RemindsRepository.deleteAll()
        reportProgress(progressListener, 40)
        SyncHelper.clearChangeRecords()
        reportProgress(progressListener, 50)
        // The token is set before the insert so the stored profile carries it; without a profile,
        // the token is dropped.
        prepareToken(userData.profile)?.let { token ->
            userData.profile?.token = token
        }
        userData.profile?.let(ProfileRepository::insert)
        reportProgress(progressListener, 60)
        userData.records?.let(RecordsRepository::insertList)
        reportProgress(progressListener, 70)
        userData.alerts?.let(RemindsRepository::insertList)
        reportProgress(progressListener, 100)
    }

    private fun reportProgress(listener: ProgressListener?, progress: Int) {
        listener?.onProgress(progress)
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    /**
     * Adds progress reporting and repository writes around the caller's callback. On an error or
     * failure, the caller is told first and progress then jumps to 100.
     */
    class SyncPullCallback(private val listener: ProgressListener?,
                           private val callback: ApiCallback<PullResponse>?) : ApiCallback<PullResponse> {

        override fun onSuccess(response: PullResponse) {
            // Database work runs on the TaskRunner thread; 50 is reported on the calling thread
            // before the task is queued, so it comes before the 70 reported inside the task.
            reportProgress(listener, 50)
            TaskRunner.getInstance().submit {
                reportProgress(listener, 70)
                // Each kind of data is inserted in its own try block, so an exception in one still
                // lets the others be written. With no data, the task goes straight to 100.
                response.data?.let { data ->
                    prepareToken(data.profile)?.let { token ->
                        data.profile?.token = token
                    }

                    // Set whenever the pull carried a profile, and used only to decide whether to
                    // wait for AppLiveData.profileData below.
                    var profileLoaded = false
                    data.profile?.let { profile ->
                        try {
                            ProfileRepository.insert(profile)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        profileLoaded = true
                    }
                    data.records?.let { records ->
                        try {
                            RecordsRepository.insertList(records)
                            NoteCache.cacheRecordNotes(records)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    data.alerts?.let { reminds ->
                        try {
                            RemindsRepository.insertList(reminds)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    var progress = 90
                    reportProgress(listener, progress)
                    if (profileLoaded) {
                        try {
                            // Polls up to four times, adding 2 each time and sleeping 150 ms after
                            // each miss. If the profile shows up on the second check, progress
                            // goes 90, 92, 94, then 100; if it never does, progress goes 92 to 98
                            // after about 600 ms.
                            for (i in 0..3) {
                                progress += 2
                                reportProgress(listener, progress)
                                if (AppLiveData.profileData.value != null) {
                                    break
                                }
                                Thread.sleep(150)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                }
                // The caller's onSuccess runs on the TaskRunner thread, after all writes and after
                // progress 100.
                reportProgress(listener, 100)
                callback?.onSuccess(response)
            }
        }

        override fun onError(code: Int, errorMsg: String) {
            callback?.onError(code, errorMsg)
            reportProgress(listener, 100)
        }

        override fun onFailure() {
            callback?.onFailure()
            reportProgress(listener, 100)
        }
    }

}
