package com.cytefen.android.repositories.solutions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Linked to a collection only by collectionId, with no foreign key, so deleting collections leaves
 * their pages behind.
 */
@Entity(tableName = "dbfw_solutions_collections_pages")
data class CollectionPageDatabaseItem(
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "collectionId", index = true)
    val collectionId: String,

    val name: String,
    val type: String,
    val url: String?,
    val maskedObjectId: String?,
)
