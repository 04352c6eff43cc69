/*
 * Shows a calendar day's user record as a timeline list, or, when nothing is recorded, an empty
 * area with an add-note button and a first-use guide. onCreate registers per-id loaders that turn
 * record fields into selected choice items and builds the fixed row list. displayInfo picks list
 * or empty area, calling the superclass for recorded days, while updateItemsState, updateItem and
 * bindItemView trim, sort and render the rows by view type. Taps go to NotesEditActivity through
 * openNotesEditor, which saves RecordCache.revision so onResume can retire the guide only after a
 * save. After each display pass a banner ad is placed into the empty area or the first list row.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.MoodsEditActivity
import co.melrenex.pinkbird.activity.NotesEditActivity
import co.melrenex.pinkbird.activity.SymptomsEditActivity
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.toEpochMillis
import co.melrenex.pinkbird.ui.setCompoundDrawableRes
import co.melrenex.pinkbird.util.AdManager as AdHelper
import co.melrenex.pinkbird.util.NoteCache
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.getDimension
import co.melrenex.pinkbird.util.getDrawable
import co.melrenex.pinkbird.viewmodel.ChoiceStore
import co.melrenex.pinkbird.view.DividerItemDecoration
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem

import com.zalsabex.android.ad.AdManager
import com.zalsabex.android.ad.NativeBannerAdLayout

import kotlinx.android.synthetic.main.fragment_calendar_notes_display.*

class CalendarNotesDisplayFragment : NotesEditFragment() {
    // Created on the thread that constructs the fragment, so the ad lookup in loadAdPlaceholder
    // runs in a later message, after the list has had a chance to create its row views.
    private val handler = Handler()

    // True while the add-notes guide should stay visible. onViewCreated sets it from the inverse
    // of the key_has_click_add_notes_guide preference, and after that it only ever goes false.
    private var showGuide: Boolean = false
    // Set by openNotesEditor and cleared on every resume, so the revision check in onResume runs
    // only on the first resume after the editor was launched.
    private var returningFromEdit: Boolean = false
    // RecordCache.revision captured when the editor was opened, for comparison in onResume.
    private var lastSnapshotId: Int = 0

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each loader is keyed by a row id and maps a record to the choice items shown for that
        // row; the keys match the CalendarEditItem ids added below.
        dataLoaders[8] = {
            filterSelectedItems(it.sex, sexItems)
        }
        dataLoaders[2] = {
            filterSelectedItems(it.mood, MoodsEditActivity.BIT_ITEMS)
        }
        dataLoaders[256] = {
            filterSelectedItems(it.vd, ChoiceStore.dischargeItems)
        }
        dataLoaders[512] = {
            filterSelectedItems(it.exercise, ChoiceStore.exerciseItems)
        }
        dataLoaders[1024] = {
            filterSelectedItems(it.other, ChoiceStore.otherItems)
        }
        // Medicine is a single yes/no row. When drug is true, the shared drugItems list is
        // returned with its first entry marked selected; otherwise the result is an empty list.
        dataLoaders[16] = {
            if (it.drug == true) {
                drugItems.apply {
                    this[0].isSelected = it.drug ?: false
                }
            } else {
                arrayListOf()
            }
        }
        // Replaces any rows the superclass set up. The constructor arguments, as this file uses
        // them, are id, icon, a string resource, view type and data.
        editItems.clear()
        editItems = arrayListOf<CalendarEditItem>().apply {
            // Header row with id 0 and view type 200. Its one-element data list keeps it from
            // being removed by updateItemsState, which drops rows whose data is empty.
            add(CalendarEditItem(0, 0, 0, 200, mutableListOf<Any>("")))

            // Weight and temperature share one row of weightTempViewType. Its data holds the two
            // child items, ids 32 and 64, and bindItemView reads each child's value from its
            // data[0].
            add(CalendarEditItem(
                    weightTempBits,
                    0, 0, weightTempViewType, mutableListOf<Any>(
                    CalendarEditItem(32, R.drawable.ic_weight_edit, R.string.weight, weightTempViewType, mutableListOf<Any>()),
                    CalendarEditItem(64, R.drawable.ic_tem_edit, R.string.temperature, weightTempViewType, mutableListOf<Any>())
            )))


            add(CalendarEditItem(128, R.drawable.ic_notes, R.string.notes, 5, mutableListOf<Any>()))
            add(CalendarEditItem(8, R.drawable.ic_sex, R.string.text_sex, 2, mutableListOf<Any>()))
            add(CalendarEditItem(16, R.drawable.ic_medicine, R.string.medicine, 2, mutableListOf<Any>()))
            add(CalendarEditItem(2, R.drawable.ic_mood, R.string.moods, 3, mutableListOf<Any>()))
            add(CalendarEditItem(256, R.mipmap.ic_discharge, R.string.vaginal_discharge, 3, mutableListOf<Any>()))
            add(CalendarEditItem(512, R.mipmap.ic_activities, R.string.physical_activities, 3, mutableListOf<Any>()))
            add(CalendarEditItem(1024, R.mipmap.ic_others, R.string.others, 3, mutableListOf<Any>()))
            // Symptoms has id 5 but view type viewTypeDynamicHeight, so it is drawn by the
            // multi-choice branch of bindItemView. The notes row at id 128 is the one with view
            // type 5.
            add(CalendarEditItem(5, R.drawable.ic_symptoms, 0, viewTypeDynamicHeight, mutableListOf<Any>()))
        }

        // Registered after the list is built. It merges the selected mf items and the selected
        // symptoms into one list for the id-5 row.
        dataLoaders[5] = {
            val list = filterSelectedItems(it.mf, mfItems).toMutableList()
            list.addAll(filterSelectedItems(it.symptom, SymptomsEditActivity.getAllSymptomItems()))
            list
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty text, its frame and the guide all open the editor with the default id 0, which
        // is logged as TabRecordsButton.
        tvNotesEmpty.setOnClickListener {
            openNotesEditor()
        }
        flNotesEmptyArea.setOnClickListener {
            openNotesEditor()
        }

        llGuideContainer.setOnClickListener {
            openNotesEditor()
        }

        // The guide shows until onResume sets this preference after a saved edit. INVISIBLE rather
        // than GONE keeps the guide's space in the layout.
        showGuide = !Prefs.getBoolean("key_has_click_add_notes_guide")

        if (showGuide) {
            llGuideContainer.visibility = View.VISIBLE
        } else {
            llGuideContainer.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (returningFromEdit) {
            // The guide is retired only when the editor actually changed data:
            // RecordCache.revision differing from the value saved in openNotesEditor means a
            // record was saved, while opening and backing out leaves the guide shown.
            if (lastSnapshotId != RecordCache.revision) {
                if (!Prefs.getBoolean("key_has_click_add_notes_guide")) {
                    Prefs.setBoolean("key_has_click_add_notes_guide", true)
                    showGuide = false
                }
            }
        }
        // Cleared on every resume, including resumes that did not follow the editor, so a later
        // resume cannot repeat the check against a stale revision.
        returningFromEdit = false
        if (!showGuide) {
            llGuideContainer.visibility = View.INVISIBLE
        }
    }

    fun updateEmptyAreaIcon() {
        // The synthetic view properties resolve against the current view, so these checks cover
        // calls made while the fragment has no view.
        if (flNotesEmptyArea == null || givAddNoteBtn == null) {
            return
        }

        // Switches to the add_note image only while the empty area is shown and no edit has been
        // made yet; this method never switches it back.
        if (flNotesEmptyArea.visibility == View.VISIBLE &&
                !Prefs.getBoolean("key_has_edit_notes")) {
            givAddNoteBtn.setImageResource(R.drawable.add_note)
        }
    }

    override fun observeInvalidateEditId() {
        // Observed with the fragment as lifecycle owner, so emissions arrive only while it is at
        // least started. Each emitted id redraws the current record, and nothing happens when
        // there is no current record.
        AppLiveData.invalidatedEditId.observe(this, Observer<Int> { invalidateEditId ->
            logPageView()
            UserDataManager.currentRecord?.let {
                displayInfo(it, invalidateEditId!!)
            }

        })
    }

    override fun unobserveInvalidateEditId() {
        AppLiveData.invalidatedEditId.removeObservers(this)
    }

    override fun displayInfo(record: UserRecord, recordId: Int) {
        // A recorded day shows the list and leaves row filling to the superclass; otherwise the
        // list is hidden and the empty area is shown.
        if (record.isRecorded(false)) {
            flNotesEmptyArea.visibility = View.GONE
            rvEditViews.visibility = View.VISIBLE

            super.displayInfo(record, recordId)
        } else {
            rvEditViews.visibility = View.GONE
            flNotesEmptyArea.visibility = View.VISIBLE

            // showGuideFlag lives in the companion, so the highlighted add_note image is set at
            // most once per process across all instances. After that, or once any edit has been
            // made, the plain ic_add_note is used.
            if (Prefs.getBoolean("key_has_edit_notes") || showGuideFlag == false) {
                givAddNoteBtn.setImageResource(R.drawable.ic_add_note)
            } else {
                givAddNoteBtn.setImageResource(R.drawable.add_note)
                showGuideFlag = false
            }
        }

        // This only hides the guide; showing it again happens only in onViewCreated.
        if (!showGuide) {
            llGuideContainer.visibility = View.INVISIBLE
        }

        loadAdPlaceholder()
    }
    private fun loadAdPlaceholder() {
        // The views are checked again because the fragment's view may be gone before the post
        // runs. With zero list children, ad stays null. Any exception while locating the view is
        // dropped, and no ad is requested in that pass.
        handler.post {
            try {
                if (flNotesEmptyArea == null || rvEditViews == null) {
                    return@post
                }
                var ad: NativeBannerAdLayout? = null
                if (flNotesEmptyArea.visibility == View.VISIBLE) {
                    ad = flNotesEmptyArea.findViewById(R.id.fl_adplaceholder3)
                } else if (rvEditViews.childCount > 0){
                    ad = rvEditViews.getChildAt(0).findViewById<NativeBannerAdLayout>(R.id.fl_adplaceholder2)
                }
                // Called even with a null layout: the observer is still registered, but it does
                // nothing when an ad arrives.
                loadBannerAd(ad)
            } catch (e: Exception) {
            }
        }
    }


    // Registers for the ad under the placement string with the fragment as owner. On each
    // delivered ad the layout shows it, and an ad_show event is logged with the placement and its
    // unit name.
    private fun loadBannerAd(nativeBannerAdLayout: NativeBannerAdLayout?) {
        AdManager.getInstance().observeAd(this, Observer {
            if (nativeBannerAdLayout != null) {
                nativeBannerAdLayout.setAd(it as com.facebook.ads.NativeBannerAd)
                val params = hashMapOf<String, Any>()
                params["palacement_id"] = "YOUR_FB_PLACEMENT_ID"
                params["unitname"] = AdHelper.getUnitName("YOUR_FB_PLACEMENT_ID")
                AnalyticsLogger.logEventWithParams(App.context, "ad_show", params)
            }
        }, "YOUR_FB_PLACEMENT_ID")
    }
    // Every row tap and choice tap lands here. The row id becomes the editor's edit_item_id, and
    // the click is logged as a tap on a logged item.
    override fun openEditPage(editItemId: Int?, record: UserRecord) {
        openNotesEditor(editItemId)

        AnalyticsLogger.logEvent(activity, "Page_TabCalendar_Click_LoggedItem")
    }

    // Keys are row ids as strings, mapped to ranks. The weight/temperature row and its children 32
    // and 64 share rank 1, symptoms (5) shares rank 7 with id 4, and the header (0) has the lowest
    // rank. Ids 1 and 4 have no row in this fragment's list.
    override fun buildOrderMap(): HashMap<String, Int> {
        return hashMapOf<String, Int>().apply {
            put(weightTempBits.toString(), 1)
            put(32.toString(), 1)
            put(64.toString(), 1)
            put(128.toString(), 2)
            put(8.toString(), 3)
            put(16.toString(), 4)
            put(2.toString(), 5)
            put(1.toString(), 6)
            put(4.toString(), 7)
            put(256.toString(), 8)
            put(512.toString(), 9)
            put(1024.toString(), 10)
            put("0", 0)
            put("5", 7)
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun updateItemsState(items: MutableList<CalendarEditItem>, record: UserRecord) {
        super.updateItemsState(items, record)

        // Runs after the superclass update and drops rows whose data list is empty, so only rows
        // with data remain on display.
        items.removeAll {
            it.data.isEmpty()
        }
    }

    override fun updateItem(item: CalendarEditItem, record: UserRecord) {
        super.updateItem(item, record)

        // Only the composite weight/temperature row holds CalendarEditItem children. They are
        // re-sorted by buildOrderMap ranks and written back into the same data list. Rows that
        // hold only choice items or strings give an empty list and are left untouched.
        val sortedItems = item
                .data
                .filterIsInstance<CalendarEditItem>()
                .toMutableList()
        if (sortedItems.isNotEmpty()) {
            sortListByOrderMap(sortedItems)
            item.data.clear()
            item.data.addAll(sortedItems)
        }
    }

    override fun createItemView(container: ViewGroup?, viewType: Int): EditItemViewHolder {
        // View type 5 gets the notes text layout, weightTempViewType the paired values, and 200
        // the date header. Any other type, including viewTypeDynamicHeight, gets the multi-choice
        // timeline layout.
        return if (viewType == 5) {
            EditItemViewHolder(View.inflate(context, R.layout.calendar_edit_area_text_notes_display_layout, null))
        } else if (viewType == weightTempViewType) {
            EditItemViewHolder(View.inflate(context, R.layout.notes_edit_area_weight_and_temperature_display_layout, null))
        } else if (viewType == 200) {
            EditItemViewHolder(View.inflate(context, R.layout.notes_edit_area_display_items_header_layout, null))
        } else {
            EditItemViewHolder(View.inflate(context, R.layout.calendar_edit_area_multi_notes_display_layout, null))
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun bindItemView(holder: EditItemViewHolder?, position: Int, dataList: List<CalendarEditItem>, record: UserRecord) {

        // Computed before the bounds check and used to cut the timeline's end lines on the final
        // row.
        val isLast = position == dataList.size - 1

        val item: CalendarEditItem? = if (position < 0 || dataList.size < position) {
            null
        } else {
            dataList[position]
        }

        if (item != null && holder != null) {
            when (item.type) {
                5 -> {
                    if (item.data.isNotEmpty()) {
                        // Notes row data[0] is a note id, not the text; the text is fetched
                        // asynchronously and posted to the main looper (a view not yet attached can
                        // lose a post made from another thread).
                        val noteId = item.data[0] as String
                        if (!TextUtils.isEmpty(noteId)) {
                            NoteCache.fetchNote(noteId, object : NoteCache.ResultCallback2 {
                                override fun onResult(text: String) {
                                    Handler(Looper.getMainLooper()).post {
                                        holder.valueView?.text = text
                                    }
                                }
                            })
                        } else {
                            holder.valueView?.text = ""
                        }
                    }
                }

                // Both value views start GONE and become VISIBLE only with a non-blank value, so a
                // reused holder does not show a stale value. For example, weight data [""] leaves
                // valShown false and the weight view hidden, while temperature can still show.
                weightTempViewType -> {
                    val firstItem = item.data[0] as CalendarEditItem
                    holder.valueView?.visibility = View.GONE
                    holder.valueView?.setCompoundDrawableRes(
                            iconRes = firstItem.iconRes,
                            iconHeight = getDimension(R.dimen.edit_notes_weight_temp_icon_size).toInt())
                    var valShown = false
                    if (firstItem.data.isNotEmpty()) {
                        val displayValueStr = firstItem.data[0] as String
                        if (displayValueStr.isNotBlank()) {
                            valShown = true
                            holder.valueView?.text = displayValueStr
                        }
                    }
                    if (valShown) {
                        holder.valueView?.visibility = View.VISIBLE
                    }

                    holder.value2View?.visibility = View.GONE

                    // The second child is optional; with only one child, the temperature view
                    // stays hidden.
                    if (item.data.size > 1) {
                        val secItem = item.data[1] as CalendarEditItem
                        holder.value2View?.setCompoundDrawableRes(
                                iconRes = secItem.iconRes,
                                iconHeight = getDimension(R.dimen.edit_notes_weight_temp_icon_size).toInt())
                        var val2Shown = false
                        if (secItem.data.isNotEmpty()) {
                            val displayValueStr = secItem.data[0] as String
                            if (displayValueStr.isNotBlank()) {
                                holder.value2View?.text = displayValueStr
                                val2Shown = true
                            }
                        }
                        if (val2Shown) {
                            holder.value2View?.visibility = View.VISIBLE
                        }
                    }
                }
                // The header shows the record's date, including the year, formatted for the device
                // locale by DateUtils; its name2View also opens the editor with id 0.
                200 -> {
                    holder.valueView?.text = DateUtils.formatDateTime(context,
                            record.toEpochMillis(),
                            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)

                    holder.name2View?.setOnClickListener {
                        openNotesEditor()
                    }
                }
                else -> {
                    // Multi-choice rows: the item's icon becomes the timeline marker and the
                    // selected BitEditItems are listed. Tapping any entry opens the editor at this
                    // row.
                    holder.timelineView?.setMarker(getDrawable(item.iconRes))
                    holder.bitsView?.apply {
                        setDisplayStyle(1, R.layout.notes_display_item_layout)
                        // A rebound row keeps the spacing added at its first bind.
                        if (itemDecorationCount == 0) {
                            addItemDecoration(DividerItemDecoration(context, R.drawable.bg_transparent_item_divider))
                        }
                        val bitItems = item.data.filterIsInstance<BitEditItem>()
                        displayData(bitItems)
                        setOnItemClickListener(object : OnEditItemClickListener {
                            override fun onItemClick(viewData: BitEditItem) {
                                openEditPage(item.id, record)
                            }
                        })
                    }
                }
            }

            // Set after the type-specific binding, so every row opens the editor at its own id.
            // The header's id is 0, for example, which gives openNotesEditor(0) and the source
            // TabRecordsButton.
            holder.itemView?.setOnClickListener {
                openEditPage(item.id, record)
            }

            if (isLast) {
                holder.timelineView?.setEndLine(-1, 1)
                holder.timelineView?.setEndLine(-1, 2)
            }
        }
    }

    // Saves the revision before launching so that onResume can tell whether anything was saved.
    // The source label is TabRecordsButton for 0 (the default, used by buttons and the header) and
    // TabRecordsIcon for any other id or for null; null is sent as edit_item_id 0.
    private fun openNotesEditor(editItemId: Int? = 0) {
        returningFromEdit = true
        lastSnapshotId = RecordCache.revision
        AppInitializer.trackEvent(2211)

        val from = editItemId?.let {
            if (it == 0) "TabRecordsButton" else "TabRecordsIcon"
        } ?: "TabRecordsIcon"
        AnalyticsLogger.logEventWithParam(activity, "Page_EditRecords_Show", "FromPage", from)

        val bundle = Bundle()
        bundle.putInt("edit_item_id", editItemId ?: 0)
        bundle.putString("FromPage", from)

        startActivity(Intent(activity, NotesEditActivity::class.java).apply {
            this.putExtras(bundle)
        })
        // Records that the editor has been opened at least once; displayInfo and
        // updateEmptyAreaIcon then stop showing the highlighted add_note image.
        if (!Prefs.getBoolean("key_has_edit_notes")) {
            Prefs.setBoolean("key_has_edit_notes", true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_notes_display
    }

    // Left empty, so the call made on each invalidated-id emission logs nothing from this page.
    override fun logPageView() {
    }

    override fun saveRecord(record: UserRecord?) {
        // Nothing is saved from this display page.
    }

    // Every row passes whatever the profile; rows without data are removed later in
    // updateItemsState.
    override fun isItemVisible(item: CalendarEditItem, currProfile: UserProfile): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Process-wide state shared by all instances. It is cleared the first time displayInfo
         * shows the highlighted empty-area image.
         */
        var showGuideFlag = true
        var editable = true
    }
}
