package com.cytefen.android.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cytefen.android.AppController;
import com.cytefen.android.AppInfo;
import com.cytefen.android.apiclientprovider.ApiClientDelegate;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.dto.Organization;
import com.cytefen.android.apiclientprovider.dto.UserConfigsData;
import com.cytefen.android.db.Database;
import com.cytefen.android.db.DatabaseFactory;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.framework.providers.SheetEngines;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.model.remote.requests.NotificationSubscriptionCall;
import com.cytefen.android.model.remote.requests.FeedbackCall;
import com.cytefen.mobileshared.version.SoftwareVersion;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.metrics.MetricsTimingMap;
import com.cytefen.android.model.remote.requests.SessionCallContext;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.android.repositories.solutions.SolutionsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.CellImageCache;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.text.Collator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The signed-in user's session: account data, background queues and caches.
 */
public final class Session {

    /**
     * When retrieving a new token, wait at least this much time before refreshing the token again
     */
    public static final long TOKEN_PREEMPTIVE_REFRESH_THROTTLE = TimeUnit.MINUTES.toMillis(10);

    /**
     * Call context that takes the token from the account repository and everything else from the model.
     */
    public final SessionCallContext m_callContext = new SessionCallContext() {

        @Override
        public String getToken() {
            // Reads the current email on every call, so the token follows an account switch
            // without rebuilding the context.
            return Session.this.m_accountInfoRepository.getAccessToken(m_accountInfoRepository.getCurrentEmail());
        }

        @Override
        public Uri getServerUri() {
            return m_model.getCallContext().getServerUri();
        }

        @Override
        public Uri getAppUri() {
            return m_model.getCallContext().getAppUri();
        }

        @Override
        public Uri getWebUri() {
            return m_model.getCallContext().getWebUri();
        }

        @Override
        public Uri getCollaborationUri() {
            return m_model.getCallContext().getCollaborationUri();
        }

        @Override
        public Uri getWorkAppsUri() {
            return m_model.getCallContext().getWorkAppsUri();
        }

        @Override
        public OkHttpClient getHttpClient() {
            return m_model.getCallContext().getHttpClient();
        }

        @Override
        public OkHttpClient getHttpClientPostFile() {
            return m_model.getCallContext().getHttpClientPostFile();
        }

        @Override
        public String getUserAgent() {
            return m_model.getCallContext().getUserAgent();
        }

        @Override
        public Context getContext() {
            return m_model.getCallContext().getContext();
        }

        @Override
        public Uri getMockServerRedirectUri() {
            return m_model.getCallContext().getMockServerRedirectUri();
        }
    };

    public final AccountInfoRepository m_accountInfoRepository;

    public final SharedPreferencesProvider m_sharedPreferencesProvider;

    public final SheetEngineProvider m_sheetEngineProvider;

    /**
     * The root {@link Model} instance.
     */
    public final Model m_model;

    /**
     * Manager for session cache of grid contents.
     */
    public final GridCache m_gridCache;

    /**
     * Queue of background calls to the remote server.
     */
    public final Dispatcher.Queue m_remoteQueue;

    /**
     * Queue of background processing. Examples include processing remote call results and other remote operations.
     */
    public final Dispatcher.Queue m_generalQueue;

    /**
     * Sequential queue for database write tasks.
     */
    public final Dispatcher.Queue m_dbWriteQueue;

    /**
     * {@link CallbackFactory} for creating callbacks which are invoked on the general queue.
     */
    public final CallbackFactory m_callbackFactory;

    /**
     * Cookie for this session.
     */
    public final Cookie m_cookie;

    /**
     * The {@link Notifications} instance for this session.
     */
    public final Notifications m_notifications;

    public final CellStyleManager m_cellStyleManager;

    /**
     * Supplies the {@link ApiClientProvider} with context values from this session.
     */
    public final ApiClientDelegate m_apiClientDelegate = new ApiClientDelegate() {

        @Override
        public URI getWorkAppsUri() {
            // Android Uri values are converted to java.net.URI through their string form.
            return URI.create(m_callContext.getWorkAppsUri().toString());
        }

        @Override
        public boolean refreshTokens() {
            return Session.this.refreshTokens(true);
        }

        @Override
        public boolean shouldRefreshTokensPreemptively() {
            return Session.this.shouldRefreshTokensPreemptively();
        }

        @Override
        public String getUserAgentString() {
            return m_callContext.getUserAgent();
        }

        @Override
        public String getToken() {
            return m_callContext.getToken();
        }

        @Override
        public URI getServerUri() {
            return URI.create(m_callContext.getServerUri().toString());
        }

        @Override
        public URI getWebUri(){
            return URI.create(m_callContext.getWebUri().toString());
        }

        @Override
        public OkHttpClient getHttpClient() {
            return m_callContext.getHttpClient();
        }
    };

    /**
     * {@link ApiClientProvider} for this session.
     */
    public final ApiClientProvider m_apiClientProvider;

    /**
     * Each grid gets its own call factory for its id and the default configuration. ReportGrid
     * takes the API service before the call factory, the reverse of SheetGrid.
     */
    public final GridCache.GridFactory m_gridFactory = new GridCache.GridFactory() {
        @Override
        public SheetGrid createSheet(Session session,  LocalSettingsRepository localSettingsRepository, long id) {
            return new SheetGrid(session, id, false, null,
                    new GridCallFactoryImpl(id), getApiClientProvider().getApiService(),
                    localSettingsRepository, GridConfiguration.createDefault(), m_sheetEngineProvider);
        }

        @Override
        public ReportGrid createReport(Session session, LocalSettingsRepository localSettingsRepository, long id) {
            return new ReportGrid(session, id, false, null, getApiClientProvider().getApiService(),
                    new GridCallFactoryImpl(id), localSettingsRepository, GridConfiguration.createDefault(), m_sheetEngineProvider);
        }
    };

    public String m_pushToken;

    /**
     * WorkApps Dashboard cache, the outer level of a Work app.
     */
    public Dashboard m_workAppsDashboardCache;

    /**
     * WorkApps Grid cache, the inner level of a Work app, which is a Sheet, a Report or a list action grid.
     * It is held by a Soft Reference.
     */
    public SoftReference<Grid> m_workAppsGridCache;

    /**
     * A timestamp used to throttle token refresh attempts.
     */

    // DO NOT initialize to System.currentTimeMillis(): this field is used to determine the elapsed
    // time since we last tried to refresh the token. If we set this here, this is just resetting
    // the timer.
    public long m_lastRefreshAttemptTime = 0;

    /** The home listing of this session's account. */
    public final Home m_home;

    /** Timings that run across screens, such as a full item load. */
    public final MetricsTimingMap m_timings = new MetricsTimingMap();

    public Home getHome() {
        return m_home;
    }

    /**
     * The older model classes' local store (home listing, searches, templates, contacts, cache
     * status, feature use), opened on first use.
     */
    private Database m_database;
    private DbOperations m_dbOperations;
    private CacheStatus m_cacheStatus;
    private FeatureTracker m_featureTracker;
    private LocalAccountSettings m_localAccountSettings;

    public synchronized Database getDatabase() {
        if (m_database == null) {
            final Context context = m_model.m_applicationContext;
            m_database = DatabaseFactory.create(context,
                    new com.cytefen.android.util.SoftwareVersion(AppInfo.init(context).appVersion.toString()),
                    m_model.m_encryptor, AppController.getInstance().getAccountManager(context));
        }
        return m_database;
    }

    public synchronized DbOperations getDbOperations() {
        if (m_dbOperations == null) {
            m_dbOperations = new DbOperations(getDatabase());
        }
        return m_dbOperations;
    }

    synchronized CacheStatus getCacheStatus() {
        if (m_cacheStatus == null) {
            final Database.ReadTransaction tx = getDatabase().beginReadTransaction();
            try {
                m_cacheStatus = new CacheStatus(this, tx);
            } finally {
                tx.end();
            }
        }
        return m_cacheStatus;
    }

    public synchronized FeatureTracker getFeatureTracker() {
        if (m_featureTracker == null) {
            final Database.ReadTransaction tx = getDatabase().beginReadTransaction();
            try {
                m_featureTracker = new FeatureTracker(this, tx);
            } finally {
                tx.end();
            }
        }
        return m_featureTracker;
    }

    public synchronized LocalAccountSettings getLocalAccountSettings() {
        if (m_localAccountSettings == null) {
            final Database.ReadTransaction tx = getDatabase().beginReadTransaction();
            try {
                m_localAccountSettings = LocalAccountSettings.load(tx);
            } finally {
                tx.end();
            }
        }
        return m_localAccountSettings;
    }

    /** Keeps the settings for this session and writes them to the local store. */
    public void setLocalAccountSettings(LocalAccountSettings settings) {
        synchronized (this) {
            m_localAccountSettings = settings;
        }
        settings.save(this);
    }

    public GridCache getGridCache() {
        return m_gridCache;
    }


    public MetricsTimingMap getTimings() {
        return m_timings;
    }

    /** The signed-in user's id, or null while the account has none stored. */
    public Long getUserId() {
        return m_accountInfoRepository.getCurrentUserId();
    }

    public boolean isPasswordSet() {
        return m_accountInfoRepository.isPasswordSet(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isLicenseAccepted() {
        return m_accountInfoRepository.isLicenseAccepted(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean shouldDisplayCustomWelcomeScreen() {
        return m_accountInfoRepository.doesUserNeedToSeeWelcomeScreen(m_accountInfoRepository.getCurrentEmail());
    }

    /** Writes the current account's info back to the account store. */
    public void saveAccountInfo() {
        final AccountInfo accountInfo = m_accountInfoRepository.getAccountInfo(m_accountInfoRepository.getCurrentEmail());
        if (accountInfo != null) {
            accountInfo.commit(m_model.m_encryptor);
        }
    }

    /**
     * @return the {@link Collator} for this session.
     */
    public Collator getCollator() {
        return m_model.getCollator();
    }

    /**
     * @return the {@link Notifications} for this session.
     */
    public Notifications getNotifications() {
        return m_notifications;
    }

    /**
     * Synchronized, so it waits while refreshTokens holds the lock during a refresh.
     */
    public synchronized String getAccessToken() {
        return m_accountInfoRepository.getAccessToken(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return KMM sheet engine enabled sheet views for this session.
     */
    public Set<GridViewMode> getKmmEnabledSheetViews() {
        return m_accountInfoRepository.getKMMSheetEngineEnabledViews(m_accountInfoRepository.getCurrentEmail());
    }

    public Cookie getCookie() {
        return m_cookie;
    }

    /**
     * @return Current user's account email.
     */
    public String getUserEmail() {
        return m_accountInfoRepository.getEmail(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return An array of current user's account aliases.
     */
    public String[] getUserAliases() {
        return m_accountInfoRepository.getAltEmails(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return Current user's first name.
     */
    public String getFirstName() {
        return m_accountInfoRepository.getFirstName(m_accountInfoRepository.getCurrentEmail());
    }

    public String getLastName() {
        return  m_accountInfoRepository.getLastName(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return Whether the current user is unlicensed for the organization.
     */
    public boolean isUnlicensedUserInOrg() {
        // Inverts the repository's licensed flag.
        return !m_accountInfoRepository.isLicensedUser(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isSilverKingEnabled() {
        return m_accountInfoRepository.getSilverKingEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return Current user's organization data.
     */
    public Organization getOrganization() {
        return m_accountInfoRepository.getOrganization(m_accountInfoRepository.getCurrentEmail());
    }

    public Locale getServerLocale() {
        return m_accountInfoRepository.getLocale(m_accountInfoRepository.getCurrentEmail());
    }

    public long getMaxUploadSizeInBytes() {
        return m_accountInfoRepository.getMaxUploadSizeInBytes(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return Current user's profile image data.
     */
    public ProfileImage getProfileImage() {
        return m_accountInfoRepository.getProfileImage(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * @return Current user's config data.
     */
    public UserConfigsData getUserConfigsData() {
        return m_accountInfoRepository.getUserConfigsData(m_accountInfoRepository.getCurrentEmail());
    }

    public ApiClientProvider getApiClientProvider() {
        return m_apiClientProvider;
    }

    public String getRefreshToken() {
        return m_accountInfoRepository.getRefreshToken(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isUnreadConversationsEnabled() {
        return m_accountInfoRepository.getUnreadConversationsEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isWorkAppsEnabled() {
        return m_accountInfoRepository.getWorkAppsEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isPortfolioWorkAppsEnabled() {
        return m_accountInfoRepository.getPortfolioWorkAppsEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isCommenterPermissionEnabled() {
        return m_accountInfoRepository.getCommenterPermissionEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    public boolean isReportGroupingEnabled() {
        return m_accountInfoRepository.getReportGroupingEnabled(m_accountInfoRepository.getCurrentEmail());
    }

    /**
     * Resolve the specified link in an asynchronous manner.
     *
     * @param homeRepository The {@link HomeRepository} to use.
     * @param solutionsRepository The {@link SolutionsRepository} to use.
     * @param notificationsRepository The {@link NotificationsRepository} to use.
     * @param workAppsRepository The {@link WorkAppsRepository} to use.
     * @param environmentSettingsProvider The {@link EnvironmentSettingsProvider} to use.
     * @param launchLink The link to be resolved.
     */
    public CallbackFuture<LinkResolver.Result> resolveLink(
            final HomeRepository homeRepository,
            final SolutionsRepository solutionsRepository,
            final NotificationsRepository notificationsRepository,
            final WorkAppsRepository workAppsRepository,
            final EnvironmentSettingsProvider environmentSettingsProvider,
            final BaseLaunchLink launchLink) {
        // A new resolver is built per call, and none is kept on the session.
        LinkResolver m_linkResolver = new LinkResolver(this);
        return m_linkResolver.resolve(homeRepository, solutionsRepository,
                                           notificationsRepository, workAppsRepository,
                                           environmentSettingsProvider, launchLink);
    }

    /** Sends the user's feedback text with the app version (the older home's feedback screen). */
    public CallbackFuture<Void> sendFeedback(String message, SoftwareVersion version) {
        return remoteExecute(new FeedbackCall(m_callContext, message, new com.cytefen.android.util.SoftwareVersion(version.toString())));
    }

    public void subscribeToPushNotifications(Map<String, Object> metaData, String pushToken) {
        // The token is stored before the call is made and is kept even if the subscription fails.
        // Failures are only reported through the callback.
        m_pushToken = pushToken;
        CallbackFuture<Boolean> notifSubFuture = remoteExecute(new NotificationSubscriptionCall<Boolean>(m_callContext,
                                                               metaData, pushToken));
        // The callback runs on the general queue.
        notifSubFuture.addCallback(m_callbackFactory.createCallback(
                                   new NonEssentialInitOpertionCallback("subscribe for push notifications")));
    }

    public void removePushNotificationToken() {
        m_pushToken = null;
    }

    public String getPushNotificationsToken() {
        return m_pushToken;
    }

    /**
     * Locate the object with the specified id.
     *
     * @param localSettingsRepository A {@link LocalSettingsRepository} for local SharedPrefs queries.
     * @param locator Locator object identifying the item to locate.
     * @return The {@link Locatable} object identified, or {@code null}.
     */
    @SuppressWarnings("unchecked")
    public <T extends Locatable> T locate(LocalSettingsRepository localSettingsRepository, Locator<T> locator) {
        // A null locator returns null. Otherwise the located item goes through the locator's
        // validate, which decides the returned value.
        if (locator == null) {
            return null;
        }
        Locatable result = locate(localSettingsRepository, locator.getPath());
        return locator.validate(result);
    }

    /**
     * Paths start with HOME or CONTENT and need a second element naming the item. Elements from
     * index 2 on are passed to the grid to locate within it. An empty path returns null, while a
     * one-element path or an unknown first or second element throws.
     */
    public final Locatable locate(LocalSettingsRepository localSettingsRepository, List<CytefenItemId> path) {
        if (path.isEmpty()) {
            return null;
        }
        CytefenItemId part = path.get(0);
        // Identity comparison, so the path must hold the HOME instance itself.
        if (part == CytefenItemId.HOME) {
            if (path.size() == 1) {
                throw new RuntimeException("invalid locator path");
            }
            part = path.get(1);
            switch (part.getItemType()) {
                case SHEET:
                    return new SheetItem(part);
                case REPORT:
                    return new ReportItem(part);
                default:
                    return null;
            }
        }
        if (part != CytefenItemId.CONTENT) {
            throw new RuntimeException("invalid locator part " + part);
        }
        if (path.size() == 1) {
            throw new RuntimeException("invalid locator path");
        }
        part = path.get(1);
        switch (part.getType()) {
            case "sheet":
                // The boolean arguments differ between sheet and report. The last one is true when
                // the KMM engine is not selected.
                return m_gridCache.getOrCreateGrid(localSettingsRepository, part.getNumericId(), true, !isKMMSheetEngineEnabled()).locateItem(path.subList(2, path.size()));
            case "report":
                return m_gridCache.getOrCreateGrid(localSettingsRepository, part.getNumericId(), false, !isKMMSheetEngineEnabled()).locateItem(path.subList(2, path.size()));
            case "workapp":
                return new WorkAppDataObject(part.getStringId(), false);
            case "workapp_preview":
                return new WorkAppDataObject(part.getStringId(), true);
            case "workapp_dashboard":
                // Relies on a dashboard having been cached by putDashboardInWorkAppCache.
                return Assume.notNull(m_workAppsDashboardCache);
            case "workapp_list_action_object":
                // The cached grid is reused only when it is still reachable, is a ListActionGrid
                // and has the same string id. Otherwise null is returned and nothing is loaded.
                SoftReference<Grid> cache1 = m_workAppsGridCache;
                if (cache1 == null) {
                    return null;
                }
                Grid cachedGrid1 = cache1.get();
                if (cachedGrid1 == null || !(cachedGrid1 instanceof ListActionGrid)
                        || !part.getStringId().equals(((ListActionGrid) cachedGrid1).getId())) {
                    return null;
                }
                return cachedGrid1.locateItem(path.subList(2, path.size()));
            case "workapp_report":
                SoftReference<Grid> cache2 = m_workAppsGridCache;
                if (cache2 == null) {
                    return null;
                }
                Grid cachedGrid2 = cache2.get();
                // Report and sheet entries match on the defining sheet id, not on a string id.
                if (cachedGrid2 == null || !(cachedGrid2 instanceof ReportGrid)
                        || part.getNumericId() != (cachedGrid2.getDefiningSheetId())) {
                    return null;
                }
                return cachedGrid2.locateItem(path.subList(2, path.size()));
            case "workapp_sheet":
                SoftReference<Grid> cache = m_workAppsGridCache;
                if (cache == null) {
                    return null;
                }
                Grid cachedGrid = cache.get();
                if (cachedGrid == null || !(cachedGrid instanceof SheetGrid)
                                || part.getNumericId() != (cachedGrid.getDefiningSheetId())) {
                    return null;
                }
                return cachedGrid.locateItem(path.subList(2, path.size()));
            case "sight":
                // A new Dashboard is built on every lookup. Dashboards are not kept in the grid
                // cache.
                return new Dashboard(this, localSettingsRepository, part.getNumericId(), m_cellStyleManager,
                        false, new DashboardCallFactoryImpl());
            default:
                throw new RuntimeException("invalid locator part " + part);
        }
    }

    public CellImageCache createCellImageCache(File file, File delegateFile, int imageCacheThumbnailHeight, int imageCacheThumbnailWidth, String contentType, String fileName, int maxSize, CellImageCacheListener listener) {
        // The delegate is given delegateFile, while the cache itself uses the path of file.
        CellImageCacheDelegate delegate = new CellImageCacheDelegate(this, listener, delegateFile);
        return new CellImageCache(file.getPath(), imageCacheThumbnailHeight, imageCacheThumbnailWidth, contentType, fileName, maxSize, delegate);
    }

    public Session(final Model model, final AccountInfoRepository accountInfoRepository,
            final SheetEngineProvider sheetEngineProvider, final SharedPreferencesProvider sharedPreferencesProvider) {
        m_accountInfoRepository = accountInfoRepository;
        m_sheetEngineProvider = sheetEngineProvider;
        m_sharedPreferencesProvider = sharedPreferencesProvider;

        // The engine toggle is written from the account's setting before anything else is built.
        // isKMMSheetEngineEnabled reads this preference rather than the account repository, so
        // grids created later follow the value stored here.
        sharedPreferencesProvider.setSheetEngineToggle(accountInfoRepository.getKMMSheetEngineEnabled(accountInfoRepository.getCurrentEmail()) ? SheetEngines.KMM : SheetEngines.CPP);

        m_model = model;
        final Dispatcher dispatcher = Dispatcher.getGlobal();

        // At most five remote calls run at once. General work has no concurrency limit.
        m_remoteQueue = dispatcher.newConcurrentQueue(5);
        m_generalQueue = dispatcher.newConcurrentQueue(Integer.MAX_VALUE);
        // Sequential, so database writes run one at a time in submission order.
        m_dbWriteQueue = dispatcher.newSequentialQueue();
        // Must follow m_generalQueue, which is the queue that callbacks from this factory run on.
        m_callbackFactory = new CallbackFactory.FromDispatcherQueue(m_generalQueue);
        // m_apiClientDelegate is a field initializer and is already set when this runs.
        m_apiClientProvider = new ApiClientProvider(m_apiClientDelegate);
        // These three receive this while construction is still in progress. m_cellStyleManager is
        // assigned only after them and is still null while their constructors run.
        m_notifications = new Notifications(this);
        m_gridCache = new GridCache(this, m_gridFactory);
        m_cookie = new Cookie(this);
        m_cellStyleManager = new CellStyleManager();
        m_home = new Home(this);
    }

    /**
     * Queues are shut down in order: remote first, then general, then database writes. Each waits
     * without a time limit, so close blocks until all queued work finishes. If interrupted, the
     * interrupt flag is restored and any queues not yet reached are left running.
     */
    public void close(final Context context) {
        // Reset the shared bitmap cache, then drain all queues.
        BitmapCacheRepository.reset();
        try {
            shutdownQueue(m_remoteQueue);
            shutdownQueue(m_generalQueue);
            shutdownQueue(m_dbWriteQueue);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public SessionCallContext getCallContext() {
        return m_callContext;
    }

    public <T> CallbackFuture<T> asyncExecute(final Callable<T> callable) {
        return m_generalQueue.submit(callable);
    }

    public <T> CallbackFuture<T> remoteExecute(final Callable<T> callable) {
        return m_remoteQueue.submit(callable);
    }

    public void dbWriteExecute(final Runnable runnable) {
        m_dbWriteQueue.execute(runnable);
    }

    /**
     * Wait for a dispatcher queue to drain.
     *
     * @param queue The dispatch queue.
     * @throws InterruptedException if an InterruptedException is thrown while blocking.
     */
    public static void shutdownQueue(final Dispatcher.Queue queue) throws InterruptedException {
        queue.shutdown();
        // Long.MAX_VALUE milliseconds amounts to waiting with no timeout.
        queue.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    /**
     * Refresh the access and refresh tokens, if they have not already been refreshed by another caller.
     *
     * @param invalidTokenOnly Not used.
     * @return False if a refresh was attempted and produced no result. Otherwise, True.
     */
    public boolean refreshTokens(final boolean invalidTokenOnly) {
        // The token is read before taking the lock and compared again inside it. A caller that
        // waited while another thread refreshed sees a different token and returns true without
        // refreshing again, so only the first caller through the lock performs the refresh.
        final String tempToken = getAccessToken();
        synchronized (this) {
            if (TextUtils.equals(tempToken, getAccessToken())) {
                // The attempt time is recorded before the call, so a failed refresh still holds
                // off preemptive refreshes for TOKEN_PREEMPTIVE_REFRESH_THROTTLE.
                m_lastRefreshAttemptTime = System.currentTimeMillis();
                // Returns false only when executeRefreshTokens yields null. The flag passed tells
                // it whether no refresh token is stored for the current account.
                return SessionExtensionsKt.executeRefreshTokens(this, getRefreshToken() == null) != null;
            } else {
                // Token was refreshed by someone else.
                return true;
            }
        }
    }

    /**
     * Revoke an access token on the server and delete it from the local database.
     */
    public void revokeToken(AccountInfo accountInfo, Label caller) {
        // Holds the session lock, the same one refreshTokens uses, so a revoke does not overlap a
        // refresh.
        synchronized (this) {
            // Current account of this session.
            final String currentEmail = m_accountInfoRepository.getCurrentEmail();
            final AccountInfo currentAccountInfo = m_accountInfoRepository.getAccountInfo(currentEmail);

            // If the given account is the session's current account, revoke with the stored account info;
            // otherwise revoke the given account and label it as a different account.
            boolean isSameAccount = TextUtils.equals(accountInfo.getEmail(), m_accountInfoRepository.getEmail(currentEmail));
            // When the current account's info is missing, the given account is revoked with the
            // different-account label even if the emails match.
            if (currentAccountInfo != null && isSameAccount) {
                m_model.revokeToken(currentAccountInfo, m_accountInfoRepository, caller);
            } else {
                m_model.revokeToken(accountInfo, m_accountInfoRepository, Label.ACCOUNT_REMOVAL_ACTIVE_SESSION_DIFFERENT_ACCOUNT);
            }
        }
    }

    /**
     * Returns true when the throttle has passed and either no refresh token is stored or more than
     * half the access token's TTL has elapsed since it was created. For example, with a TTL of
     * 3600000 ms the token is refreshed once it is older than 1800000 ms. Synchronized with
     * refreshTokens, so m_lastRefreshAttemptTime is read consistently.
     */
    public synchronized boolean shouldRefreshTokensPreemptively() {
        String currentEmail = m_accountInfoRepository.getCurrentEmail();

        // First, check if refresh is throttled
        if ((System.currentTimeMillis() - m_lastRefreshAttemptTime) < TOKEN_PREEMPTIVE_REFRESH_THROTTLE) {
            return false;
        }

        // A null current email is only reported. The checks below still run with null.
        if (currentEmail == null) {
            MetricsReporter.getInstance().reportException(new NullPointerException("getCurrentEmail is null"),
                                                           "Session get current email is null");
        }

        // Without a refresh token, refresh right away.
        final String token = m_accountInfoRepository.getRefreshToken(currentEmail);
        if (token == null) {
            return true;
        }

        // Don't wait until the token expires to refresh. Refresh when the token is half-way through its lifetime.
        return (System.currentTimeMillis() - m_accountInfoRepository.getAccessTokenCreateTime(currentEmail)) >
               (m_accountInfoRepository.getAccessTokenTTLms(currentEmail) / 2);
    }

    /**
     * Puts the given grid in the work app grid cache, the second level below the dashboard.
     *
     * @param instance Grid instance to be cached.
     */
    public void putGridInWorkAppCache(Grid instance) {
        // The previous grid is replaced, so only one work app grid is cached at a time, and the
        // collector may clear it under memory pressure.
        m_workAppsGridCache = new SoftReference<>(instance);
    }

    /**
     * Puts the given dashboard in the work app dashboard cache, the first level.
     *
     * @param instance Dashboard instance to be cached.
     */
    public void putDashboardInWorkAppCache(final Dashboard instance) {
        // Held strongly until replaced, unlike the grid cache.
        m_workAppsDashboardCache = instance;
    }

    public boolean isKMMSheetEngineEnabled() {
        return m_sharedPreferencesProvider.getSheetEngineToggle() == SheetEngines.KMM;
    }

    /**
     * For work whose failure should not stop the session. Exceptions are reported to metrics with
     * the operation name, while cancel and completion are ignored.
     */
    public static final class NonEssentialInitOpertionCallback implements Callback {
        public final String m_name;

        public NonEssentialInitOpertionCallback(final String name) {
            m_name = name;
        }

        @Override
        public void onException(final Throwable exception) {
            MetricsReporter.getInstance().reportException(exception, "%s failed", m_name);
        }

        @Override
        public void onCancel() {
            // do nothing
        }

        @Override
        public void onDone() {
            // do nothing
        }
    }
}
