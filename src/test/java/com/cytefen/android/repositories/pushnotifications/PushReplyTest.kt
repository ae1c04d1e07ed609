/*
 * Drives the notification reply path of PushNotificationsRepositoryImpl against a StubServer
 * session. A reply to an existing thread must return success and appear as the thread's last
 * comment. A reply to a thread the server lacks must return failure and raise exactly one user
 * notification. A reflection proxy captures notifications instead of showing them.
 */
package com.cytefen.android.repositories.pushnotifications

import android.app.Application
import androidx.work.ListenableWorker
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.repositories.answering
import com.cytefen.stubserver.StubServer
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A reply typed into a conversation's notification, as the reply worker sends it: it
 * reaches the thread on the stand-in server; a thread that is gone fails for good and tells the
 * user with a notification.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushReplyTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession
    /**
     * Collects the third argument of every sendGenericNotification call, in call order.
     */
    private val notified = mutableListOf<String>()
    private lateinit var repository: PushNotificationsRepositoryImpl

    @Before
    fun setUp() {
        server = StubServer().start(0)
        stub = StubServerSession(server)
        // The proxy records only sendGenericNotification, returns null for every method, and
        // displays nothing.
        val notifications = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActionableNotificationProvider::class.java)) { _, method, args ->
            if (method.name == "sendGenericNotification") notified += args[2].toString()
            null
        } as ActionableNotificationProvider
        repository = PushNotificationsRepositoryImpl(
            answering<AuthProvider>("getRetrofitForCurrentToken" to stub.session.apiClientProvider.authenticatedNoRetryOnFailureRetrofit),
            stub.context, answering(), notifications, stub.accountInfoRepository
        )
    }

    @After
    fun tearDown() {
        stub.close()
    }

    /**
     * Sends text as a reply to threadId, with the other ids held constant and the current time as
     * its stamp, and returns the worker Result the repository produces.
     */
    private fun reply(threadId: Long, text: String) = runBlocking {
        repository.addReplyFromPushNotification(1001, threadId, 17001, 12003, text, System.currentTimeMillis(), false)
    }

    @Test
    fun aReplyReachesTheThreadAndAGoneThreadFailsWithANotification() {
        assertEquals(ListenableWorker.Result.success(), reply(13001, "Yes, it is final."))
        // Reads the thread directly from the server with the session token, bypassing the
        // repository.
        val thread = OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + "/sheets/1001/discussions/13001").header("Authorization", "Bearer ${stub.token}").build()
        ).execute().body!!.string()
        val comments = JSONObject(thread).getJSONArray("comments")
        // The newest comment is last in the array, so the reply must be there.
        assertEquals("Yes, it is final.", comments.getJSONObject(comments.length() - 1).getString("text"))

        // 99999 is a thread id the server does not have, and the result is failure() rather than
        // retry().
        assertEquals(ListenableWorker.Result.failure(), reply(99999, "Anyone?"))
        assertEquals(listOf(stub.context.getString(com.cytefen.android.R.string.failed_reply_from_push_notification)), notified)
    }
}
