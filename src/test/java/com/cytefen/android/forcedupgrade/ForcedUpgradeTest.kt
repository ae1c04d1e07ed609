package com.cytefen.android.forcedupgrade

import android.app.Activity
import android.view.View
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * AUTH-16 through the started app: a deprecation rule from the server's settings that this device
 * matches (OS version below 99) blocks home with the required upgrade once its date has passed, and
 * lets the user into home before.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class ForcedUpgradeTest {
    private lateinit var server: StubServer

    @After
    fun stop() {
        server.stop()
        AppStart.reset()
    }

    /** Signs in against a server whose settings carry one OS rule dated [daysFromNow] days ahead. */
    private fun signInWithRuleDated(daysFromNow: Int): Activity {
        val date = System.currentTimeMillis() / 1000 + daysFromNow * 86_400L
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        seed.getAsJsonObject("userConfigs").addProperty("mobileAppDeprecationRules",
            """[{"type": "OS_VERSION", "date": $date, "value": "99", "rule": "<"}]""")
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server = StubServer(seedFile.toPath()).start(0)
        AppStart.pointAt(server.port())
        return AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
    }

    @Test
    fun aPassedRuleBlocksHomeWithTheRequiredUpgrade() {
        val upgrade = signInWithRuleDated(-1)
        assertTrue(upgrade is ForcedUpgradeActivity)
        assertTrue(AppStart.screenTexts(upgrade).contains(upgrade.getString(R.string.forced_upgrade_title)))
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.continue_button)!!.visibility)
        upgrade.findViewById<View>(R.id.upgrade_button)!!.performClick()
        assertEquals("market://details?id=com.cytefen.android", shadowOf(upgrade).nextStartedActivity.dataString)
    }

    @Test
    fun aComingRuleDoesNotBlockHome() {
        assertTrue(signInWithRuleDated(30) is HomeActivity)
    }
}
