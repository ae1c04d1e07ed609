/*
 * Room entity for the "collection_pages" table. A page row must reference an existing collection
 * id, and the index on collectionId serves both the foreign key and the CollectionWithPages
 * relation lookup.
 */
package com.cytefen.android.repositories.solutions

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Linked to its collection by collectionId; deleting or replacing the collection deletes its pages.
 */
@Entity(
    tableName = "collection_pages",
    foreignKeys = [
        ForeignKey(
            entity = CollectionDatabaseItem::class,
            parentColumns = ["id"],
            childColumns = ["collectionId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
/**
 * type holds the lowercase value from toDbTypeOrNull, such as "sight" for dashboards. url and
 * maskedObjectId may be null.
 */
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
