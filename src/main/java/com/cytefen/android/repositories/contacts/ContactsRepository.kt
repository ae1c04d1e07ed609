package com.cytefen.android.repositories.contacts

interface ContactsRepository {

    data class ContactsRepositoryItem(
        val name: String,
        val email: String,
        val nameSearchHitRange: SearchHitRange?,
        val emailSearchHitRange: SearchHitRange?
    ) {
        /**
         * The range of the search hit within name or email; null when that field has no hit.
         */
        data class SearchHitRange(val start: Int, val end: Int)
    }

    /**
     *
     *  Filters contacts based on the search term.
     *
     * */
    suspend fun getContacts(searchTerm: String?): List<ContactsRepositoryItem>

    /**
     *
     * Schedules the background refresh of contacts.
     *
     */
    fun startRefreshWorker()

    /**
     * This gets called by the worker as background work happens.
     */
    suspend fun refresh()
}
