/*
 * Room DAO for collections and their pages. It writes through insert and upsert, reads
 * CollectionWithPages either once or as Flows, and prunes collections whose ids fall outside a
 * kept set. Page rows are never deleted directly; they disappear through the foreign-key cascade
 * when their collection is deleted or replaced.
 */
package com.cytefen.android.repositories.solutions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface CollectionsDao {
    /**
     * REPLACE deletes the conflicting row before inserting, so that collection's existing pages
     * cascade away.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCollection(collection: Array<CollectionDatabaseItem>)

    /**
     * Upsert updates a conflicting row in place instead of deleting it, so its pages survive,
     * unlike with insertCollection.
     */
    @Upsert
    suspend fun upsertCollection(vararg collection: CollectionDatabaseItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPages(pages: List<CollectionPageDatabaseItem>)

    /**
     * Returns how many collections were deleted; their pages go with them through the cascade.
     */
    @Transaction
    @Query("DELETE FROM collections WHERE workspaceId = :workspaceId")
    suspend fun removeCollections(workspaceId: String): Int

    @Transaction
    @Query("SELECT * FROM collections WHERE id = :collectionId")
    suspend fun getCollectionWithPages(collectionId: String): CollectionWithPages?

    @Transaction
    @Query("SELECT * FROM collections WHERE workspaceId = :workspaceId ORDER BY name ASC")
    fun getWorkspaceCollectionsFlowByNameAsc(workspaceId: String): Flow<List<CollectionWithPages>>

    /**
     * The Flow emits again when either table changes, and emits null when no collection has this
     * id.
     */
    @Transaction
    @Query("SELECT * FROM collections WHERE id = :collectionId LIMIT 1")
    fun getCollectionFlow(collectionId: String): Flow<CollectionWithPages?>

    @Query(
        value = """
            DELETE FROM collections
            WHERE workspaceId = :workspaceId
            AND id NOT IN (:collectionIdsToKeep)
        """)
    /**
     * Returns the number of collections removed; pages of each removed collection are dropped by
     * the cascade.
     */
    suspend fun pruneCollectionsByWorkspaceIdAndCollectionIdsExclusive(
        workspaceId: String,
        collectionIdsToKeep: List<String>
    ): Int

    @Query(
        value = """
            DELETE FROM collections
            WHERE workspaceId NOT IN (:workspaceIdsToKeep)
        """)
    suspend fun pruneCollectionsByWorkspaceIdsExclusive(workspaceIdsToKeep: List<String>): Int

    @Transaction
    suspend fun insertCollectionWithPages(vararg collectionWithPages: CollectionWithPages) {
        // Inserts the collection first so the pages' foreign key finds its parent. If the order
        // were reversed, the collection's REPLACE would delete the pages that had just been
        // written.
        collectionWithPages.forEach { collectionWithPages ->
            insertCollection(arrayOf(collectionWithPages.collection))
            insertPages(collectionWithPages.pages)
        }
    }
}
