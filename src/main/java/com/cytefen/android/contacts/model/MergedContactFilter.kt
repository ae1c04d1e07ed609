package com.cytefen.android.contacts.model

import android.widget.Filter

/**
 * Results are read from query.current, not from FilterResults, which carries only a count.
 */
class MergedContactFilter(
    provider: MergedContactProvider,
    private var _client: Client,
) : Filter(), AutoCloseable {

    /** Handles the actual data queries and reports result changes. */
    private val query = provider.makeQuery { reportUpdate() }

    /**
     * Sets whether contacts must have an email address.
    */
    fun setRequireEmail(requireEmail: Boolean) {
        query.setRequireEmail(requireEmail)
    }

    /**
     * Callback for client
     */
    interface Client {
        fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo>?)
        fun onUpdate(data: List<ContactInfo>?)
        fun convertToString(contactInfo: ContactInfo): CharSequence
    }

    /**
     * Removes the update listener and cancels any asynchronously
     * running query.
     */
    override fun close() {
        query.removeListener()
        query.cancelAsyncProcessing()
    }

    // Runs on a worker thread, so query should block on that to do its work
    @Suppress("ReturnCount")
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        query.perform(constraint)

        val results = FilterResults() // conforming to filter interface
        // Assumes perform leaves current non-null. Otherwise this throws on the worker thread.
        results.count = query.current!!.size // conforming to filter interface
        return results
    }

    // runs on UI thread
    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // The results argument is ignored; the list comes straight from the query.
        _client.onInitialLoad(constraint, query.current)
    }

    /**
     * Converts the selected item from result filtering to a string
     * to be placed in the edittext, using the client's conversion.
     *
     * @param resultValue the value of the selected item from result filtering
     * @return the value
     */
    override fun convertResultToString(resultValue: Any?): CharSequence {
        // Only ContactInfo items are expected; any other type throws.
        return _client.convertToString(resultValue as ContactInfo)
    }

    fun reportUpdate() {
        _client.onUpdate(query.current)
    }
}
