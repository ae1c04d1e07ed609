/*
 * Room access for the search history table: inserts replace rows with the same key, deletes remove
 * one query-and-target pair or every row, and two reads return matching rows newest first, either
 * once or as a Flow that Room re-emits when the table changes.
 */
package com.cytefen.android.repositories.searchhistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    /**
     * Rows are keyed by query and target, so recording a query again for the same target
     * overwrites its timestamp and type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: SearchHistoryDatabaseItem)

    @Query("DELETE FROM search_history_table where query = :query and targetObjectId = :targetObjectId")
    suspend fun delete(query: String, targetObjectId: Long)

    @Query("DELETE FROM search_history_table")
    suspend fun deleteAll()

    /**
     * The argument is wrapped in % on both sides, and ESCAPE '\' lets callers match a literal \, %
     * or _ only by escaping it themselves; an empty argument matches every row, so only the limit
     * applies.
     */
    @Query("SELECT * FROM search_history_table where query LIKE '%' || :queryMustContain || '%' ESCAPE '\\' order by lastSearched desc limit :maxResults")
    suspend fun getSearchHistory(queryMustContain: String, maxResults: Int): List<SearchHistoryDatabaseItem>

    @Query("SELECT * FROM search_history_table where query LIKE '%' || :queryMustContain || '%' ESCAPE '\\' order by lastSearched desc limit :maxResults")
    fun getSearchHistoryFlow(queryMustContain: String, maxResults: Int): Flow<List<SearchHistoryDatabaseItem>>
}
