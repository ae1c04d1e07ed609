package com.cytefen.android.start

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Rect
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.columnOf
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.model.Locator
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.android.util.UriUtil
import com.cytefen.stubserver.StubServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Work apps through the started, signed-in app against the stand-in server: home's Work Apps tab
 * lists the user's apps and opens one; an app opens on its first role and page (a sheet)
 * and the side drawer switches the role, whose page (a dashboard) opens; a list-action
 * row's action reaches the server; a portfolio lists its projects and opens one;
 * a preview opens under its banner; a search inside the app opens the row found;
 * an app is pinned to the launcher; an app the user may not open leads to the access
 * request, which reaches the server.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class WorkAppActivityTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @After
    fun stop() {
        AppStart.reset()
        server.stop()
    }

    private fun open(appId: String, preview: Boolean = false): Activity {
        WorkAppActivity.startActivity(home, WorkAppDataObject.getLocator(appId, preview))
        return AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity).last()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun anAppOpensOnItsFirstSheetPageAndTheDrawerSwitchesItsRole() {
        val screen = open("wa-field-ops") as WorkAppActivity
        // Inspections, the Inspector's first page, opens: sheet 1002 in its grid page, under its own bar alone.
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        assertEquals(1, screen.window.decorView.all().count { it is Toolbar && it.isShown })
        assertTrue(listOf("Inspections", "Overview", "To do").all { it in screen.drawerTexts() })

        // The Supervisor does not see Inspections: its first page, Overview, the dashboard, opens in its place.
        screen.openDrawer()
        screen.click("Supervisor")
        assertTrue(AppStart.idleUntil { screen.drawerTexts().containsAll(listOf("Overview", "To do")) && "Inspections" !in screen.drawerTexts() })
        assertTrue(AppStart.idleUntil { "Inspections run every Monday." in AppStart.screenTexts(screen) })
    }

    @Test
    fun theWorkAppsTabListsTheUsersAppsAndOpensOne() {
        // The tab shows once home's refresh has found work apps.
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!
        assertTrue(AppStart.idleUntil { tabs.menu.findItem(R.id.workapps_dest).isVisible })
        home.findViewById<View>(R.id.workapps_dest)!!.performClick()
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(home).containsAll(listOf("Field ops", "Projects portfolio")) })
        assertTrue("Payroll" !in AppStart.screenTexts(home))
        // Another's app names its owner; the portfolio, the user's own, is tagged as one.
        val gallery = AppStart.screenTexts(home)
        assertTrue(home.getString(R.string.workapp_gallery_owned_by, "Robin Park") in gallery)
        assertTrue(home.getString(R.string.workapp_gallery_owned_by, "Casey Lane") !in gallery)
        assertEquals(1, gallery.count { it == "Portfolio" })

        home.click("Field ops")
        val screen = AppStart.follow(shadowOf(home).nextStartedActivity).last()
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun anActionOnAListActionRowReachesTheServer() {
        val screen = open("wa-field-ops")
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        screen.openDrawer()
        screen.click("To do")
        // Each row's card carries the view's actions.
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(screen).count { it == "Done" } == 2 })

        // The first row's Done sets its status, as the view's action gives it.
        screen.click("Done")
        assertTrue(AppStart.idleUntil { columnOf(serverSheet(server.port(), 1002), 11102) == listOf("Done", "Not started") })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun anActionOfARoleThatMayOnlyReadIsRefusedAndItsRowStays() {
        val screen = open("wa-field-ops")
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        screen.click("Supervisor")
        assertTrue(AppStart.idleUntil { "Inspections run every Monday." in AppStart.screenTexts(screen) })
        screen.click("To do")
        assertTrue(AppStart.idleUntil { AppStart.screenTexts(screen).count { it == "Done" } == 2 })

        // The server refuses the Supervisor's read-only access: the error banner shows and the row is listed again.
        screen.click("Done")
        assertTrue(AppStart.idleUntil { screen.findViewById<View>(R.id.lav_error_banner)!!.isShown })
        assertEquals(2, AppStart.screenTexts(screen).count { it == "Done" })
        assertEquals(listOf("In progress", "Not started"), columnOf(serverSheet(server.port(), 1002), 11102))
    }

    @Test
    fun aPortfolioListsItsProjectsAndOpensOne() {
        val screen = open("wa-portfolio")
        assertTrue(framesUntil { screen.composeTexts().containsAll(listOf("Bridge repair", "Annual audit", "Clinic move")) })

        screen.tap("Annual audit")
        var project: Intent? = null
        assertTrue(framesUntil { project = shadowOf(screen).nextStartedActivity; project != null })
        assertEquals(WorkAppDataObject.getLocator("wa-project-audit", false), project!!.getParcelableExtra<Locator<*>>("locator"))
        assertEquals("pmo", project!!.getStringExtra("origin_portfolio_external_persona_id"))
        // The project's own app opens on its page.
        val projectApp = AppStart.follow(project!!).last()
        assertTrue(projectApp is WorkAppActivity)
        assertTrue(AppStart.idleUntil { "Audit plan" in AppStart.screenTexts(projectApp) })
    }

    @Test
    fun aPreviewOpensUnderItsBannerWhoseExitLeadsToTheWorkAppsTab() {
        val screen = open("wa-field-ops", preview = true)
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        assertTrue(screen.findViewById<View>(R.id.preview_banner)!!.isShown)

        screen.findViewById<View>(R.id.preview_exit)!!.performClick()
        val exit = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, exit.component!!.className)
    }

    @Test
    fun anAppIsPinnedToTheLauncherAsALinkToIt() {
        val screen = open("wa-field-ops")
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        screen.findViewById<View>(R.id.add_to_home)!!.performClick()

        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        assertTrue(AppStart.idleUntil { shortcuts.pinnedShortcuts.isNotEmpty() })
        val shortcut = shortcuts.pinnedShortcuts.single()
        assertEquals("Field ops", shortcut.shortLabel)
        assertEquals(Intent.ACTION_VIEW, shortcut.intent!!.action)
        assertEquals(UriUtil.buildWorkAppUri("wa-field-ops"), shortcut.intent!!.data)
    }

    @Test
    fun aSearchInsideAnAppOpensTheFoundRowOnItsPage() {
        val screen = open("wa-field-ops")
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        var search: MenuItem? = null
        assertTrue(AppStart.idleUntil {
            search = screen.window.decorView.all().filterIsInstance<Toolbar>().firstNotNullOfOrNull { it.menu.findItem(R.id.menu_search) }
            search != null
        })
        search!!.expandActionView()
        (search!!.actionView as SearchView).setQuery("Pump", true)

        val results = AppStart.follow(shadowOf(screen).nextStartedActivity).last()
        assertTrue(framesUntil { "Pump house" in AppStart.screenTexts(results) })
        results.click("Pump house")
        val row = shadowOf(results).nextStartedActivity
        assertEquals(WorkAppActivity::class.java.name, row.component!!.className)
        assertEquals(12102L, row.getLongExtra("row_id", 0))
        assertEquals(1002L, row.getLongExtra("page_content_id", 0))
    }

    @Test
    fun anAppTheUserMayNotOpenLeadsToTheAccessRequestThatReachesTheServer() {
        val request = open("wa-payroll") as WorkAppAccessRequestActivity
        request.findViewById<View>(R.id.request_access_button)!!.performClick()
        assertTrue(AppStart.idleUntil { request.isFinishing })
        assertEquals(request.getString(R.string.workapps_access_request_sent), ShadowToast.getTextOfLatestToast())
    }

    private fun Activity.drawerTextViews(): List<TextView> =
        findViewById<View>(R.id.workapp_drawer)!!.all().filterIsInstance<TextView>()

    private fun Activity.drawerTexts(): List<String> = drawerTextViews().map { it.text.toString() }

    /**
     * Taps the navigation button of the page's toolbar, as a user does, and waits until the side
     * drawer has slid open, its pages and roles inside the window. The drawer slides in its
     * computeScroll, which each drawn frame calls: Robolectric's window draws none, so it is called here.
     */
    private fun Activity.openDrawer() {
        val toolbar = window.decorView.all().filterIsInstance<Toolbar>().last { it.isShown && it.navigationIcon != null }
        val button = toolbar.all().filterIsInstance<ImageButton>().single { it.drawable === toolbar.navigationIcon }
        AppStart.tapOnScreen(button)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)!!
        assertTrue(framesUntil { drawerLayout.computeScroll(); drawerLayout.isDrawerOpen(GravityCompat.START) })
        for (view in drawerTextViews().filter { it.isShown }) {
            assertTrue(view.text.toString(), Rect(0, 0, window.decorView.width, window.decorView.height).contains(AppStart.placeInWindow(view)))
        }
    }

    /** Clicks the clickable view that holds [text], as a tap on it does. */
    private fun Activity.click(text: String) {
        val view = window.decorView.all().filterIsInstance<TextView>().first { it.text.toString() == text }
        var target: View = view
        while (!target.isClickable) target = target.parent as View
        target.performClick()
    }

    /** Idles the main looper a frame at a time (Compose draws on frames) until [condition] holds. */
    private fun framesUntil(condition: () -> Boolean) =
        AppStart.idleUntil(clock = Duration.ofMillis(16), condition = condition)

    /** The semantics nodes of the Compose views on screen. */
    private fun Activity.composeNodes(): List<SemanticsNode> =
        window.decorView.all().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.rootSemanticsNode.tree() }

    /** Taps the middle of the Compose text [text], as a finger does. */
    private fun Activity.tap(text: String) {
        val root = window.decorView.all().filterIsInstance<ViewRootForTest>()
            .first { root -> root.semanticsOwner.rootSemanticsNode.tree().any { text in it.texts() } }
        val center = root.semanticsOwner.rootSemanticsNode.tree().first { text in it.texts() }.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, center.x, center.y, 0))
        }
    }

    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    private fun SemanticsNode.texts(): List<String> = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun Activity.composeTexts(): List<String> = composeNodes().flatMap { it.texts() }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
