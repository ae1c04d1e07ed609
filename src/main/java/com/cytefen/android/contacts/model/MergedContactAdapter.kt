/*
 * Adapts a contact-filtering query to a ListView-style BaseAdapter. The private
 * MergedContactFilter runs the query. Its client callback sends each initial load or later update
 * into reloadData, which swaps the data list and notifies observers. Subclasses build and bind the
 * views and turn a chosen contact into text. close must be called to detach the filter's query
 * listener.
 */
package com.cytefen.android.contacts.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

/**
 * Provides results from a [MergedContactProvider].
 */
abstract class MergedContactAdapter(private val context: Context, provider: MergedContactProvider) :
    BaseAdapter(), Filterable, AutoCloseable {
    /**
     * Filtering results arrive through onInitialLoad with the typed constraint. Asynchronous query
     * changes arrive through onUpdate, which passes no constraint.
     */
    private val filter = MergedContactFilter(provider, object : MergedContactFilter.Client {
        override fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo>?) {
            reloadData(true, constraint, data)
        }
        override fun onUpdate(data: List<ContactInfo>?) {
            reloadData(false, null, data)
        }
        override fun convertToString(contactInfo: ContactInfo): CharSequence {
            return this@MergedContactAdapter.convertToString(contactInfo)
        }
    })

    /**
     * Set to null until the first result and whenever the query reports no data. The count is then
     * zero.
     */
    private var data: List<ContactInfo>? = null
    /**
     * Records the constraint of the last completed filter pass. Updates do not change it.
     */
    private var constraint: CharSequence? = null

    /**
     * Closes the filter and releases its query.
     */
    override fun close() {
        filter.close()
    }

    final override fun getCount(): Int = data?.size ?: 0

    final override fun getItemId(position: Int): Long = 0 // stable ids not supported

    final override fun hasStableIds(): Boolean = false // stable ids not supported

    final override fun getItem(position: Int) = data?.get(position)

    /**
     * Rejects a null list and positions past the end with IllegalStateException rather than an
     * index error. A recycled convertView is rebound, not inflated again.
     */
    final override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = data
        if (data == null || position >= data.size) {
            throw IllegalStateException("invalid position " + position)
        }
        val view: View = convertView ?: newView(context, data[position], parent)
        bindView(view, context, data[position])
        return view
    }

    final override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View? {
        var view: View? = null
        // Returns a null view when there is no data. A position past the end of a non-null list
        // still reaches List.get.
        val item: ContactInfo? = data?.get(position)
        if (item != null) {
            view = convertView ?: newDropDownView(context, item, parent)
            bindView(view, context, item)
        }
        return view
    }

    final override fun getFilter(): Filter {
        return filter
    }

    abstract fun newView(context: Context, contact: ContactInfo, parent: ViewGroup): View
    abstract fun convertToString(contact: ContactInfo): CharSequence
    abstract fun newDropDownView(context: Context, contact: ContactInfo, parent: ViewGroup): View
    abstract fun bindView(view: View, context: Context, contact: ContactInfo)

    /**
     * Only a new filter pass changes the stored constraint. A null list invalidates the adapter,
     * and any other list, including an empty one, only reports a change.
     */
    fun reloadData(
        newConstraint: Boolean,
        constraint: CharSequence?,
        data: List<ContactInfo>?,
    ) {
        if (newConstraint) {
            this.constraint = constraint
        }
        if (data != null) {
            this.data = data
            notifyDataSetChanged()
        } else {
            this.data = null
            notifyDataSetInvalidated()
        }
    }
}
