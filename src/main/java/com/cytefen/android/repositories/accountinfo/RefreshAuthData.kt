/*
 * Passes the token-refresh inputs unchanged to the authentication service and returns its raw
 * Retrofit Response.
 */
package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.service.AuthenticationApiService
import retrofit2.Response

suspend fun refreshAuthData(
    service: AuthenticationApiService,
    locale: String,
    migrate: Boolean,
    refreshToken: String,
    grantType: String,
    clientId: String,
    deviceModel: String
): Response<AuthData> {
    // Several neighbouring parameters are Strings, so swapping two of them would still compile.
    return service.refreshTokens(locale, migrate, refreshToken, grantType, clientId, deviceModel)
}
