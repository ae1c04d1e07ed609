/*
 * Retrofit call that fetches one dashboard by id, wrapped in a Response so callers can check the
 * HTTP status.
 */
package com.cytefen.android.repositories.dashboards

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DashboardsApiService {
    /**
     * Omitted query arguments send numericDates=true and level=4.
     */
    @GET("sights/{id}")
    suspend fun getDashboard(
        @Path("id") id: Long,
        @Query("numericDates") numericDates: Boolean = true,
        @Query("level") level: Int = 4
    ): Response<Dashboard>
}
