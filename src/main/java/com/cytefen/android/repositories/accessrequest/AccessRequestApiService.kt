/*
 * Retrofit endpoints on the relative path access-requests: a POST sends one access request, and a
 * PATCH approves or declines a list of requests for an asset named by query parameters.
 */
package com.cytefen.android.repositories.accessrequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface AccessRequestApiService {
    @POST("access-requests")
    suspend fun requestAccessToItem(@Body requestBody: RequestAccessToItemData?): Response<Unit>

    @PATCH("access-requests")
    suspend fun approveOrDeclineAccessRequest(
        @Query("assetType") assetType: String?, @Query("assetId") assetId: String?, @Body
        requestBody: List<AccessRequestData?>?
    ): Response<Unit>
}
