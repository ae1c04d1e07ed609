/*
 * Implements the search history repository on top of the Room DAO, which is fetched once at
 * construction. Each suspend call switches to the IO dispatcher. Reads escape the user text before
 * it reaches the LIKE pattern and cap results at six. Stored rows are then copied field by field
 * into repository items.
 */
package com.cytefen.android.repositories.searchhistory

import com.cytefen.android.repositories.CytefenRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class SearchHistoryRepositoryImpl constructor(database: CytefenRoomDatabase) : SearchHistoryRepository {
    private val searchHistoryDao: SearchHistoryDao = database.searchHistoryDao()

    override suspend fun getHistory(query: String?): List<SearchHistoryRepository.SearchHistoryRepositoryItem> {
        return withContext(Dispatchers.IO) {
            // For example, "50%" becomes "50\%", so only queries containing the literal text 50%
            // match; null becomes "", which returns the six newest rows of any kind.
            searchHistoryDao.getSearchHistory(queryMustContain = query.toDbQuery(), maxResults = 6).map { it.toRepositoryItem() }
        }
    }

    override fun getHistoryFlow(query: String?): Flow<List<SearchHistoryRepository.SearchHistoryRepositoryItem>> {
        return searchHistoryDao.getSearchHistoryFlow(queryMustContain = query.toDbQuery(), maxResults = 6)
                .map { items -> items.map { it.toRepositoryItem() } }
                .flowOn(Dispatchers.IO)
    }

    override suspend fun recordSearch(query: String, lastSearched: Long, targetObjectId: Long, itemType: String?) {
        withContext(Dispatchers.IO) {
            // An existing row with the same query and target is replaced.
            searchHistoryDao.insert(SearchHistoryDatabaseItem(query = query, lastSearched = lastSearched,
                    targetObjectId = targetObjectId, itemType = itemType))
        }
    }

    override suspend fun deleteSearch(query: String, targetObjectId: Long) {
        withContext(Dispatchers.IO) {
            searchHistoryDao.delete(query = query, targetObjectId = targetObjectId)
        }
    }

    override suspend fun deleteAllSearches() {
        withContext(Dispatchers.IO) {
            searchHistoryDao.deleteAll()
        }
    }

    // Escapes backslashes and LIKE wildcards; null becomes an empty query.
    private fun String?.toDbQuery(): String {
        // Backslashes must be doubled first: doing it last would also double the escapes just
        // added, turning "_" into "\\_" instead of "\_".
        return this?.replace("\\", "\\\\")?.replace("%","\\%")?.replace("_", "\\_") ?: ""
    }

    private fun SearchHistoryDatabaseItem.toRepositoryItem() =
            SearchHistoryRepository.SearchHistoryRepositoryItem(query = query, lastSearched = lastSearched, targetObjectId =  targetObjectId, itemType = itemType )
}
