/*
 * Base activity that, on first need, builds a framework component from the application context and
 * injects itself. It also applies an override configuration from AppSettingsProvider before
 * resources are first handed out. It acts as a coroutine scope on the main thread, reports
 * uncaught coroutine failures to MetricsReporter, and is cancelled in onDestroy. onCreate sets the
 * title from the manifest label, and IntentSaver is loaded in onCreate, updated on each new intent
 * and saved with the instance state.
 */
package com.cytefen.android.framework.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cytefen.android.framework.di.FrameworkComponent
import com.cytefen.android.framework.di.FrameworkComponentFactory
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.metrics.MetricsReporter
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

/**
 * Base activity that injects framework dependencies and applies the app's configuration override.
 */
abstract class BasicActivity : AppCompatActivity(), CoroutineScope {
    @Inject
    lateinit var appSettingsProvider: AppSettingsProvider

    private var dependenciesInjected = false
    private var configurationApplied = false
    /**
     * MainScope runs on the main dispatcher with a supervisor job; adding the handler routes
     * uncaught exceptions from launched coroutines to metrics instead of crashing.
     */
    private val scope = MainScope() + exceptionHandler
    val intentSaver = IntentSaver(this)
    lateinit var frameworkComponent: FrameworkComponent

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Going through getResources ensures the configuration override is applied before assets are
     * first used.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * getResources may call this before onCreate does, so the flag and the lock make the component
     * get built and injected once. The cast throws if the application does not implement
     * FrameworkComponentFactory.
     */
    @Synchronized
    fun ensureDependenciesInjected() {
        if (!dependenciesInjected) {
            frameworkComponent = (applicationContext as FrameworkComponentFactory).createFrameworkComponent()
            frameworkComponent.inject(activity = this)
            dependenciesInjected = true
        }
    }

    /**
     * applyOverrideConfiguration is only accepted before resources are first created, so the
     * override is applied on the first call here and skipped afterward.
     */
    override fun getResources(): Resources {
        if (!configurationApplied) {
            ensureDependenciesInjected()
            val config = appSettingsProvider.getOverridenDeviceConfiguration()
            applyOverrideConfiguration(config)
            configurationApplied = true
        }
        return super.getResources()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected members are ready for anything the
        // superclass triggers.
        ensureDependenciesInjected()

        super.onCreate(savedInstanceState)

        try {
            packageManager?.let { packageManager ->
                val activityInfo = packageManager.getActivityInfo(componentName, 0)
                // A literal manifest label wins over a string resource; if neither is set, the
                // title is left unchanged.
                if (activityInfo.nonLocalizedLabel != null) {
                    title = activityInfo.nonLocalizedLabel
                } else if (activityInfo.labelRes != 0) {
                    // Grab string res file's label from manifest file
                    title = getString(activityInfo.labelRes)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing component is reported rather than rethrown, so onCreate continues without
            // a custom title.
            MetricsReporter.getInstance().reportException(
                e,
                "Could not set title label for component %s",
                componentName.toString())
        }

        intentSaver.load(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent)
        intentSaver.setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        intentSaver.save(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine still running in this activity's scope.
        scope.cancel()
    }

    companion object {
        /**
         * A single handler shared by all activities; it includes the failing coroutine's Job in
         * the report.
         */
        private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                MetricsReporter.getInstance().reportException(exception, "CoroutineExceptionHandler ${context[Job]}")
            }
        }
    }
}
