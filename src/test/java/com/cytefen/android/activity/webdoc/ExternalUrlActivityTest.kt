/*
 * Signs in against a StubServer, then sends a VIEW intent for a home link with a dlp parameter
 * through LauncherActivity until it lands on ExternalUrlActivity. It finds the web view inside
 * that screen and waits for its shadow to record a load. It then checks the embedded URL and that
 * CookieManager holds cookies. setUp starts the server and signs in before each test, and tearDown
 * resets the app start state and closes the session.
 */
package com.cytefen.android.activity.webdoc

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.launcher.LauncherActivity
import com.cytefen.android.model.StubServerSession
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** A dynamic-view link opens the view embedded in the web view, with the session's cookie set first. */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class ExternalUrlActivityTest {
    /**
     * A new server is started for each test in setUp, because it is lateinit and not built as a
     * field.
     */
    private lateinit var server: StubServer
    /**
     * Wraps the running server. tearDown closes this session and never calls stop on the server
     * directly.
     */
    private lateinit var stub: StubServerSession
    /**
     * A getter, so the application context is fetched on each use.
     */
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = StubServer().start(0)
        // The app is pointed at this server's port before sign-in, so the sign-in call reaches
        // this server.
        AppStart.pointAt(server.port())
        AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        AppStart.reset()
        stub.close()
    }

    @Test
    fun aDynamicViewLinkOpensTheViewWithTheSessionCookie() {
        val link = Uri.parse("http://127.0.0.1:${server.port()}/b/home?dlp=/dynamicview/views/7001")
        // follow returns the activities started along the way, and the link's final screen is the
        // last one.
        val page = AppStart.follow(Intent(Intent.ACTION_VIEW, link).setClass(app, LauncherActivity::class.java)).last() as ExternalUrlActivity
        val url = "http://127.0.0.1:${server.port()}/dynamicview/views/7001"
        // external_url_view need not be the WebView itself, so findWebView searches inside it for
        // one.
        val web = Shadow.extract<ShadowWebView>(page.findViewById<View>(R.id.external_url_view).findWebView())
        // The load happens after layout and idling, so the test runs the app until a URL is
        // recorded and asserts that this happened.
        assertTrue(AppStart.idleUntil { web.lastLoadedUrl != null })
        // The dlp path is joined to the server's root and marked embedded=true.
        assertEquals("$url?embedded=true", web.lastLoadedUrl)
        assertTrue(CookieManager.getInstance().hasCookies())
    }

    /**
     * Searches depth first through child views and returns the first WebView found, or null if
     * there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }
}
