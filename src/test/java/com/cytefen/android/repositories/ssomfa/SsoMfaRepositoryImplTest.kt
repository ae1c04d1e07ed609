/*
 * Checks SsoMfaRepositoryImpl's send, verify and status calls against a StubServer, with the
 * Library started before each test. The single test calls them in a fixed order, so each step sees
 * the server state the one before left: a send, an immediate resend, a wrong code, then the
 * status.
 */
package com.cytefen.android.repositories.ssomfa

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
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
 * The emailed code of SSO/MFA-protected content against the stand-in server: a code is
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

    @Test
    fun aCodeIsSentOnceAndAWrongCodeCostsAnAttempt() = runBlocking {
        val auth = server.signIn().body()!!
        val repository = SsoMfaRepositoryImpl(server.apiClient(auth.accessToken).authenticatedRetrofit.create(SsoMfaApiService::class.java))

        val sent = repository.sendOtp()
        assertTrue(sent.isSuccess)
        // The first send of the test reports a sent count of one.
        assertEquals(1, sent.otpDetails.otpSentCount)

        // Sent straight after the first send, inside the resend interval, so the server refuses it
        // with AUTH-MFA-001 instead of sending again.
        val resent = repository.sendOtp()
        assertFalse(resent.isSuccess)
        assertEquals("AUTH-MFA-001", resent.errorCode)

        val wrong = repository.verifyOtp("not-a-code")
        assertEquals("AUTH-MFA-004", wrong.errorCode)
        // The remaining attempts are checked against the server's own maximum, not a fixed number:
        // with a maximum of 5, one wrong code must leave 4.
        assertEquals(wrong.otpDetails.maxFailedAttempts - 1, wrong.otpDetails.attemptsRemaining)
        // The status read afterwards counts the one wrong code from the verify call above.
        assertEquals(1, repository.getOtpStatus().otpDetails.failedAttemptsCount)
    }
}
