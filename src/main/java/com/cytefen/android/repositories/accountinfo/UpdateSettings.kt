/*
 * Sends a SettingsData update through the account service. It returns the unchecked Retrofit
 * Response with a SimpleResponse body.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.framework.network.SimpleResponse
import retrofit2.Response

suspend fun updateSettings(service: AccountApiService, data: SettingsData): Response<SimpleResponse> {
    return service.setSettings(data)
}
