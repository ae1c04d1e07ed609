/*
 * Declares the Retrofit suspend endpoints for listing pending service license requests, granting
 * one by request id and deleting by a user id. Each returns the raw Response so callers can check
 * the HTTP status before reading the body.
 */
package com.cytefen.android.repositories.licenserequest

import com.cytefen.android.framework.network.ApiResponse
import com.cytefen.android.framework.network.SimpleResponse

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LicenseRequestsApiService {

    @GET("internal/serviceLicenseRequest/?numericDates=true")
    suspend fun getPendingLicenseRequests(): Response<ApiResponse<ServiceLicenseRequestResult>>

    @POST("internal/serviceLicenseRequest/{requestId}")
    suspend fun grantLicense(@Path("requestId") requestId: Long): Response<SimpleResponse>

    @DELETE("internal/serviceLicenseRequest/{userId}")
    suspend fun deleteLicense(@Path("userId") userId: Long): Response<SimpleResponse>
}
