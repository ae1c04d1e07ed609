/*
 * Serves as the Android application object: on process start it builds the Dagger app graph,
 * starts Koin and WorkManager, sets up the grid image cache, and subscribes to
 * scheduled-maintenance events. It keeps two locales: the device locale and the locale the app
 * applies, which a server locale can replace. The app component is created lazily and once. The
 * session component is created from it only after a session appears in the model, and is cached
 * until closeSessionComponent clears it. Each feature factory method builds its component from one
 * of these two parents. Two trackers follow activity and process lifecycles for foreground reports
 * and for whole-app finishing.
 */
package com.cytefen.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkManager
import com.cytefen.android.cancelaccount.di.CancelAccountComponent
import com.cytefen.android.cancelaccount.di.CancelAccountComponentFactory
import com.cytefen.android.di.AppComponent
import com.cytefen.android.di.DaggerAppComponent
import com.cytefen.android.di.SessionComponent
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponent
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponentFactory
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.di.FrameworkComponent
import com.cytefen.android.framework.di.FrameworkComponentFactory
import com.cytefen.android.framework.maintenance.Event
import com.cytefen.android.framework.maintenance.EventCenter
import com.cytefen.android.framework.maintenance.EventHandler
import com.cytefen.android.home.di.HomeComponent
import com.cytefen.android.home.di.HomeComponentFactory
import com.cytefen.android.maintenance.MaintenanceEvent
import com.cytefen.android.maintenance.MaintenanceNotifier
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.cellimage.BitmapCacheImpl
import com.cytefen.android.onboarding.di.OnboardingComponent
import com.cytefen.android.onboarding.di.OnboardingComponentFactory
import com.cytefen.android.repositories.di.RepositoriesComponent
import com.cytefen.android.repositories.di.RepositoriesComponentFactory
import com.cytefen.android.requestaccess.di.RequestAccessComponent
import com.cytefen.android.requestaccess.di.RequestAccessComponentFactory
import com.cytefen.android.ssomfa.di.SsoMfaComponent
import com.cytefen.android.ssomfa.di.SsoMfaComponentFactory
import com.cytefen.android.templategallery.di.TemplateGalleryComponent
import com.cytefen.android.templategallery.di.TemplateGalleryComponentFactory
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.android.webview.di.WebViewComponent
import com.cytefen.android.webview.di.WebViewComponentFactory
import com.cytefen.mobileshared.initKoin
import org.joda.time.DateTime
import org.koin.dsl.module
import java.util.LinkedHashSet
import java.util.Locale
import javax.inject.Inject

/**
 * The app class also serves as the factory for every feature component. Session-scoped factories
 * return null while no session exists, or throw where their interface promises a component.
 */
class Cytefen : Application(),HomeComponentFactory, ForcedUpgradeComponentFactory, FrameworkComponentFactory, OnboardingComponentFactory, RepositoriesComponentFactory, SsoMfaComponentFactory, RequestAccessComponentFactory, TemplateGalleryComponentFactory,WebViewComponentFactory,CancelAccountComponentFactory{
    companion object{
        /**
         * Language codes matched against Locale.language in normalizeLocale; only the bare
         * language subtag is compared, so a region such as "fa-IR" still matches "fa".
         */
        private val languagesUseNonLatinNumerals: MutableCollection<String> = java.util.HashSet()

        init {
            //Languages whose default numbering system is not Latin; these are switched to Latin numerals
        languagesUseNonLatinNumerals.add("ar") // Arabic
            languagesUseNonLatinNumerals.add("as") // Assamese
            languagesUseNonLatinNumerals.add("bem") // Bemba (Zambia)
            languagesUseNonLatinNumerals.add("bn") // Bengali
            languagesUseNonLatinNumerals.add("dz") // Dzongkha
            languagesUseNonLatinNumerals.add("fa") // Persian
            languagesUseNonLatinNumerals.add("jgo") // Ngomba
            languagesUseNonLatinNumerals.add("ks") // Kashmiri
            languagesUseNonLatinNumerals.add("mr") // Marathi
            languagesUseNonLatinNumerals.add("my") // Myanmar (Burmese)
            languagesUseNonLatinNumerals.add("naq") // Nama
            languagesUseNonLatinNumerals.add("ne") // nepali
            languagesUseNonLatinNumerals.add("pa") // Punjabi (India)
            languagesUseNonLatinNumerals.add("ps") // Pashto
            languagesUseNonLatinNumerals.add("ur") // Urdu
            languagesUseNonLatinNumerals.add("uz") // Uzbek
        }

        /**
         * Takes the first entry of the configuration's locale list, which is the user's primary
         * locale.
         */
        fun getLocale(config: Configuration):Locale{
            return config.locales.get(0)
        }
    }
    /**
     * Created during construction with the application as its argument; handleMaintenanceEvent
     * passes every scheduled maintenance window to it.
     */
    val notifier = MaintenanceNotifier(this)

   @Inject
   lateinit var workManagerConfiguration: androidx.work.Configuration
    private val activityTracker = ActivityTracker()
    private val appTracker = AppTracker()
    /**
     * Kept as a field so that onCreate registers and onTerminate deregisters the very same handler
     * instance.
     */
    private val maintenanceEventHandler = EventHandler { event -> handleMaintenanceEvent(event) }
    /**
     * Normalized in onCreate, but onConfigurationChanged stores the new configuration's first
     * locale as given.
     */
    lateinit var deviceLocale : Locale

    /**
     * The locale that setLocale applies to resources and metrics; it starts as the device locale
     * and is replaced by setServerLocale.
     */
    lateinit var currentJavaLocale : Locale
    /**
     * Holds the base configuration after setLocale last changed its locale, or the startup
     * configuration if it never did.
     */
    lateinit var overridenConfiguration : Configuration
    var mAppcomponent : AppComponent? = null
    private var mSessioncomponent: SessionComponent? = null

    override fun onCreate() {
        // Runs before anything reads workManagerConfiguration. WorkManager.initialize below would
        // throw on the uninitialized lateinit if injection came later.
        appComponent.inject(this)
        super.onCreate()
        // Koin gets a module that binds Context to this application, plus the shared appModule.
        initKoin(
            module {
                single<Context> { this@Cytefen }
            },
            appModule
        )
        // The JVM default is set to the normalized locale, so later default-locale formatting uses
        // it; for example, a device set to "ar" gets Latin digits through the "nu-latn" keyword.
        deviceLocale = normalizeLocale(Locale.getDefault())
        Locale.setDefault(deviceLocale)
        currentJavaLocale = deviceLocale
        overridenConfiguration = resources.configuration
        registerActivityLifecycleCallbacks(activityTracker)
        // AppController has to be set up before its instance is asked for gridImagesDir two lines
        // below.
        AppController.init(this)
        // Initialized by hand with the configuration injected at the top of onCreate.
        WorkManager.initialize(this, workManagerConfiguration)
        BitmapCacheImpl.configure(AppController.getInstance().gridImagesDir)
        // Subscribes in the global scope so maintenance notices are handled whichever screen is
        // showing.
        EventCenter.registerHandler(
            EventCenter.GLOBAL,
            EventCenter.MAINTENANCE_SCHEDULED,
            maintenanceEventHandler
        )
        // The process lifecycle sends onStart each time the app as a whole comes to the
        // foreground, not once per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appTracker)
        ApptentiveEngagement.APP_OPEN.report()
    }

    override fun onTerminate() {
        EventCenter.deregisterHandler(EventCenter.GLOBAL, EventCenter.MAINTENANCE_SCHEDULED, maintenanceEventHandler)
        super.onTerminate()
    }

    /**
     * Applies a server-supplied locale, for example "ur", which becomes "ur-u-nu-latn" and is then
     * pushed through setLocale.
     */
    fun setServerLocale(serverLocale: Locale) {
        currentJavaLocale = normalizeLocale(serverLocale)
        setLocale()
    }

    /**
     * After the system changes configuration, setLocale applies currentJavaLocale again, so a
     * server locale keeps precedence over the new device locale.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        deviceLocale = getLocale(newConfig)
        setLocale()
    }

    fun getActiveActivity(): Activity? {
        return activityTracker.getActiveActivity()
    }

    fun finishAllActivities() {
        activityTracker.finishAll()
    }

    /**
     * Synchronized so that concurrent first reads build a single component; later reads return the
     * cached instance.
     */
    val appComponent: AppComponent
        @Synchronized get() {
        if(mAppcomponent == null){

            mAppcomponent = DaggerAppComponent.factory().create(applicationContext,AppController.init(this))

        }

       return mAppcomponent!!
    }

    /**
     * Stays null until the model holds a session; once built, it is reused even if the session
     * later ends, until closeSessionComponent runs.
     */
    val sessionComponent: SessionComponent?
        get() {
        // only available once a session exists
        if (mSessioncomponent == null && AppController.getInstance().model.session != null) {
            mSessioncomponent = appComponent.sessionComponent().create()
        }
        return mSessioncomponent
    }

    fun closeSessionComponent() {
        // The next sessionComponent read builds a fresh component if a session exists by then.
        mSessioncomponent = null
    }

    override fun createForcedUpgradeComponent(): ForcedUpgradeComponent? {
        return sessionComponent?.forcedUpgradeComponent()?.create()
    }

    override fun createSsoMfaComponent(): SsoMfaComponent? {
        return sessionComponent?.ssoMfaComponent()?.create()
    }

    override fun createRequestAccessComponent(): RequestAccessComponent {
        return sessionComponent!!.requestAccessComponent().create()
    }

    /**
     * Framework, repositories and web view components come from the app component, so they are
     * available before any session.
     */
    override fun createFrameworkComponent(): FrameworkComponent {
        return appComponent.frameworkComponent().create()
    }

    override fun createHomeComponent(): HomeComponent? {
        return sessionComponent?.homeComponent()?.create()
    }

    override fun createOnboardingComponent(): OnboardingComponent? {
        return sessionComponent?.onboardingGalleryComponent()?.create()
    }

    override fun createCancelAccountComponent(): CancelAccountComponent?{
        return sessionComponent?.cancelAccountComponent()?.create()
    }

    override fun createTemplateGalleryComponent(): TemplateGalleryComponent{
        return sessionComponent!!.templateGalleryComponent().create()
    }

    override fun createRepositoriesComponent(): RepositoriesComponent{
        return appComponent.repositoriesComponent().create()
    }

    override fun createWebViewComponent(): WebViewComponent?{
        return appComponent.webviewComponent().create()
    }


    /**
     * Only when the base configuration's locale differs from currentJavaLocale does it change that
     * configuration in place, tell AppController, and reload the symbol map from resources
     * resolved for the new locale. Metrics get the locale on every call, whether or not anything
     * changed.
     */
    fun setLocale() {
        val currentConfig = baseContext.resources.configuration
        if (getLocale(currentConfig) != currentJavaLocale) {
            currentConfig.setLocale(currentJavaLocale)
            overridenConfiguration = currentConfig
            AppController.getInstance().notifyLocaleChange(this)
            val newConfig = baseContext.createConfigurationContext(currentConfig)
            val resources = newConfig.resources
            SymbolMap.getInstance().load(resources)
        }
        MetricsReporter.getInstance().setLocale(currentJavaLocale)
    }


    /**
     * Locale.Builder keeps the script, region and variant of the input and adds only the numbering
     * keyword; for example, "bn-IN" becomes "bn-IN-u-nu-latn", while "en-US" is returned as the
     * same object.
     */
    fun normalizeLocale(input: Locale): Locale {
        if (languagesUseNonLatinNumerals.contains(input.language)) {
            val builder = Locale.Builder()
            builder.setLocale(input)
            builder.setUnicodeLocaleKeyword("nu", "latn") // indicate to use Latin numerals instead of default
            return builder.build()
        }
        return input
    }
    private fun handleMaintenanceEvent(event: Event) {
        // The event carries its start under "date" and its length under "duration"; both are
        // passed to MaintenanceEvent, with null as the third argument.
        val date: DateTime? = event.getValue("date") as DateTime?
        val dur = event.getValue("duration") as Int
        val calendarEvent =
            MaintenanceEvent(date, dur,null)
        notifier.addEvent(calendarEvent)
    }


    /**
     * Records activities in two insertion-ordered sets: created and not yet destroyed, and resumed
     * and not yet paused.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        private val liveActivities: MutableCollection<Activity> = LinkedHashSet()
        private val activeActivities: MutableCollection<Activity> = LinkedHashSet()

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            synchronized(liveActivities) {
                // Removing before adding moves a repeated activity to the end, so iteration order
                // follows the latest callback.
                liveActivities.remove(activity)
                liveActivities.add(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            synchronized(activeActivities) {
                // This puts the activity resumed most recently at the end, where getActiveActivity
                // looks for it.
                activeActivities.remove(activity)
                activeActivities.add(activity)
            }
            // Screen metrics are reported on every resume, including a return from the background.
            if (activity is CytefenActivity) {
                activity.reportMetricsScreen()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            synchronized(activeActivities) {
                // After this, only activities currently in the resumed state stay in the set.
                activeActivities.remove(activity)
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(liveActivities) { liveActivities.remove(activity) }
        }

        fun getActiveActivity(): Activity? {
            synchronized(activeActivities) {
                // Walks to the last element, which is the activity resumed most recently; it
                // returns null when no activity is resumed, for example while the app is in the
                // background.
                val it: Iterator<Activity> = activeActivities.iterator()
                var ret: Activity? = null
                while (it.hasNext()) {
                    ret = it.next()
                }
                return ret
            }
        }

        // finishes all app open activities
        fun finishAll() {
            // Finishes every created activity that has not been destroyed, including paused and
            // stopped ones lower in the back stack.
            synchronized(liveActivities) {
                for (activity in liveActivities) {
                    activity.finish()
                }
            }
        }

    }
    /**
     * Sends the foreground engagement report on each process-level start; the initial app-open
     * report is sent from onCreate.
     */
    class AppTracker : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            ApptentiveEngagement.APP_FOREGROUND.report()
        }
    }

}
