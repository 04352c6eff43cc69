/*
 * Lets the user pick moods for the current day's record and stores them as one Int bit mask in the
 * record's mood field. The base edit activity reads the starting mask through readSelectedBits and
 * lists the items from getEditItems. It passes the final mask to saveBits, which updates the
 * record in memory and then writes it to the repository on an IO thread. Selecting the item with
 * bit 64 also posts a rate-dialog request.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.util.getDrawable
import co.melrenex.pinkbird.view.model.BitEditItem
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.reactivex.functions.Consumer

class MoodsEditActivity : BitsEditBaseActivity() {
    companion object {
        /**
         * Each bitId is a distinct power of two, so a mask can hold any mix; for example 32 or 64
         * gives 96, meaning normal and happy.
         */
        val BIT_ITEMS = mutableListOf(
            createBitItem(32, R.drawable.ic_mood_normal, R.string.text_mood_normal),
            createBitItem(64, R.drawable.ic_mood_happy, R.string.text_mood_happy),
            createBitItem(128, R.drawable.ic_mood_swings, R.string.text_mood_sensitive),
            createBitItem(256, R.drawable.ic_mood_sad, R.string.text_mood_sad),
            createBitItem(512, R.drawable.ic_mood_angry, R.string.text_mood_angry),
            createBitItem(1024, R.drawable.ic_mood_panicky, R.string.panicky),
            createBitItem(2048, R.drawable.ic_mood_frisky, R.string.frisky),
            createBitItem(4096, R.drawable.ic_mood_tired, R.string.tired),
            createBitItem(8192, R.drawable.ic_mood_stressed, R.string.stressed),
            createBitItem(16384, R.drawable.ic_mood_tense, R.string.tense),
            createBitItem(32768, R.drawable.ic_mood_lonely, R.string.lonely),
            createBitItem(65536, R.drawable.ic_mood_anxious, R.string.anxious)
            )

        fun createBitItem(bitId: Int, iconResId: Int, descResId: Int, bgResId: Int = R.drawable.circle_pink_box): BitEditItem {
            return BitEditItem(bitId, descResId, bgResId, getDrawable(iconResId), false)
        }

        fun createItem(bitId: Int, iconResId: Int, descResId: Int, bgResId: Int) = createBitItem(bitId, iconResId, descResId, bgResId)
    }

    override fun readSelectedBits(): Int {
        // With no current record the mask is 0, so nothing starts selected.
        return UserDataManager.currentRecord?.mood ?: 0
    }

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.moods)
    }

    override fun getEditItems(): MutableList<BitEditItem> {
        // This is the companion list itself, so the flags set here stay on the shared items.
        val result = BIT_ITEMS
        result.forEach {
            // For selectedBits 96, the items with bits 32 and 64 come out selected and every other
            // item comes out unselected.
            it.isSelected = selectedBits and it.bitId != 0
        }
        return result
    }

    override fun onItemClick(viewData: BitEditItem) {
        super.onItemClick(viewData)
        if (viewData.isSelected && viewData.bitId == 64) {
            AppLiveData.rateDialogRequested.postValue(true)
        }
    }

    override fun saveBits(bits: Int) {
        val record = UserDataManager.currentRecord ?: return
        record.mood = bits
        val day = CalendarDay.from(record.date)
        UserDataManager.saveRecord(day, record)
        AppInitializer.trackEvent(2262)

        // observeOn moves RecordSaver's accept onto the IO scheduler, so the repository write runs
        // off the main thread after the in-memory save above.
        io.reactivex.Observable.just(record).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RecordSaver)

    }

    override fun getEditId(): Int {
        return 2
    }

    private object RecordSaver : Consumer<UserRecord?> {
        override fun accept(record: UserRecord?) {
            if (record != null) {
                RecordsRepository.insertOrUpdate(record)
            }
        }

    }
}
