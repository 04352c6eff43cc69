/*
 * Declares one callback that is handed a RecyclerView view holder to bind.
 */
package co.melrenex.pinkbird.callback

import android.support.v7.widget.RecyclerView

interface ViewHolderCallback {
    fun bindViewHolder(holder: RecyclerView.ViewHolder)
}
