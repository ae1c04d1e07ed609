package com.cytefen.android.home

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.leave
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Home's screens at the start's size, as a user sees them: right after sign-in Home shows its tabs
 * and the recents, and one opens; the bottom bar's items each show their word and their own
 * icon, and Browse, Notifications and Work apps show their lists; the profile button
 * opens Settings, whose options are rows a finger can tap, showing their words, and About opens at a
 * tap. Each inside the screen's frame, above the bottom bar. A row
 * shows its icon beside its name and subtitle; its options button and the create button show their
 * icons and take a finger's tap; a workspace's first row lies below its bar. A notification
 * shows its face beside its words, and no close icon shows without the new-notifications banner; one that
 * arrives while the All list is scrolled down shows that banner with its count, whose tap brings the list back
 * to its top and hides it.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
class HomeScreenTest {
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

    /** Waits until each of [texts] shows, each wholly inside home's frame (the window less the bottom bar); draws the screen to [png]. */
    private fun assertShownInside(png: String, vararg texts: String) {
        val window = home.window.decorView
        for (text in texts) {
            var view: View? = null
            assertTrue("$text: ${AppStart.screenTexts(home)}", AppStart.idleUntil { view = window.findShownText(text); view != null })
            val frame = AppStart.placeInWindow(home.findViewById<View>(R.id.nav_host_fragment)!!)
            frame.intersect(0, 0, window.width, window.height)
            assertTrue("$text at ${AppStart.placeInWindow(view!!)}, outside $frame", frame.contains(AppStart.placeInWindow(view!!)))
        }
        AppStart.savePng(home, File("target/screens/home-$png.png"))
    }

    private fun tap(id: Int) {
        assertTrue(AppStart.idleUntil { home.findViewById<View>(id) != null })
        home.findViewById<View>(id)!!.performClick()
    }

    @Test
    fun homeShowsItsTabsAndRecentsAndARecentOpens() {
        assertShownInside("home", "Search", "Recents", "Favorites", "Project plan", "All tasks")
        val offline = home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.customView!!
        val icon = offline.findViewById<ImageView>(android.R.id.icon)
        val word = offline.findViewById<TextView>(android.R.id.text1)
        assertTrue(AppStart.idleUntil { icon.isShown && icon.drawable != null })
        // The Offline tab's state icon stands beside its word with a gap, not over it.
        assertTrue("${AppStart.placeInWindow(icon)}, ${AppStart.placeInWindow(word)}", AppStart.placeInWindow(icon).right + 4 * home.resources.displayMetrics.density <= AppStart.placeInWindow(word).left)
        openSheet(home, "Project plan").leave()
    }

    @Test
    fun theBottomBarsBrowseNotificationsAndWorkAppsShowTheirLists() {
        // Each item shows its word, selected or not, and an icon of its own shape (the bar tints them all one colour).
        val items = mapOf(R.id.home_dest to R.string.home, R.id.browse_dest to R.string.home_bottom_nav_browse,
            R.id.workapps_dest to R.string.home_bottom_nav_work_apps, R.id.notifications_dest to R.string.home_bottom_nav_notifications)
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.workapps_dest)?.isShown == true })
        val shapes = items.map { (id, word) ->
            val item = home.findViewById<View>(id)!!
            assertNotNull(home.getString(word), item.findShownText(home.getString(word)))
            AppStart.drawn(item.allViews.filterIsInstance<ImageView>().first()).extractAlpha()
        }
        for (i in shapes.indices) for (j in i + 1 until shapes.size) assertFalse("items $i and $j", shapes[i].sameAs(shapes[j]))
        AppStart.savePng(home, File("target/screens/home-bottom-bar.png"))

        tap(R.id.browse_dest)
        assertShownInside("browse", "Search", "Workspaces", "Items", "Operations")
        // A tab takes the tap on its whole view, which holds its label.
        var tab: View = home.window.decorView.findShownText(home.getString(R.string.home_tab_items))!!
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        assertShownInside("browse-items", "Project plan")
        tap(R.id.notifications_dest)
        assertShownInside("notifications", "Requests", "Please keep it current.", "Due in three days.")
        // No banner, so no close icon of its; a notification's face stands beside its message, sheet and time.
        assertFalse(home.findViewById<View>(R.id.new_notification_close).isShown)
        val message = home.window.decorView.findShownText("Due in three days.")!!
        val row = message.parent as View
        val face = row.findViewById<View>(R.id.face)
        assertTrue(AppStart.insideWindow(face) && listOf(message, row.findViewById(R.id.subject), row.findViewById(R.id.timestamp)).all { besideBefore(face, it) })
        tap(R.id.workapps_dest)
        assertShownInside("workapps", "Field ops", "Projects portfolio")
    }

    @Test
    fun theProfileButtonOpensSettingsWhoseOptionsShowTheirWordsAndAboutOpens() {
        tap(R.id.settings_button)
        val options = listOf(R.string.push_notifications, R.string.about, R.string.help, R.string.home_settings_cancel_account, R.string.home_settings_sign_out)
        assertShownInside("settings", "Casey Lane", *options.map { home.getString(it) }.toTypedArray())
        // Each option is a row a finger can tap (48dp high), its word inset 16dp from the window's edge.
        val density = home.resources.displayMetrics.density
        for (option in options) {
            val row = home.window.decorView.findShownText(home.getString(option))!!
            assertTrue(home.getString(option), row.height >= 48 * density && AppStart.placeInWindow(row).left + row.totalPaddingLeft >= 16 * density)
        }
        AppStart.tapOnScreen(home.findViewById(R.id.about))
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.user_agreement)?.isShown == true })
    }

    /** Whether [a] lies wholly left of [b], with the two side by side (their heights crossing). */
    private fun besideBefore(a: View, b: View): Boolean {
        val left = AppStart.placeInWindow(a)
        val right = AppStart.placeInWindow(b)
        return left.right <= right.left && left.top < right.bottom && right.top < left.bottom
    }

    @Test
    fun aRowsOptionsAndTheCreateButtonShowTheirIconsAndOpenTheirChoicesAtAFingersTap() {
        assertShownInside("home", "Project plan")
        val name = home.window.decorView.findShownText("Project plan")!!
        val row = name.parent as View
        val icon = row.findViewById<View>(R.id.icon)
        val options = row.findViewById<ImageView>(R.id.options)
        assertTrue(besideBefore(icon, name) && besideBefore(icon, row.findViewById(R.id.subtitle)))
        assertTrue(besideBefore(name, options))

        // A finger's width (48dp), inside the window, showing its icon: the row's options open its menu.
        val finger = (48 * home.resources.displayMetrics.density).toInt()
        assertTrue(AppStart.insideWindow(options) && options.width >= finger && options.height >= finger)
        assertNotNull(options.drawable)
        AppStart.tapOnScreen(options)
        assertTrue(AppStart.idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.findShownText(home.getString(R.string.bottom_sheet_action_hide)) != null })
        ShadowDialog.getLatestDialog().dismiss()

        // The create button opens the choice of a new item.
        val create = home.findViewById<ImageView>(R.id.fab)
        assertTrue(AppStart.insideWindow(create))
        assertNotNull(create.drawable)
        AppStart.tapOnScreen(create)
        assertTrue(AppStart.idleUntil { home.window.decorView.findShownText(home.getString(R.string.create_sheet)) != null })
    }

    @Test
    fun aWorkspacesFirstRowLiesBelowItsBar() {
        tap(R.id.browse_dest)
        assertTrue(tapText({ home.window.decorView }, "Operations"))
        assertShownInside("workspace", "Operations overview")
        val first = home.window.decorView.findShownText("Operations overview")!!
        assertTrue(AppStart.placeInWindow(first).top >= AppStart.placeInWindow(home.findViewById(R.id.app_bar_layout)).bottom)
    }

    /** Has the server record a notification, as before it sends its push, under the test's hold on its store. */
    private fun serverNotifies(message: String) = synchronized(AppStart.serverStore(server)) {
        server.push(mapOf("category" to "conversationsSubscription", "header" to "Project plan", "contentTitle" to "Robin Park replied", "contentText" to message,
            "objectUrl" to server.baseUrl() + "/sheets/00000000000000000000000000000000000000g9?discussionId=13001&rowId=12003"))
    }

    @Test
    fun aNotificationArrivingWhileTheAllListIsScrolledDownShowsTheBannerWhoseTapScrollsToTheTop() {
        // Fifteen more, each at its own time (the list orders them by it), eighteen in all.
        for (i in 1..15) serverNotifies("Reply $i.").also { Thread.sleep(2) }
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.notifications_dest)?.isShown == true })
        AppStart.tapOnScreen(home.findViewById(R.id.notifications_dest))
        assertTrue(AppStart.idleUntil { home.findViewById<RecyclerView>(R.id.recycler_view_all)?.run { isShown && adapter?.itemCount == 18 && childCount > 0 } == true })
        val list = home.findViewById<RecyclerView>(R.id.recycler_view_all)
        val banner = home.findViewById<View>(R.id.new_notifications_banner)

        // The user drags the list up, slowly, then lifts the finger: it lies scrolled down, no banner yet.
        val place = AppStart.placeInWindow(list)
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to place.bottom - 20f, MotionEvent.ACTION_MOVE to place.bottom - 60f,
            MotionEvent.ACTION_MOVE to place.top + 20f, MotionEvent.ACTION_MOVE to place.top + 20f, MotionEvent.ACTION_UP to place.top + 20f)
            .forEachIndexed { i, (action, y) -> home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(start, start + 300L * i, action, place.exactCenterX(), y, 0)) }
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(16)) { list.scrollState == RecyclerView.SCROLL_STATE_IDLE && list.canScrollVertically(-1) })
        AppStart.idleUntil(500, Duration.ofMillis(16)) { false }
        assertFalse(banner.isShown)

        // A new one reaches the server; the user's pull to refresh (the swipe container's listener) brings it.
        serverNotifies("A new one.")
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val count = home.findViewById<TextView>(R.id.new_notification_count)
        assertTrue(AppStart.screenTexts(home).toString(), AppStart.idleUntil { list.adapter?.itemCount == 19 && banner.isShown })
        assertEquals("1 new notification", count.text.toString())
        assertTrue(AppStart.insideWindow(banner) && AppStart.insideWindow(count))
        AppStart.savePng(home, File("target/screens/home-notifications-banner.png"))

        // Its tap brings the list back to its top, the new one first, and hides it, which stays so.
        AppStart.tapOnScreen(banner)
        assertTrue(AppStart.idleUntil(clock = Duration.ofMillis(16)) { !list.canScrollVertically(-1) && list.scrollState == RecyclerView.SCROLL_STATE_IDLE })
        assertFalse(banner.isShown)
        AppStart.idleUntil(1_000, Duration.ofMillis(16)) { false }
        assertFalse(banner.isShown)
        assertTrue(AppStart.insideWindow(home.window.decorView.findShownText("A new one.")!!))
    }
}
