/*
 * Exposes a StringAndSymbolDropdownAdapter, which is a RecyclerView adapter, through the
 * ListView-style BaseAdapter interface. The delegate creates and binds the item views, and the
 * holder is kept in the view's tag so the view can be reused. The delegate's data changes come
 * back here as notifyDataSetChanged. With the clear button on, one extra position follows the
 * options. It shows a clear button in the dropdown list but an empty view in the cell textbox.
 */
package com.cytefen.android.dropdownpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView

class CellEditStringDropdownAdapter(
    context: Context,
    textOptions: MutableList<String>,
    imageOptions: List<Int>,
    private val _showClearButton: Boolean,
    allowMultiselect: Boolean,
    selectedOptions: Collection<String>?,
    onOptionSelectListener: OnOptionSelectListener?
) : BaseAdapter(), DropdownAdapter {

    /**
     * Shows every option before any filtering, so the dropdown opens with the full list.
     */
    private val delegatedAdapter = StringAndSymbolDropdownAdapter(
        context,
        textOptions,
        imageOptions,
        onOptionSelectListener,
        showEntireList = true,
        allowMultiselect,
        selectedOptions
    )

    init {
        // Only full-change notifications are forwarded, and those are what the delegate's filter
        // sends when new results arrive.
        delegatedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        })
    }

    override fun getFilter(): Filter = delegatedAdapter.filter
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int {
        return delegatedAdapter.itemCount + if (_showClearButton) 1 else 0
    }

    override fun getItem(position: Int): Any? = null // not used

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        getViewInternal(position, parent, convertView, onDropdown = false)

    private fun getViewInternal(position: Int, parent: ViewGroup, convertView: View?, onDropdown: Boolean): View {
        return when {
            isClearItem(position) -> if (onDropdown) getClearItem(parent) else getEmptyValue(parent) // Do not display clear button at bottom of cell textbox
            else -> getItemView(convertView, parent, position)
        }
    }

    /**
     * The clear item is always last: with 3 options and the clear button, count is 4 and position
     * 3 is the clear item.
     */
    private fun isClearItem(position: Int) = _showClearButton && position == count - 1

    private fun getEmptyValue(parent: ViewGroup): View {
        return View(parent.context)
    }

    private fun getClearItem(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.dropdown_picker_clear_button, parent, false)
    }

    private fun getItemView(convertView: View?, parent: ViewGroup, position: Int): View {
        val viewHolder: StringAndSymbolDropdownViewHolder =
            if (convertView == null || convertView.tag == null) {
                delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))
            } else {
                convertView.tag as StringAndSymbolDropdownViewHolder
            }
        delegatedAdapter.onBindViewHolder(viewHolder, position)
        viewHolder.itemView.tag = viewHolder
        return viewHolder.itemView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        getViewInternal(position, parent, convertView, onDropdown = true)
}
