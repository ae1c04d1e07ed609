package com.cytefen.android.repositories.imagemap

import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.imagemap.data.ImageDataRemoteDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Provides persisted access to local and remote image mapping data.
 *
 * @property dispatcher Coroutine dispatcher for all operations.
 * @constructor Public constructor for provider.
 */
internal class ImageMapRepositoryImpl(
    private val apiService: ImageMapApiService,
    private val imageDataRemoteDataSource: ImageDataRemoteDataSource,
    database: CytefenRoomDatabase,
    private val dispatcher: CoroutineDispatcher
) : ImageMapRepository {

    private val imageMapDao = database.imageMapDao()

    override suspend fun fetchAndRetainImage(id: String, height: Int?, width: Int?) = withContext(dispatcher) {
        val query = ImageMapQuery(id = id, height = height, width = width)
        try {
            val url = lookupFromNetwork(query)
            // Runs after lookupFromNetwork has inserted the row for this query, so there is an
            // entry to mark retained.
            setImageRetained(query.id, query.height, query.width, true)
            imageDataRemoteDataSource.downloadImageData(query.id, query.width, query.height, url)
        } catch (e: Exception) {
            // Any failure, including exhausted retries or an empty result, is logged and
            // swallowed; callers get no exception.
            Logger.e(e, "Error occurred trying to fetch the image URLs for query: $query")
        }
    }

    override suspend fun setImageRetained(id: String, height: Int?, width: Int?, retain: Boolean) = withContext(dispatcher) {
        imageMapDao.setOfflineRetention(id, height ?: -1, width ?: -1, retain)
    }

    override suspend fun lookup(id: String, height: Int?, width: Int?): String {
        val imageQuery = ImageMapQuery(
            id = id,
            height = height,
            width = width
        )
        // The network is called only when no database row matches.
        return lookupFromDatabase(imageQuery) ?: lookupFromNetwork(imageQuery)
    }

    /**
     * Looks up the Image Map URL in the Room database.
     * @return The image URL if it is present in the database, else null.
     */
    suspend fun lookupFromDatabase(query: ImageMapQuery): String? = withContext(dispatcher) {
        imageMapDao.lookup(query.toDatabaseQuery())?.url
    }

    /**
     * Looks up the Image Map URL from the backend.
     * @return The image URL if it was successfully found on the backend.
     * @throws Exception If the image:map API call was successful, but did not return the image.
     */
    suspend fun lookupFromNetwork(query: ImageMapQuery): String = withContext(dispatcher) {
        // A null result is reported as exhausted retries.
        val serviceResult = rawApiCall {
            apiService.lookup(listOf(query.toNetworkQuery()))
        } ?: throw HttpRetryCountExceeded()

        // The API gives a relative lifetime; adding the current time stores an absolute deadline,
        // e.g. 3600000 ms returned at time T expires at T + 3600000.
        val expiresAt = serviceResult.urlExpiresInMillis + System.currentTimeMillis()
        // One query is sent, so only the first URL is used; an empty list throws below.
        val imageUrlResult = serviceResult.imageUrls.firstOrNull()
        imageUrlResult?.let {
            imageMapDao.insert(query.toDatabaseItem(imageUrlResult.url, expiresAt))
            it.url
        } ?: throw IllegalStateException("image url lookup succeeded but did not return result")
    }
}
