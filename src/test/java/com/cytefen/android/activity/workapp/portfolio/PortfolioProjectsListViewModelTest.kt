/*
 * Tests PortfolioProjectsListViewModel with a fake projects repository and a fake settings store.
 * Projects records each request as "appId sortBy sortOrder", or "appId next token" for a later
 * page. It can fail the first-page call, or hold a later page until a gate completes. Settings
 * keeps whatever was saved last and returns it on load. The view model works on the main looper,
 * so the tests call idle after each action before reading portfolioProjectsListStateFlow.
 */
package com.cytefen.android.activity.workapp.portfolio

import android.app.Application
import android.os.Looper
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortBy
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortOrder
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PortfolioProjectsListViewModelTest {

    /**
     * A first page always holds Alpha with the next token "page2". A later page holds Beta with no
     * token, which ends paging.
     */
    private class Projects : WorkAppsRepository {
        /**
         * Each call adds one line here, so a whole test's traffic can be compared as one list in
         * order.
         */
        val requests = mutableListOf<String>()
        var fail = false
        var nextPage: CompletableDeferred<Unit>? = null
        override val appsByNameAscFlow: Flow<List<WorkAppsRepository.WorkAppsItem>> = emptyFlow()
        override suspend fun refresh() {}
        override suspend fun getPortfolioProjects(appId: String, sortBy: SortBy, sortOrder: SortOrder): WorkAppsRepository.PortfolioProjectsWrapper {
            requests += "$appId $sortBy $sortOrder"
            // With fail set, the first-page call throws an IOException before it returns anything.
            if (fail) throw IOException("offline")
            return WorkAppsRepository.PortfolioProjectsWrapper("page2", listOf(item("p1", "Alpha")))
        }
        override suspend fun getNextPortfolioProjects(appId: String, nextToken: String): WorkAppsRepository.PortfolioProjectsWrapper {
            requests += "$appId next $nextToken"
            // A later page waits here while a gate is set, which keeps that request in flight
            // until the test completes the gate.
            nextPage?.await()
            return WorkAppsRepository.PortfolioProjectsWrapper(null, listOf(item("p2", "Beta")))
        }
        override suspend fun isStale() = false
        override fun blockingRefresh() {}
        override fun blockingLookup(itemId: CytefenItemId): WorkAppsRepository.WorkAppsItem? = null
        /**
         * Builds a project whose id and name vary by call; the other fields are the same for every
         * item.
         */
        fun item(id: String, name: String) = WorkAppsRepository.PortfolioProjectItem(
            id, Date(0), "Marketing", "Ann Lee", null, "img1", "ann@example.com", name)
    }

    /**
     * Stores only portfolio settings. Grid and dashboard loads return null, and their saves do
     * nothing.
     */
    private class Settings(var saved: LocalSettingsRepository.PortfolioProjectSettings? = null) : LocalSettingsRepository {
        override suspend fun loadGridSettings(gridItemId: CytefenItemId) = null
        override suspend fun saveGridSettings(gridItemId: CytefenItemId, gridSettings: LocalSettingsRepository.GridSettings) {}
        override suspend fun loadDashboardSettings(dashboardItemId: CytefenItemId) = null
        override suspend fun saveDashboardSettings(dashboardItemId: CytefenItemId, dashboardSettings: LocalSettingsRepository.DashboardSettings) {}
        override suspend fun loadPortfolioProjectListSettings(appId: CytefenItemId) = saved
        override suspend fun savePortfolioProjectListSettings(appId: CytefenItemId, portfolioProjectSettings: LocalSettingsRepository.PortfolioProjectSettings) {
            saved = portfolioProjectSettings
        }
    }

    /**
     * Runs the tasks queued on the main looper, which lets the view model's coroutines finish
     * their work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadsWithSavedSortingThenPagesAndSortsByClickedColumn() {
        val projects = Projects()
        // The saved NAME, DESC setting is why the first request reads "app1 name desc" and the
        // sort column starts as PROJECT_NAME.
        val settings = Settings(LocalSettingsRepository.PortfolioProjectSettings(SortBy.NAME, SortOrder.DESC))
        val viewModel = PortfolioProjectsListViewModel.Factory("app1", false, projects, settings)
            .create(PortfolioProjectsListViewModel::class.java)
        idle()

        val first = viewModel.portfolioProjectsListStateFlow.value
        assertEquals(PortfolioProjectListColumn.PROJECT_NAME, first.sorting.sortByColumn)
        assertEquals(listOf("Alpha"), first.projects.map { it.projectName })
        assertEquals("Ann Lee", first.projects[0].ownerName)
        assertEquals("p1", first.projects[0].appId)
        assertFalse(first.isLoading)

        viewModel.onEndOfListReached()
        idle()
        assertEquals(listOf("Alpha", "Beta"), viewModel.portfolioProjectsListStateFlow.value.projects.map { it.projectName })
        // The second page carried no token, so none is left to ask for.
        assertNull(viewModel.nextToken)

        // Same column again flips the order; the choice is saved.
        viewModel.onColumnHeaderClicked(PortfolioProjectListColumn.PROJECT_NAME)
        idle()
        // Another column starts ascending.
        viewModel.onColumnHeaderClicked(PortfolioProjectListColumn.PROJECT_TYPE)
        idle()
        // The lines show, in order: the saved sort, the page token, the same column flipped to
        // ascending, and a new column starting ascending.
        assertEquals(listOf("app1 name desc", "app1 next page2", "app1 name asc", "app1 type asc"), projects.requests)
        // Each header click saves its choice, so the store holds the last one clicked, which is
        // TYPE.
        assertEquals(SortBy.TYPE, settings.saved!!.sortBy)
    }

    @Test
    fun failedSortKeepsPreviousSortingAndReportsError() {
        val projects = Projects()
        val viewModel = PortfolioProjectsListViewModel("app1", false, projects, Settings())
        idle()
        // With nothing saved, the list starts sorted by date created.
        assertEquals(PortfolioProjectListColumn.DATE_CREATED, viewModel.portfolioProjectsListStateFlow.value.sorting.sortByColumn)

        projects.fail = true
        viewModel.onColumnHeaderClicked(PortfolioProjectListColumn.PROJECT_TYPE)
        idle()
        val state = viewModel.portfolioProjectsListStateFlow.value
        // The failed request changes neither the sort column nor the list shown. It only sets an
        // error and clears the loading flag.
        assertEquals(PortfolioProjectListColumn.DATE_CREATED, state.sorting.sortByColumn)
        assertEquals(listOf("Alpha"), state.projects.map { it.projectName })
        assertNotNull(state.error)
        assertFalse(state.isLoading)
    }

    @Test
    fun reachingTheEndAgainWhileTheNextPageLoadsAddsItOnce() {
        val projects = Projects()
        val viewModel = PortfolioProjectsListViewModel("app1", false, projects, Settings())
        idle()
        // With the gate closed, the second onEndOfListReached arrives while the first page request
        // is still pending.
        projects.nextPage = CompletableDeferred()
        viewModel.onEndOfListReached()
        viewModel.onEndOfListReached()
        projects.nextPage!!.complete(Unit)
        idle()
        // Beta appears only once, so the second call did not add the page a second time.
        assertEquals(listOf("Alpha", "Beta"), viewModel.portfolioProjectsListStateFlow.value.projects.map { it.projectName })
    }
}
