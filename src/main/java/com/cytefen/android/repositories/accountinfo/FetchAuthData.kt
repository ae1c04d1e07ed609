/*
 * Sends the locale and authentication parameters to the authentication service. It returns the raw
 * Retrofit Response, so the caller checks status and body.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.apiclientprovider.service.AuthenticationApiService
import retrofit2.Response

suspend fun fetchAuthData(service: AuthenticationApiService, locale: String, authParams: AuthParams): Response<AuthData> {
    return service.authenticate(locale, authParams)
}
