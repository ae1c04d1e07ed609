package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.ApiResponse
import com.cytefen.android.apiclientprovider.dto.AuthData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.SimpleResponse
import kotlinx.coroutines.runBlocking

/**
 * Blocks the calling thread until the refresh finishes. Returns null without a request when the
 * chosen token is null.
 */
fun Session.executeRefreshTokens(migrate: Boolean): AuthData? {
    // When migrating, the current access token is exchanged instead of the refresh token.
    val oldRefreshToken = if (migrate) accessToken else refreshToken
    return oldRefreshToken?.let { token ->
        runBlocking {
            m_accountInfoRepository.refreshTokens(migrate = migrate, refreshToken = token)
        }
    }
}

/**
 * Sends the account settings (PUT internal/me/settings) through the account repository, which
 * also updates the stored profile. A failed call throws; a sent one reads as a success response.
 */
suspend fun Session.setSettings(settingsData: SettingsData): SimpleResponse? {
    m_accountInfoRepository.setSettings(settingsData)
    return SimpleResponse(null, ApiResponse.RESULT_SUCCESS)
}

/**
 * Fetches the current account's profile (internal/me) again and stores it.
 */
suspend fun Session.refreshAccountInfo() {
    m_accountInfoRepository.refreshProfileData()
}
