package com.cytefen.android.apiclientprovider

import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.stubserver.StubServer
import java.net.URI
import java.util.Locale
import okhttp3.OkHttpClient

/** The app's API client, built from an ApiClientDelegate as the app builds it, pointed at this stand-in server. */
fun StubServer.apiClient(token: String? = null) = ApiClientProvider(object : ApiClientDelegate {
    override val httpClient = OkHttpClient()
    override val serverUri = URI(baseUrl())
    override val workAppsUri = URI("http://127.0.0.1:${port()}")
    override val webUri = URI("http://127.0.0.1:${port()}")
    override val token = token
    override val userAgentString = "robolectric"
    override fun shouldRefreshTokensPreemptively() = false
    override fun refreshTokens() = false
})

/** Signs in with email and password through the app's auth service (the seeded user by default). */
suspend fun StubServer.signIn(email: String = "casey.lane@example.test", password: String = "stub-Pass-2026") =
    apiClient().authApiService.authenticate(Locale.US.toString(), AuthParams().apply {
        put(AuthParam.USERNAME, email)
        put(AuthParam.PASSWORD, password)
    })
