/*
 * Checks that the home lists match a local StubServer, using real view models and a real
 * HomeRepositoryImpl rather than the started app. setUp signs in to the server and builds the
 * repository over an in-memory Room database. It then builds the Sheets, Favorites and Workspaces
 * view models, plus a factory for folder view models, all sharing that one repository and
 * database. An action through any view model therefore changes the server and then, after a
 * refetch, every list. Lists fill asynchronously from Room, so each check runs the main looper
 * until the titles settle.
 */
package com.cytefen.android.home.home

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.browse.SheetsViewModel
import com.cytefen.android.home.browse.SubfolderViewModel
import com.cytefen.android.home.browse.WorkspacesViewModel
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepositoryImpl
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import com.squareup.moshi.Moshi
import java.time.Duration
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Browse and Favorites lists show the stand-in server's items, and the
 * bottom sheet's favorite and rename actions reach the server and the lists. Browse's
 * workspaces, a workspace's items and a folder's items come from the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeListsTest {
    /**
     * Started on port 0, so each run gets a free port; apiClient builds clients against it.
     */
    private lateinit var server: StubServer
    /**
     * In memory, so each test starts with empty tables and nothing outlives tearDown.
     */
    private lateinit var database: CytefenRoomDatabase
    /**
     * The single repository that every view model reads and acts through; refresh and markAsStale
     * go to it directly.
     */
    private lateinit var homeRepository: HomeRepository
    private lateinit var sheets: SheetsViewModel
    private lateinit var favorites: FavoritesViewModel
    private lateinit var workspaces: WorkspacesViewModel
    /** A folder's or workspace's list, as Browse opens it for [item]. */
    private lateinit var subfolder: (item: HomeViewModelItem.Object) -> SubfolderViewModel

    /**
     * Library.start runs before anything touches the database or repository.
     */
    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        server = StubServer().start(0)
        // The token comes from a real sign-in against the server. Missing body or token fails
        // setUp with a NullPointerException.
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val moshi = Moshi.Builder().build()
        // allowMainThreadQueries is needed because awaitTitles drives the lists on the main
        // looper, where Room queries would otherwise be refused.
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(moshi).allowMainThreadQueries().build()
        // This environment object is shared by the repository, every view model and the options
        // factory, so these three answers hold across all of them.
        val environment = answering<EnvironmentSettingsProvider>(
            "isGovEnvironment" to false,
            "getPersonalSheetsFolderDatabaseId" to "-1",
            "getWebUrl" to "https://app.test"
        )
        val accountInfo = answering<AccountInfoRepository>("isSolutionsApiEnabled" to false)
        val solutions = answering<SolutionsRepository>("getWorkspaceCollectionsFlow" to emptyFlow<Any>())
        // Requests go through authenticatedRetrofit with the signed-in token. The clock is pinned
        // at 1_000_000, so anything the repository derives from the current time comes out the
        // same on every run.
        homeRepository = HomeRepositoryImpl(
            server.apiClient(token).authenticatedRetrofit
                .create(HomeApiService::class.java),
            solutions,
            context,
            database,
            answering<MetricsProvider>(),
            environment,
            accountInfo,
            getCurrentTime = { 1_000_000L }
        )
        // Both draft sources are empty, so no item in these lists carries a draft.
        val forms = answering<FormsRepository>(
            "getDraftFormSavedFlow" to emptyFlow<Any>(),
            "getAllFormDraftByPublishKeys" to emptyList<Any>()
        )
        // Every view model gets this same factory, so bottom-sheet options are built from the same
        // account and environment answers whichever list asks.
        val optionsFactory = object : GetCytefenItemHomeOptionsUseCase.Factory {
            override fun create(isInFavoritesOrRecents: Boolean) = GetCytefenItemHomeOptionsUseCase(
                isInFavoritesOrRecents, AdminsHaveOwnerPermissionsUseCase(accountInfo),
                IsOfflineEnabledUseCase(accountInfo), IsUserFreeOrCancelledUseCase(accountInfo), environment
            )
        }
        // Each view model has its own SavedStateHandle and its own unnamed collaborators, but
        // shares homeRepository, forms, accountInfo and environment with the others. Connectivity
        // always answers true here.
        sheets = SheetsViewModel(
            SavedStateHandle(), homeRepository, answering(), answering(), answering(), forms,
            IsDeviceOnlineUseCase(answering("getHasConnectivity" to true)), IsOfflineEnabledUseCase(accountInfo),
            MakeItemAvailableOfflineUseCase(forms, answering(), homeRepository), AdminsHaveOwnerPermissionsUseCase(accountInfo),
            environment, GetDraftUpdatedAtTimestampUseCase(forms), IsUserFreeOrCancelledUseCase(accountInfo), optionsFactory
        )
        favorites = FavoritesViewModel(
            SavedStateHandle(), homeRepository, answering(), answering(), answering(), forms,
            IsDeviceOnlineUseCase(answering("getHasConnectivity" to true)), IsOfflineEnabledUseCase(accountInfo),
            MakeItemAvailableOfflineUseCase(forms, answering(), homeRepository), AdminsHaveOwnerPermissionsUseCase(accountInfo),
            environment, GetDraftUpdatedAtTimestampUseCase(forms), IsUserFreeOrCancelledUseCase(accountInfo), optionsFactory
        )
        // Unlike Sheets and Favorites, Workspaces also takes the solutions repository, whose
        // collections flow is empty.
        workspaces = WorkspacesViewModel(
            SavedStateHandle(), homeRepository, solutions, answering(), answering(), answering(), forms,
            IsDeviceOnlineUseCase(answering("getHasConnectivity" to true)), IsOfflineEnabledUseCase(accountInfo),
            MakeItemAvailableOfflineUseCase(forms, answering(), homeRepository), AdminsHaveOwnerPermissionsUseCase(accountInfo),
            environment, GetDraftUpdatedAtTimestampUseCase(forms), IsUserFreeOrCancelledUseCase(accountInfo), optionsFactory
        )
        // A lambda rather than a field, because a SubfolderViewModel is bound at construction to
        // the one item it lists; each call builds a fresh one.
        subfolder = { item ->
            SubfolderViewModel(
                SavedStateHandle(), item, homeRepository, solutions, answering(), answering(), answering(), forms,
                IsDeviceOnlineUseCase(answering("getHasConnectivity" to true)), IsOfflineEnabledUseCase(accountInfo),
                MakeItemAvailableOfflineUseCase(forms, answering(), homeRepository), AdminsHaveOwnerPermissionsUseCase(accountInfo),
                environment, GetDraftUpdatedAtTimestampUseCase(forms), IsUserFreeOrCancelledUseCase(accountInfo), optionsFactory
            )
        }
    }

    /**
     * The database closes before the server stops; both were opened in setUp.
     */
    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * Headers and other non-Object entries are dropped; a list with no value yet gives an empty
     * list.
     */
    private fun LiveData<List<HomeViewModelItem>>.titles(): List<String> =
        value.orEmpty().filterIsInstance<HomeViewModelItem.Object>().map { it.title }

    /** Runs the main looper while the list (a Room flow behind LiveData) catches up with [expected]. */
    private fun LiveData<List<HomeViewModelItem>>.awaitTitles(expected: (List<String>) -> Boolean): List<String> {
        // Without an active observer the LiveData would not pull from its Room source, and value
        // would stay null. Each call adds another no-op observer.
        observeForever { }
        // Idles in 50 ms steps until expected holds. On timeout it throws with the titles last
        // seen, so a failure shows what the list held instead.
        if (!AppStart.idleUntil(clock = Duration.ofMillis(50)) { expected(titles()) }) throw AssertionError("list stayed ${titles()}")
        return titles()
    }

    /** The server's lists again, fetched anew. */
    private suspend fun refetched() {
        // Used after an action that changed the server, so that the following list check reflects
        // the server's new state rather than the rows already held.
        homeRepository.markAsStale()
        homeRepository.refresh()
    }

    @Test
    fun listsShowTheServersItemsAndTheBottomSheetActionsReachTheServer() = runBlocking<Unit> {
        // One refresh fills the shared database, and both lists below draw on it.
        homeRepository.refresh()
        favorites.resultsLiveData.awaitTitles { "Project plan" in it }
        sheets.resultsLiveData.awaitTitles { "Project plan" in it }
        // single throws unless exactly one entry has this title, so a duplicate on the server
        // fails the test here.
        val plan = sheets.resultsLiveData.value!!.filterIsInstance<HomeViewModelItem.Object>().single { it.title == "Project plan" }

        // Unfavoriting goes through Favorites; its list drops the item without a refetch.
        favorites.unfavoriteAction(plan)
        favorites.resultsLiveData.awaitTitles { "Project plan" !in it }
        // Renames the same plan object; its cytefenItemId stays valid for the lookups below.
        favorites.renameAction(plan, "Project plan 2026")
        refetched()
        // Both halves are needed: the new title must appear and the old one must be gone, not
        // merely added alongside.
        sheets.resultsLiveData.awaitTitles { "Project plan 2026" in it && "Project plan" !in it }
        // lookup by the unchanged id reads the refetched row, showing the unfavorite reached the
        // server and survived a fresh fetch.
        assertEquals(false, (homeRepository.lookup(plan.cytefenItemId) as HomeRepository.HomeItem.Content).favorite)

        // Favoriting goes through Sheets instead, so actions from either view model reach the same
        // server and database.
        sheets.favoriteAction(plan)
        refetched()
        assertEquals(true, (homeRepository.lookup(plan.cytefenItemId) as HomeRepository.HomeItem.Content).favorite)
        favorites.resultsLiveData.awaitTitles { "Project plan 2026" in it }
    }

    @Test
    fun aWorkspaceAndItsFolderListTheServersItems() = runBlocking<Unit> {
        // A refresh comes first because the workspace list reads the repository's stored rows.
        homeRepository.refresh()
        workspaces.resultsLiveData.awaitTitles { "Operations" in it }
        val operations = workspaces.resultsLiveData.value!!.filterIsInstance<HomeViewModelItem.Object>().single { it.title == "Operations" }

        val inOperations = subfolder(operations)
        // Items of the workspace are fetched by its numeric id; the folder below uses
        // getFolderChildItems, a different call.
        inOperations.getWorkspaceChildItems(operations.cytefenItemId.numericId, null)
        inOperations.resultsLiveData.awaitTitles { "Inspections" in it }
        val inspections = inOperations.resultsLiveData.value!!.filterIsInstance<HomeViewModelItem.Object>().single { it.title == "Inspections" }

        val inInspections = subfolder(inspections)
        inInspections.getFolderChildItems(inspections.cytefenItemId.numericId, null)
        // Exact equality: the folder must list this one item and nothing else.
        inInspections.resultsLiveData.awaitTitles { it == listOf("Field inspections") }
    }
}
