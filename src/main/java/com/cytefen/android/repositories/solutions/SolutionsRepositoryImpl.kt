/*
 * Syncs solution workspaces and collections from the API into the local collections DAO, and
 * exposes stored collections as flows or blocking reads. Each API call runs inside rawApiCall,
 * with the response first passed through withSafeExceptionHandling. A null result becomes
 * HttpRetryCountExceeded. After a fetch, the returned collections are upserted, then the DAO is
 * given the ids from that response for pruning. Reads wrap DAO flows in the transform classes,
 * which convert CollectionWithPages into CollectionItem. The blocking methods wrap suspend calls
 * in runBlocking so non-suspending code can call them.
 */
package com.cytefen.android.repositories.solutions

import com.cytefen.android.apiclientprovider.dto.solutions.GetAllSolutionsData
import com.cytefen.android.apiclientprovider.dto.solutions.GetFolderData
import com.cytefen.android.apiclientprovider.dto.solutions.GetSolutionData
import com.cytefen.android.apiclientprovider.service.SolutionsApiService
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow

import retrofit2.Response

class SolutionsRepositoryImpl(
    database: CytefenRoomDatabase,
    private val solutionsApi: SolutionsApiService,
    private val metricsProvider: MetricsProvider,
    private val applicationScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : SolutionsRepository {

    /**
     * The DAO is obtained once at construction; the database itself is not kept.
     */
    private val collectionsDao = database.collectionsDao()

    override suspend fun fetchAllSolutions(): GetAllSolutionsData {
        val data = rawApiCall { solutionsApi.getAllSolutions(true).withSafeExceptionHandling() } ?: throw HttpRetryCountExceeded()

        // Workspaces whose collections are null or empty are skipped here, which is why the `!!`
        // below cannot fail.
        data.items.filter { !it.collections.isNullOrEmpty() }.forEach { item ->
            val collectionDBItems = item.collections!!.map { it.toCollectionDbItem(item.name, item.id.toString()) }.toTypedArray()
            collectionsDao.upsertCollection(*collectionDBItems)
        }

        // Built from all returned workspaces, including those skipped above: items A with two
        // collections and B with null give an upsert of A's two rows and prune ids ["A", "B"].
        val workspaceIds = data.items.map { item -> item.id.toString() }
        collectionsDao.pruneCollectionsByWorkspaceIdsExclusive(workspaceIds)

        return data
    }

    override suspend fun fetchSolution(solutionId: String): GetSolutionData {
        val data = rawApiCall { solutionsApi.getSolution(solutionId).withSafeExceptionHandling() } ?: throw HttpRetryCountExceeded()
        // Unlike fetchAllSolutions, only the solution name is passed here. Null collections give
        // an empty array, so nothing is upserted and the prune call gets an empty id list for
        // solutionId.
        val collectionDBItems = data.collections?.map { it.toCollectionDbItem(data.name) }?.toTypedArray() ?: arrayOf()
        collectionsDao.upsertCollection(*collectionDBItems)
        val collectionIds = collectionDBItems.map { it.id }
        collectionsDao.pruneCollectionsByWorkspaceIdAndCollectionIdsExclusive(solutionId, collectionIds)

        return data
    }

    override suspend fun refreshCollection(collectionId: String) {
        val response = rawApiCall { solutionsApi.getSolutionCollection(collectionId).withSafeExceptionHandling() }
        response?.let {
            val (collectionsWithPages, collectionDbItems) = it.toDatabaseItems()
            collectionsDao.insertCollectionWithPages(collectionsWithPages)
            collectionsDao.upsertCollection(*collectionDbItems.toTypedArray())

            // The prune list holds the ids of the listed collections plus the refreshed
            // collection's own id: listed "b", "c" and collection "a" give ["b", "c", "a"].
            val collectionsToPrune = collectionDbItems.map { collectionDbItem ->
                collectionDbItem.id
            } + collectionsWithPages.collection.id
            collectionsDao.pruneCollectionsByWorkspaceIdAndCollectionIdsExclusive(it.solutionDetails.id.toString(), collectionsToPrune)

            // Returning here skips the throw below, which is reached only when rawApiCall gave
            // null.
            return
        }

        throw HttpRetryCountExceeded()
    }

    override fun getCollectionFlow(collectionId: String): Flow<SolutionsRepository.CollectionItem> {
        val collectionFlow = collectionsDao.getCollectionFlow(collectionId)

        // Nothing is converted until the returned flow is collected.
        return CollectionFlowTransform(collectionFlow)
    }

    override fun getWorkspaceCollectionsFlow(workspaceId: String): Flow<List<SolutionsRepository.CollectionItem>> {
        val collectionFlows = collectionsDao.getWorkspaceCollectionsFlowByNameAsc(workspaceId)

        return WorkspaceCollectionsFlowTransform(collectionFlows)
    }

    override fun deleteWorkspaceCollections(workspaceId: String) {
        // Fire-and-forget: the method returns before the deletion runs, on ioDispatcher inside
        // applicationScope.
        applicationScope.launch(ioDispatcher) {
            collectionsDao.removeCollections(workspaceId)
        }
    }

    /**
     * runBlocking is given no dispatcher, so the DAO read blocks the calling thread. Returns null
     * when nothing is stored for the id.
     */
    override fun blockingGetCollection(collectionId: String): SolutionsRepository.CollectionItem? = runBlocking {
        collectionsDao.getCollectionWithPages(collectionId)?.let { with(SolutionsRepository.CollectionItem) { it.toCollectionItem() } }
    }

    override fun blockingRefreshCollection(collectionId: String) {
        runBlocking(ioDispatcher) {
            try {
                // Any Exception here, including HttpRetryCountExceeded and CallException, is
                // reported as non-fatal and swallowed, so the caller cannot tell whether the
                // refresh failed.
                refreshCollection(collectionId)
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "Failed to refresh /solutions/collections/:id.")
            }
        }
    }

    override suspend fun fetchFolder(folderId: String): GetFolderData {
        // Only calls the API; nothing is written to the DAO.
        return rawApiCall {
            solutionsApi
                .getSolutionFolder(folderId)
                .withSafeExceptionHandling()
        } ?: throw HttpRetryCountExceeded()
    }

    /**
     * Turns an unsuccessful plain-text response with status 401, 403 or 404 into a [CallException].
     * Other unsuccessful plain-text responses get their error body buffer cleared.
     */
    private fun <T> Response<T>.withSafeExceptionHandling(): Response<T> {
        if (isSuccessful) {
            return this
        }

        val contentType = errorBody()?.contentType()

        // Only text/plain error bodies are checked. For example, a 404 with a JSON body is
        // returned unchanged.
        if (contentType != null && contentType.type == "text" && contentType.subtype == "plain")
        {
            val callExceptionErrorCode = when (code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> 0
                HttpURLConnection.HTTP_FORBIDDEN -> 1004
                HttpURLConnection.HTTP_NOT_FOUND -> 1006
                else -> null
            }

            if (callExceptionErrorCode == null)
            {
                // Discards whatever bytes the body's source has already buffered; the response is
                // then returned unchanged.
                errorBody()?.source()?.buffer?.clear()
            }
            else
            {
                throw CallException(
                    code(),
                    callExceptionErrorCode,
                    errorBody()!!.string()
                )
            }
        }

        return this
    }
}
