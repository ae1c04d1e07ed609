package com.cytefen.android.activity.dashboard

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.dashboards.view.ChartWidgetView
import com.cytefen.android.dashboards.view.DashboardView
import com.cytefen.android.dashboards.view.MetricWidgetView
import com.cytefen.android.dashboards.view.ShortcutListWidgetRowView
import com.cytefen.android.dashboards.view.TextWidgetView
import com.cytefen.android.model.Dashboard
import com.cytefen.android.requestaccess.RequestAccessActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Dashboards through the started, signed-in app against the stand-in server: the seed's dashboard
 * opened from home shows its widgets (DASH-1); a dashboard the user can't see leads to the access
 * request (DASH-2).
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class DashboardActivityTest {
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

    private fun open(id: Long): List<Activity> {
        DashboardActivity.startActivity(home, Dashboard.getLocator(id))
        return AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
    }

    /** Opens "Operations overview" as the user does: home's Favorites tab, then the item. */
    private fun openFromHome(): DashboardActivity {
        click(home, "Home tab favorites")
        click(home, "Operations overview")
        var started: android.content.Intent? = null
        check(AppStart.idleUntil { started = shadowOf(home).nextStartedActivity; started != null }) { "nothing opened" }
        val dashboard = AppStart.follow(started!!).single() as DashboardActivity
        check(AppStart.idleUntil { dashboard.dashboardView.childCount > 0 }) { "the dashboard did not load" }
        return dashboard
    }

    private val DashboardActivity.dashboardView: DashboardView
        get() = (viewControllerSwitcher.activeController as DashboardController)._dashboardView!!

    private fun shown(activity: Activity, text: String): View {
        var view: View? = null
        check(AppStart.idleUntil { view = activity.window.decorView.find { it is TextView && it.text.endsWith(text) }; view != null }) { "$text is not shown" }
        return view!!
    }

    /** A click on the item or tab that shows [text] (home's placeholder layout runs past the window). */
    private fun click(activity: Activity, text: String) {
        var view = shown(activity, text)
        while (!view.hasOnClickListeners() && !view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** A tap (down, up, then the double-tap wait) on the view that shows [text]. */
    private fun tap(activity: Activity, text: String) {
        val view = shown(activity, text)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun View.find(match: (View) -> Boolean): View? {
        if (isShown && match(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(match)?.let { return it }
        return null
    }

    @Test
    fun theSeedsDashboardShowsItsWidgetsWithTheServersNumbersAndItsShortcutOpensTheSheet() {
        val dashboard = openFromHome()
        val view = dashboard.dashboardView
        assertTrue(view.find { it is TextWidgetView } != null)
        assertTrue("Inspections run every Monday." in AppStart.screenTexts(dashboard))
        val metric = view.find { it is MetricWidgetView } as MetricWidgetView
        assertEquals(listOf("In progress", "Not started"), metric.m_viewPairs.map { it.first.m_value.toString() })
        // The "Project plan" shortcut opens the sheet.
        tap(dashboard, "Project plan")
        assertEquals(GridActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)

        // The chart sits below the first screen: the user scrolls down to it.
        view.scrollBy(0, view.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        val chart = view.find { it is ChartWidgetView } as ChartWidgetView
        val entries = chart.m_columnChart.data.getDataSetByIndex(0)
        val answer = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "sights/6001")
        val counts = answer.getAsJsonArray("widgets").map { it.asJsonObject.getAsJsonObject("contents") }
            .single { it["type"].asString == "CHART" }.getAsJsonArray("series")[0].asJsonObject.getAsJsonArray("seriesData")
        assertEquals(counts.map { it.asJsonObject["y"].asFloat }, (0 until entries.entryCount).map { entries.getEntryForIndex(it).y })

    }

    @Test
    fun aDashboardTheUserCantSeeLeadsToTheAccessRequest() {
        val shown = open(6999)
        assertTrue(shown.first() is DashboardActivity)
        assertTrue(shown.last() is RequestAccessActivity)
    }
}
