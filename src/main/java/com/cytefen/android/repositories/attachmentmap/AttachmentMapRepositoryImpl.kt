package com.cytefen.android.repositories.attachmentmap

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.repositories.CytefenRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An implementation of the AttachmentMapRepository interface that gets attachment information (specifically the download URL)
 * from either the local database, or if it isn't found in the database, the API service.  Attachment information fetched
 * from the API service is stored locally in the database together with its expiration time and returned to the caller.
 */
class AttachmentMapRepositoryImpl(
    private val apiService: AttachmentMapApiService,
    database: CytefenRoomDatabase
) : AttachmentMapRepository {

    private val attachmentMapDao = database.attachmentMapDao()

    override suspend fun lookupAttachment(sheetId: Long, attachmentId: Long): AttachmentInfo? {
        // The network is queried only when the database lookup returns null.
        return lookupFromDatabase(sheetId, attachmentId) ?:
               lookupFromNetwork(sheetId, attachmentId)
    }

    suspend fun lookupFromDatabase(sheetId: Long, attachmentId: Long): AttachmentInfo? = withContext(Dispatchers.IO) {
        attachmentMapDao.lookup(sheetId, attachmentId)?.toRepositoryItem()
    }

    suspend fun lookupFromNetwork(sheetId: Long, attachmentId: Long): AttachmentInfo? = withContext(Dispatchers.IO) {
        // A null result from rawApiCall becomes HttpRetryCountExceeded, so this function never
        // returns null; callers get an exception instead.
        val apiResult = rawApiCall { apiService.lookup(sheetId, attachmentId) } ?: throw HttpRetryCountExceeded()

        // urlExpiresInMillis is a duration, so adding the current time gives an absolute expiry.
        // For example, 60_000 at now = 1_000_000 stores 1_060_000. A missing value is stored as
        // Long.MAX_VALUE.
        val expiresAt = apiResult.urlExpiresInMillis?.let { it + System.currentTimeMillis() } ?: Long.MAX_VALUE // url doesn't expire
        attachmentMapDao.insert(apiResult.toDatabaseItem(withSheetId = sheetId, withExpiration = expiresAt))

        return@withContext apiResult.toRepositoryItem(withSheetId = sheetId, withAttachmentId = attachmentId)
    }
}
