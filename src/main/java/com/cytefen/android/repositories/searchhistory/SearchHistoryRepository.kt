/*
 * Contract for reading, recording and deleting remembered searches; its nested item class mirrors
 * a stored row, so callers never handle Room entity types.
 */
package com.cytefen.android.repositories.searchhistory

import kotlinx.coroutines.flow.Flow

interface SearchHistoryRepository {
    data class SearchHistoryRepositoryItem(val query: String,
                                     val lastSearched: Long,
                                     val targetObjectId: Long,
                                     val itemType: String?)

    suspend fun getHistory(query: String?): List<SearchHistoryRepositoryItem>

    fun getHistoryFlow(query: String? = null): Flow<List<SearchHistoryRepositoryItem>>

    /**
     * The caller supplies lastSearched rather than it being read from a clock, so the caller
     * controls the newest-first order of the reads.
     */
    suspend fun recordSearch(query: String, lastSearched: Long, targetObjectId: Long, itemType: String?)

    suspend fun deleteSearch(query: String, targetObjectId: Long)

    suspend fun deleteAllSearches()
}
