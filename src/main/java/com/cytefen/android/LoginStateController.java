package com.cytefen.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.activity.intro.IntroActivity;
import com.cytefen.android.activity.launcher.LogoutActivity;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.framework.providers.UserDataProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.model.EventCenter;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.Model;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.events.Event;
import com.cytefen.android.model.events.EventHandler;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.service.AppIndexingUpdate;
import com.cytefen.android.service.NotificationHandlerService;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FileUtil;
import com.cytefen.mobileshared.version.SoftwareVersion;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import javax.inject.Inject;

/**
 * Session start and end run as tasks on one sequential queue, so account validation and logout
 * never interleave their updates to the login state.
 */
public final class LoginStateController {

    /**
     * Listed in the order getAppReadiness checks them; the first unmet step is the one reported.
     */
    public enum AppReadiness {
        NeedLogin,
        NeedToSetPassword,
        NeedToAcceptLicense,
        NeedToStartAppsFlyerPass,
        NeedToShowCustomWelcome,
        NeedToShowIntro,
        Ready
    }

    /**
     * Holds the app context only while registered. A late event after unregister finds it null and
     * does nothing.
     */
    private final static class HomeChangeEventHandler implements EventHandler {

        private Context m_context;

        void register(Context appContext, Model model) {
            Session session = model.getSession();
            if (session != null) {
                // Application context, so the handler never keeps an activity alive.
                m_context = appContext.getApplicationContext();
                EventCenter.registerHandler(session.getHome(), "ContentChanged", this);
            }
        }

        void unregister(Model model) {
            // Cleared before deregistering, so events still in flight are ignored even if no
            // session is left to deregister from.
            m_context = null;
            Session session = model.getSession();
            if (session != null) {
                EventCenter.deregisterHandler(session.getHome(), "ContentChanged", this);
            }
        }

        @Override
        public void handle(Event event) {
            // Refresh the app index when the contents of the home model have changed.
            Context context = m_context;
            if (context != null) {
                AppIndexingUpdate.refreshIndex(context);
            }
        }
    }

    private final Model m_model;
    private final CytefenAccountManager m_accountManager;
    private final SuggestionEngine m_suggestionEngine;
    private final Dispatcher.Queue m_executionQueue;
    private final HomeChangeEventHandler m_homeContentChanged;
    private final SoftwareVersion m_currentVersion;
    private SoftwareVersion m_lastRunVersion;
    private String m_storedAccount;
    private boolean m_loggedIn;

    @Inject public FormsRepository formsRepository;
    @Inject public PushNotificationsManager pushNotificationsManager;
    @Inject public UserDataProvider userDataProvider;
    @Inject public EnvironmentSettingsProvider environmentSettingsProvider;
    @Inject public AccountInfoRepository accountInfoRepository;
    @Inject public SheetEngineProvider sheetEngineProvider;
    @Inject public SharedPreferencesProvider sharedPreferencesProvider;
    @Inject public AppSettingsProvider appSettingsProvider;

    public LoginStateController(Context appCtx, Model model) {
        ((Cytefen) appCtx.getApplicationContext()).getAppComponent().inject(this);
        m_homeContentChanged = new HomeChangeEventHandler();

        AppController ac = AppController.getInstance();
        m_model = model;

        m_accountManager = ac.getAccountManager(appCtx);
        m_suggestionEngine = new SuggestionEngine();
        // Tasks submitted here run one at a time in submit order.
        m_executionQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_storedAccount = m_model.getStoredAccountName(accountInfoRepository);
        m_lastRunVersion = ac.getSharedPreferences().getLastRunVersion();
        m_currentVersion = ac.getAppInfo().appVersion;
    }

    /**
     * Returns the current account.
     *
     * @return a stored account.
     */
    public String getStoredAccount() {
        return m_storedAccount;
    }

    /**
     * Updates the current stored account.
     *
     * @param storedAccount account to update.
     */
    public void updateStoredAccount(String storedAccount) {
        m_storedAccount = storedAccount;
    }

    /**
     * Checks if the app is ready to be used, otherwise it indicates what stage the app is in (login, adding pass,
     * licensing screen, etc).
     */
    public AppReadiness getAppReadiness() {
        // Each check assumes the earlier ones passed. Reordering them changes which screen the
        // user meets first.
        Session session = m_model.getSession();
        if (session == null) {
            return AppReadiness.NeedLogin;
        }

        if (!session.isPasswordSet()) {
            return AppReadiness.NeedToSetPassword;
        }

        if (!session.isLicenseAccepted()) {
            return AppReadiness.NeedToAcceptLicense;
        }

        if (AppController.getInstance().shouldStartAppsFlyerPass()) {
            return AppReadiness.NeedToStartAppsFlyerPass;
        }

        if (session.shouldDisplayCustomWelcomeScreen()) {
            return AppReadiness.NeedToShowCustomWelcome;
        }

        // When intros are skipped, the version comparison is never made.
        if (!AppController.getInstance().getShouldSkipIntros()) {
            if (IntroActivity.shouldDisplayForVersion(m_lastRunVersion, m_currentVersion)) {
                return AppReadiness.NeedToShowIntro;
            }
        }

        return AppReadiness.Ready;
    }

    /**
     * Updates the current version with latest run version
     */
    public void updateLastRunVersion() {
        // Persisted first, then mirrored in memory so later readiness checks use the new value
        // without rereading preferences.
        AppController.getInstance().getSharedPreferences().setLastRunVersion(m_currentVersion);
        m_lastRunVersion = m_currentVersion;
    }

    /**
     * Triggers the logged-out activity flow by resetting activity stack and launching LogoutActivity.
     *
     * @param appContext context to use.
     * @param reason reason code to display on Logout Activity.
     */
    public void initiateLogout(Context appContext, int reason) {
        Session session = m_model.getSession();
        Home home = (session != null) ? session.getHome() : null;

        // Let the home model know immediately that it's being discarded.
        if (home != null) {
            // Marked stale before activities are finished, so anything still reading the home sees
            // that it is being discarded.
            home.markStale();
        }

        // Close all activities, to be sure that home-dependent activities are finished.
        ((Cytefen) appContext.getApplicationContext()).finishAllActivities();
        LogoutActivity.startActivity(appContext, reason);
    }

    /**
     * The SSO/MFA form of initiateLogout: the calling activity stays, and gets LogoutActivity's
     * result when the session is closed, to sign in again.
     */
    public void initiateLogoutForSsoMfa(Activity activity, int reason) {
        Session session = m_model.getSession();
        Home home = (session != null) ? session.getHome() : null;
        if (home != null) {
            home.markStale();
        }
        LogoutActivity.startActivityForSsoMfa(activity, reason);
    }

    /**
     * This validates the account information for given account by logging in user and return callback future object.
     *
     * @param context context to use.
     * @param account account in request.
     * @param bundle bundle including the account name and the result flag.
     * @return callback future object.
     */
    public CallbackFuture<Boolean> handleAccountValidation(final Context context, final Account account, final Bundle bundle) {
        return m_executionQueue.submit(() -> {

            // Once logged in, repeated validations return true without reloading the account. Only
            // logout or a failed validation clears the flag.
            if (m_loggedIn) {
                return true; // already logged in, nothing to do
            }

            boolean success = false;

            String username = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);

            // A missing KEY_BOOLEAN_RESULT counts as success, so a bundle with just a name
            // proceeds. A null name always takes the failure path.
            if (bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true) && username != null) {

                // The account parameter is used only on the failure path; success builds its own
                // account from the bundle's name.
                final Account cytefenAccount = new Account(username, "cytefen.com");

                final AccountInfo accountInfo = accountInfoRepository.getAccountInfoForAccount(cytefenAccount);

                // A null result is reported and treated as a failed login for this account, which
                // clears its data if it is the stored one.
                if (accountInfo == null) {
                    // Probably the account was removed from the system after doing login.
                    MetricsReporter.getInstance().reportException(new Exception("Unable to load account from account manager after successful login"), false,
                            "Unable to load account from account manager after successful login");

                    handleLoginFailed(context, cytefenAccount);
                    return false;
                }

                final String previousAccount = getPreviousAccountName();
                final String previousEnvironment = getPreviousEnvironmentName();
                AppController controller = AppController.getInstance();
                final String accountName = accountInfo.getEmail();
                final String environment = controller.getCurrentEnvironmentName();
                if ((!(StringUtil.isEmpty(previousAccount)) && !(accountName.equalsIgnoreCase(previousAccount))) ||
                        (!(StringUtil.isEmpty(previousEnvironment)) && !(environment.equalsIgnoreCase(previousEnvironment)))) {
                    // We are logging in with a different account or environment from previous session. Throw away any data before login.
                    wipeData(context, m_model);
                }

                m_model.startSession(accountInfoRepository, accountInfo, sheetEngineProvider, sharedPreferencesProvider);
                Session session = m_model.getSession();
                Assume.notNull(session);
                m_suggestionEngine.setTracker(session.getFeatureTracker());
                m_storedAccount = accountName;
                m_loggedIn = true;
                success = true;

                // Must run before the previous account name is overwritten below, or every login
                // would compare against itself and count as the same account.
                sendMetrics(accountInfo);

                // Remember the current account name and metadata.
                SharedPreferencesManager sharedPreferences = controller.getSharedPreferences();
                sharedPreferences.setPreviousAccountName(accountName, controller.getEncryptor());
                sharedPreferences.setPreviousEnvironmentName(environment, controller.getEncryptor());

                // Registered after startSession, because register does nothing without a session.
                m_homeContentChanged.register(context, m_model);

            } else {
                handleLoginFailed(context, account);
            }

            return Boolean.valueOf(success);
        });
    }

    /**
     * Ends the current session, wiping user data unless it is to be kept.
     *
     * @param context context to use.
     * @param keepData decides if user data is to be kept around or not.
     * @return callback future instance.
     */
    public CallbackFuture logout(final Context context, final boolean keepData) {
        return m_executionQueue.submit(() -> {
            // The tracker is detached before the session it belongs to ends.
            m_suggestionEngine.setTracker(null);
            m_model.endSession(context);
            if (!keepData) {
                // Data is wiped only after the session has ended.
                wipeData(context, m_model);
            }
            m_loggedIn = false;
            m_storedAccount = null;
            m_homeContentChanged.unregister(m_model);
        });
    }

    /**
     * Order matters. Content, token, files, preferences and cookies go first, and the app index is
     * rebuilt last so it reflects the emptied state.
     */
    private static void wipeData(final Context context, final Model model) {
        // Wipe the user-specific data from the model.
        model.wipeUserContentTables();
        NotificationHandlerService.discardToken(context);

        // Remove the user-specific attachment downloads and thumbnails.
        AppController controller = AppController.getInstance();
        FileUtil.deleteRecursive(controller.getAttachmentsDir());
        FileUtil.deleteRecursive(controller.getGridImagesDir());
        FileUtil.deleteRecursive(controller.getNativeFormDir());

        // Reset any user-specific preferences.
        controller.getSharedPreferences().wipeUserData();

        // Remove cookies from this session so they do not persist after logout.
        CookieManager.getInstance().removeAllCookies(null);

        // Rebuild the app index entries.
        AppIndexingUpdate.rebuildIndex(context);
    }

    private void sendMetrics(AccountInfo accountInfo) {
        // Without an email there is nothing to compare, so no metric is sent.
        if (accountInfo == null || accountInfo.getEmail() == null) {
            Logger.d("skipping sign-back-in-ratio analytics: no current account");
            return;
        }
        AppController appController = AppController.getInstance();
        Encryptor enc = appController.getEncryptor();
        SharedPreferencesManager sharedPreferencesManager = appController.getSharedPreferences();
        String previousAccount = sharedPreferencesManager.getPreviousAccountName(enc);

        String currentAccount = accountInfo.getEmail();
        // No previous account, as on first login, means neither metric is reported.
        if (previousAccount != null) {
            if (currentAccount.equalsIgnoreCase(previousAccount)) {
                MetricsEvents.makeUIAction(Action.LOGIN_WITH_SAME_ACCOUNT).report();
            } else {
                MetricsEvents.makeUIAction(Action.LOGIN_WITH_DIFFERENT_ACCOUNT).report();
            }
        } else {
            Logger.d("skipping sign-back-in-ratio analytics: no previous account");
        }
    }

    /**
     * Always clears the logged-in flag. It wipes data only when the failed name equals the stored
     * account exactly; the match is case-sensitive, unlike the account comparison at login. A null
     * stored account means no cleanup.
     */
    private void handleLoginFailed(final Context context, final Account account) {
        m_loggedIn = false;

        // If the failed account is the currently stored account, clean up the session and all data tied to it.
        if (account != null && account.name.equals(m_storedAccount)) {
            m_suggestionEngine.setTracker(null);
            m_model.endSession(context);
            wipeData(context, m_model);
            m_storedAccount = null;
            m_homeContentChanged.unregister(m_model);
        }
    }

    /**
     * Stored encrypted; decrypted with the app's encryptor on each read.
     */
    private String getPreviousAccountName() {
        AppController controller = AppController.getInstance();
        return controller.getSharedPreferences().getPreviousAccountName(controller.getEncryptor());
    }

    private String getPreviousEnvironmentName() {
        AppController controller = AppController.getInstance();
        return controller.getSharedPreferences().getPreviousEnvironmentName(controller.getEncryptor());
    }
}
