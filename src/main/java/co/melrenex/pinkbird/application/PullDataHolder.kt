/*
 * Holds the latest server pull in a LiveData and merges it into the local Room repositories.
 * Reading pullData queues PullRequestTask on the TaskRunner while no value is held, and that task
 * posts the reply or null back. flushToRepositories then merges the held value, kind by kind, with
 * the in-memory AppLiveData copy or the repository contents, keeping the newer entry by timestamp.
 */
package co.melrenex.pinkbird.application

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.server.model.PullData
import co.melrenex.pinkbird.util.TaskRunner
import com.prolificinteractive.materialcalendarview.CalendarDay

/**
 * 异步请求获取数据, 合并数据库更新, 操作LiveData数据
 *
 *
 * 更新LiveData[AppLiveData]
 */
object PullDataHolder {

    /**
     * Internal so PullRequestTask can post to it. Null means no pull has delivered data yet, or
     * the last pull failed or returned none.
     */
    internal val pullDataLiveData = MutableLiveData<PullData?>()

    val pullData: LiveData<PullData?>
        get() {
            // A null value, including one posted after a failed pull, makes the next read queue a
            // new request.
            if (pullDataLiveData.value == null) {
                TaskRunner.getInstance().submit(PullRequestTask)
            }
            return pullDataLiveData
        }

    fun flushToRepositories() {
        pullDataLiveData.value?.let { mergeIntoRepositories(it) }
    }

    private fun mergeIntoRepositories(data: PullData) {
        // Null or empty incoming lists are skipped, so a pull without records leaves the stored
        // records untouched.
        data.records?.takeIf(List<UserRecord>::isNotEmpty)?.let { records ->
            mergeRecords(records, getLocalRecords())
        }
        data.alerts?.takeIf(List<UserRemind>::isNotEmpty)?.let { reminds ->
            mergeReminds(reminds, getLocalReminds())
        }
        data.profile?.let { profile ->
            mergeProfile(profile, getLocalProfile())
        }
    }

    /**
     * The in-memory list is used only when it is non-empty; otherwise the repository is read, and
     * a null from it becomes an empty list.
     */
    private fun getLocalRecords(): List<UserRecord> =
        AppLiveData.recordsData.value?.takeIf(List<UserRecord>::isNotEmpty)
            ?: RecordsRepository.get().orEmpty()

    private fun getLocalReminds(): List<UserRemind> =
        AppLiveData.remindsData.value?.takeIf(List<UserRemind>::isNotEmpty)
            ?: RemindsRepository.get().orEmpty()

    private fun getLocalProfile(): UserProfile =
        AppLiveData.profileData.value ?: ProfileRepository.get() ?: UserProfile()

    private fun mergeRecords(incoming: List<UserRecord>, existing: List<UserRecord>) {
        // With nothing stored locally, the incoming list is written as it is, with no per-day
        // collapsing.
        if (existing.isEmpty()) {
            RecordsRepository.insertList(incoming)
            return
        }
        // Existing records are keyed by day; if two existing records share a day, the later one in
        // list order is kept.
        val merged = existing.associateBy { dayKeyOf(it.date) }.toMutableMap()
        incoming.forEach { record ->
            val key = dayKeyOf(record.date)
            val current = merged[key]
            // Incoming wins ties and null timestamps count as 0, so existing 5 against incoming 5
            // takes the incoming record, while incoming 4 keeps the existing one.
            if (current == null) {
                merged[key] = record
            } else if ((record.timestamp ?: 0L) >= (current.timestamp ?: 0L)) {
                merged[key] = record
            }
        }
        RecordsRepository.insertList(merged.values.toList())
    }

    private fun mergeReminds(incoming: List<UserRemind>, existing: List<UserRemind>) {
        if (existing.isEmpty()) {
            RemindsRepository.insertList(incoming)
            return
        }
        val merged = existing.associateBy { it.uid }.toMutableMap()
        incoming.forEach { remind ->
            val key = remind.uid
            val current = merged[key]
            if (current == null) {
                merged[key] = remind
            } else if ((remind.timestamp ?: 0L) >= (current.timestamp ?: 0L)) {
                merged[key] = remind
            }
        }
        RemindsRepository.insertList(merged.values.toList())
    }

    private fun mergeProfile(incoming: UserProfile, existing: UserProfile) {
        // The incoming profile is written only when its timestamp is not older than the local one;
        // otherwise nothing is written.
        if ((incoming.timestamp ?: 0L) >= (existing.timestamp ?: 0L)) {
            ProfileRepository.insert(incoming)
        }
    }

    /**
     * The key is the CalendarDay hash, so records at different times of one day share a key.
     */
    private fun dayKeyOf(millis: Long): Int = CalendarDay.from(millis).hashCode()
}
