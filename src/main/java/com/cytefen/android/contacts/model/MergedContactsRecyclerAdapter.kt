/*
 * Gives RecyclerView the same contact-filtering flow as the list adapter. The private
 * MergedContactFilter runs the query. Its client sends filter results and asynchronous updates
 * into reloadData, which replaces the list and redraws everything. Subclasses bind each holder
 * from a ContactInfo and may override onUpdate to react to updates. close must be called to
 * release the query listener.
 */
package com.cytefen.android.contacts.model

import android.content.Context
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

/**
 * Provides results from a [MergedContactProvider] to a [RecyclerView].
 */
abstract class MergedContactsRecyclerAdapter<VH : RecyclerView.ViewHolder>(context: Context, provider: MergedContactProvider) : RecyclerView.Adapter<VH>(), Filterable, AutoCloseable {
    private val _filter = MergedContactFilter(provider, object : MergedContactFilter.Client {
        override fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo>?) {
            reloadData(true, constraint, data)
        }

        override fun onUpdate(data: List<ContactInfo>?) {
            reloadData(false, null, data)

            // Runs after the data has been replaced, and only for asynchronous updates, never for
            // filter results.
            onUpdate();
        }

        override fun convertToString(contactInfo: ContactInfo): CharSequence {
            return this@MergedContactsRecyclerAdapter.convertToString(contactInfo)
        }
    })

    private var data: List<ContactInfo>? = null
    /**
     * Readable by callers but set only when a filter pass completes.
     */
    var constraint: CharSequence? = null
        private set

    /**
     * Closes the filter and releases its query.
     */
    override fun close() {
        _filter.close()
    }

    init {
        setHasStableIds(false) // stable ids not supported
    }

    final override fun getFilter(): Filter {
        return _filter
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Checks the position against the current list, then hands the contact to the abstract
     * overload.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = data
        if (data == null || position >= data.size) {
            throw IllegalStateException("invalid position " + position)
        }
        onBindViewHolder(holder, data[position])
    }

    /**
     * Returns null when no data is loaded. An index past the end still throws.
     */
    open fun getItemAt(index: Int) = data?.let { it[index] }

    open fun onUpdate() {
    }

    abstract fun onBindViewHolder(holder: VH, contact: ContactInfo)

    /**
     * The change affects only later query results. The notify here redraws the current list
     * unchanged.
     */
    fun setRequireEmail(requireEmail: Boolean) {
        _filter.setRequireEmail(requireEmail)
        notifyDataSetChanged()
    }

    /**
     * Unlike the list adapter, a null list here just empties the view through
     * notifyDataSetChanged.
     */
    fun reloadData(newConstraint: Boolean, constraint: CharSequence?, data: List<ContactInfo>?) {
        if (newConstraint) {
            this.constraint = constraint
        }
        this.data = data
        notifyDataSetChanged()
    }

    abstract fun convertToString(contactInfo: ContactInfo): CharSequence
}
