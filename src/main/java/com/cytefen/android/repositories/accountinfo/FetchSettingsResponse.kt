/*
 * Fetches configuration settings, always passing the fixed argument "MOBILE", and returns the raw
 * Retrofit Response.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.ConfigSettingsResults
import retrofit2.Response

suspend fun fetchSettingsResponse(service: AccountApiService): Response<ConfigSettingsResults> {
    return service.getConfigSettings("MOBILE")
}
