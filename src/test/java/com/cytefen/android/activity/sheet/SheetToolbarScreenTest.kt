package com.cytefen.android.activity.sheet

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.ListView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.sheet.view.ListController
import com.cytefen.android.home.findShownText
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.android.widgets.TiledDrawView
import com.cytefen.stubserver.StubServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Issue 46 at the start's size with native graphics: "Project plan" as the user sees it. A tapped
 * row's toolbar shows its actions inside the window, and one tapped there opens its screen; List
 * view, picked from the View menu, lays out each row's number, text and expander side by side.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class SheetToolbarScreenTest {
    private val server = StubServer().start(0)
    private lateinit var grid: GridActivity

    @Before
    fun open() {
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** Whether this view is shown with a size, wholly inside its window (or, unless [across], only between its top and bottom). */
    private fun View.insideWindow(across: Boolean = true): Boolean {
        val at = IntArray(2).also { getLocationInWindow(it) }
        return isShown && width > 0 && height > 0 && at[1] >= 0 && at[1] + height <= rootView.height &&
            (!across || at[0] >= 0 && at[0] + width <= rootView.width)
    }

    /** The entries of a toolbar list that a tap acts on. */
    private fun ToolbarRecyclerView.actions() = (0 until childCount).map { getChildAt(it) }.filter { it.hasOnClickListeners() && it.isShown }

    /** A finger's tap on [view]'s window at [x], [y] of [view] (its middle unless given). */
    private fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0))
        }
    }

    /** The class of the next screen that the sheet starts. */
    private fun started(): String? {
        var intent: Intent? = null
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { intent = shadowOf(grid).nextStartedActivity; intent != null })
        return intent!!.component?.className
    }

    private fun png(name: String) = AppStart.savePng(grid, File("target/screens/$name.png"))

    @Test
    fun aTappedRowsToolbarShowsItsActionsInsideTheWindowAndOneOpensTheRowsConversations() {
        // The sheet opens with its first cell selected: the toolbar rests collapsed, its quick
        // icons in one row inside the window, the expanded list faded out.
        val toolbar = grid.findViewById<ExpandableToolbar>(R.id.grid_toolbar)
        assertTrue(AppStart.idleUntil { toolbar.isShown && toolbar.gridToolbarQuick.actions().size > 3 })
        png("grid")
        toolbar.gridToolbarQuick.actions().forEach { assertTrue(it.insideWindow(across = false)) }
        assertTrue(toolbar.gridToolbarQuick.actions().first().insideWindow())
        assertEquals(0f, toolbar.gridToolbarExpanded.alpha)
        // Nothing lies over them: the attachments icon, tapped, opens the row's attachments.
        tap(toolbar.gridToolbarQuick.actions().first { it.findViewById<View>(R.id.image).contentDescription == grid.getString(R.string.grid_toolbar_attachments) })
        assertEquals(AttachmentListActivity::class.java.name, started())

        // The user taps row 3's number ("Draft budget").
        val header = grid.findViewById<TiledDrawView>(R.id.row_header)
        val model = grid.m_viewModel.currentData!!
        tap(header, y = (model.getPhysicalPositionFromRow(3) + model.getPhysicalPositionFromRow(4)) / 2)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { grid.gridStateMachine.isRowSelected(3) && toolbar.findShownText(grid.getString(R.string.grid_toolbar_comments)) != null })
        AppStart.idleUntil(1_000, Duration.ofMillis(50)) { false }
        png("grid-row-toolbar")

        // A row's toolbar opens expanded: its list of labelled actions, which scrolls, lies
        // inside the window with the first of them.
        assertTrue(toolbar.gridToolbarExpanded.insideWindow())
        assertTrue(toolbar.gridToolbarExpanded.actions().count { it.insideWindow() } >= 8)
        val comments = toolbar.findShownText(grid.getString(R.string.grid_toolbar_comments))!!
        assertTrue(comments.insideWindow())
        tap(comments)
        assertEquals(CommentThreadListActivity::class.java.name, started())
    }

    @Test
    fun listViewPickedFromTheViewMenuShowsEachRowsText() {
        tap(grid.findViewById(R.id.menu_view_mode))
        assertTrue(AppStart.idleUntil { shadowOf(grid.application).latestPopupWindow?.isShowing == true })
        tap(shadowOf(grid.application).latestPopupWindow.contentView.findShownText("List")!!)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { grid.viewControllerSwitcher.activeController is ListController })
        val rows = grid.findViewById<ListView>(R.id.item_list)
        assertTrue(AppStart.idleUntil { rows.childCount >= 4 })
        AppStart.idleUntil(1_000, Duration.ofMillis(50)) { false }
        png("list")
        // Each row's number, expand/collapse image and text lie side by side, the text with a
        // width inside the window.
        fun View.span() = IntArray(2).also { getLocationInWindow(it) }[0].let { it..it + width }
        val texts = (0 until 4).map { rows.getChildAt(it) }.map { row ->
            val text = row.findViewById<TextView>(R.id.text_line_text)
            val image = row.findViewById<View>(R.id.image_expand_collapse).span()
            assertTrue(text.insideWindow())
            assertTrue(row.findViewById<View>(R.id.text_line_number).span().last <= image.first && image.last <= text.span().first)
            text.text.toString()
        }
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), texts)
    }
}
