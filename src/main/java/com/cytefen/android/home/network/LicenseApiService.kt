package com.cytefen.android.home.network

import com.cytefen.android.framework.network.SimpleResponse

import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit interface for updating a user's license.
 */
interface LicenseApiService {

    /**
     * @param requestId Approve a license request by the request ID of the request.
     * @return {@link Response}
     */
    @POST("internal/serviceLicenseRequest/{requestId}")
    suspend fun grantLicense(@Path("requestId") requestId: Long): Response<SimpleResponse>
}
