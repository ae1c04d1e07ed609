/*
 * Declares the Retrofit endpoints for the signed-in account: reading the profile and config
 * settings, saving settings, and cancelling an account. Each call suspends and returns the raw
 * Response, so callers must check the status code and body themselves.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.AccountCancellationData
import com.cytefen.android.apiclientprovider.dto.ConfigSettingsResults
import com.cytefen.android.apiclientprovider.dto.ProfileData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountApiService {

    /**
     * The level=1 query is fixed in the path string, so callers cannot change it.
     */
    @GET("internal/me?level=1")
    suspend fun getProfile(): Response<ProfileData>

    /**
     * userId fills the {userId} path segment, so each account has its own request URL.
     */
    @POST("internal/cancelAndCloseMyFreeOrTrialAccount/{userId}")
    suspend fun cancelAccount(@Path("userId") userId: Long): Response<AccountCancellationData>

    @PUT("internal/me/settings")
    suspend fun setSettings(@Body settingsData: SettingsData): Response<SimpleResponse>

    @GET("settings/values/users/me")
    suspend fun getConfigSettings(@Query("owner") owner: String): Response<ConfigSettingsResults>
}
