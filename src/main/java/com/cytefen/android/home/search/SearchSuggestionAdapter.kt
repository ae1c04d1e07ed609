/*
 * Shows search-history suggestions in a RecyclerView, each row holding the query text and a
 * leading icon chosen from the item's type. setItems swaps in a whole new list and redraws every
 * row. onBindViewHolder reads that list by position, so rows only appear after setItems has
 * supplied data. A tap on a row reports its bound position and item to the listener given at
 * construction.
 */
package com.cytefen.android.home.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.SearchSuggestionRecyclerviewItemBinding
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository

class SearchSuggestionAdapter(private val _clickListener: SuggestionItemClickListener) : RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder>() {

    inner class SuggestionViewHolder(val binding: SearchSuggestionRecyclerviewItemBinding) : RecyclerView.ViewHolder(binding.root)
    interface SuggestionItemClickListener {
        /**
         * @param position - item position
         * @param suggestion - history repository item tied to the suggestion clicked
         */
        fun onItemClick(position: Int, suggestion: SearchHistoryRepository.SearchHistoryRepositoryItem)
    }

    /**
     * Starts empty, so getItemCount returns 0 and no rows are bound until setItems is called.
     */
    private var searchSuggestions: List<SearchHistoryRepository.SearchHistoryRepositoryItem> = emptyList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val binding =
            SearchSuggestionRecyclerviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SuggestionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val currentItem = searchSuggestions[position]
        with(holder.binding) {
            query.text = currentItem.query
            val context = holder.itemView.context

            // A null itemType skips the lookup and uses the history icon. A non-null value is
            // converted with fromDbType and mapped by getDrawableResId, which also falls back to
            // the history icon for unlisted types.
            val icon = ResourcesCompat.getDrawable(
                context.resources,
                currentItem.itemType?.let { getDrawableResId(CytefenItemType.fromDbType(it)) }
                    ?: R.drawable.ic_list_search_history,
                context.theme
            )
            // The relative variant puts the icon at the start edge, which is the right side in
            // right-to-left layouts.
            query.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
            // The position and item are captured when the row is bound, so the listener gets the
            // values from that bind.
            root.setOnClickListener { _clickListener.onItemClick(position, currentItem) }
        }
    }

    override fun getItemCount(): Int {
        return searchSuggestions.size
    }

    @DrawableRes
    private fun getDrawableResId(itemType: CytefenItemType) = when (itemType) {
        CytefenItemType.FOLDER -> R.drawable.ic_folder_ursa
        CytefenItemType.REPORT -> R.drawable.ic_report_ursa
        CytefenItemType.SHEET -> R.drawable.ic_sheet_ursa
        CytefenItemType.USER_TEMPLATE -> R.drawable.ic_template_ursa
        CytefenItemType.WORKSPACE -> R.drawable.ic_workspace_ursa
        CytefenItemType.DASHBOARD -> R.drawable.ic_dashboard_ursa
        CytefenItemType.SUMMARY_FIELD -> R.drawable.ic_list_search_sheet_summary
        else -> R.drawable.ic_list_search_history
    }

    /**
     * The list passed in replaces the old one in full. notifyDataSetChanged makes every visible
     * row rebind from it.
     */
    fun setItems(searchSuggestions: List<SearchHistoryRepository.SearchHistoryRepositoryItem>) {
        this.searchSuggestions = searchSuggestions
        notifyDataSetChanged()
    }
}
