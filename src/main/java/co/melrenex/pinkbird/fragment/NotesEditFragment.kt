/*
 * Shows one day's record as a vertical list of editable rows and writes each change back into that
 * record. displayInfo does most of the work: it filters editItems by the profile, fills each row's
 * data through dataLoaders, sorts the rows with buildOrderMap and hands them to NotesItemAdapter.
 * The adapter passes binding to bindItemView, which picks a layout and behaviour from the row's
 * type. Taps on inline icons go through the click listeners to onBitsChanged, which stores the new
 * selection on the record and calls saveRecord; other rows open pickers or separate activities.
 * Edits made elsewhere come back through AppLiveData.invalidatedEditId, and when the record is
 * unchanged displayInfo reloads only the affected row. Most row ids are single bits, and the same
 * ids key the loaders, the order map and the edit dispatch.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.IconChoiceNoteActivity
import co.melrenex.pinkbird.activity.MoodsEditActivity
import co.melrenex.pinkbird.activity.NotesEditActivity
import co.melrenex.pinkbird.activity.SymptomsEditActivity
import co.melrenex.pinkbird.activity.TextNotesEditActivity
import co.melrenex.pinkbird.activity.TrackingOptionsActivity
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.analytics.RecordsTracker
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.base.billing.BillingManager
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.dateInMillis
import co.melrenex.pinkbird.local.model.hasState
import co.melrenex.pinkbird.local.model.isEditable
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.units.TemperatureUnit
import co.melrenex.pinkbird.units.UnitPrefs
import co.melrenex.pinkbird.units.WeightUnit
import co.melrenex.pinkbird.util.NoteCache
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.UiUtils
import co.melrenex.pinkbird.view.BitsEditView
import co.melrenex.pinkbird.view.DividerItemDecoration
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem
import co.melrenex.pinkbird.viewmodel.ChoiceStore
import com.github.vipulasri.timelineview.TimelineView
import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.android.synthetic.main.fragment_calendar_edit.*
import kotlin.math.roundToInt

/**
 * Open, so subclasses can replace the overridable steps such as displayInfo, bindItemView,
 * createItemView and buildOrderMap. The rows, loaders and shared item lists below are per-instance
 * state that all of those steps read.
 */
open class NotesEditFragment : BaseFragment() {

    /**
     * Id of the combined weight and temperature row, made of two bits: 32 + 64 = 96. Each picker
     * posts this value to invalidatedEditId after it saves, so the targeted refresh in displayInfo
     * finds this row.
     */
    val weightTempBits = (1 shl 5) + (1 shl 6)
    /**
     * View type shared by the combined row and its two children, kept apart from the small type
     * numbers used by the other rows.
     */
    val weightTempViewType = 100
    val viewTypeDynamicHeight = 7
    /**
     * Icon items for the flow row, on bits 16, 32, 64 and 128. The same instances are reused on
     * every load: markSelectedItems rewrites their isSelected flags and does not build new items.
     */
    val mfItems = arrayListOf(
            buildBitItem(1 shl 4, R.string.text_mf_ms, R.drawable.ic_mf_xs, R.drawable.ic_mf_xs_l, 0, false),
            buildBitItem(1 shl 5, R.string.text_mf_s, R.drawable.ic_mf_s, R.drawable.ic_mf_s_l, 0, false),
            buildBitItem(1 shl 6, R.string.text_mf_m, R.drawable.ic_mf_m, R.drawable.ic_mf_m_l, 0, false),
            buildBitItem(1 shl 7, R.string.text_mf_l, R.drawable.ic_mf_l, R.drawable.ic_mf_l_l, 0, false)
    )
    /**
     * Sex row items on bits 8, 16 and 32. Row 1 shl 3 is exclusive in onBitsChanged, so at most
     * one of them stays selected.
     */
    val sexItems = arrayListOf(
            buildBitItem(1 shl 3, R.string.text_sex_no, R.drawable.ic_sex_no, R.drawable.ic_sex_no_l, 0, false),
            buildBitItem(1 shl 4, R.string.text_sex_protect, R.drawable.ic_sex_protect, R.drawable.ic_sex_protect_l, 0, false),
            buildBitItem(1 shl 5, R.string.text_sex_unprotect, R.drawable.ic_sex_noprotect, R.drawable.ic_sex_noprotect_l, 0, false)
    )

    /**
     * Single medicine item. Its state maps to the boolean drug field, not to a mask, so only bit 1
     * is used.
     */
    val drugItems = arrayListOf(
            buildBitItem(1 shl 0, R.string.take_pill, R.drawable.ic_others_medicine, R.drawable.ic_others_medicine_l, 0, false)
    )

    /**
     * Weight the picker starts at when none is stored, in kilograms.
     */
    private val weightDefault = 50f
    /**
     * Weight limits in kilograms. showWeightPicker converts them into the user's unit when it
     * opens.
     */
    private val weightRange = 20f..200.9f

    /**
     * Temperature the picker starts at when the unit reports isDefault, in Celsius.
     */
    private val tempDefault = 36.6f
    /**
     * Temperature limits in Celsius. showTemperaturePicker converts them into the user's unit when
     * it opens.
     */
    private val tempRange = 35f..42.9f

    /**
     * Maps each row id to a builder for that row's data, and updateItem clears a row's data and
     * refills it from here. Bit rows return their shared item lists, with isSelected set from the
     * record's mask. Weight and temperature each return one display string in the user's unit, and
     * that string is empty when nothing above zero is stored. Notes return the note string, or
     * nothing if it is empty. Ids with no entry here, such as 96 and 0, keep their data untouched.
     */
    val dataLoaders: HashMap<Int, (UserRecord) -> List<Any>> = hashMapOf<Int, (UserRecord) -> List<Any>>(
            Pair(1 shl 0, { record -> markSelectedItems(record.mf, mfItems) }),
            Pair(1 shl 3, { record -> markSelectedItems(record.sex, sexItems) }),
            Pair(1 shl 4, { record -> drugItems.also { it[0].isSelected = record.drug ?: false } }),
            Pair(1 shl 5, { record -> listOf(if (record.weight > 0) WeightUnit.KILOGRAMS.withFactor(record.weight).convertTo(UnitPrefs.weightUnit).displayText else "") }),
            Pair(1 shl 6, { record -> listOf(if (record.temp > 0) TemperatureUnit.CELSIUS.withFactor(record.temp).convertTo(UnitPrefs.temperatureUnit).displayText else "") }),
            Pair(1 shl 7, { record -> if (record.note.isNotEmpty()) listOf<Any>(record.note) else listOf<Any>() }),
            Pair(1 shl 1, { record -> markSelectedItems(record.mood, MoodsEditActivity.BIT_ITEMS) }),
            Pair(1 shl 2, { record -> markSelectedItems(record.symptom, SymptomsEditActivity.getAllSymptomItems()) }),
            Pair(1 shl 8, { record -> markSelectedItems(record.vd, ChoiceStore.dischargeItems) }),
            Pair(1 shl 9, { record -> markSelectedItems(record.exercise, ChoiceStore.exerciseItems) }),
            Pair(1 shl 10, { record -> markSelectedItems(record.other, ChoiceStore.otherItems) })
    )

    /**
     * Every row the page can show. Type 2 rows are inline icon groups (flow, sex, medicine), and
     * type 3 rows are icon groups that also have their own edit page. Type 5 is notes, 6 is the
     * options button, and 100 is the weight and temperature pair. The pair's data holds its two
     * child rows, not loaded values.
     */
    @SuppressLint("WrongConstant")
    var editItems = arrayListOf(
            CalendarEditItem(1, R.drawable.ic_period, R.string.text_menstrual_flow, 2, arrayListOf()),
            CalendarEditItem(1 shl 1, R.drawable.ic_mood, R.string.moods, 3, arrayListOf()),
            CalendarEditItem(1 shl 2, R.drawable.ic_symptoms, R.string.text_symptom, 3, arrayListOf()),
            CalendarEditItem(1 shl 3, R.drawable.ic_sex, R.string.text_sex, 2, arrayListOf()),
            CalendarEditItem(1 shl 4, R.drawable.ic_medicine, R.string.medicine, 2, arrayListOf()),
            CalendarEditItem(weightTempBits, 0, 0, weightTempViewType, arrayListOf(
                    CalendarEditItem(1 shl 5, R.drawable.bg_weight_icon, R.string.weight, weightTempViewType, arrayListOf()),
                    CalendarEditItem(1 shl 6, R.drawable.bg_temperature_icon, R.string.temperature, weightTempViewType, arrayListOf())
            )),
            CalendarEditItem(1 shl 8, R.mipmap.ic_discharge, R.string.vaginal_discharge, 3, arrayListOf()),
            CalendarEditItem(1 shl 9, R.mipmap.ic_activities, R.string.physical_activities, 3, arrayListOf()),
            CalendarEditItem(1 shl 10, R.mipmap.ic_others, R.string.others, 3, arrayListOf()),
            CalendarEditItem(1 shl 7, R.drawable.ic_notes, R.string.notes, 5, arrayListOf()),
            CalendarEditItem(0, 0, R.string.edit_options, 6, arrayListOf())
    )
    /**
     * Row to focus, read from the fragment arguments; 0 means none. It drives the delayed scroll
     * in displayInfo, and it is passed to the analytics calls and to the notes editor.
     */
    var editItemId = 0
        private set
    /**
     * Record shown by the current adapter. displayInfo compares each incoming record against it to
     * decide on a targeted refresh. The pickers and isItemVisible read it with !!, so they depend
     * on displayInfo having run first.
     */
    var currEditingRecord: UserRecord? = null
        private set
    /**
     * Rows shown after the last filtering. They are reported to RecordsTracker when the view is
     * destroyed.
     */
    private var currentItems: List<CalendarEditItem> = arrayListOf()
    /**
     * Limits the edit-records show event to one per fragment instance, even though displayInfo
     * rebuilds the list many times.
     */
    private var hasLogged = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments
        if (null != extras) {
            // Only an Int under "edit_item_id" is taken. A missing argument, or a value of any
            // other type, leaves editItemId at 0.
            val editItemId = extras.get("edit_item_id")
            if (editItemId is Int) {
                this.editItemId = editItemId
            }
        }
    }

    /**
     * Each posted id logs a page view and redisplays the current day's record with that id, so
     * displayInfo can update one row in place instead of rebuilding the list. With the fragment as
     * owner, LiveData delivers only while the fragment's lifecycle is active.
     */
    open fun observeInvalidateEditId() {
        AppLiveData.invalidatedEditId.observe(this, Observer { invalidateEditId ->
            logPageView()
            UserDataManager.currentRecord?.let { currRecord ->
                displayInfo(currRecord, invalidateEditId!!)
            }
        })
    }

    open fun unobserveInvalidateEditId() {
        AppLiveData.invalidatedEditId.removeObservers(this)
    }

    /**
     * Starts observing before the first displayInfo, so edits posted from then on reach this page.
     * When UserDataManager has no current record, the list stays empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvEditViews.isNestedScrollingEnabled = false
        observeInvalidateEditId()
        UserDataManager.currentRecord?.let { currRecord ->
            displayInfo(currRecord)
        }
        (activity as? NotesEditActivity)?.updateTitle(UserDataManager.currentRecord)
    }

    /**
     * Stops observing before the views go away, then reports the rows and record that were on
     * screen.
     */
    override fun onDestroyView() {
        unobserveInvalidateEditId()
        RecordsTracker.trackTotalLog(activity, currentItems, currEditingRecord, editItemId)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        UiUtils.cancelToasts()
    }

    /**
     * Takes the targeted path only when all three hold: the same record is shown, a
     * NotesItemAdapter is attached, and a nonzero id came in. If a row with exactly that id is
     * listed, the matching row is reloaded through updateItem, the list is resorted, that row is
     * notified and the method returns. For example, id 96 from a picker save reloads the combined
     * row's children. Every other case falls through to a full rebuild.
     */
    open fun displayInfo(record: UserRecord, invalidateEditItemId: Int = 0) {
        if (currEditingRecord != null && record == currEditingRecord) {
            if (rvEditViews.adapter != null && rvEditViews.adapter is NotesItemAdapter && invalidateEditItemId != 0) {
                val adapter = rvEditViews.adapter as NotesItemAdapter
                val containsItem = adapter.dataList.any { e -> e.id == invalidateEditItemId }
                if (containsItem) {
                    // Picks the first row whose id shares any bit with the incoming id. For 96,
                    // only the combined row overlaps at the top level, because its two children
                    // sit inside its data.
                    val updatedItem = adapter.dataList.firstOrNull { e -> e.id and invalidateEditItemId != 0 }
                    var indexInList = 0
                    if (updatedItem != null) {
                        updateItem(updatedItem, record)
                        // The adapter holds this same list object, so resorting it keeps the saved
                        // order. The index is taken after the sort, so the notification goes to
                        // the row's current position.
                        sortListByOrderMap(adapter.dataList)
                        indexInList = adapter.dataList.indexOf(updatedItem)
                    }
                    if (indexInList >= 0) {
                        adapter.notifyItemChanged(indexInList)
                    }
                    return
                }
            }
        }

        // Must be set before filtering, because isItemVisible reads currEditingRecord with !! for
        // the flow row. Swapping these two lines would throw on the first display.
        currEditingRecord = record
        // The filtered list is a new list and is also kept in currentItems for the report when the
        // view is destroyed.
        val displayedEditItems = filterVisibleItems(editItems).also { currentItems = it }
        // Rows are loaded from the record before the adapter is created, so the first bind already
        // shows the stored values.
        updateItemsState(displayedEditItems, record)

        if (!hasLogged) {
            hasLogged = true
            RecordsTracker.trackEditRecordsShow(activity, displayedEditItems, AppLiveData.profileData.value, editItemId)
        }

        // Each rebuild installs a new layout manager and a new adapter over the sorted list. The
        // adapter keeps a reference to that list, so later in-place sorts reach it.
        setupRecyclerView(rvEditViews)
        sortListByOrderMap(displayedEditItems)
        rvEditViews.adapter = NotesItemAdapter(displayedEditItems, record)
        rvEditViews.setHasFixedSize(true)

        // The scroll waits 50 ms so the new adapter's rows exist before it moves to them. If the
        // requested id is not shown, indexOfFirst gives -1 and no scroll happens.
        if (editItemId != 0) {
            rvEditViews.postDelayed({
                val foundIndex = displayedEditItems.indexOfFirst { e -> e.id == editItemId }
                val count = displayedEditItems.size
                if (foundIndex in 0..count) {
                    scrollToPosition(foundIndex)
                }
            }, 50)
        }
    }

    /**
     * With a linear layout manager, puts the requested row at the top with no offset. It then
     * posts a rebind of the notes row, if one is shown, so that row binds again after the scroll.
     */
    private fun scrollToPosition(willScrollEditItemIndex: Int) {
        if (rvEditViews.layoutManager is LinearLayoutManager) {
            (rvEditViews.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(willScrollEditItemIndex, 0)
        }
        rvEditViews.post {
            (rvEditViews.adapter as NotesItemAdapter).let {
                val notesPos = it.dataList.indexOfFirst { e -> e.id == 1 shl 7 }
                if (notesPos >= 0) {
                    rvEditViews.adapter.notifyItemChanged(notesPos)
                }
            }
        }
    }

    open fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // displayInfo comes here on each full rebuild; the list keeps the divider added the first time.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(DividerItemDecoration(context, R.drawable.bg_item_divider))
        }
    }

    /**
     * Stores the record under its day in UserDataManager at once, on the calling thread. It then
     * hands the record to RecordSaveConsumer, which writes it to the repository on an RxJava io
     * thread. A null record is ignored. Nothing is awaited, so the repository write may finish
     * after this call returns.
     */
    open fun saveRecord(userRecord: UserRecord?) {
        if (userRecord != null) {
            val day = CalendarDay.from(userRecord.date)
            UserDataManager.saveRecord(day, userRecord)
            io.reactivex.Observable.just(userRecord)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(RecordSaveConsumer)
        }
    }

    /**
     * Sends a row id to its editor. Discharge is checked first: without VIP, the VIP page opens
     * with its source page recorded and the editor is skipped. Weight and temperature open in-page
     * pickers, seeded with the stored value converted from kilograms or Celsius into the user's
     * unit. Notes pass editItemId on. Discharge, activities and others share
     * IconChoiceNoteActivity, with types 1, 2 and 3. A null id, or an inline row id such as 1, 8
     * or 16, does nothing.
     */
    open fun openEditPage(id: Int?, record: UserRecord) {
        if (id == 1 shl 8 && !BillingManager.isVip) {
            val bundle = Bundle()
            bundle.putString("FromPage", "PageEditRecords_Discharge")
            val intent = Intent(activity, VipActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            AnalyticsLogger.logEventWithParam(activity, "Page_Vip_Show", "FromPage", "PageEditRecords_Discharge")
            return
        }
        when (id) {
            1 shl 1 -> startActivity(Intent(activity, MoodsEditActivity::class.java))
            1 shl 2 -> startActivity(Intent(activity, SymptomsEditActivity::class.java))
            1 shl 5 -> showWeightPicker(WeightUnit.KILOGRAMS.withFactor(record.weight).convertTo(UnitPrefs.weightUnit))
            1 shl 6 -> showTemperaturePicker(TemperatureUnit.CELSIUS.withFactor(record.temp).convertTo(UnitPrefs.temperatureUnit))
            1 shl 7 -> {
                val bundle = Bundle()
                bundle.putInt("edit_item_id", editItemId)
                val intent = Intent(activity, TextNotesEditActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            1 shl 8 -> {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                val intent = Intent(activity, IconChoiceNoteActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            1 shl 9 -> {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                val intent = Intent(activity, IconChoiceNoteActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            1 shl 10 -> {
                val bundle = Bundle()
                bundle.putInt("type", 3)
                val intent = Intent(activity, IconChoiceNoteActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    /**
     * When no profile is loaded, every row passes; otherwise isItemVisible decides. The result is
     * a new list, so sorting it never reorders editItems.
     */
    private fun filterVisibleItems(editItems: List<CalendarEditItem>): MutableList<CalendarEditItem> {
        val currProfile = AppLiveData.profileData.value
        return editItems.filterTo(arrayListOf()) { it -> currProfile == null || isItemVisible(it, currProfile) }
    }

    /**
     * Reloads every shown row from the record, and through updateItem their child rows as well.
     */
    open fun updateItemsState(items: MutableList<CalendarEditItem>, record: UserRecord) {
        items.forEach { e ->
            updateItem(e, record)
        }
    }

    /**
     * Row 0, the options button, is always shown. The flow row also needs the day to have a state
     * or to fall within a cycle. The combined row shows when either child is editable, and every
     * other row follows isEditable for its id.
     */
    open fun isItemVisible(it: CalendarEditItem, currProfile: UserProfile): Boolean {
        return if (it.id == 0) true else when (it.id) {
            1 -> currProfile.isEditable(1) && (currEditingRecord!!.hasState() || UserDataManager.isWithinCycle(CalendarDay.from(currEditingRecord!!.dateInMillis)))
            weightTempBits -> it.data.any { item -> currProfile.isEditable((item as CalendarEditItem).id) }
            else -> currProfile.isEditable(it.id)
        }
    }

    /**
     * Returns the position of each item id, keyed by the id as a decimal string. Saved custom
     * orders from Prefs override the defaults. The combined weight/temperature row then takes
     * the smaller of its two children's orders, so it sits where the earlier of them would.
     */
    open fun buildOrderMap(): HashMap<String, Int> {
        // Example: the defaults place weight and temperature at 1. If the saved orders put weight
        // at 7 and temperature at 3, the combined row gets 3. The defaults set both keys first and
        // saved entries only overwrite them, so the !! lookups below find values.
        val orderMap = HashMap<String, Int>()
        orderMap[weightTempBits.toString()] = 1
        orderMap[(1 shl 5).toString()] = 1
        orderMap[(1 shl 6).toString()] = 1
        orderMap[(1 shl 7).toString()] = 2
        orderMap[(1 shl 3).toString()] = 3
        orderMap[(1 shl 4).toString()] = 4
        orderMap[(1 shl 1).toString()] = 5
        orderMap[(1).toString()] = 6
        orderMap[(1 shl 2).toString()] = 7
        orderMap[(1 shl 8).toString()] = 8
        orderMap[(1 shl 9).toString()] = 9
        orderMap[(1 shl 10).toString()] = 10
        val customIds = Prefs.getEditItemsOrder()
        for (entry in customIds.entries) {
            orderMap[entry.key] = (entry.value)
        }
        val weightOrder = orderMap[(1 shl 5).toString()]!!
        val temperatureOrder = orderMap[(1 shl 6).toString()]!!
        orderMap[weightTempBits.toString()] = if (weightOrder < temperatureOrder) weightOrder else temperatureOrder
        // The options row, id 0, is ordered after the others, so it stays last unless a saved
        // order reaches 10000.
        orderMap["0"] = 10000
        return orderMap
    }

    /**
     * Sorts in place by clearing the list and refilling it, so any holder of the same list object,
     * such as NotesItemAdapter, sees the new order. The default argument rebuilds the order map on
     * every call, which picks up saved orders each time.
     */
    fun sortListByOrderMap(dataList: MutableList<CalendarEditItem>, orderMap: HashMap<String, Int> = buildOrderMap()) {
        val sortedList: List<CalendarEditItem> = dataList.sortedWith(OrderComparator(orderMap))
        dataList.clear()
        dataList.addAll(sortedList)
    }

    private fun showWeightPicker(currentUnit: WeightUnit) {
        // A stored weight of 0 means none was recorded, so the picker opens at 50 kg converted
        // into the user's unit.
        val currentUnit = if (currentUnit.factor == 0f) WeightUnit.KILOGRAMS.withFactor(weightDefault).convertTo(currentUnit) else currentUnit
        AppInitializer.trackEvent(2266)
        val selectedValue: Float = currentUnit.factor
        // Both ends are converted from kilograms and then truncated. In kilograms the whole-number
        // column runs from 20 to 200, and the decimal column supplies the tenths.
        val range = WeightUnit.KILOGRAMS.withFactor(weightRange.start).convertTo(currentUnit).factor.toInt()..WeightUnit.KILOGRAMS.withFactor(weightRange.endInclusive).convertTo(currentUnit).factor.toInt()
        val dateSelectDialog = DateSelectDialog(context!!, context!!.getString(R.string.weight))
        val firstPickerData = range.toList().toTypedArray()
        // Example in kilograms: 50.0 selects index 30 in 20..200 with decimal 0, and 50.4 selects
        // index 30 with decimal round(0.4 × 10) = 4.
        val selectedIndex0 = firstPickerData.indexOf(selectedValue.toInt())
        val secondPickerData = (0..9).toList().toTypedArray()
        val selectedIndex1 = secondPickerData.indexOf(((selectedValue - selectedValue.toInt()).times(10f)).roundToInt())
        dateSelectDialog.setFirstPickerData(firstPickerData.map { it.toString() }.toTypedArray(), selectedIndex0)
        dateSelectDialog.setSecondPickerData(secondPickerData.map { ".$it ${currentUnit.label}" }.toTypedArray(), selectedIndex1)
        dateSelectDialog.setOnSaveClickListener(View.OnClickListener {
            AppInitializer.trackEvent(2266)
            RecordsTracker.logPageWithSource(activity, "Page_EditRecords_Weight_Log", editItemId)
            val firstSelected = dateSelectDialog.getPickerSelected(0)
            val secondSelected = dateSelectDialog.getPickerSelected(1)
            // The value is rebuilt as range.first plus the picked index, so index 30 with decimal
            // 4 gives 20 + 30 + 0.4 = 50.4. That value is then converted back to kilograms for
            // storage.
            val weightValue = range.first + firstSelected + secondSelected * .1f
            val convertFactor = currentUnit.withFactor(weightValue).convertTo(WeightUnit.KILOGRAMS).factor
            // postValue delivers on the main thread after this listener returns, so the observers
            // already see the weight that is set and saved below. The id 96 makes displayInfo
            // refresh only the combined row.
            AppLiveData.invalidatedEditId.postValue(weightTempBits)
            AppLiveData.editedItemId.postValue(1 shl 5)
            AppLiveData.recordEdited.postValue(true)
            currEditingRecord!!.weight = convertFactor
            saveRecord(currEditingRecord)
            dateSelectDialog.dismiss()
        })
        dateSelectDialog.show()
    }

    private fun showTemperaturePicker(currentUnit: TemperatureUnit) {
        // In Celsius, the starting value 36.6 selects 36, which is index 1 in 35..42, and decimal
        // round(0.6 × 10) = 6.
        val currentUnit = if (currentUnit.isDefault) TemperatureUnit.CELSIUS.withFactor(tempDefault).convertTo(currentUnit) else currentUnit
        AppInitializer.trackEvent(2267)
        val selectedValue: Float = currentUnit.factor
        // Converted from Celsius and truncated, so in Celsius the whole-number column runs from 35
        // to 42.
        val range = TemperatureUnit.CELSIUS.withFactor(tempRange.start).convertTo(currentUnit).factor.toInt()..TemperatureUnit.CELSIUS.withFactor(tempRange.endInclusive).convertTo(currentUnit).factor.toInt()
        val dateSelectDialog = DateSelectDialog(context!!, context!!.getString(R.string.temperature))
        val firstPickerData = range.toList().toTypedArray()
        val selectedIndex0 = firstPickerData.indexOf(selectedValue.toInt())
        val secondPickerData = (0..9).toList().toTypedArray()
        val selectedIndex1 = secondPickerData.indexOf(((selectedValue - selectedValue.toInt()).times(10f)).roundToInt())
        dateSelectDialog.setFirstPickerData(firstPickerData.map { it.toString() }.toTypedArray(), selectedIndex0)
        dateSelectDialog.setSecondPickerData(secondPickerData.map { ".$it ${currentUnit.label}" }.toTypedArray(), selectedIndex1)
        dateSelectDialog.setOnSaveClickListener(View.OnClickListener {
            AppInitializer.trackEvent(2267)
            RecordsTracker.logPageWithSource(activity, "Page_EditRecords_Temperature_Log", editItemId)
            val firstSelected = dateSelectDialog.getPickerSelected(0)
            val secondSelected = dateSelectDialog.getPickerSelected(1)
            // Same rebuild as for weight: in Celsius, index 1 with decimal 6 gives 35 + 1 + 0.6 =
            // 36.6, which is converted back to Celsius before it is stored.
            val temperatureValue = range.first + firstSelected + secondSelected * .1f
            val convertFactor = currentUnit.withFactor(temperatureValue).convertTo(TemperatureUnit.CELSIUS).factor
            // Posts the combined row's id, as the weight picker does, because both values share
            // one row.
            AppLiveData.invalidatedEditId.postValue(weightTempBits)
            AppLiveData.editedItemId.postValue(1 shl 6)
            AppLiveData.recordEdited.postValue(true)
            currEditingRecord!!.temp = convertFactor
            saveRecord(currEditingRecord)
            dateSelectDialog.dismiss()
        })
        dateSelectDialog.show()
    }

    /**
     * Writes an edited value into the record field for a row id and returns the same record. The
     * drug field stores true for any nonzero value. Weight and temperature take the integer as a
     * float. Ids without a branch, such as notes, leave the record untouched.
     */
    private fun setRecordBitValue(userRecord: UserRecord, editViewId: Int, editedValue: Int): UserRecord {
        when (editViewId) {
            1 shl 0 -> userRecord.mf = editedValue
            1 shl 1 -> userRecord.mood = editedValue
            1 shl 2 -> userRecord.symptom = editedValue
            1 shl 3 -> userRecord.sex = editedValue
            1 shl 4 -> userRecord.drug = editedValue != 0
            1 shl 5 -> userRecord.weight = editedValue.toFloat()
            1 shl 6 -> userRecord.temp = editedValue.toFloat()
            1 shl 8 -> userRecord.vd = editedValue
            1 shl 9 -> userRecord.exercise = editedValue
            1 shl 10 -> userRecord.other = editedValue
        }
        return userRecord
    }

    /**
     * Called after a click listener has already toggled the clicked item. For flow, sex and
     * medicine, every other item is cleared, leaving at most the clicked one selected. The value
     * the view collects from its items is then written to this row's record field and saved.
     */
    fun onBitsChanged(editViewId: Int, clickedBitId: Int, bitsEditView: BitsEditView, record: UserRecord) {
        if (isExclusiveBit(editViewId)) {
            for (bitEditItem in bitsEditView.dataList) {
                if (bitEditItem.bitId != clickedBitId) {
                    bitEditItem.isSelected = false
                }
            }
        }

        // Symptoms use bit 32 as their none option, while discharge and activities use bit 2.
        // Example: picking none in symptoms clears every other symptom, and picking any other
        // symptom clears none.
        if (editViewId == 1 shl 2
                || editViewId == 1 shl 8
                || editViewId == 1 shl 9) {
            // The "none" option excludes every other option in the same group
            val noneBitId = if (editViewId == 1 shl 8 || editViewId == 1 shl 9) 1 shl 1 else 1 shl 5
            for (bitEditItem in bitsEditView.dataList) {
                if (clickedBitId == noneBitId) {
                    if (bitEditItem.bitId != noneBitId) {
                        bitEditItem.isSelected = false
                    }
                } else if (bitEditItem.bitId == noneBitId) {
                    bitEditItem.isSelected = false
                }
            }

            // Choosing none can change many items, so the whole group is redrawn; otherwise only
            // position 0 is refreshed.
            if (clickedBitId == noneBitId) {
                bitsEditView.getAdapter().notifyDataSetChanged()
            } else {
                bitsEditView.getAdapter().notifyItemChanged(0)
            }
        }

        val editedValue = bitsEditView.collectEditBitsInInteger()
        setRecordBitValue(record, editViewId, editedValue)
        saveRecord(record)
    }

    /**
     * Binds one row according to its view type. The holder's views are nullable because each
     * layout has only some of them, so missing views are skipped. The tag icon appears only on
     * discharge, activities and others. Discharge shows the VIP label to non-VIP users. The other
     * two show the new label unless Prefs.isNewUserOfVersion() is true, and in every other case
     * the icon is hidden.
     */
    open fun bindItemView(holder: EditItemViewHolder?, position: Int, dataList: List<CalendarEditItem>, record: UserRecord) {
        val itemData = if (position in 0..dataList.size) dataList[position] else null
        if (holder == null) return
        itemData?.also {
            holder.nameView?.text = if (it.titleRes != 0) getString(it.titleRes) else ""
            when {
                it.id == 1 shl 10 || it.id == 1 shl 9 || it.id == 1 shl 8 -> {
                    holder.iconView?.visibility = View.VISIBLE
                    when (it.id) {
                        1 shl 8 -> if (!BillingManager.isVip) holder.iconView?.setImageResource(R.mipmap.label_vip) else holder.iconView?.visibility = View.INVISIBLE
                        else -> if (!Prefs.isNewUserOfVersion()) holder.iconView?.setImageResource(R.mipmap.label_new) else holder.iconView?.visibility = View.INVISIBLE
                    }
                }
                else -> holder.iconView?.visibility = View.INVISIBLE
            }
            when (it.type) {
                // Inline groups (flow, sex, medicine) show no arrow and no dot, and only the flow
                // row shows the description line. Taps are handled in place by
                // MultiBitsClickListener.
                2 -> {
                    holder.nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    holder.descView?.visibility = if (it.id == 1) View.VISIBLE else View.GONE
                    holder.bitsView?.let { multiBitsView ->
                        with(multiBitsView) {
                            setHasFixedSize(true)
                            setDisplayStyle(20, R.layout.notes_horizontal_list_edit_item_layout)
                            // A rebound row keeps the spacing added at its first bind.
                            if (itemDecorationCount == 0) {
                                addItemDecoration(DividerItemDecoration(context, R.drawable.bg_transparent_item_divider))
                            }
                            displayData(it.data.filterIsInstance<BitEditItem>())
                            holder.dotView?.visibility = View.INVISIBLE
                            setOnItemClickListener(MultiBitsClickListener(this, this@NotesEditFragment, it, holder, record))
                        }
                    }
                }
                // Tapping the title opens the group's own page through openEditPage, and every
                // such row except others shows the see-all arrow. Icon taps go to
                // VipAwareBitsClickListener.
                3 -> {
                    holder.nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_see_all, 0)
                    holder.nameView?.setOnClickListener { v -> openEditPage(it.id, record) }
                    if (it.id == 1 shl 10) {
                        holder.nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    } else {
                        holder.nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_see_all, 0)
                    }
                    holder.dotView?.visibility = View.VISIBLE
                    holder.bitsView?.let { multiBitsView ->
                        with(multiBitsView) {
                            setHasFixedSize(true)
                            setDisplayStyle(20, R.layout.notes_horizontal_list_edit_item_layout)
                            // A rebound row keeps the spacing added at its first bind.
                            if (itemDecorationCount == 0) {
                                addItemDecoration(DividerItemDecoration(context, R.drawable.bg_transparent_item_divider))
                            }
                            displayData(it.data.filterIsInstance<BitEditItem>())
                            setOnItemClickListener(VipAwareBitsClickListener(this, this@NotesEditFragment, it, record))
                        }
                    }
                }
                // Shows a single value, or "--:--" when no data was loaded. Tapping the row opens
                // its editor.
                1 -> {
                    holder.valueView?.let { valueView ->
                        valueView.text = if (it.data.isNotEmpty()) it.data[0] as String else "--:--"
                    }
                    holder.itemView?.setOnClickListener { _ -> openEditPage(it.id, record) }
                }

                // Notes
                5 -> {
                    holder.dotView?.setOnClickListener { _ -> openEditPage(it.id, record) }
                    holder.valueView?.setOnClickListener { _ -> openEditPage(it.id, record) }
                    // The dot is hidden first and is shown again only on the empty prompt. A
                    // rebound holder therefore never keeps a dot from an earlier bind.
                    holder.dotView?.visibility = View.GONE
                    val noteId = if (it.data.isNotEmpty()) it.data[0] as String else ""
                    // No note (empty data) or an empty note string falls back to the "add notes"
                    // prompt with the dot visible. A non-empty string is fetched asynchronously
                    // through CalendarTextCallback.
                    if (!TextUtils.isEmpty(noteId)) {
                        NoteCache.fetchNote(noteId, CalendarTextCallback(holder))
                    } else {
                        holder.valueView?.text = getString(R.string.add_notes)
                        holder.dotView?.visibility = View.VISIBLE
                    }
                }
                // Weight and temperature
                weightTempViewType -> {
                    // Shows the first editable child in the first slot and the second child, when
                    // both are editable, in the second slot. Example: with only temperature
                    // editable, temperature takes the first slot and the second slot is hidden.
                    val currProfile = AppLiveData.profileData.value
                    val filterVisibleItems = it.data.filterIsInstance<CalendarEditItem>().filter { currProfile.isEditable(it.id) }
                    var shownItem: CalendarEditItem? = if (filterVisibleItems.isNotEmpty()) filterVisibleItems[0] else null
                    val firstItemId = shownItem?.id
                    shownItem?.let { item ->
                        bindDisplayText(holder.nameView, holder.valueView, item)
                    }

                    if (filterVisibleItems.size < 2) {
                        holder.name2View?.visibility = View.INVISIBLE
                        holder.value2View?.visibility = View.INVISIBLE
                    } else {
                        holder.name2View?.visibility = View.VISIBLE
                        holder.value2View?.visibility = View.VISIBLE
                        filterVisibleItems[1].let { item ->
                            shownItem = item
                            bindDisplayText(holder.name2View, holder.value2View, item)
                            holder.name2View?.text = getString(filterVisibleItems[1].titleRes)
                        }
                    }

                    // firstItemId is captured before shownItem moves to the second child, so each
                    // value opens its own picker. With one child, both refer to that child, but
                    // the second slot is invisible.
                    holder.valueView?.setOnClickListener { openEditPage(firstItemId, record) }
                    holder.value2View?.setOnClickListener { openEditPage(shownItem?.id, record) }
                }
                6 -> {
                    // The options row opens the tracking options screen.
                    holder.itemView?.setOnClickListener {
                        val intent = Intent(activity, TrackingOptionsActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * A non-blank value is shown with each space turned into a line break, over the yellow circle
     * background. An empty or blank value clears the text and uses the row's icon as background
     * instead. The first data element is read as a String, as the weight and temperature loaders
     * supply.
     */
    private fun bindDisplayText(name: TextView?, value: TextView?, item: CalendarEditItem) {
        name?.text = getString(item.titleRes)
        val isEmpty = if (item.data.isNotEmpty()) {
            val s = item.data[0] as String
            if (!s.isBlank()) {
                value?.text = s.replace(' ', '\n')
                false
            } else true
        } else true
        if (isEmpty) {
            value?.text = ""
            value?.setBackgroundResource(item.iconRes)
        } else {
            value?.setBackgroundResource(R.drawable.circle_yellow_box)
        }
    }

    /**
     * Row types become view types, and holder creation and binding go to the fragment's open
     * methods, so subclasses can change rows without a new adapter. dataList is the same list that
     * displayInfo sorts in place.
     */
    inner class NotesItemAdapter(val dataList: MutableList<CalendarEditItem>, private val record: UserRecord) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return dataList[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditItemViewHolder {
            return createItemView(parent, viewType)
        }

        fun bindItem(holder: EditItemViewHolder, position: Int) {
            bindItemView(holder, position, dataList, record)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as EditItemViewHolder, position)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    /**
     * Maps a row type to its layout. Types 2 and 3, and any type not listed, use the multi-item
     * layout.
     */
    open fun createItemView(parent: ViewGroup?, viewType: Int): EditItemViewHolder {
        val layoutId = when (viewType) {
            1 -> R.layout.calendar_edit_area_picker_item_layout
            // Notes
            5 -> R.layout.calendar_edit_area_text_edit_layout
            4 -> R.layout.blank_view_layout
            6 -> R.layout.calendar_edit_area_button_item_layout
            // Weight and temperature
            weightTempViewType -> R.layout.notes_edit_area_weight_and_temperature
            // 2 3
            else -> R.layout.calendar_edit_area_multi_edit_layout
        }

        // Inflated without a parent, so the view carries no RecyclerView layout params yet; the
        // holder's init supplies them.
        return EditItemViewHolder(View.inflate(context, layoutId, null))
    }

    /**
     * Looks up every view any row layout might have. Each field is null when the inflated layout
     * lacks that id.
     */
    inner class EditItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.tvEditItemName)
        val descView: TextView? = view.findViewById(R.id.tvEditItemDesc)
        val bitsView: BitsEditView? = view.findViewById(R.id.egView)
        val iconView: ImageView? = view.findViewById(R.id.iv_tag)
        val valueView: TextView? = view.findViewById(R.id.tvEditItemValue)
        val name2View: TextView? = view.findViewById(R.id.tvEditItemName2)
        val value2View: TextView? = view.findViewById(R.id.tvEditItemValue2)
        val dotView: View? = view.findViewById(R.id.ivClickDot)
        val timelineView: TimelineView? = view.findViewById(R.id.tlvTimeLine)

        init {
            applyFullWidthLayout(itemView)
        }
    }

    /**
     * Full width and content height. Without params set here, RecyclerView would fall back to its
     * layout manager's defaults for rows inflated without a parent.
     */
    open fun applyFullWidthLayout(view: View) {
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class CalendarTextCallback(private val holder: NotesEditFragment.EditItemViewHolder) : NoteCache.ResultCallback2 {

        /**
         * A null note sets the text to null, which a TextView shows as empty.
         */
        override fun onResult(note: String?) {
            // The text is posted to the main looper because the callback may arrive off the main thread.
            Handler(Looper.getMainLooper()).post { holder.valueView?.text = note }
        }
    }

    /**
     * Orders rows by their map entry, keyed by the id as a decimal string. A row with no entry
     * counts as 0 and so sorts ahead of every ordered row. sortedWith is stable, so rows with
     * equal orders keep their previous relative order.
     */
    class OrderComparator(private val orderMap: HashMap<String, Int>) : Comparator<CalendarEditItem> {
        override fun compare(item1: CalendarEditItem?, item2: CalendarEditItem?): Int {
            val item1Value = if (orderMap.keys.contains("" + (item1!!.id))) orderMap["" + (item1.id)] else 0
            val item2Value = if (orderMap.keys.contains("" + (item2!!.id))) orderMap["" + (item2.id)] else 0
            return compareValues(item1Value, item2Value)
        }
    }

    /**
     * Runs on the io scheduler from saveRecord, so the repository write stays off the calling
     * thread. A null record is skipped.
     */
    object RecordSaveConsumer : io.reactivex.functions.Consumer<UserRecord> {
        override fun accept(rec: UserRecord?) {
            rec?.run { RecordsRepository.insertOrUpdate(this) }
        }
    }

    /**
     * A row. id holds its bit or bits and type its view type. data holds what the row shows:
     * BitEditItem lists for icon groups, one String for weight, temperature and notes, or child
     * rows for the combined row.
     */
    class CalendarEditItem(val id: Int, @DrawableRes val iconRes: Int, @StringRes val titleRes: Int, val type: Int, val data: MutableList<Any>)

    /**
     * Rows that allow at most one selected item: sex, medicine and flow.
     */
    private fun isExclusiveBit(editViewId: Int) = (1 shl 3 == editViewId
            || 1 shl 4 == editViewId
            || 1 shl 0 == editViewId)

    /**
     * Unlike markSelectedItems, marks matching items as selected without clearing the others and
     * returns only the matching ones. A null value selects nothing. Example: value 40 returns the
     * items on bits 32 and 8.
     */
    fun filterSelectedItems(value: Int?, items: List<BitEditItem>): List<BitEditItem> {
        val selectedBits = extractBitFlags(value ?: 0)
        val selectedList = ArrayList<BitEditItem>()
        items.forEach { it ->
            if (it.bitId in selectedBits) {
                it.isSelected = true
                selectedList.add(it)
            }
        }
        return selectedList
    }

    /**
     * Resets every item and then selects those whose bit is set, so selections left from another
     * day's record are cleared. Returns the same list it was given.
     */
    private fun markSelectedItems(value: Int?, list: List<BitEditItem>): List<BitEditItem> {
        val selectedBits = extractBitFlags(value ?: 0)
        for (bitEditItem in list) {
            bitEditItem.isSelected = false
            if (bitEditItem.bitId in selectedBits) {
                bitEditItem.isSelected = true
            }
        }
        return list
    }

    // Splits a bit mask into its single set bits, highest first
    private fun extractBitFlags(value: Int): ArrayList<Int> {
        // Example: 10 gives [8, 2]. Bit 31 yields Int.MIN_VALUE, so a negative mask still reports
        // its top bit.
        val flags = ArrayList<Int>()
        for (curBit in 31 downTo 0) {
            val curValue = 1 shl curBit
            if (value and curValue != 0) {
                flags.add(curValue)
            }
        }
        return flags
    }

    /**
     * Replaces a row's data from its loader when one exists, then recurses into any child rows
     * found in the data. The combined row has no loader, so its children stay in place and are
     * each reloaded from the record.
     */
    open fun updateItem(item: CalendarEditItem, record: UserRecord) {
        dataLoaders[item.id]?.let {
            item.data.clear()
            item.data.addAll(it.invoke(record))
        }
        val childItems = item.data.filterIsInstance<CalendarEditItem>()
        if (childItems.isNotEmpty()) {
            for (childItem in childItems) {
                updateItem(childItem, record)
            }
        }
    }

    /**
     * Handles taps on inline rows. It toggles the item, lets onBitsChanged apply exclusivity and
     * save, stores the day again in UserDataManager, and posts the edit signals. It then redraws
     * the whole list so the row shows any items that were cleared. Each listed row id sends its
     * own event code, and any other row sends 0.
     */
    class MultiBitsClickListener(private val multiBitsView: BitsEditView, private val fragment: NotesEditFragment, private val viewData: CalendarEditItem, private val holder: EditItemViewHolder, private val currRecord: UserRecord) : OnEditItemClickListener {
        override fun onItemClick(editItem: BitEditItem) {
            editItem.isSelected = !editItem.isSelected
            fragment.onBitsChanged(viewData.id, editItem.bitId, multiBitsView, currRecord)
            UserDataManager.saveRecord(CalendarDay.from(currRecord.date), currRecord)
            AppLiveData.editedItemId.postValue(viewData.id)
            AppLiveData.recordEdited.postValue(true)
            fragment.rvEditViews.adapter.notifyDataSetChanged()

            RecordsTracker.trackEditRecordsLog(fragment.activity, viewData.id, fragment.editItemId)
            fragment.logPageView()
            AppInitializer.trackEvent(when (viewData.id) {
                1 -> 2261
                1 shl 3 -> 2264
                1 shl 4 -> 2265
                else -> 0
            })
        }
    }

    /**
     * Sends the page-view event, plus one more event when the app reports a first launch.
     */
    open fun logPageView() {
        if (App.isFirstLaunch) {
            AppInitializer.trackEvent(122)
        }
        AppInitializer.trackEvent(223)
    }

    /**
     * Builds an unselected item whose icon is a selector between the selected and plain drawables.
     * The background and padding values are passed through unchanged.
     */
    private fun buildBitItem(bitId: Int, @StringRes editItemName: Int, @DrawableRes iconRes: Int, @DrawableRes selectedIconRes: Int, @DrawableRes bgDrawableRes: Int, addPadding: Boolean): BitEditItem {
        val selector = UiUtils.createSelector(selectedIconRes, iconRes)
        return BitEditItem(bitId, editItemName, bgDrawableRes, selector, false, addPadding)
    }

    /**
     * Follows the same steps as MultiBitsClickListener for icon group rows, but a discharge tap
     * from a non-VIP user opens the VIP page and changes nothing. No full list redraw follows
     * here. The group's own view is refreshed only by the none handling in onBitsChanged.
     */
    class VipAwareBitsClickListener(private val multiBitsView: BitsEditView, private val fragment: NotesEditFragment, private val viewData: CalendarEditItem, private val currRecord: UserRecord) : OnEditItemClickListener {
        override fun onItemClick(editItem: BitEditItem) {
            if (viewData.id == 1 shl 8 && !BillingManager.isVip) {
                val bundle = Bundle()
                bundle.putString("FromPage", "PageEditRecords_Discharge")
                val intent = Intent(fragment.activity, VipActivity::class.java)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
                AnalyticsLogger.logEventWithParam(fragment.activity, "Page_Vip_Show", "FromPage", "PageEditRecords_Discharge")
                return
            }
            editItem.isSelected = !editItem.isSelected
            fragment.onBitsChanged(viewData.id, editItem.bitId, multiBitsView, currRecord)
            UserDataManager.saveRecord(CalendarDay.from(currRecord.date), currRecord)
            AppLiveData.editedItemId.postValue(viewData.id)
            AppLiveData.recordEdited.postValue(true)

            fragment.logPageView()
            RecordsTracker.trackEditRecordsLog(fragment.activity, viewData.id, fragment.editItemId)
            AppInitializer.trackEvent(when (viewData.id) {
                1 shl 2 -> 2263
                1 shl 1 -> 2262
                else -> 0
            })
        }
    }
}
