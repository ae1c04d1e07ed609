/*
 * Runs HomeRepositoryImpl against a signed-in StubServer and a fresh in-memory Room database. Each
 * test refreshes first, then reads lists, lookups and staleness back from the store. Writes such
 * as favorite, rename and duplicate go to both server and store, and a forced refresh
 * (markAsStale, then refresh) shows what the server kept. One test rebuilds the repository over
 * MockWebServer to get an error answer the StubServer never gives.
 */
package com.cytefen.android.repositories.home

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Home as the app uses it: the stand-in server (stubs/server, its seed) answers the home calls
 * for a signed-in user, the repository stores the items in the Room database and the lists are
 * read back from it.
 */
// The repository needs no started app, so a plain Application stands in for the app class.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeRepositoryImplTest {
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var repository: HomeRepositoryImpl
    /**
     * Shared by the repository and the direct workspace delete, so both send the same bearer
     * token.
     */
    private lateinit var client: OkHttpClient
    /**
     * Plain Moshi with no extra adapters, used for both the Room type converters and the Retrofit
     * converter.
     */
    private val moshi = Moshi.Builder().build()

    @Before
    fun setUp() {
        server = StubServer().start(0)
        // Signs in once per test; the interceptor captures the token and adds it as a header to
        // every request this client sends.
        val token = runBlocking { server.signIn().body()!!.accessToken!! }
        client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .build()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Error bodies are parsed by the sheet engine, which the app starts first.
        Library.start(context)
        // In memory, so each test starts with an empty store, and closing it in tearDown discards
        // it.
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(moshi)
            .build()
        // Retrofit needs a base URL that ends in a slash, hence the appended one.
        repository = repository(server.baseUrl() + "/", client)
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * Builds the repository over any base URL and client, so a test can rebuild it against another
     * server while keeping the same database. The clock is held constant at 1,000,000 ms, so
     * stored timestamps do not depend on when the test runs.
     */
    private fun repository(baseUrl: String, client: OkHttpClient) = HomeRepositoryImpl(
        Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(HomeApiService::class.java),
        answering<SolutionsRepository>(),
        ApplicationProvider.getApplicationContext(),
        database,
        answering<MetricsProvider>(),
        answering<EnvironmentSettingsProvider>(
            "isGovEnvironment" to false,
            "getPersonalSheetsFolderDatabaseId" to "-1",
            "getWebUrl" to "https://app.test"
        ),
        answering<AccountInfoRepository>("isSolutionsApiEnabled" to false),
        getCurrentTime = { 1_000_000L }
    )

    /**
     * Sheet names from the first emission of the name-sorted sheet list; the cast throws if any
     * entry is not a Content item.
     */
    private suspend fun sheetNames() =
        repository.getItemsFlow(HomeRepository.Sort.DISPLAY_NAME_ASC, listOf(CytefenItemType.SHEET)).first()
            .map { (it as HomeRepository.HomeItem.Content).name }

    @Test
    fun refreshStoresHomeAndListsItFromTheDatabase() = runBlocking {
        assertTrue(repository.isEmpty())

        repository.refresh()

        val sheets = repository.getItemsFlow(HomeRepository.Sort.DISPLAY_NAME_ASC, listOf(CytefenItemType.SHEET)).first()
            .map { it as HomeRepository.HomeItem.Content }
        assertEquals(listOf("Project plan"), sheets.map { it.name })
        assertTrue(sheets[0].favorite)
        // Items of the personal folder are shown under All Items; an owner may share.
        assertEquals(CytefenItemId.HOME_ALL_ITEMS, sheets[0].parentItemId)
        assertTrue(sheets[0].canShare)

        val stored = repository.getWorkspacesFlow(HomeRepository.Sort.DISPLAY_NAME_ASC).first()
        assertEquals(listOf("Operations"), stored.map { (it as HomeRepository.HomeItem.Content).name })
        // All three sections were fetched, so nothing is stale until they are marked again.
        assertFalse(repository.isStale())
        repository.markAsStale()
        assertTrue(repository.isStale())
    }

    @Test
    fun aDuplicatedSheetIsStoredAndListedAfterTheFavorites() = runBlocking {
        repository.refresh()

        // Copies sheet 1001 under All Items, and the returned item carries the new name before any
        // refresh.
        val copy = repository.duplicateSheet("Annual budget", 1001L, false, false, CytefenItemId.HOME_ALL_ITEMS)

        assertEquals("Annual budget", copy.name)
        // Favorites come first, then by name.
        assertEquals(listOf("Project plan", "Annual budget"), sheetNames())
        // The copy is still listed after a forced refresh, so it survives a fresh fetch from the
        // server.
        repository.markAsStale()
        repository.refresh()
        assertEquals(listOf("Project plan", "Annual budget"), sheetNames())
    }

    @Test
    fun favoriteIsToggledOnTheServerAndInTheStore() = runBlocking {
        repository.refresh()
        val plan = CytefenItemId(1001L, CytefenItemType.SHEET)

        // The lookup right after this reads the local store, so it shows the change is applied
        // there without a refresh.
        repository.setFavorite(plan, false)
        assertFalse((repository.lookup(plan) as HomeRepository.HomeItem.Content).favorite)
        repository.markAsStale()
        // After a forced refresh the favorites come from the server's answer, so an empty list
        // means the server stored the unfavorite.
        repository.refresh()
        assertEquals(
            emptyList<String>(),
            repository.getFavoritesFlow(HomeRepository.Sort.DISPLAY_NAME_ASC, listOf(CytefenItemType.SHEET)).first()
                .map { (it as HomeRepository.HomeItem.Content).name }
        )

        repository.setFavorite(plan, true)
        repository.markAsStale()
        repository.refresh()
        assertTrue((repository.lookup(plan) as HomeRepository.HomeItem.Content).favorite)
    }

    @Test
    fun unfavoritingWhatTheServerNoLongerHasCountsAsDone() = runBlocking {
        // The stand-in server answers any unfavorite with success, so this error answer comes from MockWebServer.
        val mock = MockWebServer()
        // Only one response is queued, so the mock answers just the single unfavorite call made
        // after the swap.
        mock.enqueue(MockResponse().setResponseCode(404).setHeader("Content-Type", "application/json").setBody("""{"errorCode":1006,"message":"Not Found"}"""))
        mock.start()
        try {
            // Refreshes against the StubServer first, so the database holds sheet 1001 as a
            // favorite before the repository is swapped.
            repository.refresh()
            val plan = CytefenItemId(1001L, CytefenItemType.SHEET)
            // Rebuilt over the mock with a client that sends no token; the database, and so the
            // stored sheet, is kept.
            repository = repository(mock.url("/").toString(), OkHttpClient())

            // The 404 with error code 1006 does not escape as an exception, and the local flag is
            // still cleared.
            repository.setFavorite(plan, false)

            assertFalse((repository.lookup(plan) as HomeRepository.HomeItem.Content).favorite)
        } finally {
            mock.shutdown()
        }
    }

    @Test
    fun renamingASheetStoresTheNameTheServerReturns() = runBlocking {
        repository.refresh()
        val plan = CytefenItemId(1001L, CytefenItemType.SHEET)

        // The stored name comes from the server's reply, and the favorite flag from the earlier
        // refresh is kept.
        repository.renameItem(plan, "Project plan 2026")

        val item = repository.lookup(plan) as HomeRepository.HomeItem.Content
        assertEquals("Project plan 2026", item.name)
        assertTrue(item.favorite)
        repository.markAsStale()
        repository.refresh()
        assertEquals(listOf("Project plan 2026"), sheetNames())
    }

    @Test
    fun aWorkspaceTheServerDropsIsRemovedButLocalItemsStay() = runBlocking {
        repository.refresh()
        val form = CytefenItemId("key1", "form")
        repository.createLocalItem(form, "Intake", "a=1")

        // Deletes workspace 3001 directly on the server, bypassing the repository; closing the
        // response frees its connection.
        client.newCall(Request.Builder().url(server.baseUrl() + "/workspaces/3001").delete().build()).execute().close()
        repository.markAsStale()
        repository.refresh()

        // The refresh drops the workspace the server no longer lists, but leaves in place the
        // local form item, which the server never held.
        assertEquals(emptyList<Any>(), repository.getWorkspacesFlow(HomeRepository.Sort.DISPLAY_NAME_ASC).first())
        val local = repository.lookup(form) as HomeRepository.HomeItem.Content
        assertEquals("Intake", local.name)
        assertEquals("a=1", local.formQueryParams)
    }
}
