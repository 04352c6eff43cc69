/*
 * Shows a list of toggleable items whose selections are packed into a single Int of bits.
 * Subclasses supply the items, the stored bits, where to save them, and an id. onCreate reads the
 * stored bits and then displays the items. Each click flips one item, has the list view pack every
 * selected item back into an Int, passes that Int to saveBits, and posts change signals through
 * AppLiveData.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.view.OnEditItemClickListener
import co.melrenex.pinkbird.view.model.BitEditItem
import kotlinx.android.synthetic.main.grid_items_edit_activity.*

abstract class BitsEditBaseActivity : BaseActivity(), OnEditItemClickListener {
    
    abstract fun readSelectedBits(): Int
    
    abstract fun getEditItems(): List<BitEditItem>
    
    abstract fun saveBits(bits: Int)
    
    abstract fun getEditId(): Int
    
    var selectedBits = 0
        private set
    
    override fun getLayoutId(): Int {
        return R.layout.grid_items_edit_activity
    }
    
    override fun initViews() {
        toolbarTitleTv.text = title
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        rvEditListView.setDisplayStyle(10, R.layout.notes_edit_item_layout)
        
        // selectedBits is read only after readSelectedBits runs here; before onCreate it stays 0.
        selectedBits = readSelectedBits()
        
        rvEditListView.setOnItemClickListener(this)
        rvEditListView.displayData(getEditItems())
    }
    
    override fun onItemClick(viewData: BitEditItem) {
        viewData.isSelected = !viewData.isSelected
        rvEditListView.adapter.notifyDataSetChanged()
        
        // Both live values receive the id from getEditId, while the saved value comes from the
        // list's selected items.
        AppLiveData.invalidatedEditId.postValue(getEditId())
        AppLiveData.editedItemId.postValue(getEditId())
        
        saveBits(rvEditListView.collectEditBitsInInteger())
        // This is posted after saveBits has been handed the new bits, so the edited flag follows
        // the save.
        AppLiveData.recordEdited.postValue(true)
    }
}
