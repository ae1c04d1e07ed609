package com.cytefen.android.repositories.dashboards

import kotlinx.coroutines.flow.StateFlow

/**
 * Dashboards kept on the device for offline use, and their periodic refresh.
 */
interface DashboardRepository {
    enum class RefreshState {
        IDLE,
        REFRESHING
    }

    val offlineDashboardRefreshProgressFlow: StateFlow<RefreshState>

    suspend fun fetchAndSaveDashboardOffline(dashboardId: Long): Boolean

    suspend fun removeOfflineDashboard(id: Long): Boolean

    suspend fun isStale(): Boolean

    suspend fun refreshOfflineDashboards()
}
