/*
 * Backs a dropdown of text options, each with an optional image, and narrows them with a
 * locale-aware filter. The option list is fixed at construction. The inner filter builds a new
 * visible list off the UI thread, and publishResults swaps it in and notifies observers. Filtered
 * rows carry their index in the full list and the match range. This lets binding highlight the
 * match and still use the original index for the image and the click listener.
 */
package com.cytefen.android.dropdownpicker

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.text.CollatedSearch
import com.cytefen.android.text.Highlighter
import com.cytefen.android.util.StringUtil
import java.text.Collator
import java.text.RuleBasedCollator
import java.util.Collections

class StringAndSymbolDropdownAdapter(
    context: Context,
    textOptions: MutableList<String>,
    imageOptions: List<Int>,
    private val _onOptionSelectListener: OnOptionSelectListener?,
    showEntireList: Boolean,
    private val allowMultiselect: Boolean,
    private val selectedOptions: Collection<String>?
) : RecyclerView.Adapter<StringAndSymbolDropdownViewHolder>(), Filterable {
    private val checkboxOnDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_on)!!
    private val checkboxOffDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_checkbox_off)!!
    /**
     * A read-only snapshot of the options. The filter always scans this full list, so successive
     * filters never narrow cumulatively.
     */
    private val originalItems: List<DropdownItem>
    private val imageOptions: List<Int>
    private val arrayFilter: Filter

    /**
     * What is currently shown: the full list, an empty list, or the last filter result. After
     * construction it is replaced only in publishResults.
     */
    private var filteredItems: List<DropdownItem>

    override fun getFilter(): Filter = arrayFilter

    init {
        originalItems = Collections.unmodifiableList(textOptions.map { DropdownItem(it, false) })
        this.imageOptions = Collections.unmodifiableList(imageOptions)
        arrayFilter = StringDropdownFilter()
        // With showEntireList false, nothing shows until the filter has run once.
        filteredItems = if (showEntireList) originalItems else emptyList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringAndSymbolDropdownViewHolder {
        return StringAndSymbolDropdownViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.dropdown_picker_item, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: StringAndSymbolDropdownViewHolder, position: Int) {
        val item: DropdownItem = filteredItems[position]
        val originalItemPosition: Int
        var text: CharSequence? = item.text

        // Filter results carry their original index. Plain items sit at their own position,
        // because only an empty filter returns them, and it returns the full list.
        if (item is MatchedInfo) {
            // The item should be displayed with highlight
            originalItemPosition = item.originalIndex
            text = Highlighter.highlight(item.text, item.result, viewHolder.highlightColor)
        } else {
            // item.text is shown as is
            originalItemPosition = position
        }

        if (!TextUtils.isEmpty(text)) {
            viewHolder.text.text = text
            viewHolder.text.visibility = View.VISIBLE
        } else {
            viewHolder.text.visibility = View.GONE
        }

        // Uses the visible position, not the original index.
        viewHolder.itemView.contentDescription = viewHolder.itemView.context.getString(R.string.dropdown_item_content_description, position)

        // Images are matched by original index, so imageOptions may be shorter than the options.
        // For example, 2 images for 3 options leaves the third option without an image.
        if (originalItemPosition in imageOptions.indices) {
            viewHolder.symbolImage.setImageResource(imageOptions[originalItemPosition])
            viewHolder.symbolImage.visibility = View.VISIBLE
        } else {
            viewHolder.symbolImage.visibility = View.GONE
        }

        if (_onOptionSelectListener != null) {
            // Reports the index in the full option list, so the first row of a filtered list can
            // report, say, index 4.
            viewHolder.itemView.setOnClickListener { _onOptionSelectListener.onOptionSelected(originalItemPosition) }
        }

        if (allowMultiselect) {
            // toString drops the highlight spans, so the plain option text is compared with the
            // selected values.
            val isChecked = selectedOptions != null &&
                selectedOptions.contains(text.toString())
            setCheckboxValueAndVisibility(viewHolder.checkbox, View.VISIBLE, isChecked)
        } else {
            setCheckboxValueAndVisibility(viewHolder.checkbox, View.GONE, false)
        }
    }

    override fun getItemCount(): Int = filteredItems.size

    private fun setCheckboxValueAndVisibility(checkBox: ImageView, visibility: Int, isChecked: Boolean) {
        checkBox.visibility = visibility

        // INVISIBLE resets the image to unchecked, while GONE leaves whatever image the recycled
        // view had.
        when (visibility) {
            View.VISIBLE -> checkBox.setImageDrawable(if (isChecked) checkboxOnDrawable else checkboxOffDrawable)
            View.INVISIBLE -> checkBox.setImageDrawable(checkboxOffDrawable)
            else -> {
                // Any other visibility means no setImageDrawable
            }
        }
    }

    open class DropdownItem(val text: String?, var isSelected: Boolean)

    class MatchedInfo(
        text: String,
        isSelected: Boolean,
        val originalIndex: Int,
        val result: CollatedSearch.Result
    ) : DropdownItem(text, isSelected)

    private inner class StringDropdownFilter : Filter() {
        /**
         * PRIMARY strength compares base letters only, ignoring case and accents, so "cafe"
         * matches "Café".
         */
        private val collatedSearch = CollatedSearch(
            Collator.getInstance().apply { strength = Collator.PRIMARY } as RuleBasedCollator
        )

        /**
         * Runs on the Filter's worker thread and reads only the unmodifiable originalItems.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val originalValues = originalItems

            // An empty constraint restores the full list as plain items, with no highlighting.
            if (StringUtil.isEmpty(constraint)) {
                return createResultsObject(originalValues)
            }

            val filterString = constraint!!.toString()
            val filteredValues = ArrayList<DropdownItem>()

            for (i in originalValues.indices) {
                val dropdownItem = originalValues[i]
                if (!StringUtil.isEmpty(dropdownItem.text)) {
                    val matchResult = collatedSearch.findFirst(dropdownItem.text!!, filterString)

                    // Zero-length matches are dropped, so only items with a real matched span are
                    // kept.
                    if (matchResult != null && matchResult.start != matchResult.end) {
                        filteredValues.add(MatchedInfo(dropdownItem.text, dropdownItem.isSelected, i, matchResult))
                    }
                }
            }

            return createResultsObject(filteredValues)
        }

        private fun createResultsObject(list: Collection<DropdownItem>): FilterResults {
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        /**
         * Runs on the UI thread. The checks fail unless the values form a list in which every
         * element is a DropdownItem.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val values = results.values
            check(values is List<*>)
            val resultsList = values.filterIsInstance<DropdownItem>()
            check(values == resultsList)
            filteredItems = resultsList
            notifyDataSetChanged()
        }
    }
}
