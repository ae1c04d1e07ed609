/*
 * Runs SearchRepositoryImpl against a signed-in StubServer, using the decoupled search flag to
 * choose between its two search endpoints. The first test sends the same query through both
 * endpoints. The second checks that searching within a folder is rejected.
 */
package com.cytefen.android.repositories.search

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Searching the user's items on the stand-in server, through either search endpoint. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchRepositoryImplTest {
    private lateinit var server: StubServer
    private lateinit var apiService: SearchApiService

    @Before
    fun setUp() {
        Library.start(ApplicationProvider.getApplicationContext<Context>())
        server = StubServer().start(0)
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        apiService = server.apiClient(token).authenticatedRetrofit
            .create(SearchApiService::class.java)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The isDecoupledSearchApiEnabled flag chooses the endpoint, and home favorites are given as a
     * flow holding one empty list.
     */
    private fun repository(decoupledSearch: Boolean) = SearchRepositoryImpl(
        answering(),
        apiService,
        answering("isDecoupledSearchApiEnabled" to decoupledSearch),
        answering<HomeRepository>("getFavoritesFlow" to flowOf(emptyList<HomeRepository.HomeItem>())),
    )

    @Test
    fun bothEndpointsFindTheSheetByName() = runBlocking {
        // Runs the same query with the flag off, then on.
        for (decoupled in listOf(false, true)) {
            val results = repository(decoupled).search("plan", emptyList(), null).returnedResults
            // single() fails unless exactly one object result comes back for the query.
            val sheet = results.filterIsInstance<SearchRepository.SearchResult.SearchResultObject>().single()
            assertEquals("Project plan", sheet.displayName)
            assertEquals(CytefenItemId(1001L, CytefenItemType.SHEET), sheet.itemId)
        }
    }

    @Test
    fun searchingWithinAnItemThatIsNoSheetIsRefused() = runBlocking {
        try {
            // 2001 is passed as a folder, not a sheet, and searchWithin rejects it with
            // IllegalArgumentException.
            repository(true).searchWithin("plan", CytefenItemId(2001L, CytefenItemType.FOLDER))
            // The catch below does not take AssertionError, so reaching this line fails the test.
            throw AssertionError("no error")
        } catch (e: IllegalArgumentException) {
            assertTrue(e.message!!.contains("cannot search within"))
        }
    }
}
