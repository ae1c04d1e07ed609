package com.cytefen.android.pushnotifications

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.notifications.NotificationDetailsActivity
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver
import com.cytefen.android.repositories.runBackgroundWork
import com.cytefen.android.repositories.stopBackgroundWork
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push notifications, the app's part, in the signed-in app: a push message, handed to the app's
 * push listener as FCM delivers it, shows a notification for its recipient only, and its tap opens
 * the notification's details, and a reply typed into a conversation's push reaches the thread;
 * a push token handed back by the provider is registered with the server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class GoogleNotificationsTest {
    private lateinit var server: StubServer
    private lateinit var listener: GoogleNotifications.GoogleNotificationListener
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        runBackgroundWork(app)
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        listener = Robolectric.buildService(GoogleNotifications.GoogleNotificationListener::class.java).create().get()
    }

    @After
    fun stop() {
        stopBackgroundWork(app)
        AppStart.reset()
        server.stop()
    }

    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Hands the listener a push for notification 17001 ("Robin Park shared a sheet with you") sent to [userId]. */
    private fun push(userId: Long) = listener.onMessageReceived(RemoteMessage(bundleOf(
        "notificationId" to "17001", "userId" to userId.toString(), "category" to "sharing", "header" to "Field inspections",
        "contentTitle" to "Robin Park shared a sheet with you", "contentText" to "Please keep it <b>current</b>.",
    )))

    /** The push work the app has queued (the sign-in's token request, then one a push). */
    private fun pushWork() = WorkManager.getInstance(app).getWorkInfosByTag(PushNotificationWorker::class.java.name).get()

    @Test
    fun aPushForTheUserShowsANotificationWhoseTapOpensItsDetails() {
        // A push for another user of the device shows nothing.
        val queued = pushWork().size
        push(4004)
        assertTrue(AppStart.idleUntil { pushWork().let { work -> work.size > queued && work.all { it.state.isFinished } } })
        assertEquals(0, shown.size)

        push(4001)
        assertTrue(AppStart.idleUntil { shown.isNotEmpty() })
        val notification = shown.single()
        assertEquals("Robin Park shared a sheet with you", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Please keep it current.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val details = AppStart.follow(shadowOf(notification.contentIntent).savedIntent).last()
        assertEquals(NotificationDetailsActivity::class.java, details.javaClass)
        // The screen waits out its view model's debounce, so the main looper's clock runs on.
        assertTrue(AppStart.screenTexts(details).toString(), AppStart.idleUntil(clock = Duration.ofMillis(100)) {
            "Field inspections" in AppStart.screenTexts(details)
        })
    }

    @Test
    fun aNewPushTokenIsRegisteredWithTheServer() {
        listener.m_pushNotificationsManager.m_providerDelegate.setToken("push-token-1")
        val devices = { AppStart.recorded(server, "devices") }
        assertTrue(AppStart.idleUntil { devices().isNotEmpty() })
        val body = devices().single()["body"].asString
        assertTrue(body, "\"token\":\"push-token-1\"" in body.replace(" ", "") && "\"provider\":\"GCM\"" in body.replace(" ", ""))
    }

    /**
     * A reply typed into a conversation's push reaches the thread on the server, and the
     * reply ends as sent: its work succeeds and the server's notification is read.
     */
    @Test
    fun aReplyTypedIntoAConversationsPushReachesTheThread() {
        // Thread 13001 of row 12003 in sheet 1001 (direct id "g9"); the server records the push's notification.
        val sent = server.push(mapOf(
            "userId" to "4001", "category" to "conversationsSubscription", "header" to "Project plan",
            "contentTitle" to "Robin Park replied", "contentText" to "Is the budget final?", "canReply" to "1",
            "objectUrl" to server.baseUrl() + "/sheets/00000000000000000000000000000000000000g9?discussionId=13001&rowId=12003",
        ))
        listener.onMessageReceived(RemoteMessage(bundleOf(*sent.toList().toTypedArray())))
        assertTrue(AppStart.idleUntil { shown.isNotEmpty() })
        val reply = shown.single().actions.single()

        // The system hands the typed text to the action's receiver.
        val typed = Intent(shadowOf(reply.actionIntent).savedIntent)
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, typed, bundleOf("NotificationReplyKey" to "Yes, it is final."))
        NotificationActionReceiver().onReceive(app, typed)

        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val lastComment = {
            val get = URL(server.baseUrl() + "/sheets/1001/discussions/13001").openConnection() as HttpURLConnection
            get.setRequestProperty("Authorization", "Bearer $token")
            JsonParser.parseString(get.inputStream.reader().readText()).asJsonObject.getAsJsonArray("comments").last().asJsonObject["text"].asString
        }
        assertTrue(AppStart.idleUntil { lastComment() == "Yes, it is final." })
        val work = { WorkManager.getInstance(app).getWorkInfosByTag("push_reply_tag").get().single() }
        assertTrue(AppStart.idleUntil { work().state.isFinished })
        assertEquals(WorkInfo.State.SUCCEEDED, work().state)
        val read = URL(server.baseUrl() + "/notifications/" + sent["notificationId"]).openConnection() as HttpURLConnection
        read.setRequestProperty("Authorization", "Bearer $token")
        assertEquals("READ", JsonParser.parseString(read.inputStream.reader().readText()).asJsonObject["notificationStatus"].asString)
    }
}

