/*
 * Calls the stub server through the same API client and Retrofit services that the app builds. One
 * test signs in, then reads the profile, the home listing and a row. It starts a conversation on
 * that row, replies to it, and reads the row again to see the comment count. The other test turns
 * a 401 error body into the login exception the app raises. A new server runs for each test.
 */
package com.cytefen.android.apiclientprovider

import android.app.Application
import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.ErrorResponse
import com.cytefen.android.apiclientprovider.dto.conversations.ConversationSubmission
import com.cytefen.android.auth.InvalidEmailPasswordException
import com.cytefen.android.auth.getLoginException
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.repositories.accountinfo.AccountApiService
import com.cytefen.android.repositories.conversations.ConversationsApiService
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's API client, ApiClientProvider with its Retrofit services built from an
 * ApiClientDelegate as the app builds them, against the stand-in server of stubs/server: sign in,
 * the error a wrong password gives, the profile that turns on the Kotlin sheet engine, the home
 * listing, a row read, and a conversation started on a row and replied to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientStubServerTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun signInListHomeReadARowAndComment() = runBlocking {
        val auth = server.signIn(EMAIL, PASSWORD).body()!!
        assertEquals(EMAIL, auth.emailAddress)
        // Every later call in this test uses this client, which is built with the access token
        // from sign-in.
        val api = server.apiClient(auth.accessToken)

        val profile = api.authenticatedRetrofit.create(AccountApiService::class.java).getProfile().body()!!
        // The profile's userConfigs carry the sheet engine version that these tests expect,
        // "1.0.0".
        assertEquals("1.0.0", profile.userConfigs!!.mobileKMMSheetEngineEnabledVersion)

        val home = api.authenticatedRetrofit.create(HomeApiService::class.java).getHome().body()!!
        assertEquals(listOf("Project plan"), home.sheets!!.map { it!!.name })
        assertEquals("Field inspections", home.workspaces!!.single()!!.folders!!.single()!!.sheets!!.single()!!.name)
        assertEquals(1, home.notifications!!.unseenNotificationCount)

        @Suppress("UNCHECKED_CAST")
        val cells = api.apiService.getRow(SHEET_ID, ROW_ID).body()!!["cells"] as List<Map<String, Any?>>
        assertEquals("Order equipment", cells.first { it["columnId"] == TASK_COLUMN }["objectValue"])

        val conversations = api.authenticatedRetrofit.create(ConversationsApiService::class.java)
        val thread = conversations.addConversationForRow(SHEET_ID, ROW_ID, ConversationSubmission(CommentData("Which vendor?")))
            .body()!!.result!!
        // The reply goes to the thread that was just created, using the id returned in that
        // result.
        val reply = api.apiService.addComment(SHEET_ID, thread.id, CommentData("The usual one.")).body()!!.result!!
        assertEquals("Casey Lane", reply.createdBy!!.name)
        @Suppress("UNCHECKED_CAST")
        val discussions = api.apiService.getRow(SHEET_ID, ROW_ID).body()!!["discussions"] as List<Map<String, Any?>>
        // The thread's count of 2 covers the first comment and the reply.
        assertEquals(2.0, discussions.single()["commentCount"])
    }

    @Test
    fun wrongPasswordIsTheInvalidEmailPasswordError() = runBlocking {
        val response = server.signIn(EMAIL, "not-the-password")
        assertEquals(401, response.code())
        // The error body is parsed with the app's own Moshi into ErrorResponse, and its code and
        // message are then wrapped in a CallException.
        val error = newMoshi().adapter(ErrorResponse::class.java).fromJson(response.errorBody()!!.string())!!
        val exception = CallException(response.code(), error.errorCode, error.message)
        // getLoginException maps that 401 with its error code to InvalidEmailPasswordException.
        assertTrue(exception.getLoginException() is InvalidEmailPasswordException)
    }

    private companion object {
        const val EMAIL = "casey.lane@example.test"
        const val PASSWORD = "stub-Pass-2026"
        const val SHEET_ID = 1001L
        const val ROW_ID = 12004L
        /**
         * A Double, because == must match the columnId value in the untyped row map, and a Long
         * 11001 would not equal it.
         */
        const val TASK_COLUMN = 11001.0
    }
}
