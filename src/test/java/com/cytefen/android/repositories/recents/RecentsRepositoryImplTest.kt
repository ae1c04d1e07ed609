/*
 * Checks RecentsRepositoryImpl against a signed-in StubServer and an in-memory Room database, with
 * a constant clock so access times are predictable. Each test builds its own repository, refreshes
 * it from the server and reads recentsFlow. The second test records an access and a removal,
 * clears the stored synced rows and refreshes again to see what the server kept.
 */
package com.cytefen.android.repositories.recents

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.first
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
 * Recents on home as the app uses them: the stand-in server (stubs/server, its seed) answers for a
 * signed-in user, the repository keeps the list in the Room database and the flow reads it back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecentsRepositoryImplTest {
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private val moshi = Moshi.Builder().build()
    /**
     * Constant value returned by getCurrentTime; the second test expects it as the access
     * timestamp of the recorded report.
     */
    private val now = 2_000_000_000_000L
    /**
     * Kept so that repository() can build an authenticated client after setUp.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        server = StubServer().start(0)
        token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(moshi)
            .build()
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * A new repository over the shared database, with a Retrofit signed in with the token.
     */
    private fun repository() = RecentsRepositoryImpl(
        ApplicationProvider.getApplicationContext(),
        server.apiClient(token).authenticatedRetrofit
            .create(RecentsApiService::class.java),
        database,
        answering<MetricsProvider>(),
        answering<EnvironmentSettingsProvider>("isGovEnvironment" to false, "getWebUrl" to "https://app.test"),
        getCurrentTime = { now }
    )

    @Test
    fun refreshListsTheServersRecentsNewestFirst() = runBlocking {
        val repository = repository()
        // Stale before any refresh, with an empty database.
        assertTrue(repository.isStale())

        repository.refresh()

        val items = repository.recentsFlow.first()
        // Newest first from the seed: the sheet, then the item named All tasks.
        assertEquals(listOf("Project plan", "All tasks"), items.map { it.displayName })
        assertEquals(CytefenItemId(1001L, CytefenItemType.SHEET), items[0].itemId)
        // The permalink carries the direct id that the server sends (1001 in base 62, padded to 40).
        assertEquals("https://app.test/sheets/${"g9".padStart(40, '0')}", items[0].permalink)
        // A successful refresh clears the stale state.
        assertFalse(repository.isStale())
    }

    @Test
    fun openingAndRemovingAreSentToTheServer() = runBlocking {
        val repository = repository()
        repository.refresh()
        val report = CytefenItemId(5001L, CytefenItemType.REPORT)

        // Records opening report 5001 at the constant clock value.
        repository.recordAccess(report)
        repository.remove(CytefenItemId(1001L, CytefenItemType.SHEET))
        // Empties the synced rows, so the list after refresh shows what the server now returns:
        // the removed sheet gone and the report present.
        database.recentsDao().replaceSyncedItems(emptyList())
        repository.refresh()

        val items = repository.recentsFlow.first()
        assertEquals(listOf(report), items.map { it.itemId })
        assertEquals(now, items[0].accessedTimestamp)
    }
}
