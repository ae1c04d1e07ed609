/*
 * Runs WorkAppsRepositoryImpl against a StubServer and an in-memory Room database built with
 * newMoshi's converters, with the Library started first in setUp. Each test builds its repository
 * through repository(), which signs in afresh, takes the client's work-app service and supplies a
 * UserSettingsProvider. The test picks that provider's two feature flags, and it shares the
 * Recents fake that records what refresh keeps. refresh fills the Room store that
 * appsByNameAscFlow and blockingLookup read. getPortfolioProjects asks the server for a page of a
 * portfolio's projects in the given sort.
 */
package com.cytefen.android.repositories.workapps

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortBy
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortOrder
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The work-app repository lists the user's work apps from the
 * stand-in server into the Room store, and pages a portfolio's projects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkAppsRepositoryImplTest {

    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    /**
     * JUnit builds a new test instance for each test method, so kept starts null in every test.
     */
    private val recents = Recents()

    @Before
    fun setUp() {
        Library.start(ApplicationProvider.getApplicationContext())
        server = StubServer().start(0)
        database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), CytefenRoomDatabase::class.java)
            .addTypeConverters(newMoshi())
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    @Test
    fun refreshListsTheUsersWorkAppsAndPrunesRecents() = runBlocking<Unit> {
        val repository = repository(workAppsEnabled = true, portfolioEnabled = true)
        // Before the first refresh the repository must report itself stale; after it, not.
        assertTrue(repository.isStale())

        repository.refresh()

        // The flow reads the Room store, so it shows what refresh stored, ordered by name.
        val apps = repository.appsByNameAscFlow.first()
        assertEquals(listOf("Field ops", "Projects portfolio"), apps.map { it.name })
        assertEquals("Inspections for the field team", apps.first().description)
        // The ids handed to removeWorkAppsNotInList are compared in order and as WORKAPP ids. They
        // include wa-project-audit, which is not among the two apps listed above.
        assertEquals(listOf("wa-field-ops", "wa-portfolio", "wa-project-audit").map { CytefenItemId(it, CytefenItemType.WORKAPP) }, recents.kept)
        assertFalse(repository.isStale())
        // blockingLookup finds a stored app by id and type; the !! fails the test when none is
        // found.
        assertEquals("Projects portfolio", repository.blockingLookup(CytefenItemId("wa-portfolio", CytefenItemType.WORKAPP))!!.name)
    }

    @Test
    fun portfolioAppsAreListedOnlyWithTheFeatureAndNothingIsFetchedWithoutWorkApps() = runBlocking<Unit> {
        repository(workAppsEnabled = true, portfolioEnabled = false).apply {
            refresh()
            // With the portfolio feature off, the portfolio app is left out of the stored list.
            assertEquals(listOf("Field ops"), appsByNameAscFlow.first().map { it.name })
        }

        // Clears what the first refresh stored, so the empty list below can come only from the
        // second refresh and not from leftovers.
        database.workAppsDao().deleteAll()
        repository(workAppsEnabled = false, portfolioEnabled = true).apply {
            refresh()
            // With work apps off, refresh stores nothing even though the portfolio feature is on.
            assertEquals(emptyList<String>(), appsByNameAscFlow.first().map { it.name })
        }
    }

    @Test
    fun portfolioProjectsComeInTheAskedOrder() = runBlocking<Unit> {
        val repository = repository(workAppsEnabled = true, portfolioEnabled = true)

        val byName = repository.getPortfolioProjects("wa-portfolio", SortBy.NAME, SortOrder.ASC)
        assertEquals(listOf("Annual audit", "Bridge repair", "Clinic move"), byName.projects.map { it.name })
        // A null nextToken means these three projects are the whole list, with no further page.
        assertNull(byName.nextToken)

        val newestFirst = repository.getPortfolioProjects("wa-portfolio", SortBy.CREATED, SortOrder.DESC)
        // Newest first is checked by id; the first project must also carry its owner's display
        // name.
        assertEquals(listOf("wa-project-audit", "wa-project-bridge", "wa-project-clinic"), newestFirst.projects.map { it.id })
        assertEquals("Casey Lane", newestFirst.projects.first().ownerDisplayName)
    }

    /**
     * Each call signs in anew, so every repository gets a fresh token; only the two feature flags
     * vary, and the other settings are fixed values.
     */
    private fun repository(workAppsEnabled: Boolean, portfolioEnabled: Boolean) = WorkAppsRepositoryImpl(
        ApplicationProvider.getApplicationContext(),
        server.apiClient(signIn()).workAppApiService,
        database,
        recents,
        object : UserSettingsProvider {
            override val isWorkAppsEnabled = workAppsEnabled
            override val isPortfolioWorkAppsEnabled = portfolioEnabled
            override val emailAddress = "casey.lane@example.test"
            override val firstName = "Casey"
            override val lastName = "Lane"
            override val serverLocale: Locale? = null
            override fun checkForLocaleMismatch() = false
        }
    )

    /**
     * runBlocking waits for the suspending sign-in; the two !! fail the test when the response has
     * no body or no token.
     */
    private fun signIn(): String = runBlocking { server.signIn() }.body()!!.accessToken!!

    /** Records the work apps the repository keeps in recents. */
    private class Recents : RecentsRepository {
        var kept: List<CytefenItemId>? = null
        override suspend fun removeWorkAppsNotInList(apps: List<CytefenItemId>) {
            // Each call replaces kept, so it holds only the list from the latest call.
            kept = apps
        }
        /**
         * The remaining members do nothing: no recents, never stale, no access recorded.
         */
        override val recentsFlow: Flow<List<RecentsRepository.RecentsItem>> = emptyFlow()
        override fun recordAccessAsync(coroutineScope: CoroutineScope, itemId: CytefenItemId) = Unit
        override suspend fun recordAccess(itemId: CytefenItemId) = Unit
        override suspend fun removeLocally(itemId: CytefenItemId) = Unit
        override suspend fun remove(itemId: CytefenItemId) = Unit
        override suspend fun isStale() = false
        override suspend fun refresh() = Unit
    }
}
