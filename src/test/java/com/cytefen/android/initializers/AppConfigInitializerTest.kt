/*
 * Checks how AppConfigInitializer.loadConfig turns the server region and stored preferences into
 * the app's server, app, web, workapps and collaboration URLs. Each test writes the preferences it
 * needs into the default SharedPreferences, then calls loadConfig through load. The CUSTOM test
 * first stores URLs through EnvironmentDetails and SharedPreferencesManager.update before loading.
 * The last test calls EnvironmentDetails.getEnvironmentDetails directly, for the inputs it rejects
 * with null and for a lab name with a slot.
 */
package com.cytefen.android.initializers

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.AppLoader
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.util.EnvironmentDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The server addresses as the app's start picks them from assets/url_config.json: the stored
 * environment (production when none), the account's region, a ninja slot, and for CUSTOM the
 * base-URL preferences that point a run at this machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppConfigInitializerTest {
    /**
     * Robolectric's application context, whose default SharedPreferences hold the environment
     * choice that loadConfig reads.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Writes each key/value pair as a string preference, then loads the config for [region]; with
     * no pairs nothing is written, which leaves production in effect.
     */
    private fun load(region: ServerRegion, vararg preferences: Pair<String, String>): AppLoader.AppConfig {
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            preferences.forEach { (key, value) -> putString(key, value) }
        }.commit()
        return AppConfigInitializer().loadConfig(context, region, SharedPreferencesManager(context))
    }

    @Test
    fun productionIsTheDefaultAndTheRegionPicksItsEndpoints() {
        val config = load(ServerRegion.EUROPE)
        // No environment is stored, so EUROPE's production endpoints come back for all four URLs.
        assertEquals("https://api.eu.corp.example/2.0", config.serverUrl.toString())
        assertEquals("https://www.eu.corp.example/b", config.appUrl.toString())
        assertEquals("https://workapps.eu.corp.example", config.workAppsUrl.toString())
        assertEquals("wss://collab.eu.corp.example", config.collaborationUrl.toString())
    }

    @Test
    fun ninjaPutsTheStoredSlotIntoTheRegionsUrls() {
        // The slot name s7 appears inside the GOV_US NINJA hosts, as in api.s7.govUS.
        val config = load(ServerRegion.GOV_US, "cytefen.environment" to "NINJA", "cytefen.ninja.server.slot.name" to "s7")
        assertEquals("https://api.s7.govUS.dev.example/2.0", config.serverUrl.toString())
        assertEquals("https://app.s7.govUS.dev.example/b", config.appUrl.toString())
        // The NINJA GOV_US config has no collaboration URL, so the value is null.
        assertNull(config.collaborationUrl)
    }

    @Test
    fun customTakesTheUrlsThatEnvironmentDetailsStoreWhateverTheRegion() {
        // Only the server, app and web URLs are given here; the other arguments are null.
        val details = EnvironmentDetails.getEnvironmentDetails("custom", null, "http://127.0.0.1:9/2.0",
            "http://127.0.0.1:9/b", "http://127.0.0.1:9", null, null, null)!!
        SharedPreferencesManager(context).update(details.getContentValues())

        // EUROPE is given as the region, but CUSTOM uses the stored URLs instead.
        val config = load(ServerRegion.EUROPE, "cytefen.environment" to "CUSTOM")
        assertEquals("http://127.0.0.1:9/2.0", config.serverUrl.toString())
        assertEquals("http://127.0.0.1:9/b", config.appUrl.toString())
        assertEquals("http://127.0.0.1:9", config.webUrl.toString())
        // What is not stored falls back to production's commercial US.
        assertEquals("https://workapps.corp.example", config.workAppsUrl.toString())
        assertEquals("wss://collab.corp.example", config.collaborationUrl.toString())
    }

    @Test
    fun environmentDetailsNeedAKnownNameAndASlotOrAllThreeCustomUrls() {
        // Each of these four calls returns null instead of details: an unknown name with no slot,
        // custom with an empty app URL, an unknown name with a slot, and production with "custom"
        // as the sixth argument.
        assertNull(EnvironmentDetails.getEnvironmentDetails("mars", null, null, null, null, null, null, null))
        assertNull(EnvironmentDetails.getEnvironmentDetails("custom", null, "http://a/2.0", "", "http://w", null, null, null))
        assertNull(EnvironmentDetails.getEnvironmentDetails("moon", "s1", null, null, null, null, null, null))
        assertNull(EnvironmentDetails.getEnvironmentDetails("production", null, null, null, null, "custom", null, null))

        // The capital in "Mars" is accepted, and with slot s1 the API base URL takes the form
        // mars.lab.../s1/rest/2.0.
        val mars = EnvironmentDetails.getEnvironmentDetails("Mars", "s1", null, null, null, "staging", null, null)!!.getContentValues()
        assertEquals("https://mars.lab.corp.example/s1/rest/2.0", mars.getAsString("cytefen.api.base.url"))
        assertEquals("https://workapps.test.corp.example", mars.getAsString("cytefen.api.workapps.url"))
    }
}
