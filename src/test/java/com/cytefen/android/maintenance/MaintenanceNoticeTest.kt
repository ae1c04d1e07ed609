/*
 * Checks through the whole started app how a maintenance window announced by the StubServer is
 * shown. Each test writes a seed file with a maintenance start time and a 45-minute duration,
 * starts a server on it, points the app at its port and opens the password screen. About twenty
 * minutes ahead the notice is a toast; three minutes ahead the app starts
 * MaintenanceNotificationActivity with a dialog. The After step stops the server and resets
 * AppStart.
 */
package com.cytefen.android.maintenance

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.smsheet.DateFormatter
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Through the started app: maintenance that the server announces (its response headers)
 * some twenty minutes ahead is shown as a notice with the minutes left and its length.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class MaintenanceNoticeTest {
    private lateinit var server: StubServer

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    @Test
    fun maintenanceTheServerAnnouncesIsShownAsANotice() {
        // 20 × 60,000 + 30,000 ms puts the start 20.5 minutes ahead, so even after up to 30 s of
        // test time more than 20 whole minutes remain, which matches the 20 expected below.
        val startsAt = System.currentTimeMillis() + 20 * 60_000 + 30_000
        openPasswordScreenWithMaintenanceAt(startsAt)
        val app = ApplicationProvider.getApplicationContext<Cytefen>()
        // The expected text is built from the same string resource: 20 minutes, the start time as
        // DateFormatter prints it, and the 45-minute duration.
        val notice = app.getString(R.string.maintenance_med_urgency, 20L, DateFormatter.format(DateTime(startsAt)), 45)
        assertTrue(AppStart.idleUntil { ShadowToast.getTextOfLatestToast() == notice })
    }

    @Test
    fun maintenanceAboutToStartIsShownAsADialogThatBackCloses() {
        // Three minutes ahead is near enough that the app starts the notification activity instead
        // of showing a toast.
        openPasswordScreenWithMaintenanceAt(System.currentTimeMillis() + 3 * 60_000)
        val app = ApplicationProvider.getApplicationContext<Cytefen>()
        var started: Intent? = null
        assertTrue(AppStart.idleUntil {
            // nextStartedActivity hands each intent over only once, so the last non-null one is
            // kept while the wait goes on.
            started = shadowOf(app).nextStartedActivity ?: started
            started?.component?.className == MaintenanceNotificationActivity::class.java.name
        })
        // The recorded intent is built into a real activity so its dialog is actually created and
        // shown.
        val notice = Robolectric.buildActivity(MaintenanceNotificationActivity::class.java, started).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Back on the dialog must close the activity, which then reports isFinishing.
        dialog.onBackPressed()
        assertTrue(AppStart.idleUntil { notice.isFinishing })
    }

    /** Starts the stand-in server with 45 minutes of maintenance announced at [startsAt], and opens the sign-in's password screen. */
    private fun openPasswordScreenWithMaintenanceAt(startsAt: Long) {
        // The seed path is relative to the test run's working directory.
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        seed.add("maintenance", JsonObject().apply {
            addProperty("startsAt", startsAt)
            addProperty("durationMinutes", 45)
        })
        // A temporary copy carries the maintenance entry, leaving the shared seed file as it was;
        // it is deleted when the JVM exits.
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server = StubServer(seedFile.toPath()).start(0)
        AppStart.pointAt(server.port())
        AppStart.openPasswordScreen("casey.lane@example.test")
    }
}
