/*
 * Runs NotificationsListViewModel over a real NotificationsRepositoryImpl, which reads a local
 * StubServer into an in-memory Room database. The AuthProvider always hands back the signed-in
 * Retrofit. The task source records deletions in queued instead of scheduling work, so the test
 * can see what clear all asks for. View model flows run in viewModelScope on the main looper, and
 * awaitValue idles that looper until a flow shows the value expected. A second test sends a
 * license grant through LicenseApiService on the same Retrofit and checks the server's error code.
 */
package com.cytefen.android.home.notifications

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.home.HomeTab
import com.cytefen.android.home.R
import com.cytefen.android.home.network.LicenseApiService
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.notifications.NotificationsRepositoryImpl
import com.cytefen.android.repositories.notifications.data.DeleteNotification
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSource
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/**
 * The notification center lists the stand-in server's notifications in the All tab,
 * shows the empty state in the Requests tab, and clear all queues the deletion through the newest
 * notification and empties the list at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsListViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var repository: NotificationsRepositoryImpl
    /**
     * Filled only by enqueueAsyncDeletionTask below, in call order; it starts empty for each test.
     */
    private val queued = mutableListOf<DeleteNotification>()
    /**
     * Kept as a field so the license test can build LicenseApiService on the same signed-in
     * client.
     */
    private lateinit var retrofit: Retrofit

    @Before
    fun setUp() {
        Library.start(context)
        server = StubServer().start(0)
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        retrofit = server.apiClient(token).authenticatedRetrofit
        // No allowMainThreadQueries here; the repository is given Dispatchers.IO for its work.
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java).addTypeConverters(newMoshi()).build()
        // Commenter permission is off. Only getRetrofitForCurrentToken is live: it ignores its
        // arguments and returns the signed-in client. encryptor throws if read, so any path that
        // reaches it fails the test.
        repository = NotificationsRepositoryImpl(answering<AccountInfoRepository>("getCommenterPermissionEnabled" to false), object : AuthProvider {
            override val currentUserEmail: String? = null
            override val unauthenticatedRetrofit: Retrofit? = null
            override fun getRetrofitForCurrentToken(retryOnFailure: Boolean, currentToken: String?) = retrofit
            override fun getWorkAppsRetrofit(workAppToken: String): Retrofit? = null
            override fun initiateLogout(activity: Activity, eraseAccount: Boolean, tokenInvalid: Boolean, isSsoMfa: Boolean) = Unit
            override val encryptor get() = throw UnsupportedOperationException()
        }, context, database, object : NotificationTasksDataSource {
            override fun enqueueAsyncDeletionTask(deleteNotification: DeleteNotification) {
                queued += deleteNotification
            }
        }, Dispatchers.IO)
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /** Runs the main looper (the view model's scope) until [flow] shows [expected]. */
    private fun <T> awaitValue(flow: StateFlow<T>, expected: T) {
        // The wait's result is ignored; assertEquals then reports the value actually seen if it
        // never matched.
        AppStart.idleUntil(clock = Duration.ofMillis(50)) { flow.value == expected }
        assertEquals(expected, flow.value)
    }

    @Test
    fun allTabListsTheServersNotificationsAndClearAllQueuesTheirDeletion() = runBlocking {
        // The repository is filled before the view model exists, so its first emissions already
        // see the three notifications.
        repository.refreshNotifications()
        val viewModel = NotificationsListViewModel(SavedStateHandle(), answering(), answering(), repository)
        // A collector on each flow keeps it subscribed, so its value goes on updating while the
        // test reads value; each runs on the main looper that awaitValue idles.
        viewModel.viewModelScope.launch { viewModel.showAllNotificationsListStateFlow.collect { } }
        viewModel.viewModelScope.launch { viewModel.emptyStateTitleStateFlow.collect { } }
        viewModel.viewModelScope.launch { viewModel.emptyStateBodyStateFlow.collect { } }

        awaitValue(viewModel.showAllNotificationsListStateFlow, true)
        // Ids come newest first: 17002, then 17001, then 17000.
        assertEquals(listOf(17002L, 17001L, 17000L), viewModel.allNotificationsStateFlow.value.map { it.cytefenItemId.numericId })

        // The Requests tab has no notifications here, so its empty state gives the requests body
        // and the shared title.
        viewModel.setCurrentTab(HomeTab.NOTIFICATIONS_REQUESTS)
        awaitValue(viewModel.emptyStateBodyStateFlow, R.string.home_empty_state_notifications_requests_body)
        assertEquals(R.string.home_empty_state_notifications_title, viewModel.emptyStateTitleStateFlow.value)

        // Clear all queues one deletion through the newest notification, which its worker sends.
        viewModel.onClearAll()
        // Waits in 50 ms steps for the first recorded deletion.
        AppStart.idleUntil(clock = Duration.ofMillis(50)) { queued.isNotEmpty() }
        assertEquals(listOf<DeleteNotification>(DeleteNotification.Through(17002L)), queued)
        // The cleared notifications leave the list at once, before the worker deletes them.
        viewModel.setCurrentTab(HomeTab.NOTIFICATIONS_ALL)
        // Back on the All tab, the empty state now shows the All body, and the list flag is false.
        awaitValue(viewModel.emptyStateBodyStateFlow, R.string.home_empty_state_notifications_all_body)
        assertEquals(false, viewModel.showAllNotificationsListStateFlow.value)
    }

    /** The grant from an email link reaches the server; the license stand-in refuses it. */
    @Test
    fun grantingALicenseReachesTheServerAndItsRefusalComesBack() = runBlocking {
        // The license service is built on the same signed-in Retrofit, so the grant goes to the
        // server.
        val viewModel = NotificationsListViewModel(SavedStateHandle(), retrofit.create(LicenseApiService::class.java), answering(), repository)
        // runCatching keeps the refusal as a value; a grant that succeeded would leave null.
        val refusal = runCatching { viewModel.grantLicense(4242L) }.exceptionOrNull()
        // The cast fails the test if the refusal is missing or is not a CallException; otherwise
        // its error code must be 1004.
        assertEquals(1004, (refusal as CallException).errorCode)
    }
}
