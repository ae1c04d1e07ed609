/*
 * Lets a Spinner-style list, which needs a BaseAdapter, show options built by a RecyclerView-style
 * StringAndSymbolDropdownAdapter. The item count, view creation, binding and filter all come from
 * that delegate. An observer forwards the delegate's full-change notifications to this adapter's
 * own observers.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.widgets.picker.DropdownAdapter
import com.cytefen.android.widgets.picker.OnOptionSelectListener
import com.cytefen.android.widgets.picker.StringAndSymbolDropdownAdapter
import com.cytefen.android.widgets.picker.StringAndSymbolDropdownViewHolder

/**
 * Wrapper adapter for use with a pop-up style Spinner (a Spinner that presents as a
 * drop-down list) in Native Forms.
 * Delegates item creation, binding and filtering to a [StringAndSymbolDropdownAdapter].
 */


class FormsStringDropdownAdapter(context: Context,
                                 textOptions: List<String>,
                                 imageOptions: List<Int?>,
                                 onOptionSelectListener: OnOptionSelectListener)
    : BaseAdapter(), DropdownAdapter {

    private val _delegatedAdapter: StringAndSymbolDropdownAdapter =
            StringAndSymbolDropdownAdapter(context, textOptions, imageOptions, onOptionSelectListener,
                    false, false, null)

    init {
        // Only onChanged is overridden; item-range notifications from the delegate are not
        // forwarded.
        _delegatedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        })
    }

    override fun getCount() = _delegatedAdapter.itemCount

    /**
     * No item objects are exposed, so callers must work from the position.
     */
    override fun getItem(position: Int): Nothing? = null

    override fun getItemId(position: Int) = position.toLong()

    /**
     * A recycled convertView carries its view holder in its tag, set below on every call. Views
     * not created by this adapter would fail the cast.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder = if (convertView == null) {
            // BaseAdapter reports view type 0 by default, so the delegate is always asked for that
            // type.
            _delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))
        } else {
            convertView.tag as StringAndSymbolDropdownViewHolder
        }
        _delegatedAdapter.onBindViewHolder(viewHolder, position)
        viewHolder.itemView.tag = viewHolder
        return viewHolder.itemView
    }

    override fun getFilter(): Filter = _delegatedAdapter.filter
}
