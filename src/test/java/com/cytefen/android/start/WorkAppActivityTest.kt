package com.cytefen.android.start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.workapp.WorkAppAccessRequestActivity
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.stubserver.StubServer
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
 * Work apps through the started, signed-in app against the stand-in server: an app opens on its
 * first role and page (a sheet) and the side drawer switches the role, whose page (a dashboard)
 * opens (WAPP-2); an app the user may not open leads to the access request, which reaches the
 * server (WAPP-8).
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

    private fun open(appId: String): Activity {
        WorkAppActivity.startActivity(home, WorkAppDataObject.getLocator(appId, false))
        return AppStart.follow(shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity).last()
    }

    @Test
    fun anAppOpensOnItsFirstSheetPageAndTheDrawerSwitchesItsRole() {
        val screen = open("wa-field-ops") as WorkAppActivity
        // Inspections, the Inspector's first page, opens: sheet 1002 in its grid page.
        assertTrue(AppStart.idleUntil { "Inspections" in AppStart.screenTexts(screen) })
        assertTrue(listOf("Inspections", "Overview", "To do").all { it in screen.drawerTexts() })

        // The Supervisor sees only Overview, the dashboard, which opens in its place.
        screen.click("Supervisor")
        assertTrue(AppStart.idleUntil { screen.drawerTexts().containsAll(listOf("Overview")) && "Inspections" !in screen.drawerTexts() })
        assertTrue(AppStart.idleUntil { "Inspections run every Monday." in AppStart.screenTexts(screen) })
    }

    @Test
    fun anAppTheUserMayNotOpenLeadsToTheAccessRequestThatReachesTheServer() {
        val request = open("wa-payroll") as WorkAppAccessRequestActivity
        request.findViewById<View>(R.id.request_access_button)!!.performClick()
        assertTrue(AppStart.idleUntil { request.isFinishing })
        assertEquals(request.getString(R.string.workapps_access_request_sent), ShadowToast.getTextOfLatestToast())
    }

    private fun Activity.drawerTexts(): List<String> =
        findViewById<View>(R.id.workapp_drawer)!!.all().filterIsInstance<TextView>().map { it.text.toString() }

    /** Clicks the clickable view that holds [text], as a tap on it does. */
    private fun Activity.click(text: String) {
        val view = window.decorView.all().filterIsInstance<TextView>().first { it.text.toString() == text }
        var target: View = view
        while (!target.isClickable) target = target.parent as View
        target.performClick()
    }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
