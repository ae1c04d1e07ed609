package com.cytefen.android.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * TMPL-2 through the started app: a trial account in English whose home is empty is welcomed by
 * the onboarding intro, whose "got it" opens a new item (the template gallery).
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class OnboardingIntroFragmentTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The stand-in's seed with Casey on a trial with the onboarding experience, and a home
        // without items.
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        val casey = seed["users"].asJsonArray.map { it.asJsonObject }.first { it["email"].asString == "casey.lane@example.test" }
        casey.addProperty("productCode", "TRIAL")
        casey["userConfigs"].asJsonObject.addProperty("onboardingExperienceEnabled", true)
        for (kind in listOf("folders", "sheets", "reports", "sights", "templates")) seed["home"].asJsonObject.add(kind, JsonArray())
        for (list in listOf("workspaces", "collections", "favorites", "recents")) seed.add(list, JsonArray())
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        server = StubServer(file.toPath()).start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    private fun Activity.navController(): NavController =
        ((this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    @Test
    fun anEmptyTrialAccountIsWelcomedAndGotItOpensANewItem() {
        val home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        assertTrue(AppStart.idleUntil { home.navController().currentDestination?.id == R.id.onboarding_intro_dest })
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.gotItButton)?.isShown == true })
        home.findViewById<View>(R.id.gotItButton)!!.performClick()

        var newItem: Intent? = null
        assertTrue(AppStart.idleUntil { newItem = shadowOf(home).nextStartedActivity; newItem != null })
        val next = AppStart.follow(newItem!!).last()
        assertTrue(AppStart.idleUntil { next.navController().currentDestination?.id == R.id.template_gallery_dest })
    }
}
