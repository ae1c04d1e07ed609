/*
 * A bare OkHttpClient is built for each call, with the interceptor from
 * ApiClientProvider.getTokenRefreshInterceptor first and a scripted Server interceptor last.
 * Server answers without proceeding, so no network is involved. Delegate counts refreshTokens
 * calls and switches its token to "new". Server records every Authorization header it receives and
 * answers 401 only to "Bearer old". From the response code, the refresh count and the recorded
 * headers, each test can tell whether a refresh and a retry took place.
 */
package com.cytefen.android.apiclientprovider

import java.io.IOException
import java.net.URI

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The token-refresh interceptor that every API client of ApiClientProvider carries: a 401 whose
 * error body says the token expired (error code 1003) refreshes the tokens and retries once with
 * the new bearer token; any other failure is handed back as it came. The last interceptor stands
 * in for the network and answers as the server does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TokenRefreshInterceptorTest {

    /**
     * currentToken is mutable so that refreshTokens can change what token returns. The retry's
     * "Bearer new" header shows that the interceptor reads token again after a refresh.
     */
    private class Delegate(var currentToken: String?, private val preemptive: Boolean = false) : ApiClientDelegate {
        var refreshes = 0
        override val httpClient = OkHttpClient()
        override val serverUri: URI = URI("http://127.0.0.1:8080/2.0")
        override val workAppsUri: URI = URI("http://127.0.0.1:8080")
        override val webUri: URI = URI("http://127.0.0.1:8080")
        override val token: String? get() = currentToken
        override val userAgentString = "test"
        override fun shouldRefreshTokensPreemptively() = preemptive
        /**
         * The refresh always succeeds and sets the token to "new", so a retry carries "Bearer
         * new", which Server answers with 200.
         */
        override fun refreshTokens(): Boolean {
            refreshes++
            currentToken = "new"
            return true
        }
    }

    /** Answers 401 with the given body while the request carries the old token, else 200. */
    private class Server(private val errorBody: String) : Interceptor {
        /**
         * Holds one entry per request that reaches Server, in order, so a retry adds a second
         * entry.
         */
        val authorizations = mutableListOf<String?>()
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            authorizations.add(request.header("Authorization"))
            // Only the exact value "Bearer old" counts as expired; "Bearer new" and a missing
            // header both get 200.
            val expired = request.header("Authorization") == "Bearer old"
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(if (expired) 401 else 200)
                .message(if (expired) "Unauthorized" else "OK")
                .body((if (expired) errorBody else """{"message":"SUCCESS","resultCode":0}""")
                    .toResponseBody("application/json;charset=UTF-8".toMediaType()))
                .build()
        }
    }

    private fun call(delegate: Delegate, server: Interceptor, sent: String = "Bearer old"): Response {
        // Interceptors run in the order they are added. The refresh interceptor therefore wraps
        // Server, sees its 401 and can send the request down the chain again.
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiClientProvider.getTokenRefreshInterceptor(delegate))
            .addInterceptor(server)
            .build()
        // sent becomes the first attempt's Authorization header, and the default value makes
        // Server answer 401.
        val request = Request.Builder().url("http://127.0.0.1:8080/2.0/sheets").header("Authorization", sent).build()
        return client.newCall(request).execute()
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetriedOnceWithTheNewToken() {
        val delegate = Delegate("old")
        val server = Server("""{"message":"expired","errorCode":1003,"refId":"r1"}""")

        val response = call(delegate, server)

        assertEquals(200, response.code)
        // One expired answer leads to one refresh, and the recorded headers show exactly one
        // retry.
        assertEquals(1, delegate.refreshes)
        assertEquals(listOf("Bearer old", "Bearer new"), server.authorizations)
    }

    @Test
    fun aNetworkFailureOfTheRetryReachesTheCaller() {
        val server = Server("""{"message":"expired","errorCode":1003,"refId":"r1"}""")
        // The first attempt goes to Server and gets its 401. The retry throws instead, so the test
        // shows that the exception escapes execute rather than being turned into a response.
        val dropping = Interceptor { chain ->
            if (chain.request().header("Authorization") == "Bearer new") throw IOException("connection reset")
            server.intercept(chain)
        }

        assertThrows(IOException::class.java) { call(Delegate("old"), dropping) }
    }

    @Test
    fun otherFailuresAreReturnedWithoutRefreshing() {
        // Another error code, and a body that is no error response at all.
        for (body in listOf("""{"message":"no access","errorCode":1004}""", "<html>Unauthorized</html>")) {
            // A fresh delegate and server for each body keep the counts of one case from adding to
            // the next.
            val delegate = Delegate("old")
            val server = Server(body)

            val response = call(delegate, server)

            // The 401 comes back unchanged, with no refresh and only the single request.
            assertEquals(401, response.code)
            assertEquals(0, delegate.refreshes)
            assertEquals(listOf<String?>("Bearer old"), server.authorizations)
        }
    }

    @Test
    fun successIsFollowedByAPreemptiveRefreshWhenTheDelegateAsksForIt() {
        // The token is already "new", so Server answers 200 at once. Any refresh can therefore
        // come only from the preemptive flag.
        val delegate = Delegate("new", preemptive = true)
        val server = Server("")

        assertEquals(200, call(delegate, server, sent = "Bearer new").code)
        assertEquals(1, delegate.refreshes)
        // The preemptive refresh runs without sending the request again, so Server sees only one
        // call.
        assertEquals(listOf<String?>("Bearer new"), server.authorizations)
    }
}
