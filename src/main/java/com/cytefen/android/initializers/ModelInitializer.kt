/*
 * Builds the app's Model as one step of the async initializer graph. create takes the
 * shared-preferences manager, encryptor and call context already produced by their initializers,
 * derives the environment name, and passes them to loadModel. loadModel applies stored settings
 * synchronously, then launches a background coroutine for environment bookkeeping and metrics. The
 * Model is returned without waiting for that coroutine.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.calculateEnvironmentName
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.Model
import com.cytefen.android.model.remote.requests.CallContext
import com.cytefen.android.util.Assume
import com.cytefen.android.util.EnvironmentUtil
import com.cytefen.android.util.FileUtil
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ModelInitializer : Initializer<Model> {
    override fun create(context: Context): Model {
        // getInitializedComponent fetches an instance that is already built, so each class looked
        // up here must also appear in dependencies(); the casts expect each initializer to produce
        // exactly this type.
        val sharedPrefs = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(SharedPreferencesInitializer::class.java) as SharedPreferencesManager
        val encryptor = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(EncryptorInitializer::class.java) as Encryptor
        val callContext = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(CallContextInitializer::class.java) as CallContext
        val environmentName = callContext.calculateEnvironmentName()

        val model = loadModel(
            context,
            if (encryptor is DummyEncryptor) null else encryptor,
            sharedPrefs,
            callContext,
            environmentName
        )

        // The server-info future is requested as soon as the model exists; create neither waits on
        // nor reads its result.
        Assume.resultDoesntMatter(model.getServerInfoFuture())

        return model
    }

    /**
     * The last two entries are never read in create; they are listed only so they are ordered
     * before this initializer.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        SharedPreferencesInitializer::class.java,
        EncryptorInitializer::class.java,
        CallContextInitializer::class.java,
        SheetEngineInitializer::class.java,
        AccountManagerFactoryInitializer::class.java
    )

    fun loadModel(
        context: Context,
        encryptor: Encryptor?,
        sharedPrefs: SharedPreferencesManager,
        callContext: CallContext,
        environmentName: String,
    ): Model {
        Model.uploadDelay = sharedPrefs.getUploadDelay(0L)
        val lastApiVersion = sharedPrefs.apiVersion
        val newApiVersion = AppController.API_VERSION
        // Any difference counts, whether an upgrade or a downgrade; an equal version leaves the
        // stored API settings untouched.
        if (newApiVersion != lastApiVersion)
            sharedPrefs.resetApiSettings(newApiVersion)

        // Runs on GlobalScope, tied to no lifecycle, and may still be running after loadModel has
        // returned the Model.
        GlobalScope.launch {
            val serverRegion =
                AppInitializerAsync.getInstance(context)
                    .getInitializedComponent(EnvironmentSettingsProviderInitializer::class.java)
                        as EnvironmentSettingsProvider
            val name = serverRegion.getServerRegion().name

            val isProduction = EnvironmentUtil.isProduction(environmentName)
            val oldEnvironment = sharedPrefs.lastApptentiveEnvironment
            val newEnvironment = if (isProduction) "production" else "test"
            // Example: the stored value is "production" and a non-production environment now maps
            // to "test", so the cache is deleted and "test" is stored; the next launch in the same
            // environment skips the deletion.
            if (newEnvironment != oldEnvironment) {
                // Clean up the Apptentive cache whenever we're going from prod to non-prod or vice versa.
                cleanupApptentiveCache(context)
                sharedPrefs.lastApptentiveEnvironment = newEnvironment
            }

            // Report the current environment to metrics
            MetricsReporter.getInstance().setCurrentEnvironment(
                context,
                environmentName,
                name,
                sharedPrefs.analyticsEnabledOverride
            )
        }

        return Model(context, callContext, encryptor, context.assets, context.filesDir)
    }

    fun cleanupApptentiveCache(context: Context) {
        FileUtil.deleteRecursive(File(context.filesDir, "apptentive"))
    }
}
