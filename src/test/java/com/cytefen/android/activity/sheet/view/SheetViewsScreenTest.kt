package com.cytefen.android.activity.sheet.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.findText
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.view.calendar.CalendarController
import com.cytefen.android.activity.sheet.view.calendar.CytefenCalendarView
import com.cytefen.android.activity.sheet.view.card.BoardController
import com.cytefen.android.activity.sheet.view.card.CardViewExpanded
import com.cytefen.android.activity.sheet.view.card.CardViewModel
import com.cytefen.android.activity.sheet.view.card.LaneIndex
import com.cytefen.android.activity.sheet.view.floatingactionbutton.FloatingActionButton
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController
import com.cytefen.android.activity.sheet.view.mobile.MobileFieldView
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.model.RowId
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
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
 * "Project plan" in Mobile and Card view and the work app's "To do" board as a user sees them at the start's size, with
 * native graphics (real text metrics): each field's label above its value on a plain fill and below the app bar, the
 * "Not started" card's title and field left uncovered; the sheet's name and the compact-view switch below the toolbar;
 * the calendar's go-to-today button. Each screen is saved as a PNG in target/.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class SheetViewsScreenTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity

    @Before
    fun signIn() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    @Test
    fun mobileViewShowsEachLabelAboveItsValueBelowTheAppBar() {
        val grid = openSheet(home)
        grid.pickView<BaseMobileViewController>("Mobile")
        assertTrue(AppStart.idleUntil { fieldsShown(grid).size >= 3 })
        assertFieldsReadApart(grid, "mobile-view")
    }

    @Test
    fun theNotStartedCardShowsItsTitleAndFieldUncovered() {
        val grid = openSheet(home)
        val board = grid.pickView<BoardController>("Card")
        val lanes = board.state.lanes.map { it.canonicalName }
        val lane = board.boardView.laneScroller.getRecyclerView(LaneIndex(lanes.indexOf("Not started")))!!
        val position = board.state.lanes[lanes.indexOf("Not started")].indexOfFirst { (it as? CardViewModel)?.id == RowId(12004L) }
        var card: CardViewExpanded? = null
        assertTrue(AppStart.idleUntil { card = lane.findViewHolderForAdapterPosition(position)?.itemView as? CardViewExpanded; card?.isShown == true })
        AppStart.idleUntil(1_000) { false }
        val png = saved(grid, "card-view")
        // Dark ink shows through where the title and the Done field's label are drawn: nothing lies over them.
        assertTrue("the card's title is drawn", ink(png, card!!.titleView) > 20)
        val header = card!!.allViews().first { it.id == R.id.card_field_header && it.isShown }
        assertTrue("its field's label is drawn", ink(png, header) > 20)
        // Its icons and colour bar aside, nothing of a placeholder's colour lies over the card.
        val at = AppStart.placeInWindow(card!!)
        val coloured = (at.left until minOf(at.right, png.width)).sumOf { x ->
            (at.top until at.bottom).count { y -> png.getPixel(x, y).let { maxOf(it shr 16 and 255, it shr 8 and 255, it and 255) - minOf(it shr 16 and 255, it shr 8 and 255, it and 255) >= 0x40 } }
        }
        assertTrue("$coloured coloured pixels on the card", coloured < card!!.width * card!!.height / 5)
    }

    @Test
    fun theWorkAppsToDoBoardShowsEachRowsFieldsApart() {
        WorkAppActivity.startActivity(home, WorkAppDataObject.getLocator("wa-field-ops", false))
        val screen = AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(home.application).nextStartedActivity).last()
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        // The drawer's page "To do", as WorkAppActivityTest taps it.
        var page: View = screen.window.decorView.allViews().first { it is TextView && it.text.toString() == "To do" }
        while (!page.isClickable) page = page.parent as View
        page.performClick()
        // North gate's and Pump house's Status and Notes.
        assertTrue(AppStart.idleUntil { fieldsShown(screen).size == 4 })
        assertFieldsReadApart(screen, "work-app-board")
    }

    @Test
    fun theCalendarsTodayButtonIsAFingerSizedButtonWithItsIconThatScrollsTowardsToday() {
        val grid = openSheet(home)
        grid.pickView<CalendarController>("Calendar")
        val button = grid.findViewById<FloatingActionButton>(R.id.calendar_today_button)
        assertTrue(AppStart.idleUntil { button.isShown && button.width > 0 })
        // A floating button as the attachments' speed dial counts it, 56dp across, with its icon, inside the window.
        val density = grid.resources.displayMetrics.density
        assertEquals(Math.round(56 * density), button.width)
        assertEquals(button.width, button.height)
        assertTrue("the button has its icon", button.drawable != null)
        assertTrue("the button lies inside the window", AppStart.insideWindow(button))
        val png = AppStart.savePng(grid, File("target/screens/calendar-view.png"))
        val at = AppStart.placeInWindow(button)
        assertEquals("its white icon is drawn in its middle", 0xFFFFFF, png.getPixel(at.centerX(), at.centerY()) and 0xFFFFFF)
        val fill = png.getPixel(at.centerX(), at.top + Math.round(6 * density))
        val blue = ContextCompat.getColor(grid, R.color.sm_impactblue)
        assertTrue("its blue fill is drawn round the icon", listOf(16, 8, 0).all { Math.abs((fill shr it and 255) - (blue shr it and 255)) < 24 })
        // Scrolled to the start of the sheet's dates, today is out of sight; the button tapped on the screen centres
        // today, or, where today lies past the sheet's dates, scrolls as far towards it as they go.
        val days = grid.findViewById<CytefenCalendarView>(R.id.calendar_view).m_dataView
        val today = { days.drawScale.getPhysicalXForDate(days.data.today.toFloat()) }
        days.scrollTo(0, days.scrollY)
        assertTrue("today is out of sight", today() > days.scrollX + days.width)
        AppStart.tapOnScreen(button)
        val towardsToday = (today() - days.width / 2).toInt().coerceIn(0, days.scrollExtentX - days.width)
        assertTrue("scrolled towards today", AppStart.idleUntil { days.scrollX == towardsToday && towardsToday > 0 })
    }

    /** The user taps the View button of the sheet's toolbar and picks [title] in the menu that opens. */
    private inline fun <reified T> GridActivity.pickView(title: String): T {
        window.decorView.allViews().first { it.id == R.id.menu_view_mode && it.isShown }.performClick()
        var item: View? = null
        assertTrue(AppStart.idleUntil { item = windows().firstNotNullOfOrNull { it.findText(title) }; item != null })
        var row = item!!
        while (row.parent !is ListView) row = row.parent as View
        val menu = row.parent as ListView
        val position = menu.getPositionForView(row)
        menu.performItemClick(row, position, menu.adapter.getItemId(position))
        // The switch reloads the sheet: the view is read once that is done.
        val model = m_viewModel as SheetViewModel
        assertTrue(AppStart.idleUntil {
            viewControllerSwitcher.activeController is T && model.m_refreshGridCall.m_futureResult == null && model.m_loadDataCall.m_futureResult == null
        })
        return viewControllerSwitcher.activeController as T
    }

    /**
     * Each field wholly in the window: its label above its value, over a plain fill, all below the app bar; the fields
     * of the first card are among them.
     */
    private fun assertFieldsReadApart(screen: Activity, name: String) {
        AppStart.idleUntil(1_000) { false }
        val png = saved(screen, name)
        val appBarBottom = screen.window.decorView.allViews().first { it.id == R.id.app_bar }.let { top(it) + it.height }
        val cards = screen.findViewById<RecyclerView>(R.id.mobile_card_recycler_view)
        assertTrue("the first card lies below the app bar", top(cards.getChildAt(0)) >= appBarBottom)
        // The sheet's name (a board page has its name in the toolbar) in light text on the bar, and the
        // compact-view switch, with its word, below the toolbar; a floating message ("view only") below the app bar.
        val toolbarBottom = screen.window.decorView.allViews().first { it.id == R.id.toolbar && it.isShown }.let { top(it) + it.height }
        val switch = screen.findViewById<TextView>(R.id.compact_view_switch)
        assertEquals(screen.getString(R.string.card_view_compact), switch.text.toString())
        assertTrue("the compact-view switch lies below the toolbar", AppStart.insideWindow(switch) && top(switch) >= toolbarBottom)
        val title = screen.window.decorView.allViews().first { it.id == R.id.toolbar_title_text && it.isShown } as TextView
        if (title.text.isNotEmpty()) {
            assertTrue("the sheet's name lies below the toolbar, above the switch", top(title) >= toolbarBottom && top(title) + title.height <= top(switch))
            val bar = png.getPixel(AppStart.placeInWindow(title).centerX(), top(title) - 2)
            assertTrue("the sheet's name reads on the bar", ColorUtils.calculateContrast(title.currentTextColor, bar) >= 4.5)
        }
        screen.window.decorView.allViews().filter { it.id == R.id.floating_message && it.isShown }.forEach {
            assertTrue("the floating message lies below the app bar", top(it) >= appBarBottom)
        }
        val fields = fieldsShown(screen).filter { top(it) + it.height <= png.height }
        assertTrue(fields.size >= 2)
        for (field in fields) {
            val label = field.titleText
            val value = field.findViewById<View>(R.id.mobile_text_field)
            assertTrue("${label.text} lies below the app bar", top(field) >= appBarBottom)
            assertTrue("${label.text} lies above its value", top(label) + label.height <= top(value) && top(label) >= top(field))
            assertTrue("${label.text} is drawn", ink(png, label) > 10)
            assertTrue("${label.text}'s field has a plain fill", field.background !is BitmapDrawable)
        }
    }

    private fun fieldsShown(screen: Activity) = screen.window.decorView.allViews().filterIsInstance<MobileFieldView>().filter { it.isShown }

    private fun saved(screen: Activity, name: String): Bitmap {
        val file = File("target/screens/$name.png")
        AppStart.savePng(screen, file)
        return android.graphics.BitmapFactory.decodeFile(file.path)
    }

    /** The count of grey to black pixels (text, not the placeholders' colours) in [view]'s place on [png]. */
    private fun ink(png: Bitmap, view: View): Int {
        val at = AppStart.placeInWindow(view)
        return (at.left until minOf(at.right, png.width)).sumOf { x ->
            (at.top until minOf(at.bottom, png.height)).count { y ->
                val rgb = png.getPixel(x, y).let { listOf(it shr 16 and 255, it shr 8 and 255, it and 255) }
                rgb.max() < 0xB0 && rgb.max() - rgb.min() < 0x20
            }
        }
    }

    private fun top(view: View) = AppStart.placeInWindow(view).top

    private fun View.allViews(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

    /** The root views of the windows shown: the activity's and its popups'. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>).map { it as View }
    }
}
