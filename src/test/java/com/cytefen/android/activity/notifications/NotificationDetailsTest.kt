package com.cytefen.android.activity.notifications

import android.view.View
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridActivity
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
import java.time.Duration

/**
 * HOME-12: in the signed-in app, a sharing notification's details open (from the server, as the
 * notification center opens them) and its button opens the shared sheet.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class NotificationDetailsTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    @Test
    fun aSharingNotificationsDetailsOpenAndItsButtonOpensTheSharedSheet() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        val details = Robolectric.buildActivity(
            NotificationDetailsActivity::class.java,
            NotificationDetailsActivity.getStartIntent(home, 17001L, false)
        ).setup().visible().get()
        val open = { details.findViewById<View>(R.id.notification_detail_view_action_button) }
        // The screen waits out its view model's debounce, so the main looper's clock runs on.
        val shown = AppStart.idleUntil(clock = Duration.ofMillis(100)) {
            open()?.isShown == true && "Field inspections" in AppStart.screenTexts(details)
        }
        assertTrue("finishing=${details.isFinishing} ${AppStart.screenTexts(details)}", shown)

        open()!!.performClick()
        assertEquals(GridActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }
}
