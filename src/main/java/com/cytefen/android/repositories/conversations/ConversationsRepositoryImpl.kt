/*
 * Keeps a cached copy of last-viewed conversation timestamps and syncs it with the server through
 * the API service on the IO dispatcher. A load clears the cache, then fetches, maps and stores the
 * response. Each update patches the cache first, then sends the timestamp to the server. The cache
 * sits in an atomic reference, so concurrent updates swap in new immutable copies without locks.
 */
package com.cytefen.android.repositories.conversations

import com.cytefen.android.framework.network.SimpleResponse
import com.cytefen.android.framework.network.rawApiCall
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject

class ConversationsRepositoryImpl(
    private val _apiService: ConversationsApiService,
    private val _ioDispatcher: CoroutineDispatcher
) : ConversationsRepository {

    /**
     * Stays null until a load succeeds, and while it is null, cache updates are skipped.
     */
    private val _lastViewedData = AtomicReference<RepositoryLastViewedData?>(null)

    override fun getLastViewedData(): RepositoryLastViewedData? {
        return _lastViewedData.get()
    }

    private val _isLoadResponsePending = AtomicBoolean(false)

    override suspend fun loadLastViewedConversationsInfo(sheetId: Long): RepositoryLastViewedData? {
        return withContext(_ioDispatcher) {
            _isLoadResponsePending.set(true)
            // Cleared first so readers see no stale data while the request is in flight; a failed
            // call leaves it null.
            _lastViewedData.set(null)
            _lastViewedData.set(rawApiCall { _apiService.getLastViewedConversationsInfo(sheetId) }?.toRepositoryLastViewedData())
            _isLoadResponsePending.set(false)
            return@withContext getLastViewedData()
        }
    }

    override suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        lastViewedTimestamp: Long
    ): SimpleResponse? {
        return withContext(_ioDispatcher) {
            updateLastViewedDataCache(
                sheetId,
                ConversationsHolderType.SHEET,
                lastViewedTimestamp
            )
            // Building and reading the shared request field under one lock keeps a concurrent
            // update from swapping in its own body between the two steps.
            val body = synchronized(this@ConversationsRepositoryImpl) { createRequestBody(lastViewedTimestamp); request }
            return@withContext rawApiCall { _apiService.updateLastViewedConversationsInfo(sheetId, body) }
        }
    }

    fun updateLastViewedDataCache(
        holderId: Long,
        holderType: ConversationsHolderType,
        lastViewedTimestamp: Long
    ) {
        _lastViewedData.get()?.let { lastViewedData ->
            val updated = if (lastViewedData.mapping.contains(holderId)) {
                lastViewedData.mapping.mapValues { (key, value) ->
                    if (key == holderId) {
                        value.copy(lastViewedTimestamp = lastViewedTimestamp)
                    } else value
                }
            } else {
                val updatedMapping = lastViewedData.mapping.toMutableMap()
                updatedMapping[holderId] = RepositoryLastViewedItem(
                    holderId,
                    holderType,
                    lastViewedTimestamp
                )
                updatedMapping.toMap()
            }
            // If another thread replaced the snapshot in the meantime, the swap fails and the
            // whole update is redone on the newer value.
            if (!_lastViewedData.compareAndSet(lastViewedData, lastViewedData.copy(mapping = updated))) {
                updateLastViewedDataCache(holderId, holderType, lastViewedTimestamp)
            }
        }
    }

    override suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        rowId: Long,
        lastViewedTimestamp: Long
    ): SimpleResponse? {
        return withContext(_ioDispatcher) {
            updateLastViewedDataCache(
                rowId,
                ConversationsHolderType.ROW,
                lastViewedTimestamp
            )
            val body = synchronized(this@ConversationsRepositoryImpl) { createRequestBody(lastViewedTimestamp); request }
            return@withContext rawApiCall {
                _apiService.updateLastViewedConversationsInfo(
                    sheetId,
                    rowId,
                    body
                )
            }
        }
    }

    /**
     * Stores a JSON body such as {"lastViewedTimestamp":200} in the request field instead of
     * returning it, so callers must read the field right after.
     */
    fun createRequestBody(lastViewedTimestamp: Long) {
        val json = JSONObject()
        json.put("lastViewedTimestamp", lastViewedTimestamp)
        request = RequestBody.create("application/json".toMediaType(), json.toString())
    }

    lateinit var request: RequestBody
}
