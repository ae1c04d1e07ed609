/*
 * Drives the search screen's view model, built by SearchModule.provide over the real search and
 * history repositories, against a StubServer that the test signs in to for a token. setUp must run
 * before each test: it starts the library, the server, an in-memory Room database and then the
 * view model that uses them all. tearDown closes the database before stopping the server. Each
 * test calls onSearch or onTextChange, then reads the view model's LiveData through await, which
 * keeps the main looper running until a predicate holds.
 */
package com.cytefen.android.home.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.home.di.SearchModule
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.search.SearchApiService
import com.cytefen.android.repositories.search.SearchRepositoryImpl
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepositoryImpl
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import java.time.Duration
import kotlinx.coroutines.flow.flowOf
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

/** Global search through the view model that SearchModule gives the search screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchViewModelTest {
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var viewModel: SearchViewModel

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        server = StubServer().start(0)
        // signIn suspends, so runBlocking waits for it; the two !! make setup fail at once if the
        // server returns no body or no access token.
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val apiService = server.apiClient(token).authenticatedRetrofit
            .create(SearchApiService::class.java)
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(newMoshi()).allowMainThreadQueries().build()
        // Each pair passed to answering names a method of the faked interface with the value it
        // hands back, so search runs with isDecoupledSearchApiEnabled false and an empty favorites
        // flow.
        viewModel = SearchModule().provide(
            SearchHistoryRepositoryImpl(database),
            SearchRepositoryImpl(
                answering(),
                apiService,
                answering("isDecoupledSearchApiEnabled" to false),
                answering<HomeRepository>("getFavoritesFlow" to flowOf(emptyList<HomeRepository.HomeItem>()))
            ),
            answering()
        )
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /** Runs the main looper until the LiveData (a flow behind it) shows a value that [check] accepts. */
    private fun <T> LiveData<T>.await(check: (T) -> Boolean): T {
        // An empty observer makes the LiveData active, so one built on a flow starts collecting;
        // without it value may stay unset. The observer is never removed.
        observeForever { }
        // A null value makes value?.let(check) null, which is not true, so the wait goes on
        // instead of calling check with null.
        if (!AppStart.idleUntil(clock = Duration.ofMillis(50)) { value?.let(check) == true }) throw AssertionError("LiveData stayed at $value")
        return value!!
    }

    @Test
    fun aQueryListsTheServersResultsAndClearingItShowsTheHistory() = runBlocking {
        viewModel.onSearch(null, "plan")

        viewModel.searchResultsLiveData.await { results -> results.any { it.displayName == "Project plan" } }
        viewModel.showResultsLiveData.await { it }

        // Emptying the text hides the results and shows suggestions; the history then holds
        // exactly one query, the "plan" searched above.
        viewModel.onTextChange("")
        viewModel.showResultsLiveData.await { !it }
        viewModel.showSuggestionsLiveData.await { it }
        assertEquals(listOf("plan"), viewModel.suggestionsLiveData.await { it.isNotEmpty() }.map { it.query })
    }

    @Test
    fun aQueryWithoutMatchesShowsTheEmptyState() = runBlocking {
        viewModel.onSearch(null, "no such thing")

        viewModel.showEmptyStateLiveData.await { it }
        // await { true } returns the first non-null value, so these two reads take what the
        // LiveData holds once the empty state is showing.
        assertTrue(viewModel.searchResultsLiveData.await { true }.isEmpty())
        assertFalse(viewModel.showResultsLiveData.await { true })
    }
}
