/*
 * Backs a filterable RecyclerView option list: empty strings are dropped from the given options
 * once, and the rest are narrowed by a collator-based search whenever the filter runs.
 * StringFilter builds a new list in performFiltering and swaps it into filteredOptions in
 * publishResults, then reports the count to the filter listener and redraws. Subclasses create and
 * bind holders, calling onBindItemView for click and description wiring and
 * highlightOptionIfNeeded for the label text.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.view.View
import android.widget.Filter
import android.widget.Filterable
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.text.CollatedSearch
import com.cytefen.android.text.Highlighter
import java.text.Collator
import java.text.RuleBasedCollator
import java.util.Collections

internal abstract class FreeListAdapter<T : RecyclerView.ViewHolder>(
        options: Array<String>,
        private val onOptionSelectListener: OnOptionSelectListener,
        private val filterListener: Filter.FilterListener,
        val isOptionSelected: (String) -> Boolean,
        @param:LayoutRes @field:LayoutRes private val itemResId: Int,
        @param:ColorInt @field:ColorInt private val highlightColor: Int)
    : RecyclerView.Adapter<T>(), Filterable {

    // Remove any empty options, and explicitly make it an unmodifiable List.
    private val originalOptions: List<FreeListItem> = Collections.unmodifiableList(options.filter {!it.isEmpty()}.map{FreeListItem(it)}.toList())
    /**
     * Replaced as a whole by publishResults; every bind and click position indexes into this list,
     * not into originalOptions.
     */
    var filteredOptions: List<FreeListItem> = originalOptions

    private val stringFilter = StringFilter()

    open internal class FreeListItem(val option: String)

    /**
     * Carries the match range so its label can be highlighted; a plain FreeListItem means no
     * constraint is active.
     */
    internal class MatchedInfo (option: String, val result: CollatedSearch.Result) : FreeListItem(option)

    @SuppressWarnings("WeakerAccess")
    internal inner class StringFilter : Filter() {
        // PRIMARY strength ignores case and accent differences, so a constraint of "e" can match
        // "É".
        private val collatedSearch: CollatedSearch = CollatedSearch(Collator.getInstance().apply {
            strength = Collator.PRIMARY
        } as RuleBasedCollator)

        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {

            // A null or empty constraint restores the full list, so no labels are highlighted.
            if (constraint == null || constraint.isEmpty()) {
                return createFilterResults(originalOptions)
            }

            // Keeps the original order; only options whose first match spans at least one
            // character survive, each wrapped with its search result.
            return createFilterResults(originalOptions.asSequence()
                    .withIndex()
                    // Find the offsets of the matched characters.
                    .map { Pair (it, collatedSearch.findFirst(it.value.option, constraint.toString())) }

                    // Filter out any that do not match.
                    .filter { it.second != null && it.second!!.start != it.second!!.end }

                    .map { MatchedInfo (it.first.value.option, it.second!!) }

                    .toCollection(ArrayList()))
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // performFiltering always stores a List of FreeListItem here, so this unchecked cast
            // holds.
            filteredOptions = results.values as List<FreeListAdapter.FreeListItem>

            filterListener.onFilterComplete(filteredOptions.count())

            // A full refresh is needed because the new list can differ in size and content from
            // the previous one.
            notifyDataSetChanged()
        }

        private fun createFilterResults(list: List<FreeListItem>): FilterResults {
            val filterResults = FilterResults()
            filterResults.values = list
            filterResults.count = list.count()
            return filterResults
        }
    }

    override fun getFilter(): Filter {
        return stringFilter
    }

    /**
     * The click handler captures the position and item at bind time and reports the position
     * within the filtered list. It then redraws that row so its selection state is re-read.
     */
    fun onBindItemView(itemView: View, position: Int) {
        val selectedOption = filteredOptions[position]
        itemView.setOnClickListener {
            onOptionSelectListener.onOptionSelected(position, selectedOption.option)
            notifyItemChanged(position)
        }
        itemView.contentDescription = itemView.context.getString(R.string.grid_dropdown_item_content_description, position)
    }

    /**
     * Only matched items get a styled label; other items show their text unchanged.
     */
    fun highlightOptionIfNeeded(freeListItem: FreeListItem) : CharSequence? =
        if (freeListItem is MatchedInfo)
            Highlighter.highlight (freeListItem.option, freeListItem.result,  highlightColor)
        else
            freeListItem.option



    override fun getItemCount(): Int {
        return filteredOptions.size
    }
}
