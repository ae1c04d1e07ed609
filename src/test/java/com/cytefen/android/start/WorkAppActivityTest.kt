package com.cytefen.android.start

import android.app.Activity
import android.view.View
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
 * Work apps through the started, signed-in app against the stand-in server: an app the user may
 * not open leads to the access request, which reaches the server (WAPP-8).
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
    fun anAppTheUserMayNotOpenLeadsToTheAccessRequestThatReachesTheServer() {
        val request = open("wa-payroll") as WorkAppAccessRequestActivity
        request.findViewById<View>(R.id.request_access_button)!!.performClick()
        assertTrue(AppStart.idleUntil { request.isFinishing })
        assertEquals(request.getString(R.string.workapps_access_request_sent), ShadowToast.getTextOfLatestToast())
    }
}
