package com.cytefen.android.repositories.notifications.work

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.home.notifications.NotificationAdapter
import com.cytefen.android.repositories.runBackgroundWork
import com.cytefen.android.repositories.stopBackgroundWork
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A notification swiped away in the notification center leaves the list at once, and the
 * deletion the swipe queues is sent by its worker, which the app's WorkManager runs once online.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class DeleteNotificationWorkerTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        runBackgroundWork(app)
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun stop() {
        stopBackgroundWork(app)
        AppStart.reset()
        server.stop()
    }

    /** The ids of the notifications the server still lists for the user. */
    private fun serverNotifications(): List<Long> {
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val get = URL(server.baseUrl() + "/notifications").openConnection() as HttpURLConnection
        get.setRequestProperty("Authorization", "Bearer $token")
        return JsonParser.parseString(get.inputStream.reader().readText()).asJsonObject.getAsJsonArray("data").map { it.asJsonObject["id"].asLong }
    }

    @Test
    fun aSwipedNotificationLeavesTheListAndIsDeletedOnTheServer() {
        home.findViewById<View>(R.id.notifications_dest)!!.performClick()
        val list = { home.findViewById<RecyclerView>(R.id.recycler_view_all) }
        // The notification rows on screen, by notification id: the newest, the reminder 17002, first.
        val rows = {
            val shown = list()
            (0 until (shown?.childCount ?: 0)).map { shown!!.getChildViewHolder(shown.getChildAt(it)) }
                .filterIsInstance<NotificationAdapter.NotificationViewHolder.Item>().associateBy { it.itemId?.numericId }
        }
        assertTrue(AppStart.idleUntil { 17002L in rows() })

        // The user swipes the reminder away: its row goes to the list's swipe handler.
        val swipe = (0 until list()!!.itemDecorationCount).map { list()!!.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as ItemTouchHelper.Callback
        callback.onSwiped(rows()[17002L]!!, ItemTouchHelper.START)

        assertTrue(AppStart.idleUntil { 17002L !in rows() })
        assertTrue(AppStart.idleUntil { serverNotifications() == listOf(17001L, 17000L) })
    }
}
