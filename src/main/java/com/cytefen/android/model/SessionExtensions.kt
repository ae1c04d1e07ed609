package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.AuthData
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
            m_accountInfoRepository.refreshTokens(null, migrate, token)
        }
    }
}
