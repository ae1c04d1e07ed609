package com.cytefen.android.repositories.ssomfa

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The emailed code of SSO/MFA-protected content (AUTH-17) against the stand-in server: a code is
 * sent once per resend interval, and a wrong code costs an attempt, each answered with the error
 * code and details the screen reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SsoMfaRepositoryImplTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
        Library.start(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun client(token: String?) = ApiClientProvider(object : ApiClientDelegate {
        override val httpClient = OkHttpClient()
        override val serverUri = URI(server.baseUrl())
        override val workAppsUri = URI("http://127.0.0.1:${server.port()}")
        override val webUri = URI("http://127.0.0.1:${server.port()}")
        override val token = token
        override val userAgentString = "robolectric"
        override fun shouldRefreshTokensPreemptively() = false
        override fun refreshTokens() = false
    })

    @Test
    fun aCodeIsSentOnceAndAWrongCodeCostsAnAttempt() = runBlocking {
        val auth = client(null).authApiService.authenticate(Locale.US.toString(), AuthParams().apply {
            put(AuthParam.USERNAME, "casey.lane@example.test")
            put(AuthParam.PASSWORD, "stub-Pass-2026")
        }).body()!!
        val repository = SsoMfaRepositoryImpl(client(auth.accessToken).authenticatedRetrofit.create(SsoMfaApiService::class.java))

        val sent = repository.sendOtp()
        assertTrue(sent.isSuccess)
        assertEquals(1, sent.otpDetails.otpSentCount)

        val resent = repository.sendOtp()
        assertFalse(resent.isSuccess)
        assertEquals("AUTH-MFA-001", resent.errorCode)

        val wrong = repository.verifyOtp("not-a-code")
        assertEquals("AUTH-MFA-004", wrong.errorCode)
        assertEquals(wrong.otpDetails.maxFailedAttempts - 1, wrong.otpDetails.attemptsRemaining)
        assertEquals(1, repository.getOtpStatus().otpDetails.failedAttemptsCount)
    }
}
