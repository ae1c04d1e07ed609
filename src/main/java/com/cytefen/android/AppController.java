/*
 * Sets up and holds the process-wide application state, and hands out the services the rest of the
 * app reaches through it. The first call to init runs the constructor, which brings up logging,
 * Firebase, the sheet library's global dispatcher, metrics (turned off when a test class is on the
 * classpath), the app info, the app loader and a main-thread background processor, in that order.
 * Most getters forward to the app loader, which owns the encryptor, preferences, model, network
 * config and file directories. The class also keeps small pieces of mutable UI state: the current
 * metrics screen, a weakly held edited grid, the skip-intros flag, the latest deep link and the
 * attribution customer id. A region update only invalidates the loader's region data.
 */
package com.cytefen.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.db.Database;
import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Model;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.remote.requests.CallContext;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.EnvConfig;
import com.cytefen.android.util.ServerRegionUpdater;
import com.cytefen.android.util.CytefenThreadFactory;
import com.cytefen.mobileshared.LoggingKt;
import com.cytefen.mobileshared.version.SoftwareVersion;
import com.cytefen.smsheet.Library;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.lang.ref.WeakReference;

public final class AppController implements ServerRegionUpdater {
    public final static SoftwareVersion API_VERSION = new SoftwareVersion(2, 0, 0, 0);

    /**
     * Within this class, only init assigns this field, and it stays null until init has run.
     */
    public static AppController s_instance;

    /**
     * Synchronized so that concurrent first calls build a single controller. Once it exists, later
     * calls ignore their context and return the existing instance.
     */
    public static synchronized AppController init(Context ctxt) {
        if (s_instance == null) {
            s_instance = new AppController(ctxt);
        }
        return s_instance;
    }

    /**
     * Not synchronized, and it returns null if init has not yet been called.
     */
    public static AppController getInstance() {
        return s_instance;
    }

    public final AppInfo m_appInfo;
    public final MetricsReporter m_metricsReporter;
    public final BackgroundProcessor m_backgroundProcessor;
    public final FirebaseApp m_firebaseApp;

    public MetricsScreen m_currentScreen;
    /**
     * Held weakly so that tracking the grid being edited does not keep it in memory; see
     * getEditedGrid.
     */
    public WeakReference<Grid> m_editedGrid;
    public boolean m_shouldSkipIntros = false;
    public Uri m_latestDeepLink;
    /**
     * A boxed Long, because null means the attribution pass has not started yet.
     */
    public Long m_appsFlyerCustomerId;

    public AppController(Context someCtxt) {
        // The start time is taken once, so each logged figure is the total elapsed time since
        // construction began, not the time for a single step.
        long ms = System.currentTimeMillis();

        // The application context is used so the long-lived controller does not hold on to an
        // Activity or other short-lived context passed in.
        final Context ctxt = someCtxt.getApplicationContext();

        LoggingKt.configureMobileSharedLogging(true);
        // The logger is initialized first so that every later step can log its timing.
        Logger.init(ctxt, false);
        Logger.v("Logger initialized: %dms", System.currentTimeMillis() - ms);

        m_firebaseApp = loadFirebase(ctxt);

        Dispatcher.setGlobal(new CytefenThreadFactory("dispatcher"));

        // Metrics are disabled exactly when isTestMode finds the test class.
        final boolean metricsEnabled = !isTestMode();
        Logger.i("Metrics are %s", metricsEnabled ? "enabled" : "disabled");
        m_metricsReporter = MetricsReporter.createInstance(metricsEnabled);
        Logger.v("Metrics initialized: %dms", System.currentTimeMillis() - ms);

        // AppInfo.init caches its result, so if it was already loaded this returns the existing
        // instance.
        m_appInfo = AppInfo.init(ctxt);
        Logger.v("AppInfo loaded: %dms", System.currentTimeMillis() - ms);

        FirebaseReporter.INSTANCE.setInitialized();

        m_appLoader = new AppLoader(ctxt);

        Handler handler = new Handler(Looper.getMainLooper());
        // The processor gets a Handler bound to the main thread's looper.
        m_backgroundProcessor = new BackgroundProcessor(handler);

        // 30 * 1000 = 30000 ms, so an analytics session ends after 30 seconds of inactivity.
        FirebaseAnalytics.getInstance(ctxt).setSessionTimeoutDuration(30 * 1000);
    }

    public void invalidateRegionData() {
        m_appLoader.invalidateRegionData();
    }

    public final boolean isProduction(String environmentName) {
        // This is an exact, case-sensitive match, and a null name gives false because equals is
        // called on the literal.
        return "production".equals(environmentName);
    }

    public EnvironmentSettingsProvider getEnvironmentSettingsProvider() {
        return m_appLoader.getEnvironmentSettingsProvider();
    }

    public void onRestartApp() {
        // A restart clears the flag, so the intro screens are shown again.
        setShouldSkipIntros(false);
    }

    /**
     * Final, and assigned in the constructor after the app info is loaded.
     */
    public final AppLoader m_appLoader;

    public void setLatestDeepLink(Uri unsanitizedUri) {
        // The link is stored exactly as received, with no parsing or checks.
        m_latestDeepLink = unsanitizedUri;
    }

    public Uri getLatestDeepLink() {
        return m_latestDeepLink;
    }

    /**
     * The attribution pass runs once per process, after sign-in, until the customer id is set.
     */
    public boolean shouldStartAppsFlyerPass() {
        // Returns true until setCustomerIdAndStartAppsFlyer stores an id; nothing here resets the
        // field afterwards.
        return m_appsFlyerCustomerId == null;
    }

    /**
     * Attribution is an outside service that this build does not carry: the customer id is kept
     * and the pass is marked done.
     */
    public void setCustomerIdAndStartAppsFlyer(Application application, long customerId) {
        m_appsFlyerCustomerId = customerId;
        Logger.v("Attribution started for customer %d", customerId);
    }

    /**
     * Hands the activity's deep link to attribution, which this build does not carry: it is logged.
     */
    public void notifyDeepLink(Activity activity) {
        Logger.v("Attribution deep link: %s", activity.getIntent().getData());
    }

    public boolean getShouldSkipIntros() {
        return m_shouldSkipIntros;
    }

    public void setShouldSkipIntros(boolean shouldSkip) {
        m_shouldSkipIntros = shouldSkip;
    }

    public AppInfo getAppInfo() {
        return m_appInfo;
    }

    public String getUserAgentSuffix() {
        // The leading space lets the result be appended directly to an existing user-agent string.
        return " Cytefen " + m_appInfo.appVersion;
    }

    public FirebaseApp getFirebaseApp() {
        return m_firebaseApp;
    }

    public MetricsReporter getMetricsReporter() {
        return m_metricsReporter;
    }

    public BackgroundProcessor getBackgroundProcessor() {
        return m_backgroundProcessor;
    }

    public Encryptor getEncryptor() {
        return m_appLoader.getEncryptor();
    }

    public SharedPreferencesManager getSharedPreferences() {
        return m_appLoader.getSharedPreferences();
    }

    public CytefenAccountManager getAccountManager(Context ctxt) {
        // On every call, the loader's factory builds the manager using the context given here.
        return m_appLoader.getAccountManagerFactory().create(ctxt);
    }

    public CallContext getCallContext() {
        return m_appLoader.getCallContext();
    }

    public Model getModel() {
        return m_appLoader.getModel();
    }

    public Session getSession() {
        return getModel().getSession();
    }

    /**
     * The signed-in session's local store.
     */
    public Database getDatabase() {
        return getSession().getDatabase();
    }

    public LoginStateController getLoginStateController() {
        return m_appLoader.getLoginStateController();
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public void ensureSheetEngineAvailable() {
        m_appLoader.ensureSheetEngineAvailable();
    }

    public String getCurrentEnvironmentName() {
        return m_appLoader.getCurrentEnvironmentName();
    }

    public boolean getCurrentEnvironmentIsProduction() {
        // True only when the loader's environment name is exactly "production".
        return isProduction(getCurrentEnvironmentName());
    }

    public Uri getWebUrl() {
        // The network config's URL is passed into the preferences lookup, and that lookup decides
        // the returned URL; the app and work-app URLs below follow the same pattern.
        return getSharedPreferences().getWebUrl(m_appLoader.getNetworkConfig().getWebUrl());
    }

    public Uri getAppUrl() {
        return getSharedPreferences().getAppUrl(m_appLoader.getNetworkConfig().getAppUrl());
    }

    public Uri getWorkAppUrl() {
        return getSharedPreferences().getWorkAppsApiUrl(m_appLoader.getNetworkConfig().getWorkAppsUrl());
    }

    public EnvConfig getEnvConfig() {
        return Assume.notNull(m_appLoader.getNetworkConfig().getEnvConfig());
    }

    public File getAttachmentsDir() {
        return m_appLoader.getAttachmentsDir();
    }

    public File getCommentAttachmentsDir() {
        return m_appLoader.getCommentAttachmentsDir();
    }

    public File getNativeFormDir() {
        return m_appLoader.getNativeFormDir();
    }

    public File getGridImagesDir() {
        return m_appLoader.getGridImagesDir();
    }

    public File getExternalDownloadDir(){
        // Comes from the platform's public Downloads directory, not from the app loader's
        // directories.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void setCurrentScreen(MetricsScreen currentScreen) {
        m_currentScreen = currentScreen;
    }

    public MetricsScreen getCurrentScreen() {
        return m_currentScreen;
    }

    public void gridEditLock(Grid grid) {
        // Replaces any earlier lock, because only one edited grid is tracked at a time.
        m_editedGrid = new WeakReference<>(grid);
    }

    public void gridEditUnlock(Grid grid) {
        if (m_editedGrid != null) {
            // The comparison is by identity, so unlocking a different grid leaves the current lock
            // in place. If the tracked grid has been collected, get() is null and unlocking any
            // non-null grid does nothing.
            if (m_editedGrid.get() == grid) {
                m_editedGrid = null;
            }
        }
    }

    public Grid getEditedGrid() {
        // Null when no grid is locked, or when the locked grid has been garbage-collected.
        return m_editedGrid != null ? m_editedGrid.get() : null;
    }

    public void notifyLocaleChange(Context context) {
        // The sheet engine is made available before the library is told about the locale.
        ensureSheetEngineAvailable();
        Library.notifyLocaleChange(context);
    }


    @Override
    public void updateRegion(ServerRegion newRegion) {
        // The new region itself is not used here; the loader only drops its cached region data.
        invalidateRegionData();
    }

    public static boolean isTestMode() {
        try {
            // This probes for a test-only class on the classpath: it counts as test mode exactly
            // when the class loads. The lookup is repeated on each call.
            AppController.class.getClassLoader().loadClass("com.cytefen.android.test.TestTest");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    public final FirebaseApp loadFirebase(Context ctxt) {
        return FirebaseApp.initializeApp(ctxt);
    }
}
