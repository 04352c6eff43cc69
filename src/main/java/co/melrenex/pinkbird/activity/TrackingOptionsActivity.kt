/*
 * Lets the user pick which tracking options are active and in what order, using two RecyclerViews.
 * The active list can be dragged and swiped; the inactive list is a plain list. Each list's
 * adapter holds a reference to the other, so when an item leaves one list it is appended to the
 * other. The starting split comes from the profile's editable flags, and the active order comes
 * from positions stored by NoteCache. When the activity stops, the active list is folded into a
 * bit mask and saved to the profile, its order goes to Prefs, and a change signal is posted if
 * anything was edited.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.callback.ViewHolderCallback
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.isEditable
import co.melrenex.pinkbird.local.model.setEditable
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.util.NoteCache
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.view.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_tracking_options.*
import java.util.Collections

class TrackingOptionsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, ViewHolderCallback {
    private lateinit var touchHelper: ItemTouchHelper
    private var hasChanged = false
    private lateinit var currProfile: UserProfile

    /**
     * Each id is a distinct power of two, so OR-ing active ids in saveOptions sets one bit per
     * option. For example, flow, moods and notes give 1|2|128 = 131. Notes (128) is declared last
     * even though its bit lies between 64 and 256; this declared order only matters for ties when
     * sorting.
     */
    private val optionItems: ArrayList<OptionItemData> =
            arrayListOf(
                    createOptionItem(R.drawable.ic_mc_length, R.string.text_menstrual_flow, 1),
                    createOptionItem(R.drawable.ic_mood, R.string.moods, 2),
                    createOptionItem(R.drawable.ic_symptoms, R.string.text_symptom, 4),
                    createOptionItem(R.drawable.ic_sex, R.string.text_sex, 8),
                    createOptionItem(R.drawable.ic_medicine, R.string.medicine, 16),
                    createOptionItem(R.drawable.ic_weight, R.string.weight, 32),
                    createOptionItem(R.drawable.ic_tempreture, R.string.temperature, 64),
                    createOptionItem(R.mipmap.ic_discharge, R.string.vaginal_discharge, 256),
                    createOptionItem(R.mipmap.ic_activities, R.string.physical_activities, 512),
                    createOptionItem(R.mipmap.ic_others, R.string.others, 1024),
                    createOptionItem(R.drawable.ic_notes, R.string.notes, 128)
            )

    override fun getLayoutId() = R.layout.activity_tracking_options

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currProfile = AppLiveData.profileData.value ?: UserProfile()

        val noteTypes = NoteCache.getNoteTypes()
        // Only options the profile marks editable go into the active list, sorted by their stored
        // 1-based positions. Kotlin's compareValues ranks a null (id missing from the map) before
        // any number, so unknown ids sort first. The sort is stable, so tied items keep their
        // declared order.
        val activeAdapter = ActiveListAdapter(
                optionItems
                        .filter { currProfile.isEditable(it.id) }
                        .sortedWith(OrderComparator(noteTypes))
                        .toMutableList(),
                this,
                null)
        rvActiveTrackingOptionsListView.layoutManager = LinearLayoutManager(this)
        rvActiveTrackingOptionsListView.addItemDecoration(DividerItemDecoration(activityContext, R.drawable.bg_item_divider))
        rvActiveTrackingOptionsListView.adapter = activeAdapter
        // The title's starting visibility is set here because the observer below fires only on
        // later changes.
        if (activeAdapter.itemCount == 0) {
            tvActiveOptionsTitle.visibility = View.GONE
        }
        activeAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // onChanged fires only for notifyDataSetChanged, which the add and remove paths call.
            // notifyItemMoved during a drag does not reach it, which is why bindViewHolder sets
            // hasChanged itself.
            override fun onChanged() {
                if (activeAdapter.optionsList.isEmpty()) {
                    tvActiveOptionsTitle.visibility = View.GONE
                } else {
                    tvActiveOptionsTitle.visibility = View.VISIBLE
                }
                hasChanged = true
            }
        })

        val deactiveAdapter = DeactiveListAdapter(
                optionItems
                        .filter { !currProfile.isEditable(it.id) }
                        .toMutableList(),
                activeAdapter)

        rvDeactiveTrackingOptionsListView.layoutManager = LinearLayoutManager(this)
        rvDeactiveTrackingOptionsListView.addItemDecoration(DividerItemDecoration(activityContext, R.drawable.bg_item_divider))
        rvDeactiveTrackingOptionsListView.adapter = deactiveAdapter
        // The back-reference is set after construction because DeactiveListAdapter needs the
        // active adapter in its constructor. Until this line runs, ActiveListAdapter.onItemAction
        // has no target and drops the removed item.
        activeAdapter.deactiveAdapter = deactiveAdapter
        if (deactiveAdapter.itemCount == 0) {
            tvDeactiveOptionsTitle.visibility = View.GONE
        }
        deactiveAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (deactiveAdapter.optionsList.isEmpty()) {
                    tvDeactiveOptionsTitle.visibility = View.GONE
                } else {
                    tvDeactiveOptionsTitle.visibility = View.VISIBLE
                }
                hasChanged = true
            }
        })

        // The helper is attached only to the active list, so inactive items cannot be dragged or
        // swiped.
        touchHelper = ItemTouchHelper(TouchCallback(activeAdapter, deactiveAdapter))
        touchHelper.attachToRecyclerView(rvActiveTrackingOptionsListView)

        AppInitializer.trackEvent(253)
    }

    /**
     * Called from a drag handle's touch-down in bindItem. It starts the drag and marks the screen
     * changed, since moves never trigger the onChanged observers.
     */
    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
        hasChanged = true
    }

    /**
     * The tag is expected to be an option id as an Int. Unchecking logs an event keyed per id; ids
     * with no mapping (1, 256, 512, 1024) log key 0.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.getTag(R.id.view_bind_data)?.let {
            if (it is Int) {
                currProfile.setEditable(it, isChecked)
                if (!isChecked) {
                    val logKey = when (it) {
                        2 -> 2531
                        4 -> 2532
                        8 -> 2533
                        16 -> 2537
                        32 -> 2534
                        64 -> 2535
                        128 -> 2536
                        else -> 0
                    }
                    AppInitializer.trackEvent(logKey)
                }
            }
        }
    }

    private fun createOptionItem(@DrawableRes iconResId: Int, @StringRes textResId: Int, id: Int): OptionItemData {
        return OptionItemData(iconResId, textResId, false, id)
    }

    /**
     * Saving in onStop means the state is persisted each time the screen leaves the foreground,
     * not only when it finishes.
     */
    override fun onStop() {
        super.onStop()
        saveOptions()
    }

    // Stores the active options as a bit mask on the profile and saves their order
    private fun saveOptions() {
        (rvActiveTrackingOptionsListView.adapter as OptionListAdapter).let {
            // An empty or null item list leaves the mask at 0. For example, active ids 2, 8 and 64
            // give 2|8|64 = 74.
            var sum = 0
            it.items?.let {
                for (item in it) {
                    sum = sum or item.id
                }
            }
            currProfile.editVisibility = sum
            // The repository update runs on the io scheduler, off the main thread. Meanwhile the
            // order is written to Prefs on the calling thread.
            io.reactivex.Observable.just(currProfile)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.functions.Consumer<UserProfile> {
                        ProfileRepository.update(currProfile)
                    })
            Prefs.setEditItemsOrder(it.buildPositionMap())
        }

        // The invalidation is posted only when a list change or drag occurred during this visit.
        // Toggling through onCheckedChanged alone does not set hasChanged.
        if (hasChanged) {
            AppLiveData.invalidatedEditId.postValue(0)
        }
    }

    /**
     * Rows for both lists. id is the bit value used in the mask and in the order map; isShow is
     * always false as built by createOptionItem.
     */
    data class OptionItemData(@DrawableRes val iconResId: Int, @StringRes val textResId: Int, val isShow: Boolean, val id: Int)

    /**
     * Shared row handling for both lists. items is nullable, so the count and getItem fall back to
     * 0 and null when it is absent.
     */
    abstract class OptionListAdapter(
            val items: MutableList<OptionItemData>? = null,
            private val dragListener: ViewHolderCallback? = null)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        abstract fun onItemAction(position: Int)

        @DrawableRes
        abstract fun getActionIcon(): Int

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as OptionViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createOptionViewHolder(parent, viewType)
        }

        open fun createOptionViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return OptionViewHolder(View.inflate(parent.context, R.layout.tracking_options_item_layout, null))
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        fun getItem(position: Int): OptionItemData? {
            return items?.get(position)
        }

        // Maps each option id to its 1-based position in the list
        fun buildPositionMap(): HashMap<String, Int> {
            val map = HashMap<String, Int>()
            // Both an empty list and a null list end up returning an empty map.
            if (items?.isEmpty() == true) {
                return map
            }
            items?.let {
                for (i in 0 until items!!.size) {
                    map.put(items!![i].id.toString(), i + 1)
                }
            }
            return map
        }

        @SuppressLint("ClickableViewAccessibility")
        open fun bindItem(holder: OptionViewHolder, position: Int) {
            // The listener returns false so the touch is not consumed and the view still gets the
            // event. Only ACTION_DOWN starts the drag.
            holder.dragHandle?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    dragListener?.bindViewHolder(holder)
                }
                false
            }

            val item = getItem(position)
            // The item itself is stored as the tag, so a click looks up its current index with
            // indexOf instead of a bound position that moves may have made stale. Data class
            // equality matches the first row with equal fields.
            holder.icon?.setTag(R.id.view_bind_data, item)
            holder.icon?.setOnClickListener {
                val tag = it.getTag(R.id.view_bind_data)
                if (tag is OptionItemData) {
                    items?.let {
                        if (it.isEmpty()) {
                            return@let
                        }
                        onItemAction(it.indexOf(tag))
                    }
                }
            }

            item?.let {
                holder.title?.apply {
                    text = resources.getString(item.textResId)
                }
                holder.title?.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0)
                holder.icon?.setImageResource(getActionIcon())
            }
        }

        /**
         * Appends at the end and refreshes everything, which fires the owning activity's onChanged
         * observer for this list.
         */
        fun addItem(item: OptionItemData) {
            items?.add(item)
            notifyDataSetChanged()
        }
    }

    class ActiveListAdapter(
            val optionsList: MutableList<OptionItemData>,
            dragListener: ViewHolderCallback,
            var deactiveAdapter: DeactiveListAdapter?)
        : OptionListAdapter(optionsList, dragListener) {

        /**
         * ItemTouchHelper calls onMove once per step while dragging, so swapping adjacent slots
         * walks the item along. For example, dragging from 0 to 2 does 0↔1 and then 1↔2.
         */
        fun moveItem(from: Int, to: Int): Boolean {
            Collections.swap(optionsList, from, to)
            notifyItemMoved(from, to)
            return true
        }

        fun removeItem(position: Int) {
            optionsList.removeAt(position)
            notifyDataSetChanged()
        }

        /**
         * The item is read before removeAt so it can still be handed to the inactive list. A null
         * deactiveAdapter means it is only removed.
         */
        override fun onItemAction(position: Int) {
            val item = getItem(position)
            optionsList.removeAt(position)
            notifyDataSetChanged()
            item?.let {
                deactiveAdapter?.addItem(item)
            }
        }

        override fun getActionIcon(): Int {
            return R.drawable.ic_notes_delete
        }
    }

    class DeactiveListAdapter(val optionsList: MutableList<OptionItemData>,
                              private val activeListAdapter: ActiveListAdapter)
        : OptionListAdapter(optionsList) {

        override fun onItemAction(position: Int) {
            val item = getItem(position)
            optionsList.removeAt(position)
            notifyDataSetChanged()
            item?.let {
                activeListAdapter.addItem(item)
            }
        }

        /**
         * The drag handle is hidden because the inactive list has no touch helper to drag with.
         */
        override fun bindItem(holder: OptionViewHolder, position: Int) {
            super.bindItem(holder, position)
            holder.dragHandle?.setVisibility(View.GONE)
        }

        override fun getActionIcon(): Int {
            return R.drawable.ic_add
        }
    }

    class TouchCallback(private val activeListAdapter: ActiveListAdapter, private val deactiveOptionListAdapter: DeactiveListAdapter) : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            // A swipe in either horizontal direction deactivates the row; see onSwiped.
            val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        /**
         * Only the active adapter is reordered, matching the single list this callback is attached
         * to. Returning true tells the helper every move was applied.
         */
        override fun onMove(recyclerView: RecyclerView?, source: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
            if (source != null && target != null) {
                activeListAdapter.moveItem(source.adapterPosition, target.adapterPosition)
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
            viewHolder?.let {
                // The item is captured before removeItem, because the removal shifts positions and
                // the adapter position would then point at another row.
                val item = activeListAdapter.getItem(viewHolder.adapterPosition)
                activeListAdapter.removeItem(viewHolder.adapterPosition)
                item?.let {
                    deactiveOptionListAdapter.addItem(item)
                }
            }
        }
    }

    /**
     * View.inflate with a null parent leaves the view without layout params, so full width and
     * wrapped height are set here before the holder is built.
     */
    class OptionViewHolder(view: View?) : RecyclerView.ViewHolder(view?.apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }) {
        val icon: ImageView? = view?.findViewById(R.id.ivAction)
        val title: TextView? = view?.findViewById(R.id.tvOption)
        val dragHandle: ImageView? = view?.findViewById(R.id.ivDrag)
    }

    /**
     * The map's keys are option ids as strings and its values are 1-based positions, as written by
     * buildPositionMap.
     */
    class OrderComparator(private val map: HashMap<String, Int>) : Comparator<OptionItemData> {
        override fun compare(o1: OptionItemData, o2: OptionItemData): Int {
            val order1 = map["${o1.id}"]
            val order2 = map["${o2.id}"]
            return compareValues(order1, order2)
        }
    }
}
