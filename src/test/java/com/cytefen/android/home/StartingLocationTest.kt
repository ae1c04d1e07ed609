/*
 * Builds a real HomeRepositoryImpl over a StubServer, an in-memory Room database and answering
 * fakes, then refreshes it once. Each test calls StartFragment.computeStartingLocation through
 * start with different inputs. The asserts build a StartingLocation from a location, an item to
 * highlight and a license to grant. setUp's order matters: the server signs in before its token
 * builds the client, and the database is handed to the repository before refresh runs.
 */
package com.cytefen.android.home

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
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.addTypeConverters
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.home.HomeApiService
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepositoryImpl
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start screen's choice of the first home destination, over the stand-in server's
 * home (sheet 1002 lies in folder 2002 of workspace 3001; sheet 1001 under All Items).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartingLocationTest {
    /**
     * Made anew for each test in setUp; the database is closed and the server stopped in tearDown.
     */
    private lateinit var server: StubServer
    private lateinit var database: CytefenRoomDatabase
    private lateinit var homeRepository: HomeRepository

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        server = StubServer().start(0)
        // Signs in with signIn's default arguments; the access token authorises the Retrofit
        // client built below.
        val token = runBlocking { server.signIn() }.body()!!.accessToken!!
        val moshi = Moshi.Builder().build()
        // Robolectric runs tests on the main thread, where Room otherwise refuses queries.
        database = Room.inMemoryDatabaseBuilder(context, CytefenRoomDatabase::class.java)
            .addTypeConverters(moshi).allowMainThreadQueries().build()
        // Each answering pair names a method of the faked type and the value it returns.
        // getCurrentTime is fixed at 1_000_000, so time-based results are the same on every run.
        homeRepository = HomeRepositoryImpl(
            server.apiClient(token).authenticatedRetrofit
                .create(HomeApiService::class.java),
            answering<SolutionsRepository>(),
            context,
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
        // Loads the server's home before any test, so sheets 1002 and 1001 can be found when a
        // starting location is computed.
        runBlocking { homeRepository.refresh() }
    }

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * The defaults describe a plain online start. offlineWithOfflineForms flips two fakes at once:
     * offline forms turn on and connectivity turns off.
     */
    private suspend fun start(
        highlight: CytefenItemId? = null,
        destination: CytefenItemId? = null,
        license: Long? = null,
        lastTab: HomeTab? = null,
        offlineWithOfflineForms: Boolean = false,
    ) = StartFragment.computeStartingLocation(
        accountInfoRepository = answering("getOfflineFormsEnabled" to offlineWithOfflineForms),
        homeRepository = homeRepository,
        metricsProvider = answering(),
        networkStatusProvider = answering<NetworkStatusProvider>("getHasConnectivity" to !offlineWithOfflineForms),
        displayUnsupportedFilterToast = {},
        destinationItem = destination,
        highlightItem = highlight,
        licenseToGrant = license,
        lastRootTabViewed = lastTab,
    )

    @Test
    fun aHighlightedItemOpensItsFolderOrAllItems() = runBlocking {
        val inFolder = CytefenItemId(1002L, CytefenItemType.SHEET)
        // Sheet 1002 lies in folder 2002, so that folder is the location and the sheet is
        // highlighted; license 7 comes back as null when a highlight is given.
        assertEquals(
            StartFragment.StartingLocation(CytefenItemId(2002L, CytefenItemType.FOLDER), inFolder, null),
            start(highlight = inFolder, license = 7L)
        )
        val personal = CytefenItemId(1001L, CytefenItemType.SHEET)
        // Sheet 1001 is in no folder, so the location becomes HOME_ALL_ITEMS.
        assertEquals(
            StartFragment.StartingLocation(CytefenItemId.HOME_ALL_ITEMS, personal, null),
            start(highlight = personal)
        )
    }

    @Test
    fun withoutAHighlightALicenseThenTheDestinationThenOfflineThenTheLastTabDecide() = runBlocking {
        // A license wins over the last tab: NOTIFICATIONS, with no highlight and license 7 kept.
        assertEquals(StartFragment.StartingLocation(CytefenItemId.NOTIFICATIONS, null, 7L), start(license = 7L, lastTab = HomeTab.ITEMS))
        // Without a license, a given destination beats the last tab.
        assertEquals(CytefenItemId.WORKSPACES, start(destination = CytefenItemId.WORKSPACES, lastTab = HomeTab.ITEMS).location)
        // Offline with offline forms enabled goes to OFFLINE ahead of the last tab.
        assertEquals(CytefenItemId.OFFLINE, start(lastTab = HomeTab.ITEMS, offlineWithOfflineForms = true).location)
        // With nothing else given, the last tab ITEMS becomes HOME_ALL_ITEMS.
        assertEquals(CytefenItemId.HOME_ALL_ITEMS, start(lastTab = HomeTab.ITEMS).location)
        // An UNSUPPORTED_FILTER destination is replaced by HOME_DEFAULT_START; the toast callback
        // does nothing here.
        assertEquals(CytefenItemId.HOME_DEFAULT_START, start(destination = CytefenItemId.UNSUPPORTED_FILTER).location)
    }
}
