package com.cytefen.android.activity.sheet

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentListActivity
import com.cytefen.android.activity.discussion.CommentThreadListActivity
import com.cytefen.android.activity.sheet.view.ListController
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.home.findShownText
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * At the start's size with native graphics: a sheet's grid as the user sees it, in its
 * own screen ("Project plan") and in a work app's page. A tapped row's toolbar shows its actions
 * inside the window, and one tapped there opens its screen; List view, picked from the View menu,
 * lays out each row's number, expander and text side by side. The grid's row numbers lie uncovered; the work app's app
 * bar reads its page's name on one line. The sheet's and the page's names read in light text on the dark bar,
 * the grid's text and Launch schedule's row numbers are drawn at a readable height, and a saved filter's name and row
 * count lie apart on the filter bar. The sheet's "⋮" menu shows its items' words.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class SheetToolbarScreenTest {
    private val server = StubServer().start(0)
    private lateinit var home: Activity

    @Before
    fun signIn() {
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** The entries of a toolbar list that a tap acts on. */
    private fun ToolbarRecyclerView.actions() = (0 until childCount).map { getChildAt(it) }.filter { it.hasOnClickListeners() && it.isShown }

    /** The class of the next screen that [screen] starts. */
    private fun started(screen: Activity): String? {
        var intent: Intent? = null
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { intent = shadowOf(screen).nextStartedActivity; intent != null })
        return intent!!.component?.className
    }

    private fun png(screen: Activity, name: String): Bitmap {
        AppStart.idleUntil(1_000, Duration.ofMillis(50)) { false }
        return AppStart.savePng(screen, File("target/screens/$name.png"))
    }

    /**
     * The user taps row [row]'s number in [screen]'s grid: its toolbar opens expanded, its list of
     * labelled actions (which scrolls) inside the window with at least [actions] of them, its first
     * section headed "Collaborate" and its actions reading [words], and its conversations entry,
     * tapped, opens the row's conversations.
     */
    private fun tappedRowsToolbarOpensConversations(screen: Activity, row: Int, actions: Int, words: List<String>) {
        val model = gridModel(screen)
        AppStart.tapOnScreen(screen.findViewById(R.id.row_header), y = (model.getPhysicalPositionFromRow(row) + model.getPhysicalPositionFromRow(row + 1)) / 2)
        val toolbar = screen.findViewById<ExpandableToolbar>(R.id.grid_toolbar)
        val comments = "Comments"
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { toolbar.gridToolbarExpanded.alpha == 1f && toolbar.findShownText(comments) != null })
        png(screen, "${screen.javaClass.simpleName}-row-toolbar")
        assertTrue(AppStart.insideWindow(toolbar.gridToolbarExpanded))
        assertTrue(toolbar.gridToolbarExpanded.actions().count { AppStart.insideWindow(it) } >= actions)
        assertTrue(AppStart.insideWindow(toolbar.findShownText("Collaborate")!!))
        words.forEach { assertTrue(it, toolbar.findShownText(it) != null) }
        AppStart.tapOnScreen(toolbar.findShownText(comments)!!)
        assertEquals(CommentThreadListActivity::class.java.name, started(screen))
    }

    /**
     * Rows 1 to 4's numbers (Plan kickoff's attachment, Draft budget's conversation, Order equipment's lock) are drawn
     * with no coloured area over them: the middle half of each row-number cell shows no placeholder's colour.
     */
    private fun rowNumbersUncovered(grid: Activity, png: Bitmap) {
        val header = grid.findViewById<View>(R.id.row_header)
        val model = gridModel(grid)
        val at = AppStart.placeInWindow(header)
        for (row in 1..4) {
            val ys = (at.top + model.getPhysicalPositionFromRow(row).toInt() + 2) until (at.top + model.getPhysicalPositionFromRow(row + 1).toInt() - 2)
            val coloured = (at.left + header.width / 4 until at.left + header.width * 3 / 4).sumOf { x ->
                ys.count { y -> png.getPixel(x, y).let { maxOf(it shr 16 and 255, it shr 8 and 255, it and 255) - minOf(it shr 16 and 255, it shr 8 and 255, it and 255) >= 0x40 } }
            }
            assertEquals("coloured pixels over row $row's number", 0, coloured)
        }
    }

    /** [title] reads on the bar drawn behind it in [png]: a contrast of at least 4.5 (the WCAG's for text). */
    private fun readsOnItsBar(png: Bitmap, title: TextView) {
        val at = AppStart.placeInWindow(title)
        val bar = png.getPixel(at.centerX(), at.top - 2)
        assertTrue("${title.text} on its bar", ColorUtils.calculateContrast(title.currentTextColor, bar) >= 4.5)
    }

    /** The height of the dark ink (text, not the grid's coloured lines and fills) in [box] on [png], its top line to its bottom line. */
    private fun inkHeight(png: Bitmap, box: Rect): Int {
        val lines = (box.top until box.bottom).filter { y ->
            (box.left until box.right).any { x -> png.getPixel(x, y).let { maxOf(it shr 16 and 255, it shr 8 and 255, it and 255) < 0x60 } }
        }
        return if (lines.isEmpty()) 0 else lines.last() - lines.first() + 1
    }

    /** The cells of rows 1 to 4 in [grid]'s [view] (its row numbers, or its first column), inside their lines. */
    private fun cells(grid: Activity, view: Int): List<Rect> {
        val model = gridModel(grid)
        val at = AppStart.placeInWindow(grid.findViewById(view))
        val width = if (view == R.id.row_header) at.width() else (model.getColumnLeft(2) - model.getColumnLeft(1)).toInt()
        return (1..4).map { row ->
            Rect(at.left + 3, at.top + model.getPhysicalPositionFromRow(row).toInt() + 3, at.left + width - 3, at.top + model.getPhysicalPositionFromRow(row + 1).toInt() - 3)
        }
    }

    @Test
    fun aTappedRowsToolbarShowsItsActionsInsideTheWindowAndOneOpensTheRowsConversations() {
        val grid = openSheet(home)
        // The sheet opens with its first cell selected: the toolbar rests collapsed, its quick
        // icons in one row inside the window, the expanded list faded out.
        val toolbar = grid.findViewById<ExpandableToolbar>(R.id.grid_toolbar)
        assertTrue(AppStart.idleUntil { toolbar.isShown && toolbar.gridToolbarQuick.actions().size > 3 })
        val drawn = png(grid, "grid")
        rowNumbersUncovered(grid, drawn)
        // The sheet's name in light text on the dark bar; each task's text some 12 px high (its ascenders at least 7).
        readsOnItsBar(drawn, grid.window.decorView.findShownText("Project plan")!!)
        cells(grid, R.id.data_grid).forEach { assertTrue("task text ${inkHeight(drawn, it)} px high", inkHeight(drawn, it) >= 7) }
        toolbar.gridToolbarQuick.actions().forEach { assertTrue(AppStart.insideWindow(it, across = false)) }
        assertTrue(AppStart.insideWindow(toolbar.gridToolbarQuick.actions().first()))
        assertEquals(0f, toolbar.gridToolbarExpanded.alpha)
        // Nothing lies over them: the attachments icon, tapped, opens the cell's row's attachments.
        AppStart.tapOnScreen(toolbar.gridToolbarQuick.actions().first { it.findViewById<View>(R.id.image).contentDescription == "Attachments" })
        assertEquals(AttachmentListActivity::class.java.name, started(grid))

        // Row 3, "Draft budget".
        tappedRowsToolbarOpensConversations(grid, 3, actions = 8, words = listOf("Attachments", "Edit row", "Send row", "Send row link"))
    }

    /** Field ops opens on its Inspections page, sheet 1002's grid. */
    @Test
    fun aWorkAppGridsRowToolbarShowsItsActionsInsideTheWindow() {
        WorkAppActivity.startActivity(home, WorkAppDataObject.getLocator("wa-field-ops", false))
        val screen = AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(home.application).nextStartedActivity).last()
        assertTrue(AppStart.idleUntil { screen.findViewById<View>(R.id.row_header)?.isShown == true })
        // Its app bar reads the page's name on one line.
        var title: TextView? = null
        assertTrue(AppStart.idleUntil { title = screen.window.decorView.findShownText("Inspections"); title != null })
        assertEquals(1, title!!.lineCount)
        assertEquals(0, title!!.layout.getEllipsisCount(0))
        readsOnItsBar(png(screen, "work-app-grid"), title!!)
        tappedRowsToolbarOpensConversations(screen, 1, actions = 3, words = listOf("Attachments", "Edit row"))
    }

    @Test
    fun listViewPickedFromTheViewMenuShowsEachRowsText() {
        val grid = openSheet(home)
        AppStart.tapOnScreen(grid.findViewById(R.id.menu_view_mode))
        assertTrue(AppStart.idleUntil { shadowOf(grid.application).latestPopupWindow?.isShowing == true })
        AppStart.tapOnScreen(shadowOf(grid.application).latestPopupWindow.contentView.findShownText("List")!!)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(50)) { grid.viewControllerSwitcher.activeController is ListController })
        val rows = grid.findViewById<ListView>(R.id.item_list)
        assertTrue(AppStart.idleUntil { rows.childCount >= 4 })
        png(grid, "list")
        // Each row's number, expand/collapse image and text lie side by side, the text with a
        // width inside the window.
        fun View.span() = AppStart.placeInWindow(this).let { it.left..it.right }
        val texts = (0 until 4).map { rows.getChildAt(it) }.map { row ->
            val text = row.findViewById<TextView>(R.id.text_line_text)
            val image = row.findViewById<View>(R.id.image_expand_collapse).span()
            assertTrue(AppStart.insideWindow(text))
            assertTrue(row.findViewById<View>(R.id.text_line_number).span().last <= image.first && image.last <= text.span().first)
            text.text.toString()
        }
        assertEquals(listOf("Plan kickoff", "Book the room", "Draft budget", "Order equipment"), texts)
    }

    /**
     * Project plan, which has unread conversations, opens its "⋮" menu at the wider width that the badge calls for: the
     * menu lies inside the window, and the words of each item that its list shows (a finger's height each; the list
     * scrolls the rest in), Comments' with its badge beside them, lie whole inside it.
     */
    @Test
    fun theSheetMenuShowsEachItemsWordsInsideTheWindow() {
        val grid = openSheet(home)
        assertTrue((grid.m_viewModel.currentData as SheetViewModel.SheetData).hasUnreadConversations())
        AppStart.tapOnScreen(grid.findViewById(R.id.menu_overflow))
        assertTrue(AppStart.idleUntil { shadowOf(grid.application).latestListPopupWindow?.isShowing == true })
        val list = shadowOf(grid.application).latestListPopupWindow.listView!!
        assertTrue(AppStart.idleUntil { list.childCount > 4 })
        // The popup's window lies at its place in the sheet's window: drawn there over the sheet.
        val popup = list.rootView
        val at = (popup.layoutParams as WindowManager.LayoutParams).let { Point(it.x, it.y) }
        val window = Rect(0, 0, grid.window.decorView.width, grid.window.decorView.height)
        val drawn = AppStart.drawn(grid.window.decorView).copy(Bitmap.Config.ARGB_8888, true)
        Canvas(drawn).drawBitmap(AppStart.drawn(popup), at.x.toFloat(), at.y.toFloat(), null)
        File("target/screens/sheet-menu.png").apply { parentFile.mkdirs() }.outputStream().use { drawn.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val shown = AppStart.placeInWindow(list)
        val items = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.image) != null && shown.contains(AppStart.placeInWindow(it)) }
        assertTrue(items.size > 10)
        val finger = 48 * grid.resources.displayMetrics.density
        for (item in items) {
            val text = item.findViewById<TextView>(R.id.text)
            val place = AppStart.placeInWindow(text).apply { offset(at.x, at.y) }
            assertTrue("${text.text} at $place", item.height >= finger && text.isShown && text.text.isNotBlank() && window.contains(place))
            assertTrue("${text.text} cut", text.lineCount == 1 && text.layout.getEllipsisCount(0) == 0 && text.layout.getLineWidth(0) <= text.width)
        }
        val comments = items.single { it.id == R.id.menu_comment_threads }
        val badge = comments.findViewById<TextView>(R.id.new_badge)
        assertTrue(badge.isShown && AppStart.placeInWindow(comments.findViewById(R.id.text)).right <= AppStart.placeInWindow(badge).left)
    }

    /** "Launch schedule" (1003), whose rows hold one line each: its row numbers 1 to 4 are drawn as digits, not shrunk to a dash. */
    @Test
    fun launchSchedulesRowNumbersAreReadable() {
        val first = openSheet(home)
        val grid = Robolectric.buildActivity(GridActivity::class.java, GridActivity.getStartIntent(first, SheetGrid.getLocator(1003L))).setup().visible().get()
        assertTrue(AppStart.idleUntil { grid.m_viewModel?.currentData?.gridName == "Launch schedule" && grid.columnTexts(1).size > 4 })
        val drawn = png(grid, "launch-schedule")
        cells(grid, R.id.row_header).forEach { assertTrue("row number ${inkHeight(drawn, it)} px high", inkHeight(drawn, it) >= 7) }
    }

    /** With the saved filter "Open tasks" applied, the filter bar shows its name and "2 of 4 rows" apart, inside the window. */
    @Test
    fun aSavedFiltersNameAndRowCountLieApartOnTheFilterBar() {
        val grid = openSheet(home)
        shadowOf(grid).clickMenuItem(R.id.menu_filter)
        assertTrue(AppStart.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val name = grid.findViewById<TextView>(R.id.filterbar_filtername)
        val count = grid.findViewById<TextView>(R.id.filterbar_rowcount_expanded)
        assertTrue(AppStart.idleUntil { name.isShown && name.text.toString() == "Open tasks" })
        png(grid, "filter-bar")
        assertEquals(grid.resources.getQuantityString(R.plurals.filterbar_rowcount_expanded_rows, 4, 2, 4), count.text.toString())
        assertTrue(AppStart.insideWindow(name) && AppStart.insideWindow(count))
        assertFalse("the name and the row count cross", Rect.intersects(AppStart.placeInWindow(name), AppStart.placeInWindow(count)))
        assertTrue(name.layout.getLineWidth(0) <= name.width)
    }
}
