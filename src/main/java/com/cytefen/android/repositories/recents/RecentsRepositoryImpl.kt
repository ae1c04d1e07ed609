/*
 * Keeps a Room recents table in step with a server recents API and exposes it as a flow of
 * `RecentsItem`. `refresh` downloads the list from the new or legacy endpoint, depending on
 * `useLegacyCalls`, and drops invalid entries. It hands the rest to `replaceSyncedItems` and then
 * snoozes a throttle flag, which is what `isStale` reads. `recordAccess` and `remove` change the
 * database first, then call the API for non-local items, reporting and rethrowing any failure.
 * `recentsFlow` converts DAO rows through the `toRepositoryItem` extensions, timing each
 * conversion with a trace.
 */
package com.cytefen.android.repositories.recents

import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.getAccessLevelDbStringFromPermissionSet
import com.cytefen.android.repositories.getPermalinkFromDirectId
import com.cytefen.android.repositories.isLocalItem
import com.cytefen.android.repositories.resolvePermissionsWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only these three types have a recents API name. Strings outside these values make
 * `toDatabaseType` throw `IllegalStateException`, and other item types make `recentsType` throw
 * `IllegalArgumentException`.
 */
private val RECENTS_TYPE_MAP = mapOf(
    CytefenItemType.DASHBOARD to "DASHBOARD",
    CytefenItemType.REPORT to "REPORT",
    CytefenItemType.SHEET to "SHEET"
)

/**
 * Converts an API type string into the `dbType` of the matching `CytefenItemType`. The match is
 * exact and case-sensitive, so "SHEET" resolves to `SHEET.dbType`, while "sheet" throws
 * `IllegalStateException`.
 */
fun String.toDatabaseType(): String {
    // A reverse lookup by value. The destructured first component of the entry is its key, the
    // CytefenItemType.
    val (cytefenItemType) = RECENTS_TYPE_MAP.filter {
        this == it.value
    }.entries.firstOrNull() ?: throw IllegalStateException("unexpected type $this")
    // `dbType` is nullable, so a mapped type without a database type also throws.
    return cytefenItemType.dbType ?: throw IllegalStateException("unexpected type $this")
}

/**
 * Builds rows from the new API response while keeping the input order. An entry missing type,
 * openedAt, directId, name or accessLevel is skipped and reported once, naming the first missing
 * field in that order. An empty input gives an empty list.
 */
fun List<GetRecentsData.Item>.toDatabaseItems(metricsProvider: MetricsProvider, webUrl: String): List<RecentsDatabaseItem> {
    val items = mutableListOf<RecentsDatabaseItem>()
    for (item in this) {
        val result = when {
            item.type == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing type in recents data")
                null
            }
            item.openedAt == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing openedAt in recents data")
                null
            }
            item.directId == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing directId in recents data")
                null
            }
            item.name == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing name in recents data")
                null
            }
            item.accessLevel == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing accessLevel in recents data")
                null
            }
            else -> try {
                RecentsDatabaseItem(
                    id = item.id.toString(),
                    type = item.type.toDatabaseType(),
                    accessedTimestamp = item.openedAt!!,
                    name = item.name,
                    accessLevel = getAccessLevelDbStringFromPermissionSet(item.accessLevel),
                    permalink = getPermalinkFromDirectId(item.type, webUrl, item.directId)
                )
            } catch (e: IllegalStateException) {
                metricsProvider.reportNonFatal(IllegalStateException(), "failed to create database item")
                null
            }
        }
        if (result != null) {
            items.add(result)
        }
    }
    return items
}

/**
 * Builds rows from the legacy response, which needs only id, type and openedAt. Name, accessLevel
 * and permalink stay null, and `localItem` stays false.
 */
fun List<LegacyGetRecentsData.Item>.toDatabaseItems(metricsProvider: MetricsProvider): List<RecentsDatabaseItem> {
    val dbItems = mutableListOf<RecentsDatabaseItem>()
    for (it in this) {
        val result = when {
            it.id == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing id in recents data")
                null
            }
            it.type == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing type in recents data")
                null
            }
            it.openedAt == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing openedAt in recents data")
                null
            }
            else -> try {
                RecentsDatabaseItem(
                    id = it.id.toString(),
                    type = it.type!!.toDatabaseType(),
                    accessedTimestamp = it.openedAt!!
                )
            } catch (e: IllegalStateException) {
                metricsProvider.reportNonFatal(IllegalStateException(), "failed to create database item")
                null
            }
        }
        if (result != null) {
            dbItems.add(result)
        }
    }
    return dbItems
}

/**
 * Never returns null. Nothing here is caught, so an exception from `CytefenItemId` or
 * `resolvePermissionsWrapper` propagates into the collector of `recentsFlow`.
 */
fun RecentsDatabaseItemWithMetadata.toRepositoryItem(metricsProvider: MetricsProvider): RecentsRepository.RecentsItem =
    RecentsRepository.RecentsItem(
        displayName = this.displayName,
        itemId = CytefenItemId(this.id, this.type),
        favorite = this.favorite,
        permalink = this.permalink,
        permissionsWrapper = resolvePermissionsWrapper(this.accessLevel, this.permissions, metricsProvider),
        accessedTimestamp = this.accessedTimestamp,
        formQueryParams = this.formQueryParams,
        availableOffline = this.availableOffline
    )

/**
 * Merges a recents row with its optional home data. Any exception yields null, which `recentsFlow`
 * drops through `mapNotNull`.
 */
fun RecentsWithHomeData.toRepositoryItem(metricsProvider: MetricsProvider): RecentsRepository.RecentsItem? {
    try {
        // The home name wins, otherwise the recents name is required. With no home data and a null
        // recents name, `!!` throws, the catch returns null, and the item is omitted from the
        // list.
        val displayName: String = this.homeData?.name ?: this.recentsData.name!!
        val itemId = CytefenItemId(this.recentsData.id, this.recentsData.type)
        val favorite = this.homeData?.favorite ?: false
        // The recents row wins here, and home data is only the fallback for permalink and access
        // level.
        val permalink: String? = this.recentsData.permalink ?: this.homeData?.permalink
        val accessLevel: String? = this.recentsData.accessLevel ?: this.homeData?.accessLevel
        val permissionsWrapper =
            resolvePermissionsWrapper(accessLevel, this.homeData?.permissions, metricsProvider)
        val accessedTimestamp = this.recentsData.accessedTimestamp

        return RecentsRepository.RecentsItem(
            displayName,
            itemId,
            favorite,
            permalink,
            permissionsWrapper,
            accessedTimestamp,
            this.homeData?.formQueryParams,
            this.homeData?.availableOffline ?: false
        )
    } catch (ignore: Exception) {
        return null
    }
}

/**
 * Gives the API type name used by `putRecent` and, lowercased, by `deleteRecent`. A type outside
 * the map, such as `WORKAPP`, throws `IllegalArgumentException`.
 */
fun CytefenItemId.recentsType() = RECENTS_TYPE_MAP[this.itemType] ?: throw IllegalArgumentException()

/**
 * `getCurrentTime` supplies both access timestamps and the throttle flag's clock, so substituting
 * it controls both together.
 */
internal class RecentsRepositoryImpl(
    applicationContext: Context,
    private val apiService: RecentsApiService,
    database: CytefenRoomDatabase,
    private val metricsProvider: MetricsProvider,
    private val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val getCurrentTime: () -> Long,
) : RecentsRepository {

    // Uses `System.currentTimeMillis`, so timestamps sent to the server and stored locally are
    // epoch milliseconds.
    constructor(
        applicationContext: Context,
        apiService: RecentsApiService,
        database: CytefenRoomDatabase,
        metricsProvider: MetricsProvider,
        environmentSettingsProvider: EnvironmentSettingsProvider,
    ) : this(
        applicationContext,
        apiService,
        database,
        metricsProvider,
        environmentSettingsProvider,
        System::currentTimeMillis,
    )

    private val recentsDao = database.recentsDao()

    // Backed by the app's default shared preferences and the same clock. It is snoozed at the end
    // of each refresh that gets data, and read by `isStale`.
    private val throttledRefreshFlag = ThrottledRecentsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime,
    )

    // The flow variant is chosen once, at construction, while `refresh` checks `useLegacyCalls` on
    // every call. `useLegacyCalls` is a getter over a constructor property, so reading it here,
    // before its declaration, is valid.
    override val recentsFlow: Flow<List<RecentsRepository.RecentsItem>> = if (useLegacyCalls) {
        @Suppress("DEPRECATION")
        recentsDao.legacyGetRecentsItems().map { items ->
            FirebaseReporter.startTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            val recentsRepositoryItems = items.map {
                it.toRepositoryItem(metricsProvider)
            }
            FirebaseReporter.stopTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            recentsRepositoryItems
        }
    } else {
        recentsDao.getRecentsItemsWithHomeData().map { items ->
            FirebaseReporter.startTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            // items that cannot be converted are skipped
            val recentsRepositoryItems = items.mapNotNull {
                it.toRepositoryItem(metricsProvider)
            }
            FirebaseReporter.stopTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            recentsRepositoryItems
        }
    }

    // A download failure, or a null result from `rawApiCall`, marks the trace FAILED and is
    // rethrown, leaving the database and the flag untouched. A response without data is reported
    // and returns quietly, also without touching them.
    override suspend fun refresh() {
        if (useLegacyCalls) {
            legacyRefresh()
            return
        }

        withContext(Dispatchers.IO) {
            FirebaseReporter.startTrace(UILabel.RECENTS_DOWNLOAD)
            val getRecentsData = try {
                rawApiCall {
                    apiService.getRecents(
                        includeAll = true,
                        include = "name,directId,accessLevel",
                    )
                }?.also {
                    FirebaseReporter.addAttribute(
                        UILabel.RECENTS_DOWNLOAD,
                        LoadResult.SUCCEEDED,
                    )
                    FirebaseReporter.stopTrace(UILabel.RECENTS_DOWNLOAD)
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                FirebaseReporter.addAttribute(UILabel.RECENTS_DOWNLOAD, LoadResult.FAILED)
                FirebaseReporter.stopTrace(UILabel.RECENTS_DOWNLOAD)
                throw exception
            }

            val getRecentsResponseData = getRecentsData.data
            if (getRecentsResponseData == null) {
                metricsProvider.reportNonFatal(
                    IllegalStateException(),
                    "missing data from successful recents refresh call"
                )
                return@withContext
            }

            FirebaseReporter.startTrace(UILabel.RECENTS_NETWORK_TO_DB)
            val recentsDatabaseItems =
                getRecentsResponseData.toDatabaseItems(
                    metricsProvider,
                    environmentSettingsProvider.webUrl,
                )
            // The list may be shorter than the download, or empty, because invalid entries were
            // dropped.
            recentsDao.replaceSyncedItems(recentsDatabaseItems)
            FirebaseReporter.stopTrace(UILabel.RECENTS_NETWORK_TO_DB)

            // Snoozing comes last, so it happens only after the database write has completed.
            throttledRefreshFlag.snooze()
        }
    }

    // Same sequence as `refresh`, but against the legacy endpoint. No web URL is needed because
    // legacy rows carry no permalink.
    suspend fun legacyRefresh() {
        withContext(Dispatchers.IO) {
            FirebaseReporter.startTrace(UILabel.RECENTS_DOWNLOAD)
            val legacyGetRecentsData = try {
                rawApiCall {
                    apiService.legacyGetRecents()
                }?.also {
                    FirebaseReporter.addAttribute(
                        UILabel.RECENTS_DOWNLOAD,
                        LoadResult.SUCCEEDED,
                    )
                    FirebaseReporter.stopTrace(UILabel.RECENTS_DOWNLOAD)
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                FirebaseReporter.addAttribute(UILabel.RECENTS_DOWNLOAD, LoadResult.FAILED)
                FirebaseReporter.stopTrace(UILabel.RECENTS_DOWNLOAD)
                throw exception
            }

            val legacyGetRecentsDataData = legacyGetRecentsData.data
            if (legacyGetRecentsDataData == null) {
                metricsProvider.reportNonFatal(
                    IllegalStateException(),
                    "missing data from successful recents refresh call"
                )
                return@withContext
            }

            FirebaseReporter.startTrace(UILabel.RECENTS_NETWORK_TO_DB)
            val recentsDatabaseItems =
                legacyGetRecentsDataData.toDatabaseItems(metricsProvider)
            recentsDao.replaceSyncedItems(recentsDatabaseItems)
            FirebaseReporter.stopTrace(UILabel.RECENTS_NETWORK_TO_DB)

            throttledRefreshFlag.snooze()
        }
    }

    override suspend fun isStale(): Boolean = throttledRefreshFlag.get()

    // The time is read once, so the local row and the server receive the same timestamp.
    override suspend fun recordAccess(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) {
            val accessTime = getCurrentTime()
            val isLocalItem = itemId.isLocalItem()

            // local items are only recorded in the cache
            recentsDao.recordAccess(itemId, accessTime)
            if (isLocalItem) return@withContext

            try {
                rawApiCall {
                    apiService.putRecent(
                        PutRecentData(
                            id = itemId.numericId,
                            openedAt = accessTime,
                            type = itemId.recentsType(),
                        )
                    )
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                metricsProvider.reportNonFatal(exception, "failed to put recent")
                throw exception
            }
        }
    }

    // Exceptions rethrown by `recordAccess` are not returned to the caller. They surface as
    // failures of the job launched in `coroutineScope`.
    override fun recordAccessAsync(coroutineScope: CoroutineScope, itemId: CytefenItemId) {
        coroutineScope.launch(Dispatchers.IO) {
            recordAccess(itemId)
        }
    }

    // Local removal happens first and stays in place even if the server delete fails. That failure
    // is reported and rethrown.
    override suspend fun remove(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) {
            recentsDao.remove(itemId)

            if (itemId.isLocalItem()) return@withContext

            try {
                rawApiCall {
                    apiService.deleteRecent(
                        objectType = itemId.recentsType().lowercase(),
                        objectId = itemId.numericId,
                    )
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                metricsProvider.reportNonFatal(exception, "failed to remove recent")
                throw exception
            }
        }
    }

    // Touches only the database and, unlike the other operations, does not switch to
    // `Dispatchers.IO`.
    override suspend fun removeLocally(itemId: CytefenItemId) {
        recentsDao.remove(itemId)
    }

    override suspend fun removeWorkAppsNotInList(apps: List<CytefenItemId>) {
        withContext(Dispatchers.IO) {
            // Only `WORKAPP` ids from `apps` reach the DAO, and ids of any other type are ignored.
            // If none are work apps, an empty list is passed.
            recentsDao.removeMissingWorkApps(
                apps.filterTo(mutableListOf()) {
                    it.itemType == CytefenItemType.WORKAPP
                }
            )
        }
    }

    // Re-evaluated on each read. The government environment selects the legacy endpoints and the
    // legacy flow.
    val useLegacyCalls: Boolean
        get() = environmentSettingsProvider.isGovEnvironment()

    companion object
}
