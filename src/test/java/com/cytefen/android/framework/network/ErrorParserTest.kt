/*
 * Checks how a failed call becomes a CallException. One test drives rawApiCall against a
 * StubServer sign-in with a wrong password. The others feed bodies to ErrorParser.parseRemoteError
 * through parse, which turns the thrown exception into a return value. startEngine runs before
 * each test, so Library and MetricsReporter are set up ahead of any parsing.
 */
package com.cytefen.android.framework.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The error path of the app's API calls: a server's error JSON becomes the app's CallException
 * with the server's error code (through apiCall against the stand-in server), and ErrorParser's
 * rules for the other bodies.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorParserTest {

    @Before
    fun startEngine() {
        Library.start(ApplicationProvider.getApplicationContext())
        MetricsReporter.createInstance(false)
    }

    /**
     * A null body reaches parseRemoteError as no stream at all, not as an empty one; the
     * CallException it throws is the result.
     */
    private fun parse(httpCode: Int, body: String?): CallException {
        try {
            ErrorParser.parseRemoteError(httpCode, "HTTP message", body?.byteInputStream())
        } catch (e: CallException) {
            return e
        }
        // fail always throws. The throw below only ends this path in a throw, since the function
        // must return a CallException or throw.
        fail("parseRemoteError returned")
        throw AssertionError()
    }

    @Test
    fun wrongPasswordThroughApiCallIsTheServersErrorCode() = runBlocking {
        // Port 0 lets the server take any free port; the finally block stops it even when an
        // assertion fails.
        val server = StubServer().start(0)
        try {
            // The try expression yields null when the call returns normally, so error!! below
            // fails the test if nothing was thrown.
            val error = try {
                rawApiCall { server.signIn(password = "not-the-password") }
                null
            } catch (e: CallException) {
                e
            }

            // The status stays 401 while errorCode is the body's own code 2000, not the status.
            assertEquals(401, error!!.httpError)
            assertTrue(error.hasCytefenError())
            assertEquals(2000, error.errorCode)
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutABodyOnlyTheHttpCodeAndMessageAreKept() {
        // Without a body, errorCode falls back to the status 503 and the message is the one passed
        // in.
        val error = parse(503, null)
        assertEquals(503, error.errorCode)
        assertFalse(error.hasCytefenError())
        assertEquals("HTTP message", error.m_message)
    }

    @Test
    fun aStringCodeWithMessageAndDetailsIsAStringErrorCodeCallException() {
        val error = parse(400, """{"code":"INVALID_INPUT","message":"Bad value","details":{"field":"name"}}""")
        // The cast fails the test unless a string-coded body produced this subclass.
        error as StringErrorCodeCallException
        assertEquals("INVALID_INPUT", error.cytefenStringErrorCode)
        assertEquals("Bad value", error.message)
        assertTrue(error.details!!.contains("field"))
    }

    @Test
    fun anIncompleteOrOutOfRangeErrorFallsBackToTheHttpCode() {
        // Each body lacks one thing: a message, a code, a code in range (1e12), or details. Each
        // must fall back to status 500.
        for (body in listOf(
            """{"errorCode":5503}""",
            """{"message":"no code"}""",
            """{"errorCode":1e12,"message":"too big"}""",
            """{"code":"X","message":"no details"}""",
        )) {
            val error = parse(500, body)
            // The body doubles as the assertion message, so a failure names the case that broke.
            assertEquals(body, 500, error.errorCode)
            assertFalse(body, error.hasCytefenError())
        }
    }
}
