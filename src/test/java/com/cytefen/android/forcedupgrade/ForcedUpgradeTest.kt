package com.cytefen.android.forcedupgrade

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.auth.ui2.ForcedUpgradeFragment
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Through the started app: a deprecation rule from the server's settings that this device
 * matches (OS version below 99) shows the upgrade screen when the user signs in on the password
 * screen: once its date has passed, the required upgrade, which blocks the way; before, the
 * recommended one, once, whose Continue leads home.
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

    /** Signs in against a server whose settings carry one OS rule dated [daysFromNow] days ahead; the screens shown. */
    private fun signInWithRuleDated(daysFromNow: Int): List<Activity> {
        val date = System.currentTimeMillis() / 1000 + daysFromNow * 86_400L
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        seed.getAsJsonObject("userConfigs").addProperty("mobileAppDeprecationRules",
            """[{"type": "OS_VERSION", "date": $date, "value": "99", "rule": "<"}]""")
        val seedFile = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        server = StubServer(seedFile.toPath()).start(0)
        AppStart.pointAt(server.port())
        return AppStart.enterPassword("casey.lane@example.test", "stub-Pass-2026")
    }

    /** The upgrade screen that the sign-in screen [addAccount] shows, once it shows. */
    private fun upgradeScreen(addAccount: Activity): View {
        var screen: View? = null
        assertTrue(AppStart.idleUntil {
            screen = (addAccount as AppCompatActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<ForcedUpgradeFragment>().singleOrNull()?.view
            screen != null
        })
        return screen!!
    }

    @Test
    fun aPassedRuleBlocksTheSignInWithTheRequiredUpgrade() {
        val addAccount = signInWithRuleDated(-1).last()
        val upgrade = upgradeScreen(addAccount)
        assertTrue(AppStart.screenTexts(addAccount).contains(addAccount.getString(R.string.forced_upgrade_title)))
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.continue_button)!!.visibility)
        assertFalse(addAccount.isFinishing)
        // The device has a store app for the app's page.
        val store = ComponentName("com.android.vending", "com.android.vending.Store")
        shadowOf(addAccount.packageManager).addActivityIfNotPresent(store)
        shadowOf(addAccount.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        upgrade.findViewById<View>(R.id.upgrade_button)!!.performClick()
        val started = generateSequence { shadowOf(addAccount).nextStartedActivity }.map { it.dataString }.toList()
        assertEquals("https://play.google.com/store/apps/details?id=com.cytefen.android", started.last())
    }

    @Test
    fun aComingRuleRecommendsTheUpgradeOnceThenGoesHome() {
        val shown = signInWithRuleDated(30)
        val addAccount = shown.last()
        val upgrade = upgradeScreen(addAccount)
        assertTrue(AppStart.screenTexts(addAccount).contains(addAccount.getString(R.string.forced_upgrade_dismissable_title)))
        upgrade.findViewById<View>(R.id.continue_button)!!.performClick()
        // Home's own check on resume doesn't show it again.
        assertTrue(AppStart.finishSignIn(shown) is HomeActivity)
    }
}
