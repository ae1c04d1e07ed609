package com.cytefen.android.repositories.dashboards

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ImageWidget
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSource
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSource
import com.cytefen.android.repositories.imagemap.ImageMapRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Cache dashboard for an hour so that it is accessible while offline.
 */
internal val OFFLINE_DASHBOARDS_TIMEOUT_MILLIS: Long = TimeUnit.HOURS.toMillis(1)

/**
 * An implementation of [DashboardRepository] that uses a Dashboard API and device local storage to retrieve data.
 */
class DashboardRepositoryImpl(
        private val remoteDataSource: DashboardRemoteDataSource,
        private val localDataSource: DashboardLocalDataSource,
        private val imageMapRepository: ImageMapRepository,
        private val overrideProvider: OverrideProvider,
        private val metricsProvider: MetricsProvider,
        private val getCurrentTime: () -> Long,
        private val defaultDispatcher: CoroutineDispatcher
) : DashboardRepository {

    /**
     * We store the time of the most recent successful refresh in-memory.  This field is updated whenever
     * a dashboard is saved successfully during [refreshOfflineDashboards].
     */
    val lastRefreshTimeFlow = MutableStateFlow(0L)

    override val offlineDashboardRefreshProgressFlow =
        MutableStateFlow<DashboardRepository.RefreshState>(DashboardRepository.RefreshState.IDLE)

    /**
     * Used to ensure only one refresh process runs at a time.
     */
    private val refreshMutex = Mutex()

    override suspend fun fetchAndSaveDashboardOffline(dashboardId: Long): Boolean {
        return withContext(defaultDispatcher) {
            try {
                val dashboard = remoteDataSource.getDashboard(dashboardId)

                // A dashboard missing on remote is reported as false without touching local
                // storage.
                if (dashboard == null) {
                    return@withContext false
                }

                saveDashboardOffline(dashboard)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                Logger.e(e, "Error getting dashboard $dashboardId!")

                false
            }
        }
    }

    suspend fun getDashboardsOlderThan(time: Long): List<Dashboard> {
        return withContext(defaultDispatcher) {
            localDataSource.getDashboardsOlderThan(time)
        }
    }

    suspend fun saveDashboardOffline(dashboard: Dashboard): Boolean {
        return withContext(defaultDispatcher) {
            try {
                // Try to update image retention for any existing
                // dashboard (to remove them from retention)
                val existingDashboard = localDataSource.getDashboard(dashboard.id)
                // Releases retention for the stored version's images first, so images dropped from
                // the new version stop being retained; images in both versions are retained again
                // after the save.
                if (existingDashboard != null) {
                    cacheDashboardImages(existingDashboard, false)
                }

                val success = localDataSource.saveDashboard(dashboard)

                if (!success) {
                    Logger.e("Error saving dashboard ${dashboard.id}!")
                    if (existingDashboard != null) {
                        cacheDashboardImages(existingDashboard, true)
                    }
                    false
                } else {
                    // Images are fetched and retained only once the dashboard itself has been
                    // stored.
                    cacheDashboardImages(dashboard, true)
                    true
                }
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                Logger.e(e, "Error saving dashboard ${dashboard.id}.")
                false
            }
        }
    }

    /**
     * Remove an offline dashboard.
     */
    override suspend fun removeOfflineDashboard(id: Long): Boolean {
        return withContext(defaultDispatcher) {
            // Returns false when nothing is stored under this id; images are released before the
            // row is deleted.
            val dashboard = localDataSource.getDashboard(id) ?: return@withContext false
            cacheDashboardImages(dashboard, false)
            val success = localDataSource.deleteDashboard(dashboard.id)
            if (!success) {
                Logger.e("Error deleting dashboard $id.")
            }
            success
        }
    }

    override suspend fun isStale(): Boolean {
        val timeoutThreshold = getStaleTime()
        // True when at least one saved dashboard is older than the stale threshold.
        return getDashboardsOlderThan(timeoutThreshold).isNotEmpty()
    }

    /**
     * Refreshes the locally saved offline dashboards.  Shared dashboards that are deleted online are
     * NOT deleted locally.
     */
    override suspend fun refreshOfflineDashboards() {
        withContext(defaultDispatcher) {
            // Lock before starting the refresh
            refreshMutex.withLock {
                // The threshold is computed once per run, so dashboards saved during this loop are
                // not picked up again in the same pass.
                val timeoutThreshold = getStaleTime()

                try {
                    offlineDashboardRefreshProgressFlow.value = DashboardRepository.RefreshState.REFRESHING

                    // Only the ids are snapshotted up front; each dashboard is then fetched fresh
                    // from remote.
                    val staleDashboardIds = getDashboardsOlderThan(timeoutThreshold).map { it.id }

                    for (id in staleDashboardIds) {
                        try {
                            // Get the dashboard from remote
                            val dashboard = remoteDataSource.getDashboard(id)
                            if (dashboard != null) {
                                val refreshSuccess = saveDashboardOffline(dashboard)
                                // Updated after each successful save, so it holds the time of the
                                // latest success even if later dashboards fail, and stays
                                // unchanged if none succeed.
                                if (refreshSuccess) lastRefreshTimeFlow.value = getCurrentTime()
                            } else {
                                // A null from remote keeps the stale local copy rather than
                                // deleting it.
                                Logger.w("Unknown dashboard $id was not found.")
                            }
                        } catch (e: Exception) {
                            // Coroutine cancellation uses this exception type, so it must be
                            // rethrown; otherwise the broad catch would swallow it and the loop
                            // would keep going after cancellation.
                            if (e is CancellationException) {
                                throw e
                            }

                            // For this error code the local copy and its image retention are
                            // removed instead of reporting a non-fatal; every other failure leaves
                            // the local copy in place.
                            if (e is CallException && e.errorCode == 1167) {
                                Logger.i(e, "Access expired to this resource. Remove from DB.")
                                removeOfflineDashboard(id)
                            } else {
                                metricsProvider.reportNonFatal(
                                        e,
                                        "error refreshing offline dashboard $id"
                                )
                            }
                        }
                    }
                } finally {
                    // Runs on success, error and cancellation alike, so observers never stay stuck
                    // in REFRESHING.
                    offlineDashboardRefreshProgressFlow.value = DashboardRepository.RefreshState.IDLE
                }
            }
        }
    }

    /**
     * Calculates the cut-off time now that helps decide if a dashboard is stale and in need of refreshing.
     *
     * @param currentTimeMillis The current time for this calculation.  If the override setting
     * for refreshing all offline dashboards is enabled, this method will always return [currentTimeMillis].
     */
    fun getStaleTime(currentTimeMillis: Long = getCurrentTime()): Long {
        // With the override on, the threshold is the current time, so every dashboard saved before
        // now counts as stale.
        return if (!overrideProvider.refreshAllOfflineDashboards) {
            // For example, with now = 10,000,000 and a timeout of 3,600,000, dashboards older than
            // 6,400,000 are stale.
            currentTimeMillis - OFFLINE_DASHBOARDS_TIMEOUT_MILLIS
        } else {
            currentTimeMillis
        }
    }

    /**
     * Caches or clears any images associated with [dashboard]'s widgets.
     */
    suspend fun cacheDashboardImages(dashboard: Dashboard, retainForOffline: Boolean) {
        // Go through and get the image map content ids for all of the
        // image widgets in this dashboard
        val imageWidgetContents = dashboard.widgets
                .filterIsInstance<ImageWidget>()
                .mapNotNull { it.contents }

        // Set / clear retention / download for each image map
        for (contents in imageWidgetContents) {
            if (retainForOffline) {
                // Fetch and retain
                imageMapRepository.fetchAndRetainImage(
                        id = contents.privateId,
                        height = contents.height,
                        width = contents.width
                )
            } else {
                // Clear retention
                imageMapRepository.setImageRetained(
                        id = contents.privateId,
                        height = contents.height,
                        width = contents.width,
                        retain = false
                )
            }
        }
    }
}
