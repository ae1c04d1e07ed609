/*
 * Runs SolutionsRepositoryImpl against a StubServer and an in-memory Room database, both built
 * afresh in setUp and released in tearDown. Each test signs in for an access token and builds the
 * SolutionsApiService from the authenticated Retrofit client. It hands that service, the database,
 * a MetricsProvider from answering, GlobalScope and the IO dispatcher to the repository. The first
 * test checks what fetching and refreshing return and store, read back through the repository's
 * Room-backed flows. The second checks that a collection flow opened before its refresh later
 * emits the collection the refresh stores.
 */
package com.cytefen.android.repositories.solutions

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.service.SolutionsApiService
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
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
 * Browsing a workspace's collections: the repository reads the stand-in server's
 * solutions (stubs/server, its seed) and keeps each collection with its pages in Room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SolutionsRepositoryImplTest {
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase

    @Before
    fun setUp() {
        // The server is started with port 0, and the API client is built from the server itself,
        // so the client always uses whatever port the server listens on.
        server = StubServer().start(0)
        // Robolectric runs the test body on the thread it treats as main, and Room rejects queries
        // there unless main-thread queries are allowed.
        database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), CytefenRoomDatabase::class.java)
            .addTypeConverters(Moshi.Builder().build())
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    @Test
    fun aWorkspacesCollectionsAndTheirPagesAreKept() = runBlocking {
        // signIn gives a Retrofit response; if the sign-in is refused, body() is null and the !!
        // fails the test at once.
        val auth = server.signIn().body()!!
        val api = server.apiClient(auth.accessToken).authenticatedRetrofit.create(SolutionsApiService::class.java)
        val repository = SolutionsRepositoryImpl(database, api, answering<MetricsProvider>(), GlobalScope, Dispatchers.IO)

        // single throws unless exactly one item has id 3001, and that item's collections must be
        // exactly one, named Field kit.
        val all = repository.fetchAllSolutions()
        assertEquals(listOf("Field kit"), all.items.single { it.id == 3001L }.collections!!.map { it.name })

        // getCollectionFlow reads what refreshCollection stored, so the refresh runs first here;
        // first() takes the first value the flow emits.
        repository.refreshCollection("col-field-kit")
        val collection = repository.getCollectionFlow("col-field-kit").first()
        assertEquals("Operations", collection.workspaceName)
        assertEquals(listOf("Inspections", "Overview", "Handbook"), collection.pages.map { it.name })
        assertEquals("1002", collection.pages[0].maskedObjectId)
        // The permissions come with the stored collection, so the refresh must have kept them
        // alongside the pages.
        assertTrue(collection.permissions.contains(AuthZPermission.CREATE_ITEMS))
        // The nested collection is kept as the workspace's too.
        assertEquals(listOf("Archive", "Field kit"), repository.getWorkspaceCollectionsFlow("3001").first().map { it.name })

        // fetchFolder takes the folder id as a string; only the names of its sheets are compared.
        assertEquals(listOf("Field inspections"), repository.fetchFolder("2002").sheets!!.map { it.name })
    }

    @Test
    fun aCollectionOpenedBeforeItIsStoredShowsOnceItsRefreshStoresIt() = runBlocking {
        val auth = server.signIn().body()!!
        val api = server.apiClient(auth.accessToken).authenticatedRetrofit.create(SolutionsApiService::class.java)
        val repository = SolutionsRepositoryImpl(database, api, answering<MetricsProvider>(), GlobalScope, Dispatchers.IO)

        // The collection screen collects while its refresh still runs, before anything is stored.
        val opened = async(Dispatchers.IO) { repository.getCollectionFlow("col-field-kit").first() }
        // The delay gives the collector time to start and find nothing stored before the refresh
        // runs. Without it, the refresh could finish first and the test would not cover a flow
        // that starts empty.
        delay(300)
        repository.refreshCollection("col-field-kit")
        // await returns only once the flow emits a collection after the refresh stores it; if the
        // flow never emitted, the test would hang here.
        assertEquals("Field kit", opened.await().name)
    }
}
