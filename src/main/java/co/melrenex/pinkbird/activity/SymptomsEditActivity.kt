/*
 * Edits the day's symptoms as a bit mask stored in the current record's symptom field. The
 * companion holds a fixed list of items, each carrying one power-of-two bit, and getEditItems
 * marks an item selected when its bit is set in selectedBits. readSelectedBits returns the stored
 * mask. onItemClick keeps the item with bit 32 exclusive of all others before the base class
 * handles the tap. saveBits writes the mask back to the record, saves it through UserDataManager,
 * then inserts or updates it in RecordsRepository on an IO thread.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.view.BitsEditView
import co.melrenex.pinkbird.view.model.BitEditItem

import com.prolificinteractive.materialcalendarview.CalendarDay

/**
 * 编辑症状信息
 */
class SymptomsEditActivity : BitsEditBaseActivity() {

    companion object SymptomsEditCompanion {
        /**
         * Items are in display order, not bit order. Each id is a single power of two from 32 to
         * 1048576, so a selection is the OR of its ids: cramps 64 plus headache 256 give 320.
         */
        private val symptomItems = listOf(
            MoodsEditActivity.createItem(
                32,
                R.drawable.ic_sy_ok,
                R.string.text_symptom_ok,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                64,
                R.drawable.ic_sy_cramps,
                R.string.text_symptom_colic,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                512,
                R.drawable.ic_sy_acne,
                R.string.text_symptom_acne,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                4096,
                R.drawable.ic_sy_pms,
                R.string.pms,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                256,
                R.drawable.ic_sy_headache,
                R.string.text_symptom_headache,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                2048,
                R.drawable.ic_sy_dizziness,
                R.string.dizziness,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                128,
                R.drawable.ic_sy_tender,
                R.string.text_symptom_breast_tenderness,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                1024,
                R.drawable.ic_sy_bloating,
                R.string.bloating,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                8192,
                R.drawable.ic_sy_body_ache,
                R.string.body_aches,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                16384,
                R.drawable.ic_sy_neckaches,
                R.string.neckaches,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                32768,
                R.drawable.ic_sy_shoulder_ache,
                R.string.shoulder_aches,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                65536,
                R.drawable.ic_sy_backaches,
                R.string.backaches,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                131072,
                R.drawable.ic_sy_lower_back_pain,
                R.string.lower_back_pain,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                262144,
                R.drawable.ic_sy_nausea,
                R.string.nausea,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                524288,
                R.drawable.ic_sy_constipation,
                R.string.constipation,
                R.drawable.circle_cyan_box
            ),
            MoodsEditActivity.createItem(
                1048576,
                R.drawable.ic_sy_diarrhea,
                R.string.diarrhea,
                R.drawable.circle_cyan_box
            )
        )

        /**
         * 获取所有symptom对象
         */
        fun getAllSymptomItems(): List<BitEditItem> {
            // The same list instance is returned on every call, so the isSelected flags written in
            // getEditItems are shared by everyone holding it.
            return symptomItems
        }
    }

    override fun readSelectedBits(): Int {
        // Without a current record the mask is 0, so nothing starts selected.
        return UserDataManager.currentRecord?.symptom ?: 0
    }

    override fun getEditId(): Int {
        return 4
    }

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.text_symptom)
    }

    override fun getEditItems(): List<BitEditItem> {
        val items = getAllSymptomItems()
        // Infix and binds tighter than !=, so the test is (selectedBits and bitId) != 0. With
        // selectedBits 320, item 64 gives 64 and is selected, while item 32 gives 0 and is not.
        items.forEach {
            // 标记该项的选中状态
            it.isSelected = selectedBits and it.bitId != 0
        }
        return items
    }

    override fun onItemClick(viewData: BitEditItem) {
        // The clearing runs on the list the view holds, before the base class handles the tap, and
        // whether the tap selects or deselects: tapping 32 clears every other item, and tapping
        // any other item clears 32.
        findViewById<BitsEditView>(R.id.rvEditListView).dataList.forEach {
            if (viewData.bitId == 32) {
                // 如果点击的是“无症状”，则将其余所有的症状全部取消勾选
                if (it.bitId != 32) {
                    it.isSelected = false
                }
            } else {
                // 如果点击的不是“无症状”，则将“无症状”取消勾选
                if (it.bitId == 32) {
                    it.isSelected = false
                }
            }
        }
        super.onItemClick(viewData)
        // Checked after the base handling, so only a tap that leaves item 32 selected posts the
        // rate dialog request.
        if (viewData.isSelected && viewData.bitId == 32) {
            AppLiveData.rateDialogRequested.postValue(true)
        }
    }

    override fun saveBits(bits: Int) {
        // 完成点击后，就保存用户的选择
        val newRecord = UserDataManager.currentRecord?.apply {
            symptom = bits
        }
        newRecord?.run {
            // The day key for the in-memory save comes from the record's own date, not from the
            // day being viewed.
            val calendarDay = CalendarDay.from(newRecord.date)
            UserDataManager.saveRecord(calendarDay, newRecord)
            AppInitializer.trackEvent(2263)

            // 持久化数据库
            io.reactivex.Observable.just(newRecord).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(SymptomsRecordSaver)
        }
    }

    /**
     * observeOn moves delivery to the io scheduler, so insertOrUpdate runs off the main thread; a
     * null record is skipped.
     */
    private object SymptomsRecordSaver : io.reactivex.functions.Consumer<UserRecord> {
        override fun accept(t: UserRecord?) {
            t?.run { RecordsRepository.insertOrUpdate(t) }
        }
    }
}
