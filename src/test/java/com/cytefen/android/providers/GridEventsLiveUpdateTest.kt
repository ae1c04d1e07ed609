/*
 * Checks live updates: DefaultGridEventsProvider connects to the server's /events endpoint,
 * subscribes to sheet 1001, and must hear of a row changed under a second sign-in. Two
 * CountDownLatches order the steps. The change is sent only after the subscription is confirmed,
 * so the event cannot come before the subscription. Each wait is bounded at 60 seconds, and each
 * test gets a new server.
 */
package com.cytefen.android.providers

import android.app.Application
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.service.CollaborationApiService
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.mobileshared.sheetengine.events.DefaultGridEventsProvider
import com.cytefen.mobileshared.sheetengine.events.GridEventsConnectionListener
import com.cytefen.stubserver.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Live updates of an open sheet: the app's grid-events provider, with its collaboration
 * token and row retrievers, subscribes to sheet 1001 on the stand-in server's websocket and hears
 * of a row that another signed-in client changes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GridEventsLiveUpdateTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Each call signs in again and returns a new token; the second one acts as the other client.
     */
    private fun signIn() = runBlocking {
        server.signIn().body()!!.accessToken!!
    }

    @Test
    fun aRowChangedByAnotherClientArrives() {
        val api = server.apiClient(signIn())
        val subscribed = CountDownLatch(1)
        val received = CountDownLatch(1)
        // The retrievers are built from the first sign-in's services.
        val provider = DefaultGridEventsProvider(
            4001L, "http://127.0.0.1:${server.port()}/events",
            SheetDataRetrieverImpl(api.apiService),
            CollaborationTokenRetrieverImpl(api.webRetrofit.create(CollaborationApiService::class.java))
        )
        // Listening starts before subscribe is called.
        provider.startListeningToEvents()
        provider.subscribe(listOf(1001L), false, object : GridEventsConnectionListener {
            override fun onSuccessfulSubscription() = subscribed.countDown()
            override fun onEventsReceived() = received.countDown()
            // Refresh requests are ignored, so only the delivered event releases the latch.
            override fun onGridRefreshRequired(gridId: List<Long>?, exception: Exception?) {}
        })
        assertTrue(subscribed.await(60, TimeUnit.SECONDS))

        val otherClient = signIn()
        // A raw PUT with the other token sets the status cell of row 12003. The response is closed
        // without being read.
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + "/sheets/1001/rows/12003")
                .header("Authorization", "Bearer $otherClient")
                .put("""{"cells":[{"columnId":11002,"objectValue":"Done"}]}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().close()

        assertTrue(received.await(60, TimeUnit.SECONDS))
        provider.stopListeningToEvents()
    }
}
