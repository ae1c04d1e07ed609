/*
 * Shows search results as a RecyclerView list of text rows, each with a leading type icon, and
 * indents child item types. The owner replaces the whole list through setItems. Each row is then
 * bound from the stored list, and a click on a row goes to the ResultClickListener with that row's
 * item.
 */
package com.cytefen.android.home.search

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.getSearchResultDrawable
import com.cytefen.android.home.databinding.SearchResultRecyclerviewItemBinding
import com.cytefen.android.home.search.SearchViewModel.SearchResultViewModelItem

class SearchResultsAdapter(private val metricsProvider: MetricsProvider, private val _clickListener: ResultClickListener) : RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder>() {

    /**
     * The list starts empty, so getItemCount is zero until setItems is first called.
     */
    private var searchResults: List<SearchResultViewModelItem> = listOf()

    class ResultViewHolder(val binding: SearchResultRecyclerviewItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder =
        ResultViewHolder(SearchResultRecyclerviewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val result = searchResults[position]

        holder.binding.run {
            text.text = boldSearchTerms(result.displayName)
            val drawable = try {
                getSearchResultDrawable(root.context, result)
            } catch (exception: IllegalStateException) {
                metricsProvider.reportNonFatal(exception, "failed to set search item background")
                ContextCompat.getDrawable(text.context, R.drawable.ic_file_type_generic)
            }
            text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            // Types in INDENTED_TYPES, such as a ROW result, start at the child margin, and all
            // other types start at the normal result margin.
            text.setPaddingRelative(
                text.resources.getDimensionPixelOffset(if (INDENTED_TYPES.contains(result.itemId.itemType)) R.dimen.search_child_result_start_margin else R.dimen.search_result_start_margin),
                0,
                0,
                0
            )

            root.setOnClickListener { _clickListener.onResultClick(result) }
        }
    }

    override fun getItemCount(): Int = searchResults.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(searchResults: List<SearchResultViewModelItem>) {
        this.searchResults = searchResults
        // Every row is rebound rather than diffed, which is why the lint warning is suppressed.
        notifyDataSetChanged()
    }

    interface ResultClickListener {
        fun onResultClick(result: SearchResultViewModelItem)
    }
}
