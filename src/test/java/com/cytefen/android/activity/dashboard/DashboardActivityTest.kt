package com.cytefen.android.activity.dashboard

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.model.Dashboard
import com.cytefen.android.requestaccess.RequestAccessActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Dashboards through the started, signed-in app against the stand-in server: a dashboard the user
 * can't see leads to the access request (DASH-2).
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

    @Test
    fun aDashboardTheUserCantSeeLeadsToTheAccessRequest() {
        val shown = open(6999)
        assertTrue(shown.first() is DashboardActivity)
        assertTrue(shown.last() is RequestAccessActivity)
    }
}
