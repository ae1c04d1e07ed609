package com.cytefen.android.repositories.attachmentmap

/**
 * Dao for the attachment map.
 */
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
    suspend fun lookupInternal(sheetId: Long, attachmentId: Long): AttachmentMapDatabaseItem?

    /**
     * Stores an attachment map entry
     */
    suspend fun insert(item: AttachmentMapDatabaseItem)

    /**
     * Removes expired items.
     */
    suspend fun deleteExpiredItems(now: Long)
}
