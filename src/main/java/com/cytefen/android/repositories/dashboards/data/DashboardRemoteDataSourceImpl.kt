package com.cytefen.android.repositories.dashboards.data

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.repositories.dashboards.DashboardsApiService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DashboardRemoteDataSourceImpl(
    val dashboardsApiService: DashboardsApiService,
    val defaultDispatcher: CoroutineDispatcher
) : DashboardRemoteDataSource {

    override suspend fun getDashboard(id: Long): Dashboard {
        return withContext(defaultDispatcher) {
            // rawApiCall turns the Retrofit Response into the Dashboard itself; exhausted retries
            // give HttpRetryCountExceeded. The call keeps the
            // interface defaults numericDates=true and level=4.
            rawApiCall { dashboardsApiService.getDashboard(id) } ?: throw HttpRetryCountExceeded()
        }
    }
}
