/*
 * Shows a RecyclerView dropdown of text options, each with an optional image and, in multiselect
 * mode, a checkbox, and narrows the options as the user types. The constructor wraps every text
 * option as an unselected item, and the visible list starts as either all of them or empty. Typed
 * text reaches the inner filter through getFilter. The filter matches each option with a
 * primary-strength collated search and wraps each hit as a MatchedInfo carrying its original index
 * and match range, then publishResults swaps the visible list and refreshes. Binding highlights
 * the matched range and maps each row back to its original index for the image and the selection
 * callback.
 */
package com.cytefen.android.widgets.picker

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.text.CollatedSearch
import com.cytefen.android.util.StringUtil
import java.text.Collator
import java.text.RuleBasedCollator
import java.util.Collections

internal class StringAndSymbolDropdownAdapter(
    context: Context,
    textOptions: List<String?>,
    imageOptions: List<Int>,
    private val _onOptionSelectListener: OnOptionSelectListener?,
    showEntireList: Boolean,
    private val allowMultiselect: Boolean,
    private val selectedOptions: Collection<String?>?
) : RecyclerView.Adapter<StringAndSymbolDropdownViewHolder>(), Filterable {
    private val _checkboxOnDrawable: Drawable
    private val _checkboxOffDrawable: Drawable
    private val _originalItems: List<DropdownItem>
    private val _imageOptions: List<Int>
    private val _arrayFilter: StringDropdownFilter
    private val _highlightColor: Int
    /**
     * Rows currently shown: either _originalItems itself, where row position equals original
     * index, or a list of MatchedInfo built by the filter.
     */
    private var _filteredItems: List<DropdownItem>
    init {

        _checkboxOnDrawable = context.getDrawable(R.drawable.ic_checkbox_on)!!
        _checkboxOffDrawable = context.getDrawable(R.drawable.ic_checkbox_off)!!

        // Items are read-only, so filtering creates new MatchedInfo objects instead of changing
        // these.
        _originalItems = Collections.unmodifiableList(textOptions.map { t -> DropdownItem(t, false) })
        _imageOptions = Collections.unmodifiableList(imageOptions)
        _arrayFilter = StringDropdownFilter()
        _highlightColor = context.resources.getColor(R.color.sm_impactblue, context.theme)
        // With showEntireList false the dropdown has no rows until the filter publishes a result.
        _filteredItems = if (showEntireList) {
            _originalItems
        } else {
            emptyList()
        }
    }

    override fun getFilter(): Filter {
        return _arrayFilter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringAndSymbolDropdownViewHolder {
        return StringAndSymbolDropdownViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.dropdown_picker_item, parent, false))
    }

    override fun onBindViewHolder(holder: StringAndSymbolDropdownViewHolder, position: Int) {
        // While a filter is active, the item's index in the original list differs from `position`.
        var originalIndex = position
        var item: CharSequence? = _filteredItems[position].text

        // Only filtered rows are MatchedInfo; for them the original index replaces the position,
        // and the text is rebuilt with the matched range coloured in _highlightColor.
        if (_filteredItems[originalIndex] is MatchedInfo) {
            val match = _filteredItems[originalIndex] as MatchedInfo
            originalIndex = match.originalIndex
            item = Highlighter.highlight(match.text, match.result, _highlightColor)
        }

        if (!TextUtils.isEmpty(item)) {
            holder.text.text = item
            holder.text.visibility = View.VISIBLE
        } else {
            holder.text.visibility = View.GONE
        }
        val context = holder.itemView.context
        // The content description uses the visible row position, not the original index.
        holder.itemView.contentDescription = context.getString(R.string.sm_dropdownitem_info, position)
        // Images are indexed by original option index; a row past the end of imageOptions hides
        // its image, so fewer images than texts is allowed.
        if (originalIndex in _imageOptions.indices) {
            val imageId = _imageOptions[originalIndex]
            holder.symbolImage.setImageResource(imageId)
            holder.symbolImage.visibility = View.VISIBLE
        } else {
            holder.symbolImage.visibility = View.GONE
        }
        if (_onOptionSelectListener != null) {
            holder.itemView.setOnClickListener {
                // Reports the original index: with a filter active, option 2 shown at row 0 still
                // reports 2.
                _onOptionSelectListener.onOptionSelected(originalIndex)
            }
        }

        if (allowMultiselect) {
            // The displayed text, as a plain string, is matched against selectedOptions; with null
            // selectedOptions every box is unchecked.
            var checked = if (selectedOptions != null) selectedOptions.contains(item.toString()) else false

            setCheckboxValueAndVisibility(
                holder.checkbox,
                View.VISIBLE,
                checked
            )
        } else {
            setCheckboxValueAndVisibility(
                holder.checkbox,
                View.GONE,
                false
            )
        }
    }

    override fun getItemCount(): Int {
        return _filteredItems.size
    }

    private fun setCheckboxValueAndVisibility(
        checkBox: ImageView,
        visibility: Int,
        isChecked: Boolean
    ) {
        checkBox.visibility = visibility
        // For GONE only the visibility changes, and the previous drawable is kept.
        if (visibility == View.VISIBLE) {
            checkBox.setImageDrawable(if (isChecked) _checkboxOnDrawable else _checkboxOffDrawable)
        }
        else if (visibility == View.INVISIBLE) {
            checkBox.setImageDrawable(_checkboxOffDrawable)
        }
    }

    private open class DropdownItem(
        internal val text: String?,
        internal var isSelected: Boolean
    )

    /**
     * A filtered row that keeps its position in _originalItems and the match range used for
     * highlighting.
     */
    private class MatchedInfo(
        text: String,
        isSelected: Boolean,
        internal val originalIndex: Int,
        internal val result: CollatedSearch.Result // Items with no results won't have a MatchedInfo.
    ) : DropdownItem(text, isSelected)

    private inner class StringDropdownFilter : Filter() {
        private val _collatedSearch = CollatedSearch(Collator.getInstance().also {
            it.strength = Collator.PRIMARY
        } as RuleBasedCollator)

        /**
         * Filter calls this off the UI thread; a null or empty constraint returns the whole
         * original list without highlighting.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val parented = _originalItems
            return if (StringUtil.isEmpty(constraint)) {
                createResultsObject(parented)
            } else {
                val prefix = constraint!!.toString()
                val newValues = ArrayList<DropdownItem>()

                for (i in parented.indices) {
                    val item = parented[i]
                    if (!StringUtil.isEmpty(item.text)) {
                        val result = _collatedSearch.findFirst(item.text!!, prefix)
                        // A null result or an empty range (start equals end) drops the option;
                        // options with null or empty text are never searched.
                        if (result != null && result.start != result.end) {
                            newValues.add(
                                MatchedInfo(
                                    item.text,
                                    item.isSelected,
                                    i,
                                    result
                                )
                            )
                        }
                    }
                }

                createResultsObject(newValues)
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Runs on the UI thread and replaces the whole list, so every visible row is rebound.
            _filteredItems = results.values as List<DropdownItem>
            notifyDataSetChanged()
        }

        private fun createResultsObject(list: Collection<DropdownItem>): FilterResults {
            val resultsObject = FilterResults()
            resultsObject.values = list
            resultsObject.count = list.size
            return resultsObject
        }
    }
}
