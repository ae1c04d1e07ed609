/*
 * Contract for storing dashboards on the device by id and for finding stale ones by age.
 */
package com.cytefen.android.repositories.dashboards.data

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard

interface DashboardLocalDataSource {
    /**
     * Returns null when nothing is stored under that id.
     */
    suspend fun getDashboard(id: Long): Dashboard?
    suspend fun saveDashboard(dashboard: Dashboard): Boolean
    suspend fun deleteDashboard(id: Long): Boolean
    suspend fun getDashboardsOlderThan(time: Long): List<Dashboard>
}
