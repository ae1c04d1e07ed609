/*
 * The RecyclerView form of the merged contact adapter. A MergedContactFilter over the provider
 * pushes each result list into _data through its Client callbacks. Every result triggers a full
 * notifyDataSetChanged. Item count and binding read _data, and subclasses bind each holder from
 * its ContactInfo and give the filter a string form for each contact. Update callbacks also call
 * the onUpdate hook, which the initial load does not call.
 */
package com.cytefen.android.widgets.email

import android.content.Context
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.model.contacts.MergedContactFilter
import com.cytefen.android.model.contacts.MergedContactProvider

/**
 * An adapter for different views of contact data.
 */
abstract class MergedContactsRecyclerAdapter<VH : RecyclerView.ViewHolder> (context: Context, provider: MergedContactProvider) : RecyclerView.Adapter<VH>(), Filterable, AutoCloseable {
    private val _filter: MergedContactFilter

    init {
        _filter = MergedContactFilter(provider, object : MergedContactFilter.Client {
            override fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo>?) {
                reloadData(true, constraint, data)
            }

            override fun onUpdate(data: List<ContactInfo>?) {
                reloadData(false, null, data)
                onUpdate()
            }

            override fun convertToString(contactInfo: ContactInfo): CharSequence {
                return this@MergedContactsRecyclerAdapter.convertToString(contactInfo)
            }
        })

        // Stable ids are off, so RecyclerView cannot match items across the full refreshes that
        // reloadData sends.
        super.setHasStableIds(false)
    }


    override fun close() {
        _filter.close()
    }

    final override fun getFilter(): Filter {
        return _filter
    }

    final override fun getItemCount(): Int {
        return _data?.size ?: 0
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        _data?.let {
            if (position > it.size) {
                throw IllegalStateException("invalid position $position")
            }

            // The subclass binds first. The content description set next, cd_contact_item
            // formatted with the position, replaces any description the subclass put on the item
            // view.
            onBindViewHolder(holder, it[position]);

            val itemView = holder.itemView
            itemView.contentDescription = itemView.context.getString(R.string.cd_contact_item, position)
        } ?: run {
            throw IllegalStateException("invalid position $position")
        }
    }

    fun getItemAt(index: Int): ContactInfo? {
        return _data?.get(index)
    }

    fun setRequireEmail(requireEmail: Boolean) {
        // Changing the filter option is followed by an immediate refresh of the current rows.
        _filter.setRequireEmail(requireEmail)
        notifyDataSetChanged()
    }

    private fun reloadData(newConstraint: Boolean, constraint: CharSequence?, data: List<ContactInfo>?) {
        // Null is stored as it is, so a null result makes getItemCount report zero and empties the
        // list.
        _data = data
        notifyDataSetChanged()
    }

    protected open fun onUpdate() {
        //optional
    }

    protected abstract fun convertToString(contactInfo: ContactInfo): CharSequence

    protected abstract fun onBindViewHolder(holder: VH, contact: ContactInfo)

    private var _data: List<ContactInfo>? = null // the first load hasn't yet occurred - don't display data
}
