package com.cytefen.android.repositories.imagemap

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ImageMapDao {
    /**
     * Looks up the image ID in the cache.
     * If (id, height, width) is in the cache and the entry has an expiration date
     * such that it has >0 time left, return it. Otherwise, return exactly null.
     */
    @Transaction
    suspend fun lookup(query: ImageMapQuery): ImageMapDatabaseItem? {
        // One timestamp serves both the purge and the lookup, so they agree on what has expired.
        val now = System.currentTimeMillis()
        // Rows with isOffline set survive this purge, but the lookup still skips them once
        // expired.
        deleteExpiredItems(now) // First, purge all no-longer-usable info
        return lookupItemInternal(
            query.id,
            query.height,
            query.width,
            now
        ) // Then, lookup the result
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ImageMapDatabaseItem)

    @Query(
        """
        UPDATE OR FAIL ImageData
        SET isOffline = :isOffline
        WHERE id = :id AND height = :height AND width = :width
    """
    )
    suspend fun setOfflineRetention(id: String, height: Int, width: Int, isOffline: Boolean)

    @Query(
        """
        SELECT *
        FROM ImageData
        WHERE (id = :id AND height = :height AND width = :width AND expiration > :now)
        ORDER BY expiration ASC
        LIMIT 1
    """
    )
    /**
     * An entry whose expiration equals now is neither purged (<) nor returned (>).
     */
    fun lookupItemInternal(id: String, height: Int, width: Int, now: Long): ImageMapDatabaseItem?

    @Query(
        """
        DELETE FROM ImageData
        WHERE expiration < :now AND isOffline = 0
    """
    )
    suspend fun deleteExpiredItems(now: Long)

    /**
     * This query needs non-null height and width, unlike the top-level ImageMapQuery.
     */
    data class ImageMapQuery(val id: String, val height: Int, val width: Int)
}
