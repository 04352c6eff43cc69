/*
 * Drives a RecyclerView form for one reminder: a header row picks 1 to 5 daily times, one row per
 * time holds an hour/minute picker, and a last row holds the reminder text. remindTimes is the
 * adapter's working copy of the time list, and row positions map onto it with a one-row offset for
 * the header. Each picker save edits remindTimes, reassigns currEditingRemind.timeList and calls
 * saveRemind, which hands the whole remind to RemindsRepository on an io thread through
 * RemindSaver. Text edits change the remind at once but reach the repository only with the next
 * picker save.
 */
package co.melrenex.pinkbird.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.StatisAgent
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.timeList
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.view.ExpandablePickerView
import io.reactivex.functions.Consumer

/**
 * Edits one UserRemind in place: time rows write back through timeList and the content row
 * writes the reminder text, with each picker save persisting the whole remind.
 */
class DrugRemindAdapter(private val context: Context, private val currEditingRemind: UserRemind) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder: header 0, time row 1,
     * content row 2.
     */
    private var totalTimesViewType = 0
    private val timeViewType = 1
    private val contentViewType = 2

    /**
     * Time row at position p shows remindTimes[p - 1], so positions 1..size cover every entry.
     */
    private val remindTimes: ArrayList<RemindTime> = ArrayList()

    init {
        val timeList: List<RemindTime>? = currEditingRemind.timeList
        // A null or empty list leaves remindTimes empty, so only the header and content rows are
        // shown.
        if (timeList != null && !timeList.isEmpty()) {
            remindTimes.addAll(timeList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            contentViewType -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_drug_content, parent, false)
                ContentViewHolder(itemView)
            }
            totalTimesViewType -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_drug_total_times, parent, false)
                TotalTimesViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_drug_time, parent, false)
                TimeViewHolder(itemView)
            }
        }
    }

    // First row picks how many times a day, last row holds the reminder text, the rows between are the times.
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> totalTimesViewType
            // Branches are tried in order, so with two rows position 0 is still the header and
            // position 1 is the content row.
            itemCount-1 -> contentViewType
            else -> timeViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is TimeViewHolder) {
            // The raw position is the 1-based time number, so the first time row is titled with
            // "1".
            holder.titleView?.text = context.getString(R.string.text_remind, position.toString())
            val pos = position - 1
            // Both parts are zero-padded, so hour 7 and minute 5 show as "07:05".
            holder.remindTimeView?.text = AppUtils.formatLocalized("%02d", remindTimes[pos].hour) +
                    ":" + AppUtils.formatLocalized("%02d", remindTimes[pos].min)
            holder.timeLayout?.setOnClickListener(TimeToggleListener(holder))

            // Each array entry i holds the text of i, so a picker index equals its hour or minute
            // value and can be stored directly.
            val hours = Array(24, {i -> i.toString()})
            val mins = Array(60, {j -> j.toString()})

            holder.timePicker?.setOnSaveClickListener(View.OnClickListener {
                // The listener captures pos from this bind and writes to that entry of
                // remindTimes.
                val hour = holder.timePicker!!.getPickerSelected(0)
                val min = holder.timePicker!!.getPickerSelected(1)
                remindTimes[pos].hour = hour
                remindTimes[pos].min = min
                currEditingRemind.timeList = remindTimes
                (context as Activity).runOnUiThread {
                    holder.remindTimeView!!.text = context.getString(R.string.text_min_hour,
                            AppUtils.formatLocalized("%02d", hour), AppUtils.formatLocalized("%02d", min))
                }
                StatisAgent.logDebug("reminder_medicine_time_100", "* " + context.getString(R.string.text_min_hour,
                        AppUtils.formatLocalized("%02d", hour), AppUtils.formatLocalized("%02d", min)))
                saveRemind()
            })
            holder.timePicker?.setPickerData(0, hours, remindTimes[pos].hour)
            holder.timePicker?.setPickerData(1, mins, remindTimes[pos].min)
        } else if(holder is ContentViewHolder) {
            var currContent = currEditingRemind.content
            if(TextUtils.isEmpty(currContent)) {
                currContent = context.getString(R.string.text_msg_take_drug)
            } else {
                currContent = AppUtils.resolveString(context, currContent)
            }
            // The watcher of an earlier bind goes first, so setting the text writes nothing back.
            holder.contentView?.removeTextChangedListener(holder.contentWatcher)
            holder.contentView?.setText(currContent)
            holder.contentView?.setSelection(currContent.length)
            holder.contentWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Written on every change; nothing is persisted here.
                    currEditingRemind.content = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
            holder.contentView?.addTextChangedListener(holder.contentWatcher)
        } else if(holder is TotalTimesViewHolder) {
            // Reads the remind's timeList, which each save below keeps the same length as
            // remindTimes.
            holder.countView?.text = "" + currEditingRemind.timeList.size
            var times = Array(5, {i -> (i+1).toString()})
            // Entries are "1" to "5" and the selected index is count minus one, so three times
            // select index 2, shown as "3".
            holder.timesPicker?.setPickerData(0, times, currEditingRemind.timeList.size-1)
            holder.timesPicker?.setOnSaveClickListener(View.OnClickListener {
                // Turns the index back into a count; a missing picker counts as index 0, giving
                // one time.
                val newSize = (holder.timesPicker?.getPickerSelected(0)?:0) + 1
                val oldSize = remindTimes.size
                if(newSize > oldSize) {
                    val newTimes: ArrayList<RemindTime> = ArrayList()
                    // New default RemindTime entries are appended at the end, so growing from 2 to
                    // 4 adds indices 2 and 3 and keeps the set times.
                    for(t: Int in oldSize until newSize) {
                        remindTimes.add(t, RemindTime())
                    }
                    // The remind gets a separate list holding the same RemindTime objects as
                    // remindTimes.
                    newTimes.addAll(remindTimes)
                    currEditingRemind.timeList = newTimes
                    // The +1 skips the header row: growing from 2 to 4 inserts rows 3 and 4 and
                    // pushes the content row from 3 to 5.
                    notifyItemRangeInserted(oldSize + 1, newSize - oldSize)
                } else if(newSize < oldSize) {
                    // Keeps the first newSize times, so shrinking from 4 to 2 keeps indices 0 and
                    // 1.
                    val newTimes:List<RemindTime> = (0 until newSize).map { t: Int -> remindTimes[t] }
                    remindTimes.clear()
                    remindTimes.addAll(newTimes)
                    currEditingRemind.timeList = newTimes
                    // Shrinking from 4 to 2 removes rows 3 and 4, and the content row moves from 5
                    // to 3.
                    notifyItemRangeRemoved(newSize + 1, oldSize - newSize)
                }
                // Runs even when the count is unchanged, which also persists any pending text
                // edits.
                saveRemind()
                (context as Activity).runOnUiThread {
                    holder.countView!!.text = "$newSize"
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // The two fixed rows are the header and the content row.
        return remindTimes.size+2
    }

    private fun saveRemind() {
        // just emits the current remind object, and observeOn moves RemindSaver.accept onto an io
        // thread, keeping the repository write off the UI thread.
        io.reactivex.Observable.just(currEditingRemind).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RemindSaver)
    }

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.drug_time_title_tv)
        val remindTimeView: TextView? = itemView.findViewById(R.id.tvRemindTime)
        val timeLayout: LinearLayout? = itemView.findViewById(R.id.drug_remind_time_layout)
        val timePicker: ExpandablePickerView? = itemView.findViewById(R.id.drug_time_el)
    }

    /**
     * Opens the picker if it is closed and closes it if it is open; with no picker both calls do
     * nothing.
     */
    private class TimeToggleListener(private val holder: TimeViewHolder): View.OnClickListener {
        override fun onClick(v: View?) {
            if(holder.timePicker?.isExpanded()?:false) {
                holder.timePicker?.collapse()
            } else {
                holder.timePicker?.expand()
            }
        }
    }

    class TotalTimesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countView: TextView? = itemView.findViewById(R.id.item_drug_times_tv)
        private val timesLayout: LinearLayout? = itemView.findViewById(R.id.item_remind_times_layout)
        val timesPicker: ExpandablePickerView? = itemView.findViewById(R.id.item_drug_times_el)

        init {
            // Wired once per holder here rather than on each bind, since the toggle depends only
            // on this holder's views.
            timesLayout?.setOnClickListener({ toggleTimesPicker() })
        }

        fun toggleTimesPicker() {
            if(timesPicker?.isExpanded()!!) {
                timesPicker!!.collapse()
            } else {
                timesPicker!!.expand()
            }
        }
    }

    /**
     * Holds no state, so one instance serves every adapter.
     */
    object RemindSaver : Consumer<UserRemind> {
        override fun accept(userRemind: UserRemind) {
            RemindsRepository.insertOrUpdate(userRemind)
        }
    }

    class ContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val contentView: EditText? = itemView.findViewById(R.id.item_remind_content_tv)
        /**
         * Kept on the holder so the next bind can detach it before setting new text.
         */
        var contentWatcher: TextWatcher? = null
    }
}
