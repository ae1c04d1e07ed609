/*
 * Runs NotificationsRepositoryImpl against a signed-in StubServer and a fresh in-memory Room
 * database. Refreshing downloads the server's list into Room, and the flows read it back newest
 * first. Marking and deleting go to the server, which the first test checks by wiping the tables
 * and downloading again. The second test pushes a notification after the first download and
 * fetches only what is newer.
 */
package com.cytefen.android.repositories.notifications

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSource
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The notifications list is fetched from the stand-in server (stubs/server, its seed) into Room and kept in step with it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var repository: NotificationsRepositoryImpl

    @Before
    fun setUp() {
        Library.start(context)
        server = StubServer().start(0)
        val token = runBlocking { server.signIn().body()!!.accessToken!! }
        val retrofit = server.apiClient(token).authenticatedRetrofit
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(newMoshi()).build()
        // This AuthProvider returns the same signed-in Retrofit for any token or retry flag. Its
        // other members return null or do nothing, and encryptor throws, so any use of it fails
        // the test at once.
        repository = NotificationsRepositoryImpl(answering<AccountInfoRepository>("getCommenterPermissionEnabled" to false), object : AuthProvider {
            override val currentUserEmail: String? = null
            override val unauthenticatedRetrofit: Retrofit? = null
            override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?) = retrofit
            override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? = null
            override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) = Unit
            override val encryptor get() = throw UnsupportedOperationException()
        }, context, database, answering<NotificationTasksDataSource>(), Dispatchers.IO)
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    @Test
    fun refreshListsNotificationsNewestFirstAndReadAndDeleteReachTheServer() = runBlocking {
        repository.refreshNotifications()

        val items = repository.getAllNotificationsFlow().first()
        // Ids 17002 to 17000 come from the StubServer seed and are listed newest first; exactly
        // one of them is unseen.
        assertEquals(listOf(17002L, 17001L, 17000L), items.map { it.id })
        assertEquals("Sam Ortiz", items[0].triggeredByDisplayName)
        assertEquals(1, repository.getUnseenNotificationCountFlow().first())

        repository.markUnseenAsUnread()
        // Removes 17002 from the local list at once, as the next assertion shows before any
        // refresh.
        repository.delete(17002L)
        assertEquals(listOf(17001L, 17000L), repository.getAllNotificationsFlow().first().map { it.id })
        // Room refuses database work on the main thread, which is where runBlocking runs here, so
        // the wipe moves to the IO dispatcher. With the tables empty, the next refresh can only
        // show what the server holds.
        withContext(Dispatchers.IO) { database.clearAllTables() }
        repository.refreshNotifications()

        // A fresh download shows that the server deleted one and marks the unseen one unread too.
        assertEquals(listOf(17001L, 17000L), repository.getAllNotificationsFlow().first().map { it.id })
        assertEquals(0, repository.getUnseenNotificationCountFlow().first())
    }

    /** A push after the list was downloaded brings only the newer notification, on top (the app stops at the newest one it has). */
    @Test
    fun aNotificationPushedAfterTheDownloadComesOnTop() = runBlocking {
        repository.refreshNotifications()
        // The StubServer answers a push with the new notification's id under notificationId, so
        // the expected order can name it.
        val pushed = server.push(mapOf("category" to "conversationsSubscription", "header" to "Project plan",
            "contentTitle" to "Robin Park replied", "contentText" to "Is the budget final?"))["notificationId"]!!.toLong()

        // Adds to the existing list rather than replacing it, so the three seeded ids stay below
        // the pushed one.
        repository.downloadNewNotifications()

        assertEquals(listOf(pushed, 17002L, 17001L, 17000L), repository.getAllNotificationsFlow().first().map { it.id })
    }
}
