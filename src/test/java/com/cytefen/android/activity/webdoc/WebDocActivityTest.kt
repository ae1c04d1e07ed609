/*
 * Follows "Forgot password" from the password screen to WebDocActivity. It takes the intent that
 * the click records, builds the activity from that intent, and waits for the web view to load. It
 * then checks the page's path, one query parameter and the action bar title. Each test gets its
 * own StubServer, and the app is pointed at it before the password screen opens.
 */
package com.cytefen.android.activity.webdoc

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** "Forgot password" on the sign-in screen opens the web app's reset page in the in-app web view. */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class WebDocActivityTest {
    private lateinit var server: StubServer
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        // openPasswordScreen returns the screens it passed through, and the password screen is the
        // last of them.
        val password = AppStart.openPasswordScreen("casey.lane@example.test").last()
        password.findViewById<View>(R.id.forgot_password)!!.performClick()
        // The started intent may be recorded on the activity or on the application, depending on
        // which context started it. The activity is checked first.
        val intent = shadowOf(password).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        // Robolectric records started activities but does not launch them, so the activity is
        // built by hand from the recorded intent.
        val page = Robolectric.buildActivity(WebDocActivity::class.java, intent).setup().visible().get()

        // page.webView may be a container, so the search looks for the WebView inside it.
        val web = Shadow.extract<ShadowWebView>(page.webView.findWebView())
        assertTrue(AppStart.idleUntil { web.lastLoadedUrl != null })
        val loaded = Uri.parse(web.lastLoadedUrl)
        // Clearing the query compares only the scheme, host, port and path, so the order of query
        // parameters cannot affect this check.
        assertEquals("http://127.0.0.1:${server.port()}/pwd", loaded.buildUpon().clearQuery().build().toString())
        assertEquals("2", loaded.getQueryParameter("c"))
        assertEquals(app.getString(R.string.reset_password), page.supportActionBar!!.title)
    }

    /**
     * Searches depth first through child views and returns the first WebView found, or null if
     * there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }
}
