package com.cytefen.android.repositories.searchhistory

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistoryDatabaseItem(@PrimaryKey val query: String,
                                     @ColumnInfo(name = "last_searched")  val lastSearched: Long,
                                     @ColumnInfo(name = "target_object_id") val targetObjectId: Long,
                                     @ColumnInfo(name = "item_type") val itemType: String?)
