/*
 * Builds the app's AppConfig of base URLs during start-up. create fetches the already-initialized
 * shared-preferences manager and environment settings provider, then passes them to loadConfig
 * with the provider's server region. loadConfig reads the endpoint config from assets and picks
 * the environment saved in preferences. Environments with no config block take their URLs from
 * preferences. The others take the selected region's endpoints, with the stored slot name applied
 * for NINJA.
 */
package com.cytefen.android.initializers

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import com.cytefen.android.AppLoader
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.util.EnvConfig
import com.cytefen.android.util.EnvironmentDetails
import com.cytefen.android.util.EnvironmentDetails.Environment
import com.cytefen.android.util.ServerEndpoints
import com.cytefen.android.util.ServerEnvironment
import com.cytefen.android.util.readConfig
import com.cytefen.android.util.readConfigFileFromAssets

class AppConfigInitializer : Initializer<AppLoader.AppConfig> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(
            SharedPreferencesInitializer::class.java,
            EnvironmentSettingsProviderInitializer::class.java
        )
    }

    override fun create(context: Context): AppLoader.AppConfig {
        // The !! throws if no component is registered for that initializer, and the cast throws if
        // it has another type.
        val sharedPreferencesManager: SharedPreferencesManager =
            AppInitializerAsync.getInstance(context)
                .getInitializedComponent(SharedPreferencesInitializer::class.java)!! as SharedPreferencesManager
        val environmentSettingsProvider: EnvironmentSettingsProvider =
            AppInitializerAsync.getInstance(context)
                .getInitializedComponent(EnvironmentSettingsProviderInitializer::class.java)!! as EnvironmentSettingsProvider

        return loadConfig(
            context,
            environmentSettingsProvider.getServerRegion(),
            sharedPreferencesManager
        )
    }

    fun loadConfig(
        applicationContext: Context,
        serverRegion: ServerRegion,
        sharedPrefs: SharedPreferencesManager
    ): AppLoader.AppConfig {
        val assets: AssetManager = applicationContext.assets
        // The parsed config is passed into every AppConfig returned below, whichever branch builds
        // it.
        val env: EnvConfig = readConfig(readConfigFileFromAssets(assets))

        // PRODUCTION is passed as the fallback value for the stored environment.
        val environment: Environment =
            sharedPrefs.getEnvironment(Environment.PRODUCTION)


        // A null result means the URLs come from preferences, and the branch below returns before
        // serverRegion is ever read.
        val environmentDetails: ServerEnvironment? =
            when (environment) {
                Environment.NINJA -> env.ninja
                Environment.PRODUCTION -> env.production
                Environment.TEST -> env.test
                Environment.CUSTOM -> null
                // The slot-based developer environments have no block in url_config.json either:
                // their URLs are the stored ones.
                else -> null
            }

        // No server environment for this Environment (e.g. CUSTOM): use the URLs stored in
        // shared preferences, defaulting to the production commercial US endpoints.
        if (environmentDetails == null) {
            // The fallbacks are always the commercial US URLs, whatever serverRegion is. For
            // example, CUSTOM with EUROPE selected and nothing stored still gets the commercial US
            // endpoints.
            val workAppsApiBaseUri = sharedPrefs.getWorkAppsApiUrl(
                Uri.parse(env.production.commercialUS.workAppsUrl)
            )
            val apiBaseUri =
                sharedPrefs.getApiUrl(Uri.parse(env.production.commercialUS.serverUrl))
            val appBaseUrl =
                sharedPrefs.getAppUrl(Uri.parse(env.production.commercialUS.appUrl))
            val enterpriseWebBaseUrl =
                sharedPrefs.getWebUrl(Uri.parse(env.production.commercialUS.webUrl))
            val collaborationWebBaseUrl =
                sharedPrefs.getCollaborationUrl(Uri.parse(env.production.commercialUS.collaborationUrl))

            // Arguments are positional: the work apps, app, web, API and collaboration URLs. The
            // API URL comes after the web URL, not in the order the locals are built.
            return AppLoader.AppConfig(
                env,
                workAppsApiBaseUri,
                appBaseUrl,
                enterpriseWebBaseUrl,
                apiBaseUri,
                collaborationWebBaseUrl
            )
        }

        // Pick the endpoints of the selected server region.
        var endpoints: ServerEndpoints = when (serverRegion) {
            // The when is an expression with no else, so it must cover every ServerRegion. A new
            // region will not compile until it is mapped here.
            ServerRegion.COMMERCIAL_US -> environmentDetails.commercialUS
            ServerRegion.GOV_US -> environmentDetails.govUS
            ServerRegion.EUROPE -> environmentDetails.europe
        }


        // These vals are declared unassigned, and the compiler requires every branch of the when
        // below to assign each one exactly once.
        val workAppsApiBaseUri: Uri
        val apiBaseUri: Uri
        val appBaseUrl: Uri
        val enterpriseWebBaseUrl: Uri
        // The collaboration URL stays null for NINJA, and for the other environments when the
        // config's collaboration URL is empty.
        var collaborationWebBaseUrl: Uri? = null
        when (environment) {
            Environment.NINJA -> {
                // Each NINJA URL is the config endpoint passed to withSlot together with the slot
                // name from preferences. The slot name is read again for each of the four calls.
                workAppsApiBaseUri = Uri.parse(
                    endpoints.withSlot(
                        endpoints.workAppsUrl,
                        sharedPrefs.getNinjaServerSlotName()
                    )
                )
                apiBaseUri = Uri.parse(
                    endpoints.withSlot(
                        endpoints.serverUrl,
                        sharedPrefs.getNinjaServerSlotName()
                    )
                )
                appBaseUrl =
                    Uri.parse(endpoints.withSlot(endpoints.appUrl, sharedPrefs.getNinjaServerSlotName()))
                enterpriseWebBaseUrl =
                    Uri.parse(endpoints.withSlot(endpoints.webUrl, sharedPrefs.getNinjaServerSlotName()))
            }

            // PRODUCTION and TEST; the environments without a block returned earlier.
            else -> {
                workAppsApiBaseUri = Uri.parse(endpoints.workAppsUrl)
                appBaseUrl = Uri.parse(endpoints.appUrl)
                enterpriseWebBaseUrl = Uri.parse(endpoints.webUrl)
                apiBaseUri = Uri.parse(endpoints.serverUrl)
                // An empty collaboration URL counts as absent, so it is left null rather than
                // parsed into an empty Uri.
                if (endpoints.collaborationUrl.isNotEmpty()) {
                    collaborationWebBaseUrl = Uri.parse(endpoints.collaborationUrl)
                }
            }
        }

        return AppLoader.AppConfig(
            env,
            workAppsApiBaseUri,
            appBaseUrl,
            enterpriseWebBaseUrl,
            apiBaseUri,
            collaborationWebBaseUrl
        )
    }
}
