/*
 * Holds process-wide LiveData shared between screens. Three repository-backed streams are created
 * once, when the object is first touched; flag and number channels are created lazily by integer
 * key in two SparseArrays. Each getter returns the same MutableLiveData for its key, so a value
 * posted from one screen reaches observers elsewhere.
 */
package co.melrenex.pinkbird.application

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.SparseArray
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.util.AppUtils

object AppLiveData {


    /**
     * Flag and number channels live in separate arrays, so a key such as 100 can appear in both
     * without sharing a LiveData. Within one array, a repeated key returns the same instance.
     */
    private val intLiveData = SparseArray<MutableLiveData<Int>>()
    private val booleanLiveData = SparseArray<MutableLiveData<Boolean>>()

    /**
     * Creates the LiveData on first request and returns the stored one afterwards, so every caller
     * of a key observes the same stream. A new one holds no value until something posts.
     */
    private fun getOrCreateInt(key: Int): MutableLiveData<Int> {
        var liveData: MutableLiveData<Int>? = intLiveData.get(key)
        if (liveData == null) {
            liveData = MutableLiveData()
            intLiveData.put(key, liveData)
        }
        return liveData
    }

    private fun getOrCreateBoolean(key: Int, initialValue: Boolean? = null): MutableLiveData<Boolean> {
        var liveData: MutableLiveData<Boolean>? = booleanLiveData.get(key)
        if (liveData == null) {
            liveData = MutableLiveData()
            booleanLiveData.put(key, liveData)
            // initialValue is posted only when the LiveData is created. postValue delivers on the
            // main thread later, so the value cannot be read right after this returns.
            if (initialValue != null) {
                liveData!!.postValue(initialValue)
            }
        }
        return liveData
    }


    /**
     * These three are assigned once, when the object first initializes, and each holds whatever
     * its repository returns.
     */
    val profileData: LiveData<UserProfile?> = ProfileRepository.getLiveData()

    val recordsData: LiveData<List<UserRecord>> = RecordsRepository.getLiveData()

    val remindsData: LiveData<List<UserRemind>> = RemindsRepository.getLiveData()

    val reportDotShown: MutableLiveData<Boolean> get() = getOrCreateBoolean(1)
    val homeGuideShown: MutableLiveData<Boolean> get() = getOrCreateBoolean(2)
    val cycleGuideDone: MutableLiveData<Boolean> get() = getOrCreateBoolean(3)


    val firstLaunchFlag: MutableLiveData<Boolean>
        get() = getOrCreateBoolean(4, AppUtils.isRatePromptEnabled() && !AppUtils.shouldPromptRate())

    val recordEdited: MutableLiveData<Boolean> get() = getOrCreateBoolean(5)
    val periodLengthChanged: MutableLiveData<Boolean> get() = getOrCreateBoolean(6)
    val cycleChanged: MutableLiveData<Boolean> get() = getOrCreateBoolean(7)
    val rateDialogRequested: MutableLiveData<Boolean> get() = getOrCreateBoolean(10)

    val invalidatedEditId: MutableLiveData<Int> get() = getOrCreateInt(101)
    val editedItemId: MutableLiveData<Int> get() = getOrCreateInt(102)
    val homeCardState: MutableLiveData<Int> get() = getOrCreateInt(100)

    val mainScreenShown: MutableLiveData<Boolean> get() = getOrCreateBoolean(8)
    val calendarTabRequested: MutableLiveData<Boolean> get() = getOrCreateBoolean(200)

    val launchLogSaved: MutableLiveData<Boolean> get() = getOrCreateBoolean(9)
    val periodStateChanged: MutableLiveData<Boolean> get() = getOrCreateBoolean(11)


    /**
     * True when RecordCache holds at least one period day; hasNoPeriodRecords returns the exact
     * opposite.
     */
    fun hasPeriodRecords(): Boolean {
        return RecordCache.periodRecordsByDay.size() > 0
    }

    fun hasNoPeriodRecords(): Boolean {
        return RecordCache.periodRecordsByDay.size() == 0
    }
}
