/*
 * Declares the home item store that home screens use. It offers flows of sorted, type-filtered
 * lists for each home section, single-item lookups, refresh and staleness calls, edits to locally
 * stored items, and server-backed actions such as rename, favorite, delete and duplicate. Each
 * list entry is either a HomeItem.Root section or a HomeItem.Content item that carries its id,
 * type, parent, permissions and local flags. Most calls are suspend functions. Each function
 * prefixed blocking is a plain function that mirrors a suspend one of the same name, so it can be
 * called outside a coroutine.
 */
package com.cytefen.android.repositories.home

import androidx.lifecycle.LiveData
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.model.PermissionsWrapper
import kotlinx.coroutines.flow.Flow

/**
 * The home items cached in Room (the home table) and the server calls that refresh and change them.
 */
interface HomeRepository {
    /**
     * Orders lists by display name in either direction. Every list flow except getOfflineItemsFlow
     * takes one.
     */
    enum class Sort {
        DISPLAY_NAME_ASC,
        DISPLAY_NAME_DESC
    }

    /**
     * A home list entry: a root section (all items, favorites, workspaces …) or a stored item.
     */
    sealed class HomeItem {
        /**
         * Both kinds expose a type, so a list can be branched on by type before Root and Content
         * are told apart.
         */
        abstract val type: CytefenItemType

        /**
         * A section entry carries only its type, with no id, name or permissions.
         */
        data class Root(override val type: CytefenItemType) : HomeItem()

        data class Content(
            val id: String,
            val name: String,
            override val type: CytefenItemType,
            val workspaceId: String?,
            val parentItemId: CytefenItemId,
            val permissionsWrapper: PermissionsWrapper,
            val favorite: Boolean,
            val canShare: Boolean,
            val permalink: String?,
            val formQueryParams: String?,
            val availableOffline: Boolean
        ) : HomeItem() {
            /**
             * Rebuilds the typed id from the stored string id and type. For example, id "42" with
             * type T gives CytefenItemId("42", T).
             */
            val itemId: CytefenItemId
                get() = CytefenItemId(id, type)

            /**
             * Is null when the item has no workspaceId. Otherwise it pairs that id with the
             * WORKSPACE type, whatever this item's own type is.
             */
            val workspaceItemId: CytefenItemId?
                get() = workspaceId?.let { CytefenItemId(it, CytefenItemType.WORKSPACE) }
        }
    }

    /**
     * Lists the children of one parent, keeping only the types in childItemIdTypes and ordering
     * them by sortBy.
     */
    fun getChildItemsFlow(parentItemId: CytefenItemId, sortBy: Sort, childItemIdTypes: Collection<CytefenItemType>): Flow<List<HomeItem>>

    fun getFavoritesFlow(sort: Sort, filter: Collection<CytefenItemType>): Flow<List<HomeItem>>

    fun getItemsFlow(sort: Sort, filter: Collection<CytefenItemType>): Flow<List<HomeItem>>

    fun getOfflineItemsFlow(): Flow<List<HomeItem>>

    fun getWorkspacesFlow(sort: Sort): Flow<List<HomeItem>>

    fun lookupContentFlow(itemId: CytefenItemId): Flow<HomeItem.Content>

    fun lookupContentLiveData(itemId: CytefenItemId): LiveData<HomeItem.Content>

    suspend fun refresh()

    suspend fun refreshFolder(folderId: Long)

    suspend fun refreshWorkspace(workspaceId: Long)

    suspend fun fetchHomeNavigationPath(itemId: CytefenItemId?)

    fun blockingFetchHomeNavigationPath(itemId: CytefenItemId?)

    fun markAsStale()

    suspend fun isStale(): Boolean

    suspend fun isEmpty(): Boolean

    /**
     * Creates a local row for an item. It takes only an id, a name and optional query params.
     */
    suspend fun createLocalItem(itemId: CytefenItemId, name: String, queryParams: String?)

    /**
     * Every change defaults to null, so a caller passes only the fields it sets.
     */
    suspend fun updateLocalItem(
        itemId: CytefenItemId,
        name: String? = null,
        favorite: Boolean? = null,
        isAvailableOffline: Boolean? = null
    )

    /**
     * Unlike updateLocalItem, these parameters have no defaults, so every one must be passed, null
     * included.
     */
    fun blockingUpdateLocalItem(itemId: CytefenItemId, name: String?, favorite: Boolean?, availableOffline: Boolean?)

    suspend fun deleteLocalItem(itemId: CytefenItemId)

    suspend fun isItemAvailableOffline(itemId: CytefenItemId): Boolean

    suspend fun renameItem(itemId: CytefenItemId, newName: String)

    suspend fun setFavorite(itemId: CytefenItemId, favorite: Boolean)

    fun blockingSetFavorite(itemId: CytefenItemId, favorite: Boolean)

    suspend fun deleteItem(itemId: CytefenItemId)

    suspend fun createWorkspace(name: String): WorkspaceData

    /**
     * destinationContainer is the typed id of the item that receives the copy. The copy is
     * returned as a Content item.
     */
    suspend fun duplicateSheet(
        newName: String,
        sourceSheetId: Long,
        includeData: Boolean,
        sendEmail: Boolean,
        destinationContainer: CytefenItemId,
    ): HomeItem.Content

    /**
     * Returns null when no item matches the id.
     */
    suspend fun lookup(itemId: CytefenItemId): HomeItem?

    fun blockingLookup(itemId: CytefenItemId): HomeItem?

    suspend fun lookupPath(itemId: CytefenItemId): List<HomeItem>

    /**
     * Returns null when the parent is not found.
     */
    suspend fun getParentItem(itemId: CytefenItemId): HomeItem?

    suspend fun getContainingWorkspace(itemId: CytefenItemId): HomeItem.Content?

    suspend fun migrateLocalItemsForNewHomeAPIs()

    /**
     * Creates the sheet set from a template id and returns it as a Content item.
     */
    suspend fun createSheetSetFromTemplate(templateSetId: Long, sendEmail: Boolean): HomeItem.Content
}
