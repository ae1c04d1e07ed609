/*
 * Checks the Home tab's recents against the local StubServer through the full app, started and
 * signed in by AppStart. The list is read from RecentsFragment's view model, which is found
 * through the nav host and HomeFragment. The server's own recents are read back through
 * AppStart.serverProfile. The test waits for the initial list, opens and leaves one sheet, then
 * hides the other from its long-press bottom sheet and checks both sides.
 */
package com.cytefen.android.home.home

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.leave
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.tapText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the started, signed-in app: the Home tab's recents list shows the stand-in
 * server's recents; one opens; hiding one from its bottom sheet removes it there and on the server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class RecentsFragmentTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** The titles that the recents list holds now. */
    private fun recents(): List<String> {
        // Walks from the nav host to its single HomeFragment and then to the single
        // RecentsFragment in that fragment's children; single and !! throw while these are not yet
        // in place.
        val homeFragment = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val recentsFragment = homeFragment.childFragmentManager.fragments.filterIsInstance<RecentsFragment>().single()
        // Reads the view model's data rather than the views; only Object entries give titles.
        return recentsFragment.viewModel.resultsLiveData.value.orEmpty().filterIsInstance<HomeViewModelItem.Object>().map { it.title }
    }

    /**
     * Reads the ids under "data" from the server's recents, signing in again as the same user.
     */
    private fun serverRecents(): List<Long> =
        AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "recents")["data"].asJsonArray.map { it.asJsonObject["id"].asLong }

    @Test
    fun theServersRecentsAreListedOneOpensAndOneIsHidden() {
        // runCatching turns the throws from recents() into null while fragments are still being
        // created, so the wait keeps going. The order of the two titles must match exactly.
        assertTrue(AppStart.idleUntil { runCatching { recents() }.getOrNull() == listOf("Project plan", "All tasks") })

        // Opening a sheet and leaving it must not disturb the list that the hide step relies on.
        openSheet(home, "All tasks").leave()

        // A long press opens the item's bottom sheet; its hide action is found by the string
        // resource text in the latest dialog.
        assertTrue(tapText({ home.window.decorView }, "Project plan", long = true))
        assertTrue(tapText({ ShadowDialog.getLatestDialog()?.window?.decorView }, home.getString(R.string.bottom_sheet_action_hide)))
        assertTrue(AppStart.idleUntil { "Project plan" !in recents() })
        // The server now holds the single recent 5001, so hiding reached the server, not just the
        // list.
        assertEquals(listOf(5001L), serverRecents())
    }
}
