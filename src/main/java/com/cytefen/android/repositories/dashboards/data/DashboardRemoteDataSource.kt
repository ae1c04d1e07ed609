/*
 * Network source for a dashboard; it returns one or throws.
 */
package com.cytefen.android.repositories.dashboards.data

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard

interface DashboardRemoteDataSource {
    suspend fun getDashboard(id: Long): Dashboard
}
