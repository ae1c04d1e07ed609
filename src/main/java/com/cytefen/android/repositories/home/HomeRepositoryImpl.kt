/*
 * Serves the home screen's items from a local Room store and keeps that store in step with the
 * server. Read methods turn DAO flows or lookups into repository items through
 * toRepositoryHomeItem, which also works out each item's parent and whether it can be shared.
 * Write methods run DAO updates on the IO dispatcher, often through helper objects that are given
 * this repository. Refreshes take one of two paths, chosen on every call: a single legacy download
 * in the gov environment, or separate favorites, personal folder and workspaces downloads, some of
 * which go through the solutions repository. Four throttle flags kept in the default shared
 * preferences are snoozed after successful downloads, reset by markAsStale and read by isStale;
 * the blocking variants wrap the suspend methods in runBlocking.
 */
package com.cytefen.android.repositories.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.apiCall
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.isLocalItem
import com.cytefen.android.repositories.resolvePermissionsWrapper
import com.cytefen.android.repositories.solutions.SolutionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * The getCurrentTime function is used only by the four throttle flags below, which take their
 * timing from it.
 */
@Suppress("LongParameterList")
class HomeRepositoryImpl constructor(
    internal val apiService: HomeApiService,
    internal val solutionsRepository: SolutionsRepository,
    applicationContext: Context,
    database: CytefenRoomDatabase,
    internal val metricsProvider: MetricsProvider,
    internal val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val accountInfoRepository: AccountInfoRepository,
    getCurrentTime: () -> Long
) : HomeRepository {
    /**
     * Supplies System::currentTimeMillis as the clock for the throttle flags.
     */
    constructor(
        apiService: HomeApiService,
        solutionsRepository: SolutionsRepository,
        applicationContext: Context,
        database: CytefenRoomDatabase,
        metricsProvider: MetricsProvider,
        environmentSettingsProvider: EnvironmentSettingsProvider,
        accountInfoRepository: AccountInfoRepository,
    ) : this(
        apiService,
        solutionsRepository,
        applicationContext,
        database,
        metricsProvider,
        environmentSettingsProvider,
        accountInfoRepository,
        System::currentTimeMillis
    )

    internal val homeDao: HomeDao = database.homeDao()
    /**
     * Used only in legacy mode: legacyRefresh snoozes it, markAsStale resets it and isStale reads
     * it. All four flags share the application's default SharedPreferences and the injected clock.
     */
    private val throttledRefreshFlag = ThrottledHomeRefreshFlag(
        preference = PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime = getCurrentTime
    )

    /**
     * This flag and the two below serve the non-legacy refresh path. The solutions fetches also
     * read the favorites flag to decide whether favorites must be reloaded.
     */
    private val throttledFavoritesRefreshFlag = ThrottledFavoritesRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime = getCurrentTime
    )

    private val throttledPersonalSheetsRefreshFlag = ThrottledPersonalSheetsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime = getCurrentTime
    )

    private val throttledWorkspacesRefreshFlag = ThrottledWorkspacesRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime = getCurrentTime
    )

    override fun getChildItemsFlow(
        parentId: CytefenItemId,
        sort: HomeRepository.Sort,
        filter: Collection<CytefenItemType>
    ): Flow<List<HomeRepository.HomeItem>> {
        // Each requested type is turned into its database type value before querying, into a list
        // sized up front from the filter.
        val itemTypeDbIds = filter.mapTo(ArrayList(filter.size)) { it.dbType }
        return when (sort) {
            // The sort only picks between two DAO queries, so ordering happens in the database;
            // each emitted list is mapped afterwards.
            HomeRepository.Sort.DISPLAY_NAME_ASC -> homeDao.getChildItemsFlowByNameAsc(
                parentId.numericId,
                parentId.type,
                itemTypeDbIds
            )

            HomeRepository.Sort.DISPLAY_NAME_DESC -> homeDao.getChildItemsFlowByNameDesc(
                parentId.numericId,
                parentId.type,
                itemTypeDbIds
            )
        }.map { it.toRepositoryHomeItems() }
    }

    override fun getFavoritesFlow(
        sort: HomeRepository.Sort,
        filter: Collection<CytefenItemType>
    ): Flow<List<HomeRepository.HomeItem>> {
        val itemTypeDbIds = filter.mapTo(ArrayList(filter.size)) { it.dbType }
        return when (sort) {
            HomeRepository.Sort.DISPLAY_NAME_ASC -> homeDao.getFavoritesFlowByNameAsc(itemTypeDbIds)
            HomeRepository.Sort.DISPLAY_NAME_DESC -> homeDao.getFavoritesFlowByNameDesc(itemTypeDbIds)
        }.map { it.toRepositoryHomeItems() }
    }

    override fun getItemsFlow(
        sort: HomeRepository.Sort,
        filter: Collection<CytefenItemType>
    ): Flow<List<HomeRepository.HomeItem>> {
        val itemTypeDbIds = filter.map { it.dbType }
        return when (sort) {
            // The gov environment uses the legacy DAO queries. The choice is made when the flow is
            // created, not on each emission.
            HomeRepository.Sort.DISPLAY_NAME_ASC ->
                if (useLegacyCalls) {
                    homeDao.legacyGetItemsFlowByNameAsc(itemTypeDbIds)
                } else {
                    homeDao.getItemsFlowByNameAsc(itemTypeDbIds)
                }

            HomeRepository.Sort.DISPLAY_NAME_DESC ->
                if (useLegacyCalls) {
                    homeDao.legacyGetItemsFlowByNameDesc(itemTypeDbIds)
                } else {
                    homeDao.getItemsFlowByNameDesc(itemTypeDbIds)
                }
        }.map { it.toRepositoryHomeItems() }
    }

    override fun getOfflineItemsFlow(): Flow<List<HomeRepository.HomeItem>> {
        // The rows are filtered again in memory, so any row whose availableOffline is false is
        // dropped even if the query returned it.
        return homeDao.getOfflineItemsByNameAsc().map { items -> items.filter { it.availableOffline }.toRepositoryHomeItems() }
    }

    override fun getWorkspacesFlow(sort: HomeRepository.Sort): Flow<List<HomeRepository.HomeItem>> {
        return when (sort) {
            HomeRepository.Sort.DISPLAY_NAME_ASC -> homeDao.getWorkspacesFlowByNameAsc()
            HomeRepository.Sort.DISPLAY_NAME_DESC -> homeDao.getWorkspacesFlowByNameDesc()
        }.map { it.toRepositoryHomeItems() }
    }

    override fun lookupContentFlow(itemId: CytefenItemId): Flow<HomeRepository.HomeItem.Content> {
        // Home root types are rejected with IllegalArgumentException. Because of filterNotNull,
        // the flow stays silent while the item is absent instead of emitting null.
        require(itemId.itemType !in HOME_ROOT_TYPES) { "item type ${itemId.itemType.dbType} not applicable" }
        return homeDao.lookupFlow(itemId).filterNotNull().map { it.toRepositoryHomeItem() }
    }

    /**
     * Read from the provider on every access, so a change of environment alters the refresh path
     * and DAO queries used by the next call.
     */
    internal val useLegacyCalls: Boolean
        get() = environmentSettingsProvider.isGovEnvironment()

    private val useSolutionsApi: Boolean
        get() = accountInfoRepository.isSolutionsApiEnabled()

    /**
     * Together with sheetsFolderDbType this names the personal sheets folder. New local items are
     * parented to it, and toRepositoryHomeItem maps items under it to HOME_ALL_ITEMS.
     */
    internal val sheetsFolderDbId: String?
        get() = environmentSettingsProvider.getPersonalSheetsFolderDatabaseId()

    internal val sheetsFolderDbType: String?
        get() = environmentSettingsProvider.getPersonalSheetsFolderDatabaseType()

    /**
     * withContext returns only after all three launched jobs finish. If one throws, structured
     * concurrency cancels the others and the exception propagates out of refresh.
     */
    override suspend fun refresh() {
        if (useLegacyCalls) {
            legacyRefresh()
        } else {
            // Favorites, the personal folder and workspaces are refreshed concurrently.
            withContext(Dispatchers.IO) {
                launch { refreshFavorites() }
                launch { refreshPersonalFolder() }
                launch { refreshWorkspaces() }
            }
        }
    }

    private suspend fun legacyRefresh() {
        withContext(Dispatchers.IO) {
            try {
                // The download trace covers only the network call, and a second trace covers
                // mapping and storing. An exception from either stage records FAILED on the
                // download trace before being rethrown.
                FirebaseReporter.startTrace(UILabel.HOME_DOWNLOAD)
                // Throws if the API call does not succeed
                val homeData: HomeData = rawApiCall { LegacyRefreshData(this@HomeRepositoryImpl)() } ?: throw HttpRetryCountExceeded()
                FirebaseReporter.addAttribute(UILabel.HOME_DOWNLOAD, LoadResult.SUCCEEDED)
                FirebaseReporter.stopTrace(UILabel.HOME_DOWNLOAD)
                // Hold off re-downloading until sufficient time passes.
                throttledRefreshFlag.snooze()

                FirebaseReporter.startTrace(UILabel.HOME_NETWORK_TO_DB)
                // Map the POJOs into (insertable) database items.
                val newItems = homeData.toDatabaseItems(metricsProvider, environmentSettingsProvider)

                homeDao.updateAllHomeDatabaseItems(newItems)
                FirebaseReporter.stopTrace(UILabel.HOME_NETWORK_TO_DB)
            } catch (e: Exception) {
                FirebaseReporter.addAttribute(UILabel.HOME_DOWNLOAD, LoadResult.FAILED)
                FirebaseReporter.stopTrace(UILabel.HOME_DOWNLOAD)
                throw e
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun blockingFetchHomeNavigationPath(itemId: CytefenItemId?) {
        // Blocks the calling thread until the fetch, including any network call, completes.
        runBlocking { fetchHomeNavigationPath(itemId) }
    }

    override fun markAsStale() {
        when {
            // Only the flags of the path now in use are reset, matching what isStale reads.
            useLegacyCalls -> throttledRefreshFlag.reset()
            else -> {
                throttledFavoritesRefreshFlag.reset()
                throttledPersonalSheetsRefreshFlag.reset()
                throttledWorkspacesRefreshFlag.reset()
            }
        }
    }

    override suspend fun isStale(): Boolean =
        when {
            // Outside legacy mode, any single flag reporting true makes the whole home stale.
            useLegacyCalls -> throttledRefreshFlag.get()
            else ->
                throttledFavoritesRefreshFlag.get() ||
                    throttledPersonalSheetsRefreshFlag.get() ||
                    throttledWorkspacesRefreshFlag.get()
        }

    override suspend fun createLocalItem(itemId: CytefenItemId, name: String, queryParams: String?) {
        // A non-local id is reported as a non-fatal error and ignored rather than thrown.
        if (!itemId.isLocalItem()) {
            metricsProvider.reportNonFatal(IllegalStateException(), "unexpected type %s", itemId.itemType.name)
            return
        }
        withContext(Dispatchers.IO) {
            // The item keeps its existing offline setting: only a DAO result of exactly 1 counts
            // as offline, and any other result gives false.
            val availableOffline = homeDao.isAvailableOffline(itemId.stringId) == 1
            // The row gets OWNER access level, AuthZPermission.all(), no workspace and the
            // personal sheets folder as its parent.
            val item = HomeDatabaseItem(
                id = itemId.stringId,
                type = itemId.type,
                workspaceId = null,
                accessLevel = PermissionLevel.OWNER.toString(),
                permissions = AuthZPermission.all(),
                localItem = true,
                parentId = sheetsFolderDbId,
                parentType = sheetsFolderDbType,
                name = name,
                formQueryParams = queryParams,
                availableOffline = availableOffline
            )
            homeDao.insertHomeItem(item)
        }
    }

    override suspend fun updateLocalItem(
        itemId: CytefenItemId,
        name: String?,
        favorite: Boolean?,
        availableOffline: Boolean?,
    ) {
        // updateLocalItemIo takes the name before the item id, unlike this method.
        withContext(Dispatchers.IO) { updateLocalItemIo(name, itemId, favorite, availableOffline) }
    }

    override fun blockingUpdateLocalItem(
        itemId: CytefenItemId,
        name: String?,
        favorite: Boolean?,
        availableOffline: Boolean?
    ) {
        runBlocking { updateLocalItem(itemId, name, favorite, availableOffline) }
    }

    override suspend fun isItemAvailableOffline(itemId: CytefenItemId): Boolean {
        // Same mapping as in createLocalItem: only a DAO result of 1 means the item is available
        // offline.
        return homeDao.isAvailableOffline(itemId.stringId) == 1
    }

    override suspend fun renameItem(itemId: CytefenItemId, newName: String) {
        withContext(Dispatchers.IO) {
            renameItemIo(itemId, newName)
        }
    }

    internal suspend fun refreshFavorites() {
        withContext(Dispatchers.IO) {
            try {
                val favoritesResponse = rawApiCall { favoritesResponseCall() } ?: throw HttpRetryCountExceeded()

                // The flag is snoozed as soon as the response arrives, before its data is checked.
                // A response without data therefore still delays the next favorites refresh.
                throttledFavoritesRefreshFlag.snooze()

                // A successful response with no data is reported and leaves the database
                // untouched.
                val items = favoritesResponse.data ?: run {
                    metricsProvider.reportNonFatal(IllegalStateException(), "missing data from successful GET /favorites call")
                    return@withContext
                }

                // Ids come from objectId as strings, matching the string ids of the stored rows;
                // for example, objects 12 and 40 give ["12", "40"].
                val favoriteItemIds = items.map { it.objectId.toString() }
                val favoriteDbItems = items.mapTo(ArrayList(items.size), { it.toDatabaseItem(environmentSettingsProvider.webUrl, metricsProvider) })
                // The upsert runs before the unfavorite step, so the server's favorites are stored
                // by the time the DAO receives the full id list.
                homeDao.upsertFavoriteItems(favoriteDbItems)
                homeDao.unfavoriteLocallyStaleFavorites(favoriteItemIds)
            } catch (e: Exception) {
                // Every failure, including the retry-limit exception, is reported once here and
                // rethrown. Inside refresh, that cancels the sibling downloads.
                metricsProvider.reportNonFatal(e, "failed to GET /favorites items")
                throw e
            }
        }
    }

    override suspend fun setFavorite(itemId: CytefenItemId, favorite: Boolean) {
        withContext(Dispatchers.IO) {
            setFavoriteIo(favorite, itemId)
        }
    }

    @Throws(InterruptedException::class)
    override fun blockingSetFavorite(itemId: CytefenItemId, favorite: Boolean) {
        runBlocking { setFavorite(itemId, favorite) }
    }

    override suspend fun refreshFolder(folderId: Long) {
        withContext(Dispatchers.IO) {
            try {
                // Whether the solutions API is used is read from the account at call time. Both
                // branches return mapped database rows for the folder.
                val items =
                    if (useSolutionsApi) {
                        refreshSolutionsFolderInternal(folderId)
                    } else {
                        refreshLegacyFolderInternal(folderId)
                    }

                // Carry the folder's current database entry (parent, permissions, workspace) over to the new items.
                val currentDbItem = homeDao.lookup(CytefenItemId(folderId, CytefenItemType.FOLDER)).firstOrNull()
                val parentId = currentDbItem?.parentId
                val parentType = currentDbItem?.parentType
                val parentPermissions = currentDbItem?.permissions
                // With no stored row for the folder, access level falls back to "OWNER", and
                // parent, permissions and workspace stay null.
                val parentAccessLevel = currentDbItem?.accessLevel ?: "OWNER"
                val workspaceId = currentDbItem?.workspaceId

                // Example: stored folder 77 sits in workspace 5 with permissions P. The response
                // row for folder 77 gets workspace 5, the stored access level, P and its stored
                // parent. A child folder gets workspace 5, the access level and P but keeps its
                // own parent. A child sheet gets only workspace 5. Where P is null, the server's
                // permissions stay.
                val newItems =
                    items.map {
                        if (it.type == "folder") {
                            if (it.id == folderId.toString()) {
                                // Update the folder whose contents we're updating using information about the current data
                                // in the database.
                                it.copy(
                                    workspaceId = workspaceId,
                                    accessLevel = parentAccessLevel,
                                    permissions = parentPermissions ?: it.permissions,
                                    parentId = parentId,
                                    parentType = parentType,
                                )
                            } else {
                                // Child folders take the folder's workspace and permissions.
                                it.copy(
                                    workspaceId = workspaceId,
                                    accessLevel = parentAccessLevel,
                                    permissions = parentPermissions ?: it.permissions,
                                )
                            }
                        } else {
                            it.copy(workspaceId = workspaceId)
                        }
                    }
                // Rows are upserted first. deleteStaleItems then removes stored non-local children
                // of this folder that the response no longer lists.
                homeDao.upsertFolderItems(newItems)
                deleteStaleItems(newItems, folderId.toString())
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failed to GET /folders/id items")
                throw e
            }
        }
    }

    private suspend fun refreshLegacyFolderInternal(maskedFolderId: Long): List<HomeDatabaseItem> {
        val folder = rawApiCall { apiService.getFolder(maskedFolderId) } ?: throw HttpRetryCountExceeded()
        return folder.toDatabaseItems(metricsProvider, environmentSettingsProvider)
    }

    /**
     * Favorites are reloaded here only when their flag says so. refreshFavorites rethrows, so a
     * failure there also fails the folder refresh.
     */
    private suspend fun refreshSolutionsFolderInternal(maskedFolderId: Long): List<HomeDatabaseItem> {
        val folder = solutionsRepository.fetchFolder(maskedFolderId.toString())
        if (throttledFavoritesRefreshFlag.get()) {
            refreshFavorites()
        }
        return folder.toDatabaseItems(environmentSettingsProvider)
    }

    internal suspend fun refreshPersonalFolder() {
        withContext(Dispatchers.IO) {
            try {
                val personal = rawApiCall { personalFolderDataCall() } ?: throw HttpRetryCountExceeded()
                throttledPersonalSheetsRefreshFlag.snooze()
                val items = personal.toDatabaseItems(metricsProvider, environmentSettingsProvider, isTopLevelPersonalFolder = true)
                homeDao.upsertPersonalFolderItems(items)
                // Stale children are pruned under the personal sheets folder's database id as the
                // provider reports it.
                deleteStaleItems(items, environmentSettingsProvider.getPersonalSheetsFolderDatabaseId().toString())
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failed to GET /folders/personal")
                throw e
            }
        }
    }

    /**
     * Both branches produce workspace rows, and the solutions branch may also reload favorites
     * before returning.
     */
    internal suspend fun refreshWorkspaces() {
        withContext(Dispatchers.IO) {
            try {
                val items =
                    if (useSolutionsApi) {
                        refreshSolutionsInternal()
                    } else {
                        // A null result means the response had no data. The block then exits
                        // without snoozing, pruning, upserting or deleting.
                        refreshWorkspacesInternal() ?: return@withContext
                    }

                throttledWorkspacesRefreshFlag.snooze()

                // Pruning runs before the upsert: the children of the refreshed workspaces are
                // cleared, and the workspace rows themselves are written next.
                pruneItemsFromInaccessibleWorkspaces(items)

                homeDao.upsertWorkspaces(items)

                // Did this refresh delete any workspaces ? Remove locally saved instances if so
                val apiWorkspaceIds = items.map { it.id }
                // Any stored workspace absent from the response is removed with its collections.
                // An empty list from refreshWorkspacesInternal therefore deletes every stored
                // workspace; its missing-data path returns before this and nothing is deleted.
                val deletedWorkspaces = homeDao.getWorkspaceIds().filter { id ->
                    id !in apiWorkspaceIds
                }

                // Each removed workspace is deleted from the home table first, then its
                // collections are deleted from the solutions repository.
                deletedWorkspaces.forEach {
                    homeDao.deleteWorkspace(it)
                    solutionsRepository.deleteWorkspaceCollections(it)
                }
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failed to GET /workspaces items")
                throw e
            }
        }
    }

    // Deletes the child items of the incoming workspaces (those without a permalink),
    // except for workspaces the database marks as inaccessible.
    private suspend fun pruneItemsFromInaccessibleWorkspaces(incomingDbItems: List<HomeDatabaseItem>) {
        // Example: incoming workspaces 3 and 8 both have no permalink, and the database marks 8
        // inaccessible. Only workspace 3's children are deleted.
        val workspaceIdsFromApi = incomingDbItems
            .filter { it.type == "workspace" && it.permalink == null }
            .map { it.id }
        val inaccessibleWorkspaces = homeDao.getInaccessibleWorkspaceIds()
        val finalSet = workspaceIdsFromApi.filter { it !in inaccessibleWorkspaces }
        homeDao.deleteChildItemsFromWorkspaces(finalSet)
    }

    private suspend fun refreshWorkspacesInternal(): List<HomeDatabaseItem>? {
        val response = rawApiCall { apiService.getWorkspaces(true) } ?: throw HttpRetryCountExceeded()
        val workspaces = response.data
        // A missing data field is reported and becomes null, which refreshWorkspaces treats as a
        // signal to change nothing. An empty data list is returned as an empty list.
        return workspaces?.map { it.toDatabaseItem() } ?: run {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing data from successful GET /workspaces call")
            null
        }
    }

    private suspend fun refreshSolutionsInternal(): List<HomeDatabaseItem> {
        val summary = solutionsRepository.fetchAllSolutions()

        // Same favorites check as in the solutions folder fetch; a failure there propagates out of
        // this fetch.
        if (throttledFavoritesRefreshFlag.get()) {
            refreshFavorites()
        }

        // This snooze happens inside the fetch, and refreshWorkspaces snoozes the same flag again
        // after this returns.
        throttledWorkspacesRefreshFlag.snooze()

        // Each solution may map to several rows, which are flattened into one list.
        return summary.items.flatMap { it.toDatabaseItems() }
    }

    override suspend fun refreshWorkspace(workspaceId: Long) {
        withContext(Dispatchers.IO) {
            try {
                val items =
                    if (useSolutionsApi) {
                        refreshSolutionInternal(workspaceId)
                    } else {
                        refreshWorkspaceInternal(workspaceId)
                    }
                homeDao.upsertWorkspaceItems(items)
                deleteStaleItems(items, workspaceId.toString())
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failed to GET /workspaces/id items")
                // Only a CallException with this exact HTTP status and error code is swallowed.
                // Every other failure is rethrown after being reported.
                if (e is CallException) {
                    if (e.httpError == 404 && e.errorCode == 1006) {
                        // This not-found error is reported but not rethrown.
                        return@withContext
                    }
                }
                throw e
            }
        }
    }

    private suspend fun refreshWorkspaceInternal(maskedWorkspaceId: Long): List<HomeDatabaseItem> {
        val ssWorkspace = rawApiCall { apiService.getWorkspace(maskedWorkspaceId, false, true) } ?: throw HttpRetryCountExceeded()
        return ssWorkspace.toDatabaseItems(metricsProvider, environmentSettingsProvider)
    }

    private suspend fun refreshSolutionInternal(maskedSolutionId: Long): List<HomeDatabaseItem> {
        val summary = solutionsRepository.fetchSolution(maskedSolutionId.toString())
        if (throttledFavoritesRefreshFlag.get()) {
            refreshFavorites()
        }
        return summary.toDatabaseItems()
    }

    override suspend fun deleteItem(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) { deleteItemIo(itemId) }
    }

    override suspend fun fetchHomeNavigationPath(itemId: CytefenItemId?) {
        // In legacy mode the id is ignored and the whole home is refreshed.
        if (useLegacyCalls) {
            refresh()
        } else {
            // Dispatch is on the raw type string. Outside legacy mode a null id fails both checks
            // and reaches the last branch, where !! throws NullPointerException.
            if (itemId?.type == "workspace") {
                refreshWorkspace(itemId.numericId)
            } else if (itemId?.type == "collection") {
                solutionsRepository.refreshCollection(itemId.stringId)
            } else {
                refreshHomeNavigationPath(itemId!!)
            }
        }
    }

    private suspend fun refreshHomeNavigationPath(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) {
            try {
                // Unlike the other refreshes, failures here are only reported and never rethrown,
                // so callers see success. This includes a null result turned into
                // HttpRetryCountExceeded.
                val node = rawApiCall { homeNavigationDataCall(itemId) } ?: throw HttpRetryCountExceeded()
                val items = node.toDatabaseItems(metricsProvider, environmentSettingsProvider)
                homeDao.upsertNavigationItems(items)
            } catch (e: Exception) {
                metricsProvider.reportNonFatal(e, "failure fetching hierarchy for item of navigation type ${itemId.homeNavigationItemType}")
            }
        }
    }

    override suspend fun deleteLocalItem(itemId: CytefenItemId) {
        // Same guard as in createLocalItem: a non-local id is reported and skipped.
        if (!itemId.isLocalItem()) {
            metricsProvider.reportNonFatal(
                IllegalStateException(),
                "unexpected type %s",
                itemId.itemType.name
            )
            return
        }

        withContext(Dispatchers.IO) {
            homeDao.deleteItem(itemId)
        }
    }

    override suspend fun createWorkspace(name: String): WorkspaceData {
        // apiCall returns the parsed WorkspaceData, or null, which becomes HttpRetryCountExceeded.
        // Nothing is written to the database here.
        return withContext(Dispatchers.IO) { apiCall { createWorkspaceCall(name) } ?: throw HttpRetryCountExceeded() }
    }

    override suspend fun duplicateSheet(
        newName: String,
        sourceSheetId: Long,
        includeData: Boolean,
        sendEmail: Boolean,
        destinationContainer: CytefenItemId,
    ): HomeRepository.HomeItem.Content =
        withContext(Dispatchers.IO) {
            duplicateSheetIo(
                includeData,
                newName,
                sourceSheetId,
                destinationContainer,
                sendEmail
            )
        }

    /**
     * Children are read before the delete, so the folder ids among them are still known for the
     * recursion. Example: folder F holds sheet S and folder G, and G holds sheet H. The first call
     * deletes S and G under F, then recurses into G and deletes H.
     */
    private suspend fun deleteNonLocalChildItemsRecursive(folderId: String) {
        val childItems = homeDao.getNonLocalChildItems(folderId)
        homeDao.deleteNonLocalChildItems(folderId)
        val folderIds = childItems.filter { it.type == "folder" }
        folderIds.forEach { deleteNonLocalChildItemsRecursive(it.id) }
    }

    private suspend fun deleteStaleItems(sourceOfTruth: List<HomeDatabaseItem>, parentId: String) {
        // An empty source of truth clears every non-local child of the parent, recursing into
        // child folders.
        if (sourceOfTruth.isEmpty()) {
            deleteNonLocalChildItemsRecursive(parentId)
        } else {
            // Example: the source ids are 1 and 2, and the stored non-local children are 1, 3 (a
            // folder) and 4. Rows 3 and 4 are removed from this parent, then folder 3's own
            // children are cleared recursively.
            val validIds = sourceOfTruth.map { it.id }
            val dbItems = homeDao.getNonLocalChildItems(parentId)

            val toDelete = dbItems.filter {
                !validIds.contains(it.id)
            }.map {
                Pair(it.id, it.type)
            }

            homeDao.bulkDeleteItemsInContainerById(
                toDelete.map { it.first },
                parentId
            )

            // Non-destructive recursion into any folders that might have been deleted.
            toDelete.forEach {
                if (it.second == "folder") {
                    deleteNonLocalChildItemsRecursive(it.first)
                }
            }
        }
    }

    override suspend fun isEmpty(): Boolean {
        // True only when the DAO's row count is 0.
        return withContext(Dispatchers.IO) { homeDao.getRowCount() == 0 }
    }

    override suspend fun lookup(itemId: CytefenItemId): HomeRepository.HomeItem? =
        withContext(Dispatchers.IO) { lookupIo(itemId) }

    /**
     * The flow is collected while the LiveData has an active observer.
     */
    override fun lookupContentLiveData(itemId: CytefenItemId): LiveData<HomeRepository.HomeItem.Content> =
        lookupContentFlow(itemId).asLiveData()

    override fun blockingLookup(itemId: CytefenItemId): HomeRepository.HomeItem? =
        runBlocking { lookup(itemId) }

    override suspend fun lookupPath(itemId: CytefenItemId): List<HomeRepository.HomeItem> =
        withContext(Dispatchers.IO) {
            lookupPathIo(itemId)
        }

    /**
     * Returns null when the item is missing, is not Content or has no parent id.
     */
    override suspend fun getParentItem(itemId: CytefenItemId): HomeRepository.HomeItem? = withContext(Dispatchers.IO) {
        (lookup(itemId) as? HomeRepository.HomeItem.Content)?.parentItemId?.let { lookup(it) }
    }

    /**
     * Resolves the item, then its workspace id, and returns the workspace only if that lookup also
     * yields Content.
     */
    override suspend fun getContainingWorkspace(itemId: CytefenItemId): HomeRepository.HomeItem.Content? = withContext(Dispatchers.IO) {
        (lookup(itemId) as? HomeRepository.HomeItem.Content)?.workspaceItemId
            ?.let { lookup(it) as? HomeRepository.HomeItem.Content }
    }

    internal suspend fun lookupPathToObjectInternal(itemId: CytefenItemId): List<HomeRepository.HomeItem>? {
        return withContext(Dispatchers.IO) {
            // name for this recursion can be confusing because it searches up the hierarchy to build the path
            // (it actually starts searching from the lowest level and builds the path down). We reverse it
            // at the end of this call to have it put together in the right order
            val searchPath = lookupReversedPathRecursive(itemId).asReversed()
            // Example: a path of workspace W, folder F, sheet S becomes Root(HOME_WORKSPACES), W,
            // F, S. A path of folder F, sheet S becomes Root(HOME_ALL_ITEMS), F, S. An empty path
            // gives null.
            if (searchPath.isEmpty()) {
                null
            } else if (setOf(CytefenItemType.WORKSPACE, CytefenItemType.COLLECTION)
                .contains(searchPath.first().type)
            ) {
                listOf(HomeRepository.HomeItem.Root(CytefenItemType.HOME_WORKSPACES)) + searchPath
            } else {
                listOf(HomeRepository.HomeItem.Root(CytefenItemType.HOME_ALL_ITEMS)) + searchPath
            }
        }
    }

    private suspend fun lookupReversedPathRecursive(itemId: CytefenItemId): List<HomeRepository.HomeItem> =
        withContext(Dispatchers.IO) { lookupReversedPathRecursiveIo(itemId) }

    companion object

    /**
     * The helper blocks receive this repository and do the DAO work. Each private Io function here
     * is called inside withContext(Dispatchers.IO) by its public counterpart.
     */
    private suspend fun updateLocalItemIo(name: String?, itemId: CytefenItemId, favorite: Boolean?, availableOffline: Boolean?) =
        UpdateLocalItemBlock(name, this, itemId, favorite, availableOffline).run()

    private suspend fun renameItemIo(itemId: CytefenItemId, newName: String) = RenameItemBlock(itemId, this, newName).run()

    private suspend fun setFavoriteIo(favorite: Boolean, itemId: CytefenItemId) = SetFavoriteBlock(favorite, this, itemId).run()

    private suspend fun lookupIo(itemId: CytefenItemId): HomeRepository.HomeItem? = LookupItem(itemId, this)()

    /**
     * A null path from LookupPath is returned as an empty list.
     */
    private suspend fun lookupPathIo(itemId: CytefenItemId): List<HomeRepository.HomeItem> = LookupPath(itemId, this)() ?: emptyList()

    /**
     * The server creates the set as a folder of sheets; it is stored under the personal sheets
     * folder and returned.
     */
    override suspend fun createSheetSetFromTemplate(templateSetId: Long, sendEmail: Boolean): HomeRepository.HomeItem.Content =
        withContext(Dispatchers.IO) {
            // A null result from apiCall becomes HttpRetryCountExceeded before anything is stored.
            val folder = apiCall { apiService.createSheetSet(HomeCreateTemplateSetData(templateSetId)) } ?: throw HttpRetryCountExceeded()
            val items = folder.toDatabaseItems(metricsProvider, environmentSettingsProvider, parentId = sheetsFolderDbId, parentType = sheetsFolderDbType)
            homeDao.insertAllHomeItems(items)
            // The first mapped row is returned. An empty mapping raises IllegalStateException
            // through error.
            items.firstOrNull()?.toRepositoryHomeItem() ?: error("invalid data returned from server")
        }

    override suspend fun migrateLocalItemsForNewHomeAPIs() {
        homeDao.updateLocalItemParentForNewHomeAPIs()
    }

    // region private

    internal fun Collection<HomeDatabaseItem>.toRepositoryHomeItems(): List<HomeRepository.HomeItem> =
        mapNotNull { it.toRepositoryHomeItem() }

    /**
     * Parent ids depend on the mode. In legacy mode, workspaces go under WORKSPACES and rows
     * missing a parent id or type go under HOME_ALL_ITEMS. Otherwise, workspaces go under
     * WORKSPACES, rows in the personal sheets folder go under HOME_ALL_ITEMS and parentless rows
     * go under HOME_UNPARENTED_ITEM. If the provider gives null for both folder values, a
     * parentless row matches the personal folder branch first and lands under HOME_ALL_ITEMS.
     */
    @Suppress("LongMethod")
    internal fun HomeDatabaseItem.toRepositoryHomeItem(): HomeRepository.HomeItem.Content {
        val targetDbItemType = CytefenItemType.fromDbType(type)
        val itemPermissions = resolvePermissionsWrapper(
            accessLevel,
            permissions,
            metricsProvider,
        )

        val parentItemId =
            if (useLegacyCalls) {
                when {
                    targetDbItemType == CytefenItemType.WORKSPACE -> {
                        CytefenItemId.WORKSPACES
                    }
                    parentId == null || parentType == null -> {
                        CytefenItemId.HOME_ALL_ITEMS
                    }
                    else -> {
                        CytefenItemId(checkNotNull(parentId), checkNotNull(parentType))
                    }
                }
            } else {
                when {
                    targetDbItemType == CytefenItemType.WORKSPACE -> {
                        CytefenItemId.WORKSPACES
                    }
                    // Items in the personal sheets folder are shown under All Items.
                    parentId == sheetsFolderDbId && parentType == sheetsFolderDbType -> {
                        CytefenItemId.HOME_ALL_ITEMS
                    }
                    parentId == null || parentType == null -> {
                        CytefenItemId.HOME_UNPARENTED_ITEM
                    }

                    else -> CytefenItemId(checkNotNull(parentId), checkNotNull(parentType))
                }
            }

        // A null name becomes an empty string and a null favorite becomes false.
        return HomeRepository.HomeItem.Content(
            id,
            name ?: "",
            targetDbItemType,
            workspaceId,
            parentItemId,
            itemPermissions,
            favorite ?: false,
            computeCanShare(targetDbItemType, itemPermissions.permissionLevel, itemPermissions.permissions),
            permalink,
            formQueryParams,
            availableOffline
        )
    }

    /**
     * Collections are stored with type "collection", their workspace as both workspace and parent,
     * and null for the two positional fields after the workspace id.
     */
    internal fun SolutionsRepository.CollectionItem.toHomeDatabaseItem() =
        HomeDatabaseItem(
            this.id,
            "collection",
            this.workspaceId,
            null,
            null,
            parentId = this.workspaceId,
            parentType = "workspace",
            name = this.name,
        )

    /**
     * Only dashboards, reports, sheets and workspaces can be shared. An explicit permission list
     * decides by whether it contains SHARE, even when it is empty. Only without a list is the
     * level compared with EDITOR_SHARE using PermissionLevel's ordering; with neither, the result
     * is false.
     */
    private fun computeCanShare(
        itemType: CytefenItemType,
        permissionLevel: PermissionLevel?,
        permissions: List<AuthZPermission>?
    ) = when (itemType) {
        CytefenItemType.DASHBOARD,
        CytefenItemType.REPORT,
        CytefenItemType.SHEET,
        CytefenItemType.WORKSPACE -> {
            when {
                permissions != null -> {
                    permissions.contains(AuthZPermission.SHARE)
                }
                permissionLevel != null -> permissionLevel >= PermissionLevel.EDITOR_SHARE
                else -> false
            }
        }
        else -> false
    }
    // endregion
}
