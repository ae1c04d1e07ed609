/*
 * Adapts a contact query to an Android Filter for autocomplete. Filtering runs the query on the
 * Filter's worker thread, and publishing hands the query's current list to the client on the UI
 * thread. Later changes to the query's data reach the client through the listener given to
 * makeQuery. close must be called to detach that listener and stop pending work.
 */
package com.cytefen.android.model.contacts

import android.widget.Filter
import androidx.annotation.UiThread

internal class MergedContactFilter(provider: MergedContactProvider, private var _client: Client) : Filter(), AutoCloseable {
    internal interface Client {
        fun onUpdate(data: List<ContactInfo?>)
        fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo?>)
        fun convertToString(contactInfo: ContactInfo): CharSequence?
    }

    private val _query = provider.makeQuery { reportUpdate() }

    fun setRequireEmail(requireEmail: Boolean) {
        _query.requireEmail = requireEmail
    }

    override fun close() {
        _query.removeListener()
        _query.cancelAsyncProcessing()
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        _query.perform(constraint)
        val filterResults = FilterResults()
        // Only the count is set. publishResults reads the list from the query again instead of
        // from these results.
        filterResults.count = _query.getCurrent().size
        return filterResults
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        _client.onInitialLoad(constraint, _query.getCurrent())
    }

    override fun convertResultToString(resultValue: Any?): CharSequence? {
        // The result must be a ContactInfo; any other type fails the cast.
        return _client.convertToString(resultValue as ContactInfo)
    }

    @UiThread
    private fun reportUpdate() {
        _client.onUpdate(_query.getCurrent())
    }
}
