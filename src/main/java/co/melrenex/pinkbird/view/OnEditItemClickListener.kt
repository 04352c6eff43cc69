/*
 * Receives the BitEditItem clicked in BitsEditView once the VIP check passes.
 */
package co.melrenex.pinkbird.view

import co.melrenex.pinkbird.view.model.BitEditItem

interface OnEditItemClickListener {
    fun onItemClick(item: BitEditItem)
}
