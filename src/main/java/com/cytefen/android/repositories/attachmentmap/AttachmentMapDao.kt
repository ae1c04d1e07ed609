package com.cytefen.android.repositories.attachmentmap

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Dao for the attachment map.
 */
@Dao
interface AttachmentMapDao {
    /**
     * Looks-up a persisted attachment map entry for the given sheet id and attachmentId.
     */
    suspend fun lookup(sheetId: Long, attachmentId: Long): AttachmentMapDatabaseItem? {
        // Expired entries are purged as of the current time before each read, so every lookup also
        // pays for this cleanup.
        deleteExpiredItems(System.currentTimeMillis())
        return lookupInternal(sheetId, attachmentId)
    }

    /**
     * Reads without purging first. Callers wanting expiry applied use lookup instead.
     */
    @Query("SELECT * FROM attachment_map_table WHERE sheetId = :sheetId AND attachmentId = :attachmentId")
    suspend fun lookupInternal(sheetId: Long, attachmentId: Long): AttachmentMapDatabaseItem?

    /**
     * Stores an attachment map entry
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: AttachmentMapDatabaseItem)

    /**
     * Removes expired items.
     */
    @Query("DELETE FROM attachment_map_table WHERE expiration < :now")
    suspend fun deleteExpiredItems(now: Long)
}
