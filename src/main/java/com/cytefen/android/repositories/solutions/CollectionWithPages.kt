/*
 * Room relation result that joins one collection row with every page row whose collectionId
 * matches its id.
 */
package com.cytefen.android.repositories.solutions

import androidx.room.Embedded
import androidx.room.Relation

data class CollectionWithPages(
    @Embedded val collection: CollectionDatabaseItem,
    @Relation(
        parentColumn = "id",
        entityColumn = "collectionId"
    )
    val pages: List<CollectionPageDatabaseItem>
)
