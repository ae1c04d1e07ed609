/*
 * Drives RequestAccessViewModel, built through its generated factory, with SentRequests as its
 * repository. An UnconfinedTestDispatcher is installed as Main before each test and removed after.
 * requestAccess sets the asset type and item id the way the activity receives them, then calls
 * requestAccess with the note. Each test reads the repository's record and uiStateFlow right after
 * that call, relying on the work having run by then. One test checks the access level, URL and
 * note sent for a sheet and a dashboard, plus the success state. The other checks the error state
 * when the repository throws.
 */
package com.cytefen.android.requestaccess

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.accessrequest.AccessRequestRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The request-access screen sends the item's link, the access it asks for and the user's
 * note, with the item named as LauncherActivity and DashboardActivity hand it over.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestAccessViewModelTest {

    /** Records the requests that reach the repository; one asset id makes the server refuse. */
    private class SentRequests : AccessRequestRepository {
        /**
         * Each entry is (access, url, reason), kept in the order the requests arrived.
         */
        val sent = mutableListOf<Triple<String, String, String>>()

        override suspend fun requestAccessToItem(access: String, url: String, requestReason: String) {
            // An item whose id is 0 gives a URL ending in /0; it is refused with an exception
            // before anything is recorded.
            if (url.endsWith("/0")) throw IllegalStateException("no such item")
            sent += Triple(access, url, requestReason)
        }

        override suspend fun approveOrDeclineAccessRequest(
            assetType: String, assetId: String, requestingUserId: String, access: String, action: String
        ) = throw UnsupportedOperationException()
    }

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun mainDispatcher() {
        // viewModelScope launches on the Main dispatcher; the unconfined test dispatcher runs
        // those launches at once on the test thread.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After
    fun resetMainDispatcher() {
        Dispatchers.resetMain()
    }

    private fun requestAccess(item: CytefenItemId, note: String, repository: SentRequests): RequestAccessViewModel {
        val viewModel = RequestAccessViewModel_Factory.newInstance(repository)
        // RequestAccessActivity reads the extras LauncherActivity writes: the upper-cased type and the id.
        viewModel.updateAssetType(item.type.uppercase())
        viewModel.itemId = item.toString()
        viewModel.requestAccess(context, note)
        return viewModel
    }

    @Test
    fun aSheetAsksToEditAndADashboardToView() {
        val repository = SentRequests()

        val sheet = requestAccess(CytefenItemId(42L, CytefenItemType.SHEET), "Need it for the review", repository)
        // An empty note is sent as it is.
        requestAccess(CytefenItemId(7L, CytefenItemType.DASHBOARD), "", repository)

        // Sheets ask for EDITOR_CAN_SHARE and dashboards for VIEWER. The URL is the plural type
        // and the id: sheet 42 gives mobile/sheets/42.
        assertEquals(
            listOf(
                Triple("EDITOR_CAN_SHARE", "mobile/sheets/42", "Need it for the review"),
                Triple("VIEWER", "mobile/dashboards/7", ""),
            ),
            repository.sent
        )
        // Only the sheet's view model is checked; its state carries the success message's string
        // resource text.
        assertEquals(
            RequestAccessViewModel.UiState.Success(context.getString(R.string.access_request_success_message)),
            sheet.uiStateFlow.value
        )
    }

    @Test
    fun aRefusedRequestShowsTheGenericError() {
        // The string id "0" makes the URL end in /0, which SentRequests refuses by throwing.
        val viewModel = requestAccess(CytefenItemId("0", CytefenItemType.SHEET), "note", SentRequests())

        assertEquals(
            RequestAccessViewModel.UiState.Error(context.getString(R.string.error_generic_server_message)),
            viewModel.uiStateFlow.value
        )
    }
}
