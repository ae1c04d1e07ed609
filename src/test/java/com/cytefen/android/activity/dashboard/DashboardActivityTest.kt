/*
 * Tests the dashboard screen end to end. Each test signs in against a fresh StubServer and opens
 * "Operations overview" (dashboard 6001) through home's Favorites tab. It then acts through the
 * toolbar, the overflow popup, the expanded chart or raw touch events. Helpers search the shown
 * view tree, climb to the nearest clickable ancestor and send touches at window coordinates. Some
 * tests first rewrite the server's stored widgets, so that the app loads a changed dashboard.
 * Checks compare what is drawn with the server's JSON answer.
 */
package com.cytefen.android.activity.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.settings.HelpActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity
import com.cytefen.android.dashboards.view.ChartWidgetView
import com.cytefen.android.dashboards.view.DashboardView
import com.cytefen.android.dashboards.view.MetricWidgetView
import com.cytefen.android.dashboards.view.ShortcutListWidgetView
import com.cytefen.android.dashboards.view.TextWidgetView
import com.cytefen.android.dashboards.view.chart.Tooltip
import com.github.mikephil.charting.components.YAxis
import com.cytefen.android.model.Dashboard
import com.cytefen.android.requestaccess.RequestAccessActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/**
 * Dashboards through the started, signed-in app against the stand-in server: the seed's dashboard
 * opened from home shows its widgets, and its shortcut, refresh, favorite, chart detail (data
 * labels, its link, PNG, an entry's tooltip, the value axis's labels), share, help and desktop-layout actions work; a dashboard the user
 * can't see leads to the access request.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class DashboardActivityTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity
    /**
     * A getter, so each use reads the application of the test running now.
     */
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

    /**
     * Falls back to the application's queue when home's queue of started activities is empty. The
     * access test reads the list that follow returns from its first item to its last.
     */
    private fun open(id: Long): List<Activity> {
        DashboardActivity.startActivity(home, Dashboard.getLocator(id))
        return AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
    }

    /** Opens "Operations overview" as the user does: home's Favorites tab, then the item. */
    private fun openFromHome(): DashboardActivity {
        click(home, "Favorites")
        click(home, "Operations overview")
        var started: Intent? = null
        // check, not an assertion: a failure here throws IllegalStateException with the message,
        // which marks a failed setup rather than a failed feature.
        check(AppStart.idleUntil { started = shadowOf(home).nextStartedActivity; started != null }) { "nothing opened" }
        val dashboard = AppStart.follow(started!!).single() as DashboardActivity
        // A DashboardView with no children has not built its widgets yet, so later searches would
        // find nothing.
        check(AppStart.idleUntil { dashboard.dashboardView.childCount > 0 }) { "the dashboard did not load" }
        return dashboard
    }

    private val DashboardActivity.controller: DashboardController
        get() = viewControllerSwitcher.activeController as DashboardController

    /**
     * The !! fails at once if the controller holds no dashboard view.
     */
    private val DashboardActivity.dashboardView: DashboardView
        get() = controller._dashboardView!!

    /** The item [title] of the dashboard's overflow menu, as the user picks it from the toolbar's "More". */
    private fun DashboardActivity.overflow(title: String) {
        controller.toolbar.menu.performIdentifierAction(R.id.overflow_menu, 0)
        // The overflow list is a popup, so the main looper is idled to let it show before the
        // latest popup's list is searched.
        shadowOf(Looper.getMainLooper()).idle()
        var item = shadowOf(app).latestListPopupWindow.listView!!.find { it is TextView && it.text.toString() == title }!!
        // The matched TextView often has no listener of its own, so the climb stops at the first
        // ancestor that handles clicks.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Scrolls to the chart and taps its expand button: the chart shown alone in the detail view. */
    private fun DashboardActivity.expandChart(): ChartWidgetView {
        // Scrolling by the whole scroll range lands at the bottom, where the chart sits below the
        // first screen.
        dashboardView.scrollBy(0, dashboardView.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        // The expand control is taken as the chart's first shown ImageButton that has a click
        // listener.
        dashboardView.find { it is ChartWidgetView }!!.find { it is ImageButton && it.hasOnClickListeners() }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The detail view holds its own ChartWidgetView. That one is returned, not the chart
        // scrolled to on the dashboard.
        return findViewById<View>(R.id.widget_detail_view).find { it is ChartWidgetView } as ChartWidgetView
    }

    /** The dashboard as the server answers it now. */
    private fun serverDashboard(): JsonObject = AppStart.serverProfile(server, "casey.lane@example.test", "stub-Pass-2026", "sights/6001")

    /** Has the stand-in server hold the dashboard's widgets as [change] leaves them. */
    private fun serverHoldsWidgets(change: (JsonArray) -> Unit) {
        // Reads the store's private dashboards map by reflection. It must run before openFromHome,
        // so that the app's load sees the change.
        val store = AppStart.serverStore(server)
        @Suppress("UNCHECKED_CAST")
        val dashboards = store.javaClass.getDeclaredField("dashboards").apply { isAccessible = true }.get(store) as Map<Long, JsonObject>
        // The edit runs under the store's lock, so a request served meanwhile never reads a
        // half-changed widget array.
        synchronized(store) { change(dashboards.getValue(6001L).getAsJsonArray("widgets")) }
    }

    private fun shown(activity: Activity, text: String): View {
        var view: View? = null
        // endsWith, not equality, so a label with text before [text] also matches. The first match
        // in tree order wins.
        check(AppStart.idleUntil { view = activity.window.decorView.find { it is TextView && it.text.endsWith(text) }; view != null }) { "$text is not shown" }
        return view!!
    }

    /** A click on the item or tab that shows [text] (home's placeholder layout runs past the window). */
    private fun click(activity: Activity, text: String) {
        var view = shown(activity, text)
        // Unlike the overflow climb, this also stops at a view that is clickable without a
        // listener.
        while (!view.hasOnClickListeners() && !view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** A tap on the middle of the view that shows [text]. */
    private fun tap(activity: Activity, text: String) {
        val view = shown(activity, text)
        tap(activity, view, view.width / 2f, view.height / 2f)
    }

    /** A tap (down, up, then the double-tap wait) at [x], [y] in [view]. */
    private fun tap(activity: Activity, view: View, x: Float, y: Float) {
        // The events go to the decor view, so the view's location in the window is added to the
        // point given inside the view.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0))
        // 500 ms of looper time passes the double-tap wait, so handlers that act only on a
        // confirmed single tap fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Pre-order search. isShown also needs every ancestor to be visible, so nothing inside a
     * hidden group matches.
     */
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
        // The metric's values in shown order; the refresh test later expects the second one to
        // change.
        assertEquals(listOf("In progress", "Not started"), metric.m_viewPairs.map { it.first.m_value.toString() })
        // The "Project plan" shortcut opens the sheet.
        tap(dashboard, "Project plan")
        assertEquals(GridActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)

        // The chart sits below the first screen: the user scrolls down to it.
        view.scrollBy(0, view.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        val chart = view.find { it is ChartWidgetView } as ChartWidgetView
        val entries = chart.m_columnChart.data.getDataSetByIndex(0)
        val answer = serverDashboard()
        val counts = answer.getAsJsonArray("widgets").map { it.asJsonObject.getAsJsonObject("contents") }
            .single { it["type"].asString == "CHART" }.getAsJsonArray("series")[0].asJsonObject.getAsJsonArray("seriesData")
        // The chart's entries must equal, in order, the y values of the first series of the
        // server's single CHART widget.
        assertEquals(counts.map { it.asJsonObject["y"].asFloat }, (0 until entries.entryCount).map { entries.getEntryForIndex(it).y })
        // Alpha 255 means the bars are drawn fully opaque.
        assertEquals(255, Color.alpha(entries.color))

    }

    @Test
    fun refreshShowsTheServersNewValues() {
        val dashboard = openFromHome()
        // Changes row 12004 directly on the server with the app's own token, so only a refresh can
        // bring the new value in. For example, the metric's pairs go from In progress and Not
        // started to In progress and Done.
        val update = URL("${server.baseUrl()}/sheets/1001/rows/12004").openConnection() as HttpURLConnection
        update.requestMethod = "PUT"
        update.doOutput = true
        update.setRequestProperty("Authorization", "Bearer " + AppController.getInstance().model.session.accessToken)
        update.setRequestProperty("Content-Type", "application/json")
        update.outputStream.use { it.write("""{"cells": [{"columnId": 11002, "value": "Done"}]}""".toByteArray()) }
        // 200 shows the server took the change before the refresh is asked for.
        assertEquals(200, update.responseCode)

        dashboard.controller.toolbar.menu.performIdentifierAction(R.id.menu_refresh, 0)
        assertTrue(AppStart.idleUntil {
            (dashboard.dashboardView.find { it is MetricWidgetView } as MetricWidgetView?)
                ?.m_viewPairs?.map { it.first.m_value.toString() } == listOf("In progress", "Done")
        })
    }

    @Test
    fun favoriteInTheOverflowMenuUnfavoritesTheFavoriteDashboardOnTheServer() {
        val dashboard = openFromHome()
        // The seed holds the dashboard as a favorite, so the "Favorite" item must turn it off.
        assertTrue(serverDashboard()["favorite"].asBoolean)
        dashboard.overflow("Favorite")
        assertTrue(AppStart.idleUntil { !serverDashboard()["favorite"].asBoolean })
    }

    @Test
    fun theExpandedChartShowsAndHidesItsDataLabels() {
        val dashboard = openFromHome()
        val detail = dashboard.expandChart()
        fun labelsShown() = detail.m_columnChart.data.getDataSetByIndex(0).isDrawValuesEnabled
        // Labels start hidden in the detail view; each menu pick toggles them.
        assertFalse(labelsShown())
        dashboard.overflow("Show data labels")
        assertTrue(labelsShown())
        dashboard.overflow("Hide data labels")
        assertFalse(labelsShown())
    }

    @Test
    fun openLinkInTheExpandedChartsMenuViewsItsSheetsAddress() {
        val dashboard = openFromHome()
        dashboard.expandChart()
        dashboard.overflow("Open link")
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The address is built from the test server's loopback host and port plus the sheet's
        // path.
        assertEquals("http://127.0.0.1:${server.port()}/sheets/1001", started.dataString)
    }

    @Test
    fun theExpandedChartsMenuListsItsItemsInTheMenusOrder() {
        val dashboard = openFromHome()
        dashboard.expandChart()
        dashboard.controller.toolbar.menu.performIdentifierAction(R.id.overflow_menu, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val titles = listOf("Open link", "Show data labels", "Save as image")
        val list = shadowOf(app).latestListPopupWindow.listView!!
        // For each popup row, the first shown TextView whose text is one of the titles. Rows
        // without one are dropped, so only the order of the found rows is compared.
        val rows = (0 until list.childCount).mapNotNull { list.getChildAt(it).find { v -> v is TextView && v.text.toString() in titles } }
        assertEquals(titles, rows.map { (it as TextView).text.toString() })
    }

    @Test
    fun theExpandedChartIsSavedAsAPngInThePictures() {
        // Storage permission is granted first, so saving reaches the public pictures folder.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dashboard = openFromHome()
        dashboard.expandChart()
        dashboard.overflow("Save as image")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertTrue(AppStart.idleUntil { ShadowToast.getTextOfLatestToast()?.contains(pictures.path) == true })
        // single() fails unless exactly one file was written. The file name starts with chart_ and
        // the chart's title.
        assertTrue(pictures.listFiles()!!.single().name.startsWith("chart_Tasks by status_"))
    }

    @Test
    fun aTapOnAChartEntryShowsItsDetail() {
        val dashboard = openFromHome()
        val view = dashboard.dashboardView
        view.scrollBy(0, view.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        val chart = (view.find { it is ChartWidgetView } as ChartWidgetView).m_columnChart
        // Index 2 is the entry that the tooltip check below names "Done", with 2 tasks.
        val done = chart.data.getDataSetByIndex(0).getEntryForIndex(2)
        // The transformer turns chart values into pixels. Aiming at half the entry's value (1 for
        // a count of 2) puts the tap inside that bar.
        val point = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(done.x, done.y / 2)
        tap(dashboard, chart, point.x.toFloat(), point.y.toFloat())

        // single() fails unless exactly one entry is highlighted.
        assertEquals(done, chart.data.getEntryForHighlight(chart.highlighted.single()))
        // Drawing into a bitmap runs the marker, which is what fills the tooltip's text.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        assertEquals("Done\nTasks: 2", (chart.marker as Tooltip).m_marker.text.toString())
    }

    @Test
    fun theChartsValueAxisReadsAsTheCellsNumbersDo() {
        val view = openFromHome().dashboardView
        view.scrollBy(0, view.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        val chart = (view.find { it is ChartWidgetView } as ChartWidgetView).m_columnChart
        // The axis entries are computed while the chart draws, so it is drawn once before they are
        // read.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        val labels = chart.axisLeft.mEntries.indices.map { chart.axisLeft.getFormattedLabel(it) }
        // containsAll needs at least these two labels, so the axis must step in fractions shown
        // with one decimal.
        assertTrue(labels.toString(), labels.containsAll(listOf("1.2", "1.6")))
    }

    @Test
    fun shareOpensTheDashboardsShares() {
        val dashboard = openFromHome()
        dashboard.controller.toolbar.menu.performIdentifierAction(R.id.menu_shares, 0)
        val shares = AppStart.follow(shadowOf(dashboard).nextStartedActivity).single() as DisplaySharesActivity
        // Waits for the load, so the item's name and shares are read after they arrive.
        assertTrue(AppStart.idleUntil { shares._hasBeenLoaded })
        assertEquals("Operations overview", shares.itemContent.name)
        assertEquals(listOf("casey.lane@example.test"), shares._model.shares.value!!.map { it.id })
    }

    @Test
    fun helpInTheOverflowMenuOpensTheHelpScreen() {
        val dashboard = openFromHome()
        dashboard.overflow("Help")
        assertEquals(HelpActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSwitchButtonLaysTheWidgetsOutAtTheServersPositions() {
        val dashboard = openFromHome()
        // Switches to the desktop layout, which places widgets by the server's positions.
        dashboard.findViewById<View>(R.id.switch_mode_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = dashboard.dashboardView
        val metric = view.find { it is MetricWidgetView }!!
        val shortcuts = view.find { it is ShortcutListWidgetView }!!
        // The metric (column 0) and the shortcuts (column 2), both two of four columns wide on row 3, side by side.
        assertFalse(view.isMobileView)
        assertEquals(metric.top, shortcuts.top)
        assertEquals(metric.width, shortcuts.width)
        // left at or past metric.right means the two widgets do not overlap, with the shortcuts to
        // the right.
        assertTrue(shortcuts.left >= metric.right)
    }

    @Test
    fun aSheetSummaryFieldWithALinkButNoValueShowsItsLabelInTheDesktopLayout() {
        serverHoldsWidgets { widgets ->
            val contents = widgets.map { it.asJsonObject }.single { it["type"].asString == "METRIC" }.getAsJsonObject("contents")
            contents.addProperty("viewMode", 2)
            // deepCopy keeps the added field from sharing objects with the second entry it was
            // copied from. The copy becomes a third field labelled "Due" at order 2.
            val due = contents.getAsJsonArray("cellData")[1].asJsonObject.deepCopy()
            due.addProperty("order", 2)
            due.addProperty("label", "Due")
            due.getAsJsonObject("cell").addProperty("columnId", 11003)
            due.getAsJsonObject("cell").add("hyperlink", JsonObject().apply { addProperty("url", "https://handbook.example.test/field") })
            contents.getAsJsonArray("cellData").add(due)
        }
        val dashboard = openFromHome()
        dashboard.findViewById<View>(R.id.switch_mode_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppStart.screenTexts(dashboard).toString(), AppStart.screenTexts(dashboard).any { "Due" in it })
    }

    @Test
    fun aTextWidgetTheServerCouldNotLoadShowsItsErrorAndTheRestOfTheDashboard() {
        serverHoldsWidgets { widgets ->
            widgets.map { it.asJsonObject }.single { it["type"].asString == "RICHTEXT" }.add("error", JsonObject().apply {
                addProperty("errorCode", 1170); addProperty("message", "The source was deleted."); addProperty("refId", "r1")
            })
        }
        val dashboard = openFromHome()
        val texts = AppStart.screenTexts(dashboard)
        assertFalse(texts.toString(), "Inspections run every Monday." in texts)
        assertTrue(texts.toString(), texts.containsAll(listOf("This widget's source was deleted or is not shared with you.", "Status")))
    }

    @Test
    fun aScatterChartWithoutAxesShowsItsChart() {
        serverHoldsWidgets { widgets ->
            val contents = widgets.map { it.asJsonObject }.single { it["type"].asString == "CHART" }.getAsJsonObject("contents")
            // Without axes and with SCATTER as the series type, the widget must still show its
            // scatter chart.
            contents.remove("axes")
            contents.getAsJsonArray("series")[0].asJsonObject.addProperty("seriesType", "SCATTER")
        }
        val view = openFromHome().dashboardView
        view.scrollBy(0, view.computeVerticalScrollRange())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((view.find { it is ChartWidgetView } as ChartWidgetView).m_scatterChart.isShown)
    }

    @Test
    fun aDashboardTheUserCantSeeLeadsToTheAccessRequest() {
        // The dashboard activity opens first and then hands on to the access request, which ends
        // the chain.
        val shown = open(6999)
        assertTrue(shown.first() is DashboardActivity)
        assertTrue(shown.last() is RequestAccessActivity)
    }
}
