/*
 * Keeps an in-memory index of user records keyed by calendar day, plus a second index holding only
 * period-day records, and derives typical period and cycle lengths from them. Records arrive
 * through setRecord one at a time, or in bulk through the recordsData observer or
 * loadFromRepository; both bulk paths rebuild the two indexes together. startObserving must run
 * first to hook the observers and do the initial load. periodLength and cycleLength are cached
 * lazily, with 0 meaning "not computed". setRecord recomputes them when the period index changes
 * size, and a profile change resets them to 0.
 */
package co.melrenex.pinkbird.calendar

import android.arch.lifecycle.Observer
import android.util.SparseArray
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.bean.PeriodBriefInfo
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.toDate
import co.melrenex.pinkbird.local.model.toEpochMillis
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.util.log
import com.prolificinteractive.materialcalendarview.CalendarDay

object RecordCache {
    /**
     * instance and getInstance both return the object itself, for callers that expect a singleton
     * accessor.
     */
    @JvmField val instance = this

    fun getInstance() = this

    /**
     * Holds only records whose isRecorded() is true. SparseArray keeps keys in ascending order, so
     * valueAt(0) holds the lowest key.
     */
    private val recordsByDay = SparseArray<UserRecord>()
    val periodRecordsByDay = SparseArray<UserRecord>()

    /**
     * 0 means stale; the periodLength and cycleLength getters recompute on the next read.
     */
    private var cachedPeriodLength = 0
    private var cachedCycleLength = 0

    /**
     * Incremented on each setRecord call; bulk reloads and clearRecords leave it unchanged.
     */
    var revision: Int = 0
        private set

    private object RecordsObserver : Observer<List<UserRecord>> {
        override fun onChanged(records: List<UserRecord>?) {
            log(RecordCache,
                    "receive records data model changed, from App.registerRecordsDataChangeMonitor")
            // Only an empty cache is filled from LiveData. Once records are present, later
            // emissions are ignored, and a null or empty list changes nothing.
            if (recordsByDay.size() == 0) {
                records?.takeIf { it.isNotEmpty() }?.let {
                    replaceRecords(it)
                }
            }
        }
    }


    fun setRecord(day: CalendarDay, bean: UserRecord) {
        val key = getDayKey(day)

        if (bean.isRecorded()) {
            recordsByDay.put(key, bean)
        } else {
            recordsByDay.remove(key)
        }

        // Size before the update. Lengths are recomputed only when the period index grows or
        // shrinks, so replacing one period day with another keeps the cached values.
        val originalPeriodRecord = periodRecordsByDay.size()

        if (isPeriodRecord(bean)) {
            periodRecordsByDay.put(key, bean)
        } else {
            periodRecordsByDay.remove(key)
        }

        if (periodRecordsByDay.size() != originalPeriodRecord) {
            cachedCycleLength = computeCycleLength()
            cachedPeriodLength = computePeriodLength()
        }

        revision++
    }

    fun getRecord(day: CalendarDay): UserRecord? {
        return recordsByDay.get(getDayKey(day))
    }

    /**
     * indexRecords derives its keys from the same hashCode, so keys from setRecord and from bulk
     * loads match.
     */
    fun getDayKey(day: CalendarDay): Int {
        return day.hashCode()
    }

    fun clearRecords() {
        recordsByDay.clear()
        periodRecordsByDay.clear()
    }

    fun startObserving() {
        AppLiveData.recordsData.observeForever(RecordsObserver)
        // A changed profile (lop/loc) makes the cached lengths stale: they are recomputed on the next read.
        AppLiveData.profileData.observeForever { cachedPeriodLength = 0; cachedCycleLength = 0 }
        // Loads synchronously, and only when nothing is cached yet and the repository reports at
        // least one record.
        if (recordsByDay.size() == 0 && RecordsRepository.getRecordsCount() > 0) {
            loadFromRepository()
        }
    }

    fun loadFromRepository() {
        // Any exception from reading or indexing is printed and not passed to the caller.
        try {
            replaceRecords(RecordsRepository.get())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun replaceRecords(records: List<UserRecord>?) {
        // The observer never passes null, and a NullPointerException raised here on the repository
        // path is caught in loadFromRepository.
        indexRecords(records!!)
    }

    private fun indexRecords(records: List<UserRecord>) {
        // Clearing first means the indexes reflect only the given list. Records that are not
        // isRecorded are skipped entirely, including in the period index.
        recordsByDay.clear()
        periodRecordsByDay.clear()

        for (record in records) {
            if (!record.isRecorded()) {
                continue
            }

            val calendarDay: CalendarDay = CalendarDay.from(record.toDate())
            val key = calendarDay.hashCode()
            recordsByDay.put(key, record)

            if (isPeriodRecord(record)) {
                periodRecordsByDay.put(key, record)
            }
        }
    }

    // states 11 and 13 mark period days
    private fun isPeriodRecord(record: UserRecord): Boolean {
        return if (11 == record.state) {
            true
        } else {
            13 == record.state
        }
    }

    fun hasRecords(): Boolean {
        return recordsByDay.size() > 0
    }

    fun getRecords(): List<UserRecord> {
        // Builds a new list in ascending key order.
        return (0 until recordsByDay.size()).map { recordsByDay.valueAt(it) }
    }

    fun getFirstRecordTime(): Long {
        val records = periodRecordsByDay
        return if (records.size() == 0) {
            0L
        } else {
            records.valueAt(0).toEpochMillis()
        }
    }

    val lastRecordTime: Long get() {
        val records = periodRecordsByDay
        return if (records.size() == 0) {
            0L
        } else {
            val lastTime = records.valueAt(records.size() - 1).toEpochMillis()
            // Capped at App.today, so a period record dated in the future never yields a time
            // after today.
            if (lastTime > App.today.date.time) {
                App.today.date.time
            } else {
                lastTime
            }
        }
    }

    val periodLength: Int get() {
        if (cachedPeriodLength == 0) {
            cachedPeriodLength = computePeriodLength()
        }
        return cachedPeriodLength
    }

    val cycleLength: Int get() {
        if (cachedCycleLength == 0) {
            cachedCycleLength = computeCycleLength()
        }
        return cachedCycleLength
    }

    fun computePeriodLength(): Int {
        val profile = AppLiveData.profileData.value

        // 5 is used when no profile has been loaded.
        val lop = profile?.lop ?: 5
        var length = 0

        if (this.periodRecordsByDay.size() > 0) {

            val periodInfoList = getBriefInfoList()
            if (periodInfoList.isNotEmpty()) {
                val lengthSamples = ArrayList<Int>()

                // Walks the briefs from last to first, keeping up to six lengths in the range
                // 2..14. lop is then appended, so the profile value always adds one sample.
                var index = periodInfoList.size - 1
                do {
                    val pl = periodInfoList[index].periodLength
                    if (isValidPeriodLength(pl)) {
                        lengthSamples.add(pl)
                    }
                } while (lengthSamples.size < 6 && --index >= 0)

                lengthSamples.add(lop)

                val occurrences = HashMap<Int, Int>()
                // Starting with highestRepeat = 1 and modality = lop means that if no value
                // repeats, the result is lop. For samples 5, 6, 5 and lop 4, the count for 5
                // reaches 2, so modality becomes 5; being the only key with count 2, it is
                // returned.
                var highestRepeat = 1
                var modality = lop

                for (value in lengthSamples) {
                    var totalTimes: Int? = occurrences[value]
                    if (totalTimes != null) {
                        occurrences[value] = ++totalTimes

                        if (totalTimes > highestRepeat) {
                            highestRepeat = totalTimes
                            modality = value
                        }
                    } else {
                        occurrences[value] = 1
                    }
                }

                val maximums = occurrences
                        .filterValues { it == highestRepeat }

                // Ties among repeated values are averaged and truncated, e.g. 4 and 5 each
                // appearing twice gives 4.
                length = if (highestRepeat > 1 && maximums.keys.size > 1) {
                    maximums.keys.average().toInt()
                } else {
                    modality
                }
            }
        }

        // Falls back to lop when there were no period records or briefs.
        return if (length != 0) length else lop
    }

    private fun isValidPeriodLength(length: Int): Boolean {
        return 2 <= length && 14 >= length
    }

    private fun computeCycleLength(): Int {
        val profile = AppLiveData.profileData.value

        val loc = profile?.loc ?: 28
        var length = 0

        if (this.periodRecordsByDay.size() > 0) {
            val periodInfoList = getBriefInfoList()
            if (periodInfoList.isNotEmpty()) {
                val lengthSamples = ArrayList<Int>()

                // Same backward walk as computePeriodLength, capped at six valid cycles, with loc
                // appended before taking the median.
                var index = periodInfoList.size - 1
                do {
                    val cl = periodInfoList[index].periodCycleLength
                    if (isValidCycle(cl)) {
                        lengthSamples.add(cl)
                    }
                } while (lengthSamples.size < 6 && --index >= 0)

                lengthSamples.add(loc)

                // For samples 30, 28, 29 and loc 28, the sorted list is 28, 28, 29, 30, and the
                // median is (28 + 29) / 2 + 0.5 = 29.0, giving 29. A thrown exception gives 0,
                // which then becomes loc.
                length = try {
                    median(lengthSamples)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    0
                }
            }
        }

        return if (length != 0) length else loc
    }

    fun isValidCycle(length: Int): Boolean {
        val profile = AppLiveData.profileData.value
        val lop = profile?.lop ?: 5
        val loc = profile?.loc ?: 28
        // With the default profile values, the accepted range is 15..38.
        return 15 <= length &&
                lop + loc + 5 >= length
    }

    fun getBriefInfoList(): ArrayList<PeriodBriefInfo> {
        return PeriodCalculator.getPeriodBriefs()
    }

    fun median(numberList: ArrayList<Int>): Int {
        if (numberList.isEmpty()) {
            return 0
        }

        // Sorts the caller's list in place.
        numberList.sort()

        val middle  = numberList.size / 2
        // An even count averages the two middle values and rounds half up by adding 0.5 and
        // truncating, so [26, 27] gives 27. An odd count returns the middle element.
        val median: Int = if (numberList.size % 2 == 0) {
            ((numberList.subList(middle - 1, middle + 1).average()+0.5f).toInt())
        } else {
            numberList[middle]
        }

        return median
    }

}
