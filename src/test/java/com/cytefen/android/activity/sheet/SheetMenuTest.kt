package com.cytefen.android.activity.sheet

import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.settings.HelpActivity
import com.cytefen.android.home.search.SearchActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The sheet menu's jobs through the signed-in app on "Project plan": the in-sheet search that goes
 * on to the sheet's scoped search, the sheet summary, and help and "last
 * updated" in the overflow menu.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class SheetMenuTest {
    private lateinit var server: StubServer
    private lateinit var grid: GridActivity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /**
     * Idles the main looper with its clock running until [condition] holds: the search keeps its
     * progress bar up for a minimum time (a delay on the main looper) and shows its hits only after.
     */
    private fun waitWithClock(condition: () -> Boolean) =
        AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)

    @Test
    fun aWordSearchedInTheSheetLeadsToItsRow() {
        val search = grid.m_menuSearchController
        search.m_searchMenuItem.expandActionView()
        search.m_searchView.setQuery("started", true)
        val intent = shadowOf(grid).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        val results = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().visible().get()

        // "started" is in a row of "Project plan" and in one of "Field inspections": the scoped
        // search (search/sheets/1001) lists the first only.
        var hit: View? = null
        assertTrue(waitWithClock { hit = results.window.decorView.findText("Not started"); hit != null })
        assertTrue(AppStart.screenTexts(results).none { it.contains("Field inspections") })

        while (!hit!!.hasOnClickListeners()) hit = hit!!.parent as View
        hit!!.performClick()
        var opened: Intent? = null
        assertTrue(AppStart.idleUntil { opened = shadowOf(results).nextStartedActivity; opened != null })
        val sheet = Robolectric.buildActivity(GridActivity::class.java, opened).setup().visible().get()
        // The hit's row, "Order equipment" (row 4), is selected in the opened sheet.
        assertTrue(AppStart.idleUntil { sheet.m_viewModel?.currentData?.m_allRows?.size?.let { it > 1 } == true && sheet.gridStateMachine.isRowSelected(4) })
    }

    @Test
    fun typedTextWithAPercentSignListsThePastSearchesHoldingIt() {
        runBlocking {
            grid.m_searchHistoryRepository.recordSearch("50% done", 2L, -1L, null)
            grid.m_searchHistoryRepository.recordSearch("500 done", 1L, -1L, null)
        }
        val search = grid.m_menuSearchController
        search.m_searchMenuItem.expandActionView()
        search.m_searchView.setQuery("50%", false)
        val suggestions = search.m_searchAdapter
        assertTrue(AppStart.idleUntil { suggestions.cursor?.count == 1 })
        assertEquals("50% done", suggestions.cursor.run { moveToFirst(); getString(getColumnIndexOrThrow("_query")) })
    }

    @Test
    fun theSheetSummaryShowsItsFields() {
        shadowOf(grid).clickMenuItem(R.id.menu_sheet_summary)
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(grid).containsAll(listOf("Budget owner", "Robin Park")) })
    }

    @Test
    fun theOverflowMenuTellsWhenTheSheetWasLoadedAndOpensHelp() {
        val loaded = grid.m_viewModel.lastRefreshedDate
        shadowOf(grid).clickMenuItem(R.id.menu_overflow)
        val popup = grid.m_listPopupWindow
        assertTrue(AppStart.idleUntil { popup.m_popup.isShowing })
        val adapter = popup.m_adapter
        val text = adapter.m_footer!!.findViewById<TextView>(R.id.text).text.toString()
        assertTrue(text, text.contains(DateFormat.getDateFormat(grid).format(loaded)) && text.contains(DateFormat.getTimeFormat(grid).format(loaded)))
        assertTrue(Date().time - loaded < 60_000)

        // The adapter's count includes the header and the footer.
        val help = (0 until adapter.count - 2).map { adapter.getItem(it)!! }.first { it.itemId == R.id.menu_help }
        adapter.m_callback.onItemClicked(help)
        val intent = shadowOf(grid).nextStartedActivity
        val helpScreen = Robolectric.buildActivity(HelpActivity::class.java, intent).setup().visible().get()
        helpScreen.findViewById<View>(R.id.help_articles).performClick()
        assertEquals(helpScreen.getString(R.string.help_url), shadowOf(helpScreen).nextStartedActivity.dataString)
    }
}
