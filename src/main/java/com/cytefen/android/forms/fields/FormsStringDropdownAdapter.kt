/*
 * Lets a form field use the RecyclerView-based string-and-symbol dropdown adapter where a classic
 * list adapter is expected. Each row's view creation and binding, the row count and the filter are
 * all handed to the wrapped adapter, and its whole-set change events are passed on to this
 * adapter's own listeners.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.dropdownpicker.DropdownAdapter
import com.cytefen.android.dropdownpicker.OnOptionSelectListener
import com.cytefen.android.dropdownpicker.StringAndSymbolDropdownAdapter
import com.cytefen.android.dropdownpicker.StringAndSymbolDropdownViewHolder

class FormsStringDropdownAdapter(
    context: Context,
    textOptions: List<String>,
    imageOptions: List<Int>,
    onOptionSelectListener: OnOptionSelectListener
) : BaseAdapter(), DropdownAdapter {
    /**
     * The text options are copied into a new mutable list before being handed over, so the
     * caller's list is not the one the wrapped adapter works on.
     */
    val delegatedAdapter: StringAndSymbolDropdownAdapter = StringAndSymbolDropdownAdapter(
        context, textOptions.toMutableList(), imageOptions, onOptionSelectListener, false, false, null
    )

    init {
        // Without this relay, list views bound to this adapter would not refresh when the wrapped
        // adapter's data changes, for example after filtering; only onChanged is forwarded, not
        // item-range events.
        delegatedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        })
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: StringAndSymbolDropdownViewHolder
        if (convertView == null) {
            viewHolder = delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))
        } else {
            // The convertView must be one this method returned earlier, because the holder is read
            // back from the tag set below.
            val tag = convertView.tag
            viewHolder = tag as StringAndSymbolDropdownViewHolder
        }
        delegatedAdapter.onBindViewHolder(viewHolder, position)
        viewHolder.itemView.tag = viewHolder
        return viewHolder.itemView
    }

    override fun getFilter(): Filter {
        return delegatedAdapter.filter
    }

    override fun getCount(): Int {
        return delegatedAdapter.itemCount
    }

    /**
     * Items are not exposed through this adapter, so every position gives null.
     */
    override fun getItem(position: Int): Void? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
