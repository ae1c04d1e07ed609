/*
 * Holds the item list and the click-listener contract shared by home adapters, leaving view
 * creation and binding to subclasses.
 */
package com.cytefen.android.home.common

import androidx.recyclerview.widget.RecyclerView

abstract class HomeAdapterBase<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {
    interface CytefenItemClickListener {
        fun onItemClick(item: HomeViewModelItem.Object)
        fun onItemLongClick(item: HomeViewModelItem.Object)
        fun onOpenContextMenu(item: HomeViewModelItem.Object)
    }

    /**
     * Each assignment triggers a full rebind of all rows, with no diffing or item animations.
     */
    var items: List<HomeViewModelItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size
}
