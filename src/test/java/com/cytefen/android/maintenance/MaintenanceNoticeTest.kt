package com.cytefen.android.maintenance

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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * ACCT-8 through the started app: maintenance that the server announces (its response headers)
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
        val startsAt = System.currentTimeMillis() + 20 * 60_000 + 30_000
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        seed.add("maintenance", JsonObject().apply {
            addProperty("startsAt", startsAt)
            addProperty("durationMinutes", 45)
        })
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server = StubServer(seedFile.toPath()).start(0)
        AppStart.pointAt(server.port())
        AppStart.openPasswordScreen("casey.lane@example.test")
        val app = ApplicationProvider.getApplicationContext<Cytefen>()
        val notice = app.getString(R.string.maintenance_med_urgency, 20L, DateFormatter.format(DateTime(startsAt)), 45)
        assertTrue(AppStart.idleUntil { ShadowToast.getTextOfLatestToast() == notice })
    }
}
