package com.cytefen.android.activity.proof

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.model.ProofInfo
import com.cytefen.android.model.Row
import com.cytefen.android.model.StubServerSession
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.annotation.Config

/**
 * The sheet menu's proof list, and a row's proof as the sheet load brings it, opened as the proof list opens it
 * (OpenProofActivity, then WebProofActivity): the web view gets the session cookie from the
 * stand-in server for the app's host, then loads the proof page.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class ProofTest {
    private lateinit var server: StubServer
    private lateinit var stub: StubServerSession
    private lateinit var home: Activity
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        stub = StubServerSession(server)
    }

    @After
    fun tearDown() {
        AppStart.reset()
        stub.close()
    }

    @Test
    fun opensARowsProofWithTheSessionCookie() {
        val row = stub.sheet(1001).locateItem(listOf(CytefenItemId(12003, "row"))) as Row
        val proof = row.allProofs.single()
        assertEquals("Budget draft", proof.info.name)

        val shown = AppStart.follow(OpenProofActivity.getStartIntent(app, proof.info))
        val page = shown.last() as WebProofActivity
        val web = "http://127.0.0.1:${server.port()}"
        // The page loads once the server's session cookie is set for the app's host.
        assertTrue(AppStart.idleUntil { CookieManager.getInstance().getCookie(web)?.contains("ATA=${stub.token}") == true })
        assertEquals("$web/b/proofs/20001", Shadow.extract<ShadowWebView>(page.webView.findWebView()).lastLoadedUrl)
    }

    @Test
    fun theSheetMenuListsTheSheetsProofs() {
        val grid = openSheet(home)
        shadowOf(grid).clickMenuItem(R.id.menu_proofs)
        val list = Robolectric.buildActivity(ProofListActivity::class.java, shadowOf(grid).nextStartedActivity).setup().visible().get()
        val listView = list.findViewById<RecyclerView>(R.id.proof_list_view)!!
        // The list lays out on the next frame: the main looper's clock runs.
        AppStart.idleUntil(clock = Duration.ofMillis(50)) { listView.childCount > 0 }
        assertTrue("Budget draft" in AppStart.screenTexts(list))

        listView.getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(OpenProofActivity::class.java.name, opened.component!!.className)
        assertEquals("Budget draft", opened.getParcelableExtra<ProofInfo>("proof_info")!!.name)
    }

    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }
}
