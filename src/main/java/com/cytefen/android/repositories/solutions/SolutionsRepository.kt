/*
 * Declares the repository contract for solutions, folders and workspace collections, and converts
 * stored collection-with-pages records into the flat CollectionItem model. The three suspend fetch
 * methods return API data objects directly. The collection methods instead offer flows, blocking
 * lookups and refresh calls, so anything observing a collection depends on a refresh having been
 * issued. Cleanup is done per workspace through deleteWorkspaceCollections.
 */
package com.cytefen.android.repositories.solutions

import com.cytefen.android.apiclientprovider.dto.solutions.GetAllSolutionsData
import com.cytefen.android.apiclientprovider.dto.solutions.GetFolderData
import com.cytefen.android.apiclientprovider.dto.solutions.GetSolutionData
import com.cytefen.android.framework.model.AuthZPermission
import kotlinx.coroutines.flow.Flow

interface SolutionsRepository {
    /**
     * Value snapshot of one collection with its permissions and ordered page list; as a data
     * class, equality compares every field, including the whole pages list.
     */
    data class CollectionItem(
        val id: String,
        val name: String,
        val workspaceId: String,
        val workspaceName: String,
        val permissions: List<AuthZPermission>,
        val pages: List<Page>,
    ) {
        /**
         * url and maskedObjectId are nullable and are copied through unchanged, so consumers must
         * handle their absence.
         */
        data class Page(
            val id: String,
            val name: String,
            val type: String,
            val url: String?,
            val maskedObjectId: String?
        )

        companion object {
            /**
             * Internal extension, usable only inside this module; copies the five collection
             * fields and maps each stored page to a Page one to one, keeping order, so an empty
             * pages list yields an item with no pages.
             */
            internal fun CollectionWithPages.toCollectionItem() = CollectionItem(
                id = collection.id,
                name = collection.name,
                workspaceId = collection.workspaceId,
                workspaceName = collection.workspaceName,
                permissions = collection.permissions,
                pages = pages.map {
                    Page(
                        id = it.id,
                        name = it.name,
                        type = it.type,
                        url = it.url,
                        maskedObjectId = it.maskedObjectId
                    )
                }
            )
        }
    }

    suspend fun fetchAllSolutions(): GetAllSolutionsData

    suspend fun fetchSolution(solutionId: String): GetSolutionData

    suspend fun fetchFolder(folderId: String): GetFolderData

    fun getWorkspaceCollectionsFlow(workspaceId: String): Flow<List<CollectionItem>>

    /**
     * Blocking method for getting a document/folder by id. Returns null if not found
     */
    fun blockingGetCollection(collectionId: String): CollectionItem?

    /**
     * Get a live stream for a collection item. This needs a manual [refreshCollection] REST call
     * to populate
     */
    fun getCollectionFlow(collectionId: String): Flow<CollectionItem>

    /**
     * Delete collections related to a workspace
     */
    fun deleteWorkspaceCollections(workspaceId: String)

    /**
     * Refresh a collection
     */
    @Throws(Exception::class)
    suspend fun refreshCollection(collectionId: String)

    /**
     * Refresh a collection synchronously, blocking the calling thread
     */
    @Throws(InterruptedException::class)
    fun blockingRefreshCollection(collectionId: String)
}
