package com.cytefen.android.dashboards.view

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.apiclientprovider.ApiClientDelegate
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.AuthParam
import com.cytefen.android.apiclientprovider.dto.AuthParams
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.sheetengine.SheetEngineProvider
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Model
import com.cytefen.android.model.Session
import com.cytefen.android.model.ViewMode
import com.cytefen.android.model.cellimage.BitmapCacheImpl
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.model.widgets.ChartWidget
import com.cytefen.android.model.widgets.FreeTextWidget
import com.cytefen.android.model.widgets.MetricWidget
import com.cytefen.android.model.widgets.ShortcutListWidget
import com.cytefen.android.model.widgets.Widget
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.dashboards.WidgetActionListener
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.framework.util.ExternalUriLauncher
import com.cytefen.android.widgets.celldisplay.HyperlinkActivityLauncher
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.answering
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.smsheet.Library
import com.cytefen.smsheet.async.Dispatcher
import com.cytefen.android.util.CytefenThreadFactory
import com.cytefen.stubserver.StubServer
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * DASH-1: a dashboard located through the session as the dashboard screen does, loaded from the
 * stand-in server (LoadDashboardCall), its widgets built and shown by DashboardView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardTest {

    private lateinit var server: StubServer
    private lateinit var session: Session

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Library.start(context)
        // The app's dispatcher, as AppController.init sets it once per process.
        if (Dispatcher.s_global.get() == null) Dispatcher.setGlobal(CytefenThreadFactory("dispatcher"))
        server = StubServer().start(0)
        val token = signIn()
        val base = Uri.parse(server.baseUrl())
        val http = OkHttpClient()
        val callContext = object : CallContext {
            override fun getServerUri(): Uri = base
            override fun getAppUri(): Uri = base
            override fun getWebUri(): Uri = base
            override fun getWorkAppsUri(): Uri = base
            override fun getCollaborationUri(): Uri = base
            override fun getMockServerRedirectUri(): Uri? = null
            override fun getHttpClient(): OkHttpClient = http
            override fun getHttpClientPostFile(): OkHttpClient = http
            override fun getUserAgent(): String = "robolectric"
            override fun getContext(): Context = context
        }
        val model = Model(context, callContext, null, context.assets, context.filesDir)
        session = Session(
            model,
            answering<AccountInfoRepository>("getAccessToken" to token, "getCurrentEmail" to "casey.lane@example.test"),
            answering<SheetEngineProvider>(),
            answering<SharedPreferencesProvider>()
        )
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared as the app's next start expects (AppController sets it once per start).
        Dispatcher.s_global.set(null)
    }

    @Test
    fun aDashboardLoadsItsWidgetsFromTheServerAndShowsThem() {
        val dashboard = session.locate(NoSettings(), Dashboard.getLocator(6001))
        dashboard.load().get()

        val content = dashboard.content
        assertEquals("Operations overview", content.name)
        val widgets = content.widgets
        assertTrue(widgets.any { it is FreeTextWidget })
        assertTrue(widgets.any { it is MetricWidget })
        assertTrue(widgets.any { it is ShortcutListWidget })
        assertTrue(widgets.any { it is ChartWidget })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = DashboardView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(1080, 4000))
        BitmapCacheImpl.configure(activity.filesDir)
        val images = BitmapCacheRepository.obtainBitmapCache(session, activity.resources.displayMetrics, 0)
        view.setWidgetActionListener(OpensLinks(activity))
        view.setData(content, DisplayData(activity, images), ViewMode.Mobile.modeId, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = view.all()
        val chart = shown.filterIsInstance<ChartWidgetView>().single()
        // The chart's entries are the server's numbers: sheet 1001's rows counted per status.
        val entries = chart.m_columnChart.data.getDataSetByIndex(0)
        assertEquals(listOf(1f, 1f, 2f), (0 until entries.entryCount).map { entries.getEntryForIndex(it).y })
        assertTrue(shown.any { it is MetricWidgetView })
        assertTrue(shown.any { it is TextWidgetView })

        // Tapping the "Project plan" shortcut opens the sheet, through the listener the dashboard screen sets.
        val shortcut = view.all().filterIsInstance<ShortcutListWidgetRowView>().first { it.text.contains("Project plan") }
        assertTrue(shortcut.onSingleTap(0f, 0f))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GridActivity::class.java.name, started.component!!.className)
    }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /** DashboardController's hyperlink handling: the app's HyperlinkActivityLauncher opens the target. */
    private class OpensLinks(val activity: Activity) : WidgetActionListener {
        override fun onHyperlinkClicked(hyperlink: CellHyperlink?) =
            HyperlinkActivityLauncher(activity, ExternalUriLauncher(null, activity)).onHyperlinkClicked(hyperlink)
        override fun getContentHeight() = 0
        override fun onExpandView(view: View, widget: Widget) = Unit
        override fun onFailToResolveCytefenLink(link: String) = Unit
        override fun onHideFullscreen() = Unit
        override fun onShowFullscreen() = Unit
        override fun onUrlClicked(url: String) = Unit
        override fun onZoomToView(view: View, widget: Widget, position: Int) = Unit
    }

    /** No stored layout settings: the dashboard opens in the server's view mode. */
    private class NoSettings : LocalSettingsRepository {
        override suspend fun loadGridSettings(gridItemId: CytefenItemId) = null
        override suspend fun saveGridSettings(gridItemId: CytefenItemId, gridSettings: LocalSettingsRepository.GridSettings) {}
        override suspend fun loadDashboardSettings(dashboardItemId: CytefenItemId) = null
        override suspend fun saveDashboardSettings(dashboardItemId: CytefenItemId, dashboardSettings: LocalSettingsRepository.DashboardSettings) {}
        override suspend fun loadPortfolioProjectListSettings(appId: CytefenItemId) = null
        override suspend fun savePortfolioProjectListSettings(appId: CytefenItemId, portfolioProjectSettings: LocalSettingsRepository.PortfolioProjectSettings) {}
    }

    private fun signIn(): String = runBlocking {
        ApiClientProvider(object : ApiClientDelegate {
            override val httpClient = OkHttpClient()
            override val serverUri = URI(server.baseUrl())
            override val workAppsUri = URI("http://127.0.0.1:${server.port()}")
            override val webUri = URI("http://127.0.0.1:${server.port()}")
            override val token: String? = null
            override val userAgentString = "robolectric"
            override fun shouldRefreshTokensPreemptively() = false
            override fun refreshTokens() = false
        }).authApiService.authenticate(Locale.US.toString(), AuthParams().apply {
            put(AuthParam.USERNAME, "casey.lane@example.test")
            put(AuthParam.PASSWORD, "stub-Pass-2026")
        }).body()!!.accessToken!!
    }
}
