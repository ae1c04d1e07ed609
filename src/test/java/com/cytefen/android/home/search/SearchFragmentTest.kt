/*
 * Checks home search through the signed-in full app. The test taps the search entry on home and
 * fills the search input. It sends the query with the keyboard's search action, then finds the
 * SearchFragment as the nav host's primary fragment. The results list must be shown and hold the
 * server's hit, and neither the empty-state title nor any no-results text may be on screen.
 */
package com.cytefen.android.home.search

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.google.android.material.textfield.TextInputLayout
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Through the started, signed-in app: a query typed into home's search box and sent with
 * the keyboard's search key lists the stand-in server's hits, and no "no results" text beside them.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SearchFragmentTest {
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

    @Test
    fun aQueryWithHitsListsThemAndNoNoResultsText() {
        // Home's search entry only opens the search screen; the editable box is search_input,
        // which appears after the tap.
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.search_query)?.isShown == true })
        home.findViewById<View>(R.id.search_query)!!.performClick()
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.search_input)?.isShown == true })
        val box = home.findViewById<TextInputLayout>(R.id.search_input)!!.editText!!
        box.setText("Project plan")
        // Calling onEditorAction with IME_ACTION_SEARCH sends the query as the keyboard's search
        // key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val search = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as SearchFragment
        val results = home.findViewById<RecyclerView>(R.id.results_recycler_view)!!
        // The progress shows for a minimum time (a delay on the main looper, whose clock runs on here).
        val listed = AppStart.idleUntil(clock = Duration.ofMillis(100)) {
            // Both must hold together: the recycler shown and the view model holding the hit.
            results.isShown && search.searchViewModel.searchResultsLiveData.value?.any { it.displayName == "Project plan" } == true
        }
        // On failure the message carries the recycler's visibility, the listed names and every
        // screen text.
        assertTrue("${results.visibility} ${search.searchViewModel.searchResultsLiveData.value?.map { it.displayName }} ${AppStart.screenTexts(home)}", listed)
        assertFalse(home.findViewById<View>(R.id.emptystate_title)!!.isShown)
        // Formatting the no-results string with an empty argument gives its text before the query
        // when the query comes last, so any no-results line for any query starts with it.
        assertTrue(AppStart.screenTexts(home).none { it.startsWith(home.getString(R.string.home_empty_search_results, "")) })
    }
}
