/*
 * Tests WorkAppViewModel against a StubServer through a real API client signed in with a token.
 * The view model's repositories come from answering, each with the values the test needs. Each
 * load runs through onMain on the main looper, the way the activity's scope runs it, and then the
 * test reads the persona, page and drawer state the view model published. Failed loads are caught
 * as CallException so their HTTP codes can be checked. setUp and tearDown start and stop the
 * library, Koin and the server around every test.
 */
package com.cytefen.android.activity.workapp

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.apiClient
import com.cytefen.android.apiclientprovider.signIn
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import com.cytefen.mobileshared.initKoin
import com.cytefen.smsheet.Library
import com.cytefen.stubserver.StubServer
import com.cytefen.android.start.AppStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the work-app screen's view model against the stand-in server: open an
 * app, switch its role and page as the side drawer does, follow a link's role and page, and the
 * refusals (a portfolio app without the feature, an app the user may not open).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkAppViewModelTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Library.start and a Koin module that provides the application Context come before any
        // view model is built.
        Library.start(context)
        initKoin(module { single<Context> { context } })
        server = StubServer().start(0)
    }

    @After
    fun tearDown() {
        server.stop()
        // stopKoin lets the next test's setUp call initKoin again.
        stopKoin()
    }

    @Test
    fun openingAnAppShowsItsFirstRoleAndPageAndTheDrawerSwitchesRoleAndPage() {
        val viewModel = viewModel(portfolioEnabled = false)
        // The arguments are the app id, two nulls, false, and then a page id and a persona id.
        // Nulls in the last two make the app open on its first role and that role's first page.
        val manifest = onMain { viewModel.loadApp("wa-field-ops", null, null, false, null, null) }

        assertEquals("Field ops", manifest.name)
        assertEquals(listOf("Inspector", "Supervisor"), viewModel.personaListLiveData.value!!.map { it.name })
        assertEquals("Inspector", viewModel.currentPersona!!.name)
        assertEquals("Inspections", viewModel.selectedPage!!.label)
        assertEquals(listOf("Inspections", "Overview", "To do"), viewModel.drawerStateLiveData.value!!.pages.map { it.label })

        // The Supervisor role does not see Inspections: its own first page replaces it.
        viewModel.currentPersona = viewModel.personaListLiveData.value!!.single { it.name == "Supervisor" }
        // Pages the current role cannot see drop out of the drawer, and the selection moves to the
        // role's first remaining page.
        assertEquals(listOf("Overview", "To do"), viewModel.drawerStateLiveData.value!!.pages.map { it.label })
        assertEquals("Overview", viewModel.selectedPage!!.label)

        viewModel.currentPersona = viewModel.personaListLiveData.value!!.single { it.name == "Inspector" }
        // Back on Inspector, Overview stays selected because it is also in Inspector's page list.
        assertEquals("Overview", viewModel.selectedPage!!.label)
        viewModel.selectedPage = viewModel.drawerStateLiveData.value!!.pages.first()
        // With Inspections chosen from the drawer, the refresh keeps that selection.
        viewModel.refreshDefaultPageIfNeeded(viewModel.selectedPage)
        assertEquals("Inspections", viewModel.selectedPage!!.label)
    }

    @Test
    fun aLinksRoleAndPageAreOpened() {
        val viewModel = viewModel(portfolioEnabled = false)
        // "page-overview" and "supervisor" fill the page and persona slots, so the link's choices
        // win over the app's first role and page.
        onMain { viewModel.loadApp("wa-field-ops", null, null, false, "page-overview", "supervisor") }

        assertEquals("Supervisor", viewModel.currentPersona!!.name)
        assertEquals("Overview", viewModel.selectedPage!!.label)
    }

    @Test
    fun aPortfolioAppOpensOnlyWithTheFeatureAndAnAppOfOthersIsForbidden() {
        // With the account's portfolio flag off, the portfolio app fails with 404.
        assertEquals(404, failure { viewModel(portfolioEnabled = false).loadApp("wa-portfolio", null, null, false, null, null) }.httpError)

        val viewModel = viewModel(portfolioEnabled = true)
        onMain { viewModel.loadApp("wa-portfolio", null, null, false, null, null) }
        assertEquals("Projects", viewModel.selectedPage!!.label)
        // With the flag on, the portfolio app opens on Projects, and its drawer is set to start
        // open.
        assertTrue(viewModel.drawerStateLiveData.value!!.startOpen)

        // An app the signed-in user may not open fails with 403, whatever the portfolio flag is.
        assertEquals(403, failure { viewModel(portfolioEnabled = false).loadApp("wa-payroll", null, null, false, null, null) }.httpError)
    }

    /**
     * Returns the CallException that the block throws. If the block succeeds, the AssertionError
     * thrown inside the try is not caught here, because only CallException is caught.
     */
    private fun failure(block: suspend () -> Any): CallException =
        try {
            onMain(block)
            throw AssertionError("no error")
        } catch (e: CallException) {
            e
        }

    /** Runs on the main thread as the activity's scope does, idling its looper until the work ends. */
    private fun <T> onMain(block: suspend () -> T): T {
        // runCatching keeps an exception inside the result, so getOrThrow rethrows it on the test
        // thread, where failure can catch it.
        var result: Result<T>? = null
        CoroutineScope(Dispatchers.Main.immediate).launch { result = runCatching { block() } }
        AppStart.idleUntil { result != null }
        return result!!.getOrThrow()
    }

    /**
     * The account repository's answer decides whether portfolio apps may load. The forms and apps
     * flows are empty, and the sixth argument is null.
     */
    private fun viewModel(portfolioEnabled: Boolean) = WorkAppViewModel(
        server.apiClient(signIn()),
        answering<AccountInfoRepository>("getPortfolioWorkAppsEnabled" to portfolioEnabled),
        answering<FormsRepository>("getDraftFormSavedFlow" to emptyFlow<FormDraftData>()),
        answering<WorkAppsRepository>("getAppsByNameAscFlow" to emptyFlow<List<WorkAppsRepository.WorkAppsItem>>()),
        null,
        answering<MetricsProvider>()
    )

    /**
     * Signs in through the server's default sign-in and returns the access token used to build the
     * API client.
     */
    private fun signIn(): String = runBlocking { server.signIn() }.body()!!.accessToken!!
}
