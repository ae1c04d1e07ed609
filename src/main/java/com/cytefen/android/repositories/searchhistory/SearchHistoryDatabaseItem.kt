/*
 * Room entity for one remembered search; the composite key of query and targetObjectId allows one
 * row per pair, and targetObjectId defaults to -1.
 */
package com.cytefen.android.repositories.searchhistory

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "search_history_table", primaryKeys = ["query", "targetObjectId"])
data class SearchHistoryDatabaseItem(val query: String,
                                     val lastSearched: Long,
                                     @ColumnInfo(defaultValue = "-1") val targetObjectId: Long,
                                     val itemType: String?)
