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
import com.cytefen.android.repositories.isLocalItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class RecentsRepositoryImpl(
    applicationContext: Context,
    private val apiService: RecentsApiService,
    database: CytefenRoomDatabase,
    private val metricsProvider: MetricsProvider,
    private val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val getCurrentTime: () -> Long,
) : RecentsRepository {

    /**
     * Production constructor; the primary one takes a clock so tests can fix the access time and
     * the throttle time.
     */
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

    /**
     * Shares the repository clock, so access times and the throttle window come from the same
     * source.
     */
    private val throttledRefreshFlag = ThrottledRecentsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext),
        getCurrentTime,
    )

    /**
     * The legacy or current source is picked once, when the repository is built; refresh()
     * re-reads useLegacyCalls on every call.
     */
    override val recentsFlow: Flow<List<RecentsRepository.RecentsItem>> = if (useLegacyCalls) {
        @Suppress("DEPRECATION")
        recentsDao.legacyGetRecentsItems().map { items ->
            FirebaseReporter.startTrace(uiLabel = UILabel.RECENTS_DB_TO_REPO_ITEMS)
            // Every legacy row converts to an item, so no rows are dropped here, unlike the
            // mapNotNull path below.
            val recentsRepositoryItems = items.map {
                it.toRepositoryItem(metricsProvider)
            }
            FirebaseReporter.stopTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            recentsRepositoryItems
        }
    } else {
        recentsDao.getRecentsItemsWithHomeData().map { items ->
            FirebaseReporter.startTrace(uiLabel = UILabel.RECENTS_DB_TO_REPO_ITEMS)
            // items that cannot be converted are skipped
            val recentsRepositoryItems = items.mapNotNull {
                it.toRepositoryItem(metricsProvider)
            }
            FirebaseReporter.stopTrace(UILabel.RECENTS_DB_TO_REPO_ITEMS)
            recentsRepositoryItems
        }
    }

    override suspend fun refresh() {
        if (useLegacyCalls) {
            legacyRefresh()
            return
        }

        withContext(Dispatchers.IO) {
            FirebaseReporter.startTrace(uiLabel = UILabel.RECENTS_DOWNLOAD)
            // A null result from rawApiCall becomes HttpRetryCountExceeded, which this catch marks
            // as a failed download and rethrows.
            val getRecentsData = try {
                rawApiCall {
                    apiService.getRecents(
                        getHomeCurrentUserData = true,
                        userFields = "name,directId,accessLevel",
                    )
                }.also {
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
            // Missing data is reported but not thrown. The cache is left as is and the flag is not
            // snoozed, so isStale() answers as it did before.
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
            // Only synced rows are swapped out; the new list replaces them all.
            recentsDao.replaceSyncedItems(recentsDatabaseItems)
            FirebaseReporter.stopTrace(UILabel.RECENTS_NETWORK_TO_DB)

            // Snoozed only after the cache write succeeds, so any earlier throw or return skips
            // it.
            throttledRefreshFlag.snooze()
        }
    }

    suspend fun legacyRefresh() {
        withContext(Dispatchers.IO) {
            FirebaseReporter.startTrace(uiLabel = UILabel.RECENTS_DOWNLOAD)
            val legacyGetRecentsData = try {
                rawApiCall {
                    apiService.legacyGetRecents()
                }.also {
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

    /**
     * Reads only the throttle flag and never the cache contents.
     */
    override suspend fun isStale(): Boolean = throttledRefreshFlag.get()

    override suspend fun recordAccess(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) {
            val accessTime = getCurrentTime()
            // Local ids are written to the cache but never sent to the server.
            val isLocalItem = itemId.isLocalItem

            // local items are only recorded in the cache
            recentsDao.recordAccess(itemId, accessTime)
            // The cache write happens before the network call, so the access stays recorded even
            // if the PUT fails and this method throws.
            if (isLocalItem) return@withContext

            try {
                rawApiCall {
                    apiService.putRecent(
                        PutRecentData(
                            directId = itemId.numericId,
                            accessTime = accessTime,
                            type = recentsType(itemId),
                        )
                    )
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                // Reported and then rethrown, so callers still see the failure.
                metricsProvider.reportNonFatal(exception, "failed to put recent")
                throw exception
            }
        }
    }

    override fun recordAccessAsync(coroutineScope: CoroutineScope, itemId: CytefenItemId) {
        // Any exception from recordAccess surfaces in the given scope's own handling and is not
        // caught here.
        coroutineScope.launch(Dispatchers.IO) {
            recordAccess(itemId)
        }
    }

    override suspend fun remove(itemId: CytefenItemId) {
        withContext(Dispatchers.IO) {
            recentsDao.remove(itemId)

            if (itemId.isLocalItem) return@withContext

            try {
                rawApiCall {
                    // The delete endpoint takes the type in lower case, while putRecent sends it
                    // unchanged.
                    apiService.deleteRecent(
                        type = recentsType(itemId).lowercase(),
                        directId = itemId.numericId,
                    )
                } ?: throw HttpRetryCountExceeded()
            } catch (exception: Exception) {
                metricsProvider.reportNonFatal(exception, "failed to remove recent")
                throw exception
            }
        }
    }

    /**
     * Cache only: there is no server call and no switch to Dispatchers.IO.
     */
    override suspend fun removeLocally(itemId: CytefenItemId) {
        recentsDao.remove(itemId)
    }

    override suspend fun removeWorkAppsNotInList(apps: List<CytefenItemId>) {
        withContext(Dispatchers.IO) {
            recentsDao.removeMissingWorkApps(
                apps.filterTo(mutableListOf()) {
                    it.itemType == CytefenItemType.WORKAPP
                }
            )
        }
    }

    val useLegacyCalls: Boolean
        get() = environmentSettingsProvider.isGovEnvironment()

    companion object
}
