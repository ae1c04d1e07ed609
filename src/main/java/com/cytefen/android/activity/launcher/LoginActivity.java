/*
 * Drives sign-in before the main screen opens, as a state machine that moves m_state from
 * FIRST_START through PICKING_ACCOUNT and WAITING_FOR_SESSION to LAUNCHING_APP and DONE. begin()
 * either confirms the stored account or lets onNeedAccount() choose an SSO, ticket,
 * test-credential or picker route, and each route ends in doAddAccount() or doLogin(). Those two
 * fetch an account-manager intent and post back to the main thread before starting it for a
 * result. onActivityResult() validates the returned credentials through the login state
 * controller, and on success launchApp() repeats the preLaunchApp() gates until LauncherActivity
 * can start with the request bundle. m_state, m_parsedIntent, m_pendingAccount and the SSO/MFA
 * flag are saved across recreation so the flow resumes where it stopped.
 */
package com.cytefen.android.activity.launcher;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytefen.android.AppController;
import com.cytefen.android.LoginStateController;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.Cytefen;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.activity.intro.IntroActivity;
import com.cytefen.android.activity.webdoc.CustomWelcomeScreenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.LoginRequestData;
import com.cytefen.android.model.Session;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.UnreadConversationsUtilKt;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

public final class LoginActivity extends CytefenActivityBase {
    /**
     * Phases of the login flow. Every asynchronous callback compares against m_state, so a result
     * that arrives after the flow has moved on is dropped. A restored PICKING_ACCOUNT is turned
     * back into FIRST_START in onCreate.
     */
    public enum State {
        /**
         * Nothing has been started yet; begin() runs from this state.
         */
        FIRST_START,

        // we are showing a picker of accounts or a login/add screen
        PICKING_ACCOUNT,

        // we are showing AM activity dialogs to obtain a token
        WAITING_FOR_SESSION,

        // we are doing initialization work to launch the app - metrics, URLs, etc.
        LAUNCHING_APP,

        // we launched LauncherActivity, or gave up
        DONE
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * CONFIRM_CREDENTIALS and ADD_ACCOUNT are handled only in WAITING_FOR_SESSION, and the
     * *_WHILE_LOGGING_IN codes only in LAUNCHING_APP, together with the literal 3 used in
     * preLaunchApp.
     */
    private static final int REQUEST_CHILD_ADD_ACCOUNT = 2;
    private static final int REQUEST_CHILD_CONFIRM_CREDENTIALS = 1;
    /**
     * Equals Activity.RESULT_CANCELED (0); a gate screen that returns it during LAUNCHING_APP ends
     * this activity without launching the app.
     */
    private static final int RESULT_CHILD_NO_MATCH = 0;
    private static final int REQUEST_CHILD_SET_PASSWORD_WHILE_LOGGING_IN = 4;
    private static final int REQUEST_CHILD_ACCEPT_LICENSE_WHILE_LOGGING_IN = 5;
    private static final int REQUEST_CHILD_CUSTOM_WELCOME_TERMS_WHILE_LOGGING_IN = 6;
    private static final int REQUEST_CHILD_CREDIBLE_INSIGHT_WHILE_LOGGING_IN = 7;

    /**
     * Keys for onSaveInstanceState. The request and SSO/MFA keys hold the same strings as the
     * Intent extras written by startActivity and getSsoMfaIntent.
     */
    private static final String STATE_STATE = "state";
    private static final String STATE_REQUEST_BUNDLE = "parsedIntent";
    private static final String STATE_PENDING_ACCOUNT = "pendingAccount";
    private static final String STATE_IS_SSO_MFA_SCREEN = "ssoMfaLoginScreen";

    /**
     * Filled by inject() in onCreate; m_accountManager is then replaced by the instance that
     * AppController hands out.
     */
    @Inject public CytefenAccountManager m_accountManager;
    @Inject public SharedPreferencesManager m_sharedPreferencesManager;
    @Inject public PushNotificationsManager m_pushNotificationsManager;
    @Inject public AppSettingsProvider m_appSettingsProvider;
    @Inject public EnvironmentSettingsProvider m_environmentSettingsProvider;

    @Inject public ContactsRepository m_contactsRepository;
    @Inject public AccountInfoRepository m_accountInfoRepository;

    /**
     * Current phase. It is written before each asynchronous step starts, so that step's callback
     * can tell whether it is still wanted.
     */
    public State m_state;

    // Set in onCreate/onNewIntent and cleared in complete(), main thread only.
    // null value indicates that we received an Intent we can't process,
    // or that we've completed.
    public Bundle m_parsedIntent;

    // The account we are waiting on an AM confirm credentials task for,
    // or that we are about to confirm credentials for.
    // Set within PICKING_ACCOUNT, picked up within WAITING_FOR_SESSION
    public Account m_pendingAccount;

    /**
     * True only when started through getSsoMfaIntent. It forces the add-account route in begin()
     * and pickAccount(), and success then ends with a result code instead of launching the app.
     */
    public boolean m_isSsoMfaLogin = false;

    /**
     * Main-looper handler. Account-manager callbacks post through it so state and UI changes
     * happen on the main thread, and it also delivers m_pendingLoginCall's callbacks.
     */
    public final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * Created only by pickAccount(); onStart refreshes it so accounts added or removed while
     * stopped show up.
     */
    public AccountListAdapter m_accountAdapter;
    /**
     * Holds the one in-flight credential validation. detach() in onNewIntent and onDestroy drops
     * its callback, so a late result cannot act on an obsolete flow.
     */
    public final PendingModelCall m_pendingLoginCall;

    /**
     * Starts the login flow for an already-parsed request; onCreate finishes at once if the bundle
     * is null.
     */
    public static void startActivity(Context context, Bundle parsedIntent) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("parsedIntent", parsedIntent);
        context.startActivity(intent);
    }

    /**
     * Builds an intent for the SSO/MFA variant, to be used with startActivityForResult. On success
     * the caller gets result 2026 with the sso_mfa_different_login_account extra from
     * onSsoMfaLogin.
     */
    public static Intent getSsoMfaIntent(Context context, Bundle parsedIntent) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("parsedIntent", parsedIntent);
        intent.putExtra("ssoMfaLoginScreen", true);

        return intent;
    }

    /**
     * m_handler is set by its field initializer, which runs before this constructor body, so the
     * callback factory receives a non-null handler.
     */
    public LoginActivity() {
        m_pendingLoginCall = new PendingModelCall(
            new CallbackFactory.FromHandler(m_handler),
            EnumSet.noneOf(PendingModelCall.Option.class));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.LOGIN.report();
    }

    @Override
    public void onCreate(Bundle savedState) {
        ((Cytefen)this.getApplicationContext()).getAppComponent().inject(this);
        // Injection runs before super.onCreate, so injected fields are already set during
        // base-class setup and the rest of this method.
        super.onCreate(savedState);

        // Everything in this activity uses this AppController instance rather than the injected
        // one.
        m_accountManager = AppController.getInstance().getAccountManager(this);

        // On a fresh start the request comes from the launching Intent and begin() runs. A
        // restored instance reads the saved fields instead.
        if (savedState == null) {
            setContentView(R.layout.activity_login);
            m_state = State.FIRST_START;
            Logger.v("Login: creation, setting state to %s", m_state);

            Intent intent = getIntent();
            m_parsedIntent = intent.getBundleExtra("parsedIntent");
            m_isSsoMfaLogin = intent.getBooleanExtra("ssoMfaLoginScreen", false);

            // Without a request bundle there is nothing to forward to LauncherActivity, so the
            // activity exits; the return also skips the branding code below.
            if (m_parsedIntent == null) {
                Logger.w("Login (%s): created, no request, exiting", m_state);
                finish();
                return;
            }

            Logger.v("Login: created, %s", m_parsedIntent);

            begin();
        } else {
            m_state = (State) savedState.getSerializable(STATE_STATE);
            // Restarts a restored PICKING_ACCOUNT through begin(), because the picker list and any
            // pending account-manager callbacks do not survive recreation. WAITING_FOR_SESSION and
            // LAUNCHING_APP are kept, since their child activity's result is still delivered to
            // onActivityResult.
            if (m_state == null || m_state == State.PICKING_ACCOUNT) {
                m_state = State.FIRST_START;
            }
            Logger.v("Login: restored, setting state to %s", m_state);

            m_parsedIntent = savedState.getBundle(STATE_REQUEST_BUNDLE);
            m_isSsoMfaLogin = savedState.getBoolean(STATE_IS_SSO_MFA_SCREEN, false);
            m_pendingAccount = savedState.getParcelable(STATE_PENDING_ACCOUNT);
            Logger.v("Login: restored, %s", m_parsedIntent);

            // The layout must exist before begin() runs, because pickAccount() looks up the
            // account_list views.
            setContentView(R.layout.activity_login);

            if (m_state == State.FIRST_START) {
                begin();
            }
        }

        // Picks the branding logo by server region; any other region keeps the layout's default
        // image.
        ImageView image = (ImageView) this.findViewById(R.id.branding_logo);
        switch (m_environmentSettingsProvider.getServerRegion()) {
            case COMMERCIAL_US :
            case EUROPE :
                image.setImageResource(R.drawable.ic_branding_logohome_refresh);
                break;
            case GOV_US :
                image.setImageResource(R.drawable.ic_branding_logohome_gov);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.v("Login: new intent, current state is %s", m_state);

        // Abandon any pending AM or model tasks, they are now obsolete.
        m_pendingLoginCall.detach();

        // A new request replaces the old one even in LAUNCHING_APP. launchApp() later forwards
        // this newer bundle.
        m_parsedIntent = intent.getBundleExtra("parsedIntent");
        if (m_parsedIntent == null) {
            Logger.w("Login (%s): new intent, no request, exiting", m_state);
            finish();
            return;
        }

        Logger.v("Login: new intent, %s", m_parsedIntent);

        // LAUNCHING_APP and DONE are not restarted, because login has already succeeded there and
        // only the bundle is swapped.
        if (m_state == State.FIRST_START || m_state == State.PICKING_ACCOUNT || m_state == State.WAITING_FOR_SESSION) {
            // Start the login over.
            m_state = State.FIRST_START;
            Logger.v("Login: new intent, setting state to %s", m_state);
            begin();
        }
    }

    @Override
    public void onDestroy() {
        Logger.v("Login (%s): destroyed", m_state);
        // Detaching here stops a validation that finishes after destruction from calling onLogin
        // or onLoginFailed on this activity.
        m_pendingLoginCall.detach();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Mirrors the reads in onCreate's restore branch. m_parsedIntent is null after complete(),
        // and onStart then finishes the restored activity.
        out.putSerializable(STATE_STATE, m_state);
        out.putBundle(STATE_REQUEST_BUNDLE, m_parsedIntent);
        out.putParcelable(STATE_PENDING_ACCOUNT, m_pendingAccount);
        out.putBoolean(STATE_IS_SSO_MFA_SCREEN, m_isSsoMfaLogin);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After complete() the state is DONE and the request is null, so coming back to this
        // activity only closes it.
        if (m_state == State.DONE || m_parsedIntent == null) {
            Logger.v("Login (%s): started but nothing to do, exiting", m_state);
            finish();
            return;
        }

        // Re-reads the accounts of the account type so the picker stays current after returning
        // from another screen.
        if (m_accountAdapter != null) {
            m_accountAdapter.refresh(this, m_accountManager.getAccountsByType("cytefen.com"));
        }
        Logger.v("Login (%s): started", m_state);
    }

    @Override
    public void onStop() {
        Logger.v("Login (%s): stopped", m_state);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v("Login (%s): result from child: %d %d", m_state, requestCode, resultCode);

        // Results are read according to the phase: credential screens only while
        // WAITING_FOR_SESSION, and gate screens only while LAUNCHING_APP. Anything else only goes
        // to super.
        if (m_state == State.WAITING_FOR_SESSION) {
            if (requestCode == REQUEST_CHILD_CONFIRM_CREDENTIALS || requestCode == REQUEST_CHILD_ADD_ACCOUNT) {
                // A non-OK result from a credential screen goes to onLoginFailed(true), which
                // counts it as a cancel and returns to onNeedAccount even in SSO/MFA mode. The one
                // exception is code 2029 in SSO/MFA mode, which closes the activity without
                // setting a result.
                if (resultCode != RESULT_OK) {
                    if (resultCode == RESULT_OK) {
                        pickAccount();
                    } else if (m_isSsoMfaLogin && resultCode == 2029) {
                        finish();
                    } else {
                        onLoginFailed(true);
                    }
                } else {
                    // Validates the returned extras against the pending account. That account is
                    // null on the add-account route, because doAddAccount clears it. Clearing it
                    // right after the call stops a later result from reusing it.
                    final CallbackFuture<Boolean> futureLogin = AppController.getInstance().getLoginStateController().handleAccountValidation(LoginActivity.this, m_pendingAccount, data.getExtras());
                    m_pendingAccount = null;

                    // setCurrent registers the future with m_pendingLoginCall, so detach() can
                    // drop this callback. Because of the handler-based factory, the callbacks run
                    // on the main thread.
                    m_pendingLoginCall.setCurrent(futureLogin, new Callback() {
                        @Override
                        public void onDone() {
                            // onDone means the future has finished, so its value is read without
                            // blocking; a null or false value counts as a failed login.
                            Boolean result = AsyncUtil.getGuaranteedImmediateSuccess(futureLogin);
                            if (result != null && result) {
                                if (m_isSsoMfaLogin) {
                                    // The flag from the account-manager result is passed on
                                    // unchanged to the SSO/MFA caller.
                                    boolean loggedInWithDifferentAccount = data.getBooleanExtra("sso_mfa_different_login_account", false);
                                    onSsoMfaLogin(loggedInWithDifferentAccount);
                                } else {
                                    onLogin();
                                }
                            } else {
                                onLoginFailed(false);
                            }
                        }

                        @Override
                        public void onCancel() {
                            onLoginFailed(false);
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            MetricsReporter.getInstance().reportException(throwable, "Unable to login");
                            onLoginFailed(false);
                        }
                    });
                }
            }
        } else if (m_state == State.LAUNCHING_APP) {
            if (m_parsedIntent == null) {
                Logger.v("Login (%s): request is null, exiting", m_state);
                finish();
            }

            // Set-password result: RESULT_CHILD_NO_MATCH ends the flow. Otherwise, when the
            // license was not already accepted, the current version is recorded as last-run before
            // launchApp() checks the gates again.
            if (requestCode == REQUEST_CHILD_SET_PASSWORD_WHILE_LOGGING_IN) {
                if (resultCode == RESULT_CHILD_NO_MATCH) {
                    finish();
                    return;
                }
                boolean isLicenseAccepted = SetPasswordActivity.Companion.licenseAlreadyAccepted(data);
                if (isLicenseAccepted) {
                    Logger.v("Login (%s): launching app", m_state);
                    launchApp();
                } else {
                    Logger.v("Login (%s): launching app", m_state);
                    m_appSettingsProvider.setLastRunVersion(AppController.getInstance().getAppInfo().appVersion);
                    launchApp();
                }
            } else if (requestCode == REQUEST_CHILD_ACCEPT_LICENSE_WHILE_LOGGING_IN) {
                if (resultCode == RESULT_CHILD_NO_MATCH) {
                    finish();
                    return;
                }

                Logger.v("Login (%s): launching app", m_state);
                m_appSettingsProvider.setLastRunVersion(AppController.getInstance().getAppInfo().appVersion);
                launchApp();
            } else if (requestCode == REQUEST_CHILD_CUSTOM_WELCOME_TERMS_WHILE_LOGGING_IN) {
                if (resultCode == RESULT_CHILD_NO_MATCH) {
                    finish();
                    return;
                }

                Logger.v("Login (%s): launching app", m_state);
                launchApp();
            } else if (requestCode == REQUEST_CHILD_CREDIBLE_INSIGHT_WHILE_LOGGING_IN) {
                Logger.v("Login (%s): launching app", m_state);
                launchApp();
            } else if (requestCode == 3) {
                Logger.v("Login (%s): launching app", m_state);
                launchApp();
            }
        }
        // super receives every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends an SSO/MFA login by returning result 2026 to the caller instead of launching the main
     * app. Setting DONE makes a later onStart finish as well.
     */
    public final void onSsoMfaLogin(boolean isLoggedInWithDifferentAccount) {
        m_state = State.DONE;

        Intent intent = new Intent();
        intent.putExtra("sso_mfa_different_login_account", isLoggedInWithDifferentAccount);
        setResult(2026, intent);
        finish();
    }

    /**
     * Terminal step for both success and giving up. DONE together with a null request makes
     * onStart close the activity, and the saved state can no longer resume the flow.
     */
    public final void complete() {
        m_state = State.DONE;
        m_parsedIntent = null;
        Logger.v("Login (%s): completed", m_state);
        finish();
    }

    /**
     * Entry point of each login attempt. If an email is stored and the SSO/MFA flag is off, that
     * account is tried directly; otherwise onNeedAccount picks the route. Example: stored email E
     * and a bundle carrying loginToken T: T is removed from the bundle, then a ticket login runs
     * for E.
     */
    public final void begin() {
        Logger.v("Login (%s): restoring session", m_state);

        final String emailToLogin = AppController.getInstance().getLoginStateController().getStoredAccount();

        if (emailToLogin == null || m_isSsoMfaLogin) {
            onNeedAccount();
            return;
        }

        // loginToken is removed before use, so a later begin() does not replay the same ticket.
        if (RequestParser.hasLoginData(m_parsedIntent)) {
            String loginTicket = m_parsedIntent.getString("loginToken");
            if (loginTicket != null) {
                m_parsedIntent.remove("loginToken");
                LoginActivityExtensionsKt.loginWithTicket(this, emailToLogin, new LoginRequestData.Ticket(loginTicket));
            }
        } else {
            doLogin(new Account(emailToLogin, "cytefen.com"));
        }
    }

    /**
     * Picks the add-account route from the request bundle in priority order: SSO URI, loginToken,
     * loginAzureTicket, then the test credentials, with the picker as the fallback. Each key is
     * removed once used, so a retry after failure moves on instead of repeating. Example: a bundle
     * with loginSso and loginToken tries SSO first, and if that fails the next call uses the
     * token.
     */
    public void onNeedAccount() {
        Logger.v("Login (%s): need login", m_state);

        Uri ssoUri = m_parsedIntent.getParcelable("loginSso");
        if (ssoUri != null) {
            m_parsedIntent.remove("loginSso");
            addAccountWithSso(ssoUri);
            return;
        }

        String loginTicket = m_parsedIntent.getString("loginToken");
        if (loginTicket != null) {
            m_parsedIntent.remove("loginToken");
            addAccountWithTicket(loginTicket);
            return;
        }

        String azureLoginTicket = m_parsedIntent.getString("loginAzureTicket");
        if (azureLoginTicket != null) {
            m_parsedIntent.remove("loginAzureTicket");
            addAccountWithAzureTicket(azureLoginTicket);
            return;
        }

        String fakeLogin = m_parsedIntent.getString("fakeLogin");
        String fakePassword = m_parsedIntent.getString("fakePassword");
        // Both test values must be present; if only one is there, both are left in the bundle and
        // the picker is shown.
        if (fakeLogin != null && fakePassword != null) {
            m_parsedIntent.remove("fakeLogin");
            m_parsedIntent.remove("fakePassword");
            addAccountFakeLogin(fakeLogin, fakePassword);
            return;
        }

        pickAccount();
    }

    /**
     * Shows the accounts of the account type plus an add entry. On FIRST_START with no accounts,
     * or on an SSO/MFA FIRST_START, it goes straight to adding. After a failed attempt the state
     * is no longer FIRST_START, so the list is shown even when it is empty.
     */
    public final void pickAccount() {
        Logger.v("Login (%s): asking for login", m_state);

        Account[] accounts = m_accountManager.getAccountsByType("cytefen.com");
        if ((accounts.length == 0 && m_state == State.FIRST_START) || (m_isSsoMfaLogin && m_state == State.FIRST_START)) {
            // Nothing to pick from on first start, go straight to adding an account.
            Logger.v("Login (%s): no existing accounts and first start, going directly to add account", m_state);
            doAddAccount(null);
            return;
        }

        // show a picker for accounts to login, plus 'add account'

        setAccountListVisibility(true);

        m_accountAdapter = new AccountListAdapter(this, accounts);
        ListView ls = findViewById(R.id.account_list);
        ls.setVisibility(View.VISIBLE);
        ls.setAdapter(m_accountAdapter);
        ls.setOnItemClickListener((adapterView, view, index, rowId) -> {
            // A null item marks the add-account row; any other row carries the account whose
            // credentials are to be confirmed.
            AccountListItem item = m_accountAdapter.getItem(index);
            if (item == null) {
                MetricsEvents.makeUIAction(Action.LOGIN_ADD_ACCOUNT_VIA_ACCOUNT_LIST).report();
                doAddAccount(null);
            } else {
                MetricsEvents.makeUIAction(Action.LOGIN_VIA_ACCOUNT_LIST).report();
                doLogin(item.account);
            }
        });
    }

    /**
     * Handles successful validation outside SSO/MFA mode. Switching to LAUNCHING_APP makes
     * onActivityResult route the gate screens' results; the metrics registration runs only in
     * production or when the debug preference enables it.
     */
    private void onLogin() {
        Logger.v("Login (%s): logged in", m_state);

        // Login succeeded. Launch the app - metrics, URLs, etc.
        m_state = State.LAUNCHING_APP;

        boolean isProductionEnvironment =
            AppController.getInstance().getCurrentEnvironmentIsProduction();
        boolean enableApptentiveOnDebug =
            m_sharedPreferencesManager.isApptentiveEnabledOnDebug();

        if (isProductionEnvironment || enableApptentiveOnDebug) {
            MetricsReporter metricsReporter = MetricsReporter.getInstance();
            metricsReporter.registerApptentive(getApplicationContext(), true);
        }

        Logger.v("Login (%s): executing", m_state);
        launchApp();
    }

    /**
     * Shown when SSO/MFA validation fails without being cancelled. After the alert it closes all
     * activities and starts again from LauncherActivity.
     */
    private void onLoginFailedForSsoMfa() {
        errorAlert(getString(R.string.wrong_auth_method), () -> {
            ((Cytefen) getApplicationContext()).finishAllActivities();
            Intent intent = new Intent(this, LauncherActivity.class);
            startActivity(intent);
        });
    }

    /**
     * isResultCancelled is true only for a non-OK credential-screen result. False covers a
     * validation that returned false, was cancelled, or threw.
     */
    public void onLoginFailed(boolean isResultCancelled) {
        Logger.v("Login (%s): login failed", m_state);

        if (m_isSsoMfaLogin && !isResultCancelled) {
            onLoginFailedForSsoMfa();
        } else {
            onNeedAccount();
        }
    }

    /**
     * The account list and its label are always shown or hidden together.
     */
    public final void setAccountListVisibility(final boolean visible) {
        int visibleState = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.account_list).setVisibility(visibleState);
        findViewById(R.id.account_label).setVisibility(visibleState);
    }

    /**
     * Each addAccountWith* helper puts its value under one key in the options bundle passed to
     * getAddAccountIntent.
     */
    public final void addAccountWithSso(Uri ssoUri) {
        Logger.v("Login (%s): doing SSO login", m_state);

        Bundle options = new Bundle();
        options.putParcelable("ssoUri", ssoUri);
        doAddAccount(options);
    }

    public final void addAccountWithTicket(String ticket) {
        Logger.v("Login (%s): doing ticket login", m_state);

        Bundle options = new Bundle();
        options.putString("ticket", ticket);
        doAddAccount(options);
    }

    public final void addAccountWithAzureTicket(String azureTicket) {
        Logger.v("Login (%s): doing azure ticket login", m_state);

        Bundle options = new Bundle();
        options.putString("azureTicket", azureTicket);
        doAddAccount(options);
    }

    public final void addAccountFakeLogin(String user, String pass) {
        Logger.v("Login (%s): doing fake login", m_state);

        Bundle options = new Bundle();
        options.putString("fakeLogin", user);
        options.putString("fakePassword", pass);
        doAddAccount(options);
    }

    /**
     * Asks the account manager for an add-account intent, setting PICKING_ACCOUNT first. Both
     * callbacks post to m_handler and act only if the activity is alive and still in
     * PICKING_ACCOUNT, so a finish or a newer attempt turns them into no-ops.
     */
    public final void doAddAccount(Bundle options) {
        Logger.v("Login (%s): adding account", m_state);

        m_state = State.PICKING_ACCOUNT;

        // Extra launch data from the request goes along with the add-account request, and it may
        // be null.
        final Bundle pendingLaunchData = m_parsedIntent.getBundle("addAccountPendingLaunchData");

        m_accountManager.getAddAccountIntent(
            "cytefen.com",
            options,
            pendingLaunchData,
            m_isSsoMfaLogin,
            new CytefenAccountManager.GetIntentCallback() {
                @Override
                public void onStart() {
                    Logger.v("Login (%s): getting add account intent", m_state);
                }

                @Override
                public void onException(Exception e) {
                    // Without an intent login cannot go on, so the flow completes and the activity
                    // closes without launching the app.
                    MetricsReporter.getInstance().reportException(e, "Unable to obtain 'add account' intent");
                    m_handler.post(() -> {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (m_state != State.PICKING_ACCOUNT) {
                            return;
                        }
                        complete();
                    });
                }

                @Override
                public void onSuccess(final Intent intent) {
                    m_handler.post(() -> {
                        Logger.v("Login (%s): launching AM activity", m_state);

                        if (isFinishing() || isDestroyed()) {
                            Logger.v("Login (%s): bad state to launch AM activity, ignoring", m_state);
                            return;
                        }
                        if (m_state != State.PICKING_ACCOUNT) {
                            Logger.v("Login (%s): bad state to launch AM activity, ignoring", m_state);
                            return;
                        }

                        // Adding an account has no chosen account, so validation later receives a
                        // null pending account.
                        m_pendingAccount = null;
                        m_state = State.WAITING_FOR_SESSION;
                        startActivityForResult(intent, REQUEST_CHILD_ADD_ACCOUNT);
                    });
                }
            });
    }

    /**
     * Confirms the credentials of a known account. The picker is hidden, and the account is stored
     * in m_pendingAccount only on the main thread, just before the confirm screen starts.
     * onActivityResult validates against it, and it is kept across recreation through the saved
     * state.
     */
    public void doLogin(final Account account) {
        Logger.v("Login (%s): validating account", m_state);

        m_state = State.PICKING_ACCOUNT;
        setAccountListVisibility(false);

        m_accountManager.getConfirmCredentialsIntent(account, new CytefenAccountManager.GetIntentCallback() {
            @Override
            public void onStart() {
                Logger.v("Login (%s): getting confirm credentials intent", m_state);
            }

            @Override
            public void onException(Exception e) {
                MetricsReporter.getInstance().reportException(e, "Unable to obtain 'confirm credentials' intent");
                m_handler.post(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (m_state != State.PICKING_ACCOUNT) {
                        return;
                    }

                    complete();
                });
            }

            @Override
            public void onSuccess(final Intent intent) {
                m_handler.post(() -> {
                    Logger.v("Login (%s): launching AM activity", m_state);

                    if (isFinishing() || isDestroyed()) {
                        Logger.v("Login (%s): bad state to launch AM activity, ignoring", m_state);
                        return;
                    }
                    if (m_state != State.PICKING_ACCOUNT) {
                        Logger.v("Login (%s): bad state to launch AM activity, ignoring", m_state);
                        return;
                    }

                    m_pendingAccount = account;
                    m_state = State.WAITING_FOR_SESSION;
                    startActivityForResult(intent, REQUEST_CHILD_CONFIRM_CREDENTIALS);
                });
            }
        });
    }

    /**
     * Tells the user that a link is for another account. However the dialog closes, the dismiss
     * listener continues the flow: with a session the app launches, and without one the named
     * account is confirmed through doLogin.
     */
    public void showLoginDifferentUserDialog(final boolean hasSession, final String accountName) {
        Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(getString(R.string.launch_link_different_user, accountName))
            .setPositiveButton(android.R.string.ok, (dialog1, which) -> {})
            .setOnDismissListener(dialog2 -> {
                if (hasSession) {
                    launchApp();
                } else {
                    doLogin(new Account(accountName, "cytefen.com"));
                }
            })
            .create();
        // A touch outside does not close the dialog; the OK button or dismissal is needed.
        dialog.setCanceledOnTouchOutside(false);
        getDialogTracker().showDialog(dialog);
    }

    /**
     * Runs the launch gates in order and returns true only when LauncherActivity may start. A gate
     * that starts a child activity returns false; its result comes back to onActivityResult in
     * LAUNCHING_APP, which calls launchApp() to check readiness again. Example:
     * NeedToAcceptLicense starts the set-password screen in terms mode with code 5; on return the
     * version is recorded and the gates run again.
     */
    public final boolean preLaunchApp() {
        AppController appController = AppController.getInstance();
        LoginStateController.AppReadiness appReady = appController.getLoginStateController().getAppReadiness();
        Session session = appController.getModel().getSession();

        // No login or no session ends the flow without launching. session is dereferenced below,
        // so this check has to come first.
        if (appReady == LoginStateController.AppReadiness.NeedLogin || session == null) {
            Logger.w("Login (%s): needing login while trying to launch app", m_state);
            complete();
            return false;
        } else if (appReady == LoginStateController.AppReadiness.NeedToSetPassword) {
            Logger.v("Login (%s): asking to set password", m_state);
            SetPasswordActivity.Companion.startForResult(this, session.getUserEmail(),
                    false, REQUEST_CHILD_SET_PASSWORD_WHILE_LOGGING_IN);
            return false;
        }

        Context context = this;

        // Runs on every pass that gets past the login and password checks, using the stored
        // last-run version; launchApp() updates that version only after all gates pass.
        UnreadConversationsUtilKt.setUnreadConversationBaseTime(m_sharedPreferencesManager, m_appSettingsProvider.getLastRunVersion());

        if (appReady == LoginStateController.AppReadiness.NeedToAcceptLicense) {
            Logger.v("Login (%s): asking to accept terms", m_state);
            SetPasswordActivity.Companion.startForResult(this, session.getUserEmail(),
                    true, REQUEST_CHILD_ACCEPT_LICENSE_WHILE_LOGGING_IN);

            return false;
        } else if (appReady == LoginStateController.AppReadiness.NeedToStartAppsFlyerPass) {
            AppsFlyerPassActivity.startActivity(this, appController, 3);
            return false;
        } else if (appReady == LoginStateController.AppReadiness.NeedToShowIntro) {
            appController.getLoginStateController().updateLastRunVersion();
            startActivityForResult(new Intent(this, IntroActivity.class), REQUEST_CHILD_CREDIBLE_INSIGHT_WHILE_LOGGING_IN);
            return false;
        } else if (appReady == LoginStateController.AppReadiness.NeedToShowCustomWelcome) {
            AccountInfoRepository accountRepo = m_accountInfoRepository;
            String customWelcomeUrl = accountRepo.getCustomWelcomeURL(accountRepo.getCurrentEmail());

            // A null welcome URL skips the screen and continues to the launch steps below.
            if (customWelcomeUrl != null) {
                Logger.v("Login (%s): showing custom welcome screen", m_state);
                boolean showTosOnCustomWelcome = accountRepo.customWelcomeRequiresAcceptance(accountRepo.getCurrentEmail());
                CustomWelcomeScreenActivity.Companion.showCustomWelcomeScreen(this, customWelcomeUrl, null, showTosOnCustomWelcome, REQUEST_CHILD_CUSTOM_WELCOME_TERMS_WHILE_LOGGING_IN);

                return false;
            }
        }

        // Set locale preference from session locale
        Locale serverLocale = session.getServerLocale();
        if (serverLocale != null) {
            Cytefen app = (Cytefen) getApplication();
            app.setServerLocale(serverLocale);
        }

        // A push token is requested only when the session does not have one yet.
        if (session.getPushNotificationsToken() == null) {
            m_pushNotificationsManager.obtainToken();
        }

        // The contacts refresh worker is started on every pass that reaches this point, right
        // before true is returned.
        m_contactsRepository.startRefreshWorker();

        return true;
    }

    /**
     * Starts the main app once preLaunchApp() passes, then completes. On an early return the state
     * stays LAUNCHING_APP and waits for the child screen's result, unless preLaunchApp already
     * called complete().
     */
    public void launchApp() {
        if (!preLaunchApp()) {
            return;
        }

        // Mark the app version as the last-run one.
        m_appSettingsProvider.setLastRunVersion(AppController.getInstance().getAppInfo().appVersion);

        Logger.v("Login (%s): launching app", m_state);
        Intent intent = new Intent(this, LauncherActivity.class);
        // The bundle is forwarded before complete() clears m_parsedIntent; swapping these steps
        // would pass null.
        intent.putExtra("parsedIntent", m_parsedIntent);
        startActivity(intent);
        complete();
    }
}
