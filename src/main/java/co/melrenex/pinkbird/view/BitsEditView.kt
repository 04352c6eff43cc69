/*
 * Shows toggleable items in a RecyclerView, each owning some bits of an Int, and folds their
 * selected states back into one bitmask. Callers first call setDisplayStyle to pick the layout
 * manager and item layout, optionally set needVip and a listener, then call displayData to build
 * the adapter. dataList and collectEditBitsInInteger read that adapter, so they need displayData
 * to have run with a nonzero item layout.
 */
package co.melrenex.pinkbird.view

import android.content.Context
import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.base.billing.BillingManager
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.util.getDimension
import co.melrenex.pinkbird.view.model.BitEditItem

/**
 * 保存一些bit位的数据，显示处理
 */
class BitsEditView : RecyclerView {

    private var displayStyle: Int = 20

    /**
     * While this is 0, displayData does nothing.
     */
    private var editItemViewLayout: Int = 0

    private var onItemClickListener: OnEditItemClickListener? = null

    private lateinit var bitEditAdapter: EditItemAdapter

    /**
     * When true, clicks from a non-VIP user open VipActivity instead of reaching the listener.
     */
    private var needVip: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setDisplayStyle(displayStyle: Int, @LayoutRes editItemViewLayout: Int) {
        this.displayStyle = displayStyle
        this.editItemViewLayout = editItemViewLayout
        // 1 gives a two-column grid and 10 a four-column grid; 20 or any other value gives a
        // horizontal list.
        layoutManager = when (this.displayStyle) {
            1 -> GridLayoutManager(context, 2)
            10 -> GridLayoutManager(context, 4)
            20 -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            else -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    fun setNeedVip(needVip: Boolean) {
        this.needVip = needVip
    }

    fun setOnItemClickListener(listener: OnEditItemClickListener) {
        onItemClickListener = listener
    }

    fun displayData(dataList: List<BitEditItem>) {
        // With no item layout, no adapter is set and bitEditAdapter stays uninitialised.
        if (editItemViewLayout == 0) {
            return
        }

        this.bitEditAdapter = onCreateEditItemAdapter(dataList)
        adapter = this.bitEditAdapter
    }

    private fun onCreateEditItemAdapter(list: List<BitEditItem>): EditItemAdapter {
        // Every view property is set on each bind, including padding reset to 0 and a transparent
        // background, because holders are recycled between items.
        return EditItemAdapter(list, editItemViewLayout) { data, holder ->
            updateSelectStatus(data, holder)

            holder.nameView?.text = context.getString(data.name)
            val padding = if (data.isAddPadding) getDimension(R.dimen.edit_notes_icon_padding).toInt() else 0
            holder.iconView?.setPadding(padding, padding, padding, padding)

            holder.iconView?.setImageDrawable(data.iconDrawable)
            holder.iconView?.setBackgroundResource(if (data.bgDrawableResId == 0) R.color.transparent else data.bgDrawableResId)
            // The click handler reads the bound item back from this tag.
            holder.itemView.setTag(R.id.view_bind_data, data)
            holder.itemView.setOnClickListener {
                // Under needVip, a non-VIP user goes to the VIP screen, and the listener and
                // selection view are left untouched.
                if (needVip && !BillingManager.isVip)
                    context.startActivity(Intent(context, VipActivity::class.java))
                else {
                    onItemClickListener?.onItemClick(it.getTag(R.id.view_bind_data) as BitEditItem)
                    // Posted so the selection view is refreshed after the listener returns, which
                    // shows any change the listener made to isSelected.
                    post { updateSelectStatus(it.getTag(R.id.view_bind_data) as BitEditItem, holder) }
                }
            }
            holder.itemView
        }
    }

    /**
     * The check view is shown and the icon marked selected exactly when isSelected is true. GONE
     * stops the hidden check from taking space.
     */
    internal fun updateSelectStatus(item: BitEditItem, holder: EditItemViewHolder) {
        //设置选中态
        if (item.isSelected) {
            holder.selectView?.visibility = View.VISIBLE
            holder.iconView?.isSelected = true
        } else {
            holder.selectView?.visibility = View.GONE
            holder.iconView?.isSelected = false
        }
    }


    /**
     * Throws for the uninitialised lateinit if displayData has not set an adapter.
     */
    val dataList: List<BitEditItem>
        get() = bitEditAdapter.dataList


    /**
     * Sets the bits of each selected item and clears those of each unselected one, in list order,
     * so with duplicate bitIds the last item wins. Example: 1 (selected), 4 (not), 8 (selected)
     * gives 1, then 1, then 9.
     */
    fun collectEditBitsInInteger(): Int {
        var value = 0
        for (item in bitEditAdapter.dataList) {
            if (item.isSelected) {
                value = value or item.bitId
            } else {
                value = value and item.bitId.inv()
            }
        }

        return value
    }


    /**
     * Each view may be null if the item layout lacks its id, so binding uses safe calls.
     */
    inner class EditItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView? = view.findViewById(R.id.tvEditItemName)
        var iconView: ImageView? = view.findViewById(R.id.ivEditItemIcon)
        var selectView: ImageView? = view.findViewById(R.id.ivSelected)
    }

    /**
     * @param dataList  数据源
     * @param viewItemLayout 每个 item 的布局 id
     * @param bindMethod 每个View 绑定数据后 的操作方法
     */
    inner class EditItemAdapter(val dataList: List<BitEditItem>, private val viewItemLayout: Int, private val bindMethod: (BitEditItem, EditItemViewHolder) -> View) : RecyclerView.Adapter<EditItemViewHolder>() {


        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Binding is delegated to bindMethod, and the View it returns is ignored.
         */
        override fun onBindViewHolder(holder: EditItemViewHolder, position: Int) {
            val size = dataList.size
            if (position in 0..size) {
                val item = dataList[position]
                bindMethod.invoke(item, holder)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditItemViewHolder {
            return EditItemViewHolder(View.inflate(context, viewItemLayout, null))

        }
    }
}
