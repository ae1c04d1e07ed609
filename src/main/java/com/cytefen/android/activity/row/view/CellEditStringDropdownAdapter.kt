/*
 * Makes a RecyclerView-style string-and-symbol dropdown adapter usable through the BaseAdapter
 * interface that spinners need. Option data, selection state and filtering all stay in the
 * delegate. This class maps positions and builds views from the delegate's view holders. When
 * enabled, it adds one trailing Clear row, and it forwards the delegate's change notifications so
 * the spinner refreshes.
 */
package com.cytefen.android.activity.row.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.widgets.picker.DropdownAdapter
import com.cytefen.android.widgets.picker.OnOptionSelectListener
import com.cytefen.android.widgets.picker.StringAndSymbolDropdownAdapter
import com.cytefen.android.widgets.picker.StringAndSymbolDropdownViewHolder

/**
 * Implementation of [BaseAdapter] which acts as a delegate to the existing [StringAndSymbolDropdownAdapter].
 */
class CellEditStringDropdownAdapter(context: Context,
    textOptions: List<String>,
    imageOptions: List<Int>,
    private val _showClearButton: Boolean,
    allowMultiselect: Boolean,
    selectedOptions: Collection<String>?,
    onOptionSelectListener: OnOptionSelectListener?) : BaseAdapter(), DropdownAdapter {

    private val _delegatedAdapter: StringAndSymbolDropdownAdapter = StringAndSymbolDropdownAdapter(
        context, textOptions, imageOptions, onOptionSelectListener, true, allowMultiselect, selectedOptions)

    init {
        // Only whole-data changes are relayed as notifyDataSetChanged; range-specific callbacks
        // keep the observer's default behaviour and are not forwarded.
        _delegatedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        })
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, parent, convertView, true)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, parent, convertView, false)
    }

    private fun getViewInternal(position: Int, parent: ViewGroup, convertView: View?, onDropdown: Boolean) = when {
        // The Clear row shows as a button only in the open dropdown; in the collapsed view it
        // becomes an empty View, so choosing Clear leaves nothing displayed.
        isClearItem(position) -> if (onDropdown) getClearItem(parent) else getEmptyValue(parent)
        else -> getItemView(convertView, parent, position)
    }

    /**
     * @return an [View] which occupies no visual space
     */
    private fun getEmptyValue(parent: ViewGroup): View {
        return View(parent.context)
    }

    /**
     * @return the **Clear** item view for the spinner
     */
    private fun getClearItem(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.native_form_clear_button, parent, false)
    }

    /**
     * @return an [View] for the spinner item at the provided index
     */
    private fun getItemView(convertView: View?, parent: ViewGroup, position: Int): View {
        var viewHolder: StringAndSymbolDropdownViewHolder?
        viewHolder = if (convertView != null && convertView.tag != null) convertView.tag as StringAndSymbolDropdownViewHolder else
            _delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))
        _delegatedAdapter.onBindViewHolder(viewHolder!!, position)
        viewHolder.itemView.tag = viewHolder
        return viewHolder.itemView
    }

    override fun getFilter(): Filter {
        return _delegatedAdapter.getFilter()
    }

    /**
     * With 5 options and the Clear button, the count is 6 and positions 0 to 4 map straight to
     * delegate positions.
     */
    override fun getCount() = _delegatedAdapter.getItemCount() + if (_showClearButton) 1 else 0

    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int) = position.toLong()

    /**
     * @return **true** if the **Clear** item is to be shown at the given position
     */
    private fun isClearItem(position: Int) = (_showClearButton && position == count - 1)
}
