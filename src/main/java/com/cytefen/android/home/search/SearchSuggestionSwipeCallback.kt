/*
 * Lets the user swipe suggestion rows sideways and passes each swiped row's details to a callback.
 * The drag flags are 0 and onMove returns false, so rows can never be reordered.
 */
package com.cytefen.android.home.search

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Swiping towards start or end hands the item's position and query text to onSwipe
class SearchSuggestionSwipeCallback(val onSwipe: (position: Int, query: String) -> Unit) :
    ItemTouchHelper.SimpleCallback(
        0,
        ItemTouchHelper.START or ItemTouchHelper.END
    ) {
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The cast requires the RecyclerView to use SearchSuggestionAdapter's holders. The query
        // is read back from the row's text view, not from the adapter's list.
        val vh = viewHolder as SearchSuggestionAdapter.SuggestionViewHolder
        onSwipe(vh.bindingAdapterPosition, vh.binding.query.text.toString())
    }
}
