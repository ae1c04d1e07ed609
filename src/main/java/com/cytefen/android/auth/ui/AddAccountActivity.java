/*
 * Runs the add-account screen for the account authenticator. It picks a start mode from intent
 * extras: an SSO callback URI, a ticket, an Azure ticket, a fake login and password pair, or the
 * normal email-first flow. It then drives the auth navigation graph and finishes with the account
 * name and type as the authenticator result. Fragments call into it through m_accountHost: an
 * email is looked up to fill m_allowedAuths, and then either a single sign-in method starts on its
 * own or the password screen opens with one flag per method. The Google, Azure and Apple listeners
 * set m_lastLoginAttemptType before calling tryToLogin, and onLoginFailed and onSignUpCompleted
 * read it to turn an unknown-account failure into a provider sign-up followed by a login. In SSO
 * MFA mode the graph starts at the signup fragment, signing in with a different account triggers a
 * logout, and custom result codes report the outcome.
 */
package com.cytefen.android.auth.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.activity.launcher.LauncherActivity;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.apiclientprovider.dto.AuthData;
import com.cytefen.android.auth.AuthComponent;
import com.cytefen.android.auth.AuthComponentProvider;
import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.auth.LoginErrorMetricsKt;
import com.cytefen.android.auth.ui2.AccountFragment;
import com.cytefen.android.auth.ui2.LoginStartFragmentDirections;
import com.cytefen.android.auth.ui2.SignupAndLoginFragment;
import com.cytefen.android.auth.ui2.SignupAndLoginFragmentDirections;
import com.cytefen.android.auth.ui2.ThankYouFragmentDirections;
import com.cytefen.android.databinding.ActivityAddAccountBinding;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.AuthenticationInfo;
import com.cytefen.android.model.LoginRequestData;
import com.cytefen.android.model.ServerInfo;
import com.cytefen.android.model.SignUpData;
import com.cytefen.android.model.SignUpResult;
import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.NavControllerUtilKt;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.RichTextParser;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Extends the authenticator base activity and also serves as the AuthComponentProvider, so hosted
 * fragments can fetch the component built in onCreate.
 */
public final class AddAccountActivity extends AuthenticatorActivityBase implements AuthComponentProvider {

    /**
     * The saved-state keys below are written by saveInstanceState and read back by
     * restoreInstanceState, so each field must keep the same key in both methods.
     */
    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_AUTH_TYPES_KNOWN = "authTypesKnown";
    private static final String KEY_AUTH_TYPES = "authTypes";
    /**
     * Despite their text, these two keys hold the SAML and TOTP redirect URLs, not auth types.
     */
    private static final String KEY_AUTH_TYPE_FOR_SAML = "redirectUrlForSaml";
    private static final String KEY_AUTH_TYPE_FOR_TOTP = "redirectUrlForTotp";
    /**
     * Same string as EXTRA_SSO_MFA_LOGIN_SCREEN, but this one is only used in the saved-state
     * bundle; the other is used for the starting intent and the nav graph arguments.
     */
    private static final String KEY_SSO_MFA_LOGIN_SCREEN = "ssoMfaLoginScreen";
    /**
     * Added only to the finishing result intent in onLogin, carrying
     * m_loggedInWithDifferentAccountForSsoMfa back to the caller.
     */
    private static final String KEY_SSO_MFA_DIFFERENT_LOGIN_ACCOUNT =
            "sso_mfa_different_login_account";
    private static final String KEY_AUTH_DATA = "authData";
    private static final String KEY_LOGGED_IN_WITH_DIFFERENT_ACCOUNT_FOR_SSO_MFA =
            "loggedInWithDifferentAccountForSsoMfa";
    /**
     * Holds the bundle attached by addPendingLaunchData; onCreate reads it into
     * m_pendingLaunchData.
     */
    private static final String KEY_LAUNCH_DATA = "launchdata";
    /**
     * These intent extras are written by the intentFor factories and consumed once by
     * dispatchIntent, which removes each mode flag and its payload after reading them.
     */
    private static final String EXTRA_AZURE_LOGIN = "azureLogin";
    private static final String EXTRA_FAKE_LOGIN = "fakeLogin";
    private static final String EXTRA_FAKE_PASSWORD = "fakePassword";
    private static final String EXTRA_LOGIN = "login";
    private static final String EXTRA_TICKET = "ticket";
    private static final String EXTRA_AZURE_TICKET = "azureTicket";
    private static final String EXTRA_SSO = "sso";

    /**
     * Public so a caller can start this screen in SSO MFA mode; onCreate reads it before
     * setupCurrentFragmentHandlers picks the graph start.
     */
    public static final String EXTRA_SSO_MFA_LOGIN_SCREEN =
            "ssoMfaLoginScreen";


    /**
     * Future of the latest email lookup started by getLoginType; LoginTypeCallback reads its
     * result only from onDone.
     */
    public CallbackFuture<Iterable<AuthenticationInfo>> m_futureLoginType;
    /**
     * Becomes true once LoginTypeCallback has filled m_allowedAuths for the current email, and
     * getLoginType and onNeedLogin reset it. Failure and cancel handlers send the user back to the
     * start screen only while it is false.
     */
    public boolean m_loginTypeKnown;

    public GoogleLogin m_googleLogin;

    public AzureLogin m_azureLogin;

    public AppleLogin m_appleLogin;

    /**
     * Records the provider (GOOGLE, AZURE or APPLE) whose credentials were used last. The listener
     * onDone methods set it just before tryToLogin. onLoginFailed and onSignUpCompleted read it to
     * choose provider sign-up or login data, and most cancel, error and completion paths set it
     * back to null.
     */
    public AuthenticationInfo.AuthType m_lastLoginAttemptType;

    /**
     * Holds the email typed by the user, or the fake login name. getLoginType looks it up, and
     * password login and email sign-up send it.
     */
    public String m_accountName;

    /**
     * Sign-up request started by tryToSignUp; onSignUpCompleted reads its result after
     * SignUpCallback.onDone.
     */
    public CallbackFuture<SignUpResult> m_futureSignUp;

    /**
     * Sign-in types the server allows for m_accountName, rebuilt by LoginTypeCallback.onDone and
     * emptied by onNeedLogin. Its size drives autoSelectSignupType and autoSelectLoginType, and
     * its contents become the flags passed to the password screen.
     */
    public EnumSet<AuthenticationInfo.AuthType> m_allowedAuths;

    /**
     * The fragment whose message fills the bottom text; link taps in that text are forwarded to
     * it. Null while the shown fragment is not an AccountFragment.
     */
    public AccountFragment m_currentFragment;

    /**
     * Filled from the SAML and TOTP entries of the lookup result, and used by doSamlLogin and
     * requestTotpLoginUrl.
     */
    public String m_redirectUrlForSaml;
    public String m_redirectUrlForTotp;

    /**
     * Bundle from the starting intent, sent with every email lookup; may be null.
     */
    public Bundle m_pendingLaunchData;

    public CytefenAccountManager m_accountManager;

    /**
     * Sign-in data kept while the user is logged out for an SSO MFA account switch.
     * onActivityResult uses it once to load the profile and then sets it back to null.
     */
    public @Nullable AuthData m_authData = null;


    /**
     * Callback for getLoginType. It runs only after a successful lookup has rebuilt
     * m_allowedAuths; cancel and failure never call it.
     */
    public interface LoginTypeListener {
        void onDone();
    }

    /**
     * Actions the auth fragments ask of this activity. The one implementation, m_accountHost, is
     * handed to the auth component factory in onCreate.
     */
    public interface AccountFragmentHost {
        void appleLogin();

        void azureLogin(boolean resetUserName);

        void googleLogin();

        void login(String email);

        void loginWithPassword(String password);

        void samlLogin();

        void showError(Throwable ex);

        void signup(String email);

        void signupWithPassword();

        void totpLogin();

        void updateCurrentFragment(Fragment fragment);

        void watchVideo();
    }

    /**
     * Entry points for the fragments. Most record a metrics event and then start a network call or
     * a provider flow; results come back through the callback and listener classes further down.
     */
    public final AccountFragmentHost m_accountHost = new AccountFragmentHost() {
        @Override
        public void watchVideo() {
            // Opens the onboarding video URL, taken from resources, in WebDocActivity.
            WebDocActivity.showYoutubeVideo(AddAccountActivity.this,
                Uri.parse(getString(R.string.onboarding_video_url)));
        }

        @Override
        public void signup(final String email) {
            AppController.getInstance().getMetricsReporter().reportEvent(
                MetricsEvents.makeUIAction(Action.LOGIN_CREATE_ACCOUNT_CLICK)
            );
            // Stored before the lookup, because getLoginType reads m_accountName to query the
            // server.
            m_accountName = email;
            getLoginType(() -> {
                // The lookup finishes later, and the activity may be gone by then; in that case no
                // UI work happens.
                if (!isDestroyed() && !isFinishing()) {
                    // autoSelectSignupType returns false only when two or more types are allowed,
                    // and then the password screen opens in sign-up mode so the user can choose.
                    // For example, {GOOGLE, PASSWORD} leads here, while {PASSWORD} alone signs up
                    // at once.
                    if (!autoSelectSignupType() && email != null) {
                        navigateFromSignupToPassword(email, false);
                    }
                }
            });
        }

        @Override
        public void login(final String email) {
            AppController.getInstance().getMetricsReporter().reportEvent(
                MetricsEvents.makeUIAction(Action.LOGIN_CONTINUE_CLICK)
            );
            m_accountName = email;
            getLoginType(() -> {
                if (!isDestroyed() && !isFinishing()) {
                    // Unlike the sign-up path, a lone PASSWORD type also returns false here, so a
                    // password-only account goes straight to the password screen in login mode.
                    if (!autoSelectLoginType() && email != null) {
                        navigateFromSignupToPassword(email, true);
                    }
                }
            });
        }

        // Builds the password-screen arguments: the email, the server region, one flag per sign-in
        // type in m_allowedAuths, and whether this is login or sign-up. Navigation starts from
        // signup_fragment as the source destination.
        public final void navigateFromSignupToPassword(String email, Boolean isLogin) {
            NavDirections action =
                SignupAndLoginFragmentDirections.Companion.actionSignupFragmentToPasswordFragment(
                    email,
                    m_environmentSettingsProvider.getServerRegion(),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.GOOGLE),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.AZURE),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.APPLE),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.SAML),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.PASSWORD),
                    m_allowedAuths.contains(AuthenticationInfo.AuthType.TOTP),
                    isLogin
                );
            NavControllerUtilKt.navigateFrom(
                getNavController(),
                R.id.signup_fragment,
                action);
        }

        @Override
        public void googleLogin() {
            // Clears earlier Google state before each attempt made from a fragment, whereas the
            // single-type path in the auto-select methods calls login() without clearing.
            m_googleLogin.clear();
            m_googleLogin.login();
        }

        @Override
        public void azureLogin(boolean clearUserName) {
            // Clears only when asked; otherwise the user name set by LoginTypeCallback stays in
            // the Azure helper.
            if (clearUserName) {
                m_azureLogin.clear();
            }
            m_azureLogin.login();
        }

        @Override
        public void appleLogin() {
            doAppleLogin();
        }

        @Override
        public void samlLogin() {
            doSamlLogin();
        }

        @Override
        public void totpLogin() {
            requestTotpLoginUrl();
        }

        @Override
        public void signupWithPassword() {
            // Starts an email sign-up for the stored email; SignUpCallback and onSignUpCompleted
            // handle the result.
            tryToSignUp(new SignUpData.Email(m_accountName));
        }

        @Override
        public void loginWithPassword(String password) {
            AppController.getInstance().getMetricsReporter().reportEvent(
                    MetricsEvents.makeUIAction(Action.LOGIN_PASSWORD)
            );
            // This path does not set m_lastLoginAttemptType before calling tryToLogin.
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    new LoginRequestData.UsernamePassword(m_accountName, password).getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        }

        @Override
        public void showError(@NonNull Throwable ex) {
            AddAccountActivity.this.showError(ex);
        }

        @Override
        public void updateCurrentFragment(Fragment fragment) {
            AddAccountActivity.this.updateCurrentFragment(fragment);
        }
    };

    public boolean m_isSsoMfaLogin = false;
    public boolean m_loggedInWithDifferentAccountForSsoMfa = false;

    public final DialogTracker m_dialogTracker = new DialogTracker(this);

    /**
     * Tracks the network call whose callbacks this activity receives, with callbacks posted
     * through a Handler on the main looper; onDestroy detaches and cancels it.
     */
    public final PendingModelCall m_currentCall;

    /**
     * Turns resource strings into styled text for the bottom message; every link in that text
     * becomes a span that calls onMessageClick on m_currentFragment.
     */
    public final RichTextParser m_bottomMessageParser;

    @Inject
    public AccountInfoRepository m_accountInfoRepository;
    @Inject
    public AuthProvider m_authProvider;
    @Inject
    public AuthViewModel m_authViewModel;
    @Inject
    public ReCaptchaExecutableProvider m_reCaptchaExecutableProvider;
    @Inject
    public EnvironmentSettingsProvider m_environmentSettingsProvider;
    /**
     * Built in onCreate and returned by getAuthComponent to fragments that inject from it.
     */
    public AuthComponent m_authComponent;
    public ActivityAddAccountBinding m_binding;


    /**
     * Queried only by hasPendingItems, before an SSO MFA account switch.
     */
    @Inject
    public HasPendingItemsUseCase pendingItemsUseCase;

    /**
     * Chooses the start mode from authenticator extras in a fixed order: an ssoUri Uri first, then
     * a ticket, then an Azure ticket, then a fake login and password pair. With null extras, or
     * none of these, the normal flow starts. For example, extras holding both a ticket and an
     * Azure ticket start a ticket login.
     */
    public static Intent makeIntent(Context context, AccountAuthenticatorResponse response, Bundle extras) {
        if (extras != null) {
            Parcelable ssoUri = extras.getParcelable("ssoUri");
            // The instanceof check also rejects a missing value or a Parcelable of another type;
            // either case falls through to the ticket checks.
            if (ssoUri instanceof Uri) {
                return intentForSso(context, response, (Uri) ssoUri);
            }

            String ticket = extras.getString(EXTRA_TICKET);
            if (ticket != null) {
                return intentForTicketLogin(context, response, ticket);
            }

            String azureTicket = extras.getString(EXTRA_AZURE_TICKET);
            if (azureTicket != null) {
                return intentForAzureTicketLogin(context, response, azureTicket);
            }

            String fakeLogin = extras.getString(EXTRA_FAKE_LOGIN);
            String fakePassword = extras.getString(EXTRA_FAKE_PASSWORD);
            // Both parts are needed; a fake login without a password starts the normal flow.
            if (fakeLogin != null && fakePassword != null) {
                return intentForFakeLogin(context, response, fakeLogin, fakePassword);
            }
        }

        return intentForNormalStart(context, response);
    }

    /**
     * Returns the same intent so the call can be chained. The intent is left unchanged when either
     * argument is null.
     */
    public static Intent addPendingLaunchData(Intent intent, Bundle launchData) {
        if (intent != null && launchData != null) {
            intent.putExtra(KEY_LAUNCH_DATA, launchData);
        }
        return intent;
    }

    /**
     * All five factories store the authenticator response under the standard AccountManager key;
     * they differ only in the mode extras they add.
     */
    public static Intent intentForNormalStart(Context context, AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    public static Intent intentForSso(@NonNull Context context,
                                      AccountAuthenticatorResponse response,
                                      Uri uri) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The SSO callback Uri travels as the intent data, which is where dispatchIntent reads it.
        intent.putExtra(EXTRA_SSO, true);
        intent.setData(uri);
        return intent;
    }

    public static Intent intentForTicketLogin(@NonNull Context context,
                                               AccountAuthenticatorResponse response,
                                               @NonNull String ticket) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(EXTRA_LOGIN, true);
        intent.putExtra(EXTRA_TICKET, ticket);
        return intent;
    }

    public static Intent intentForAzureTicketLogin(@NonNull Context context,
                                               AccountAuthenticatorResponse response,
                                               @NonNull String azureTicket) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(EXTRA_AZURE_LOGIN, true);
        intent.putExtra(EXTRA_AZURE_TICKET, azureTicket);
        return intent;
    }

    public static Intent intentForFakeLogin(@NonNull Context context,
                                               AccountAuthenticatorResponse response,
                                               @NonNull String login,
                                               @NonNull String password) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(EXTRA_FAKE_LOGIN, login);
        intent.putExtra(EXTRA_FAKE_PASSWORD, password);
        return intent;
    }

    public AddAccountActivity() {
        Handler handler = new Handler(Looper.getMainLooper());
        // m_currentCall delivers its callbacks through a Handler on the main looper, so the
        // Callback classes below can update dialogs and navigation directly.
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(handler);
        m_currentCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        // Starts empty, so the host's contains checks work before any lookup has run.
        m_allowedAuths = EnumSet.noneOf(AuthenticationInfo.AuthType.class);

        m_bottomMessageParser = new RichTextParser(14.0f);
        m_bottomMessageParser.setDefaultStyle("p {margin-bottom:1em}");
        // The URL itself is ignored. Every link maps to the same action, the current fragment's
        // onMessageClick, and is drawn without an underline.
        m_bottomMessageParser.setUrlResolver(new RichTextParser.URLResolver() {
            @Override
            public Object resolveUrl(String url) {
                return new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The current fragment can change after the text was set; if it is null,
                        // the tap does nothing.
                        if (m_currentFragment != null) {
                            m_currentFragment.onMessageClick();
                        }
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Created first because the auth component factory below needs canLogin().
        m_googleLogin = new GoogleLogin(this, new GoogleListener());

        Cytefen app = (Cytefen) getApplicationContext();
        // The component is built and injected before super.onCreate, because the fragment manager
        // restores fragments there and they may call getAuthComponent.
        m_authComponent = app.getAppComponent().authComponent().create(m_accountHost, m_googleLogin.canLogin());
        m_authComponent.inject(this);
        super.onCreate(savedInstanceState);
        m_accountManager = AppController.getInstance().getAccountManager(AddAccountActivity.this);

        m_azureLogin = new AzureLogin(this, new AzureListener());

        m_appleLogin = new AppleLogin(new AppleListener());

        // The layout must be set before setupCurrentFragmentHandlers looks up nav_host_fragment.
        m_binding = ActivityAddAccountBinding.inflate(getLayoutInflater());
        setContentView(m_binding.getRoot());
        // Makes the ClickableSpans built by m_bottomMessageParser respond to taps.
        m_binding.bottomMessage.setMovementMethod(new ClickOnlyMovementMethod());

        AddAccountActivityExtraInfoHelperKt.initEnvironment(m_binding, AppController.getInstance(), m_environmentSettingsProvider);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before setupCurrentFragmentHandlers because the graph start depends on
            // m_isSsoMfaLogin. On re-creation, restoreInstanceState sets the flag again afterwards
            // from the saved bundle.
            m_pendingLaunchData = intent.getBundleExtra(KEY_LAUNCH_DATA);
            m_isSsoMfaLogin = intent.getBooleanExtra(EXTRA_SSO_MFA_LOGIN_SCREEN, false);
        }
        setupCurrentFragmentHandlers();

        // A fresh start acts on the mode extras; after re-creation the saved fields are restored
        // instead, so the intent is not handled a second time.
        if (savedInstanceState == null) {
            dispatchIntent(getIntent());
        } else {
            restoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsScreen.ADD_ACCOUNT.report();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cancelling the tracked call first keeps its callbacks from running against a destroyed
        // activity.
        m_currentCall.detachAndCancel();

        m_dialogTracker.onDestroy();

        super.onDestroy();
    }

    /**
     * Each provider helper saves its own state into the same bundle alongside this activity's
     * fields; restoreInstanceState reads them back in the same order.
     */
    private void saveInstanceState(@NonNull Bundle outInstanceState) {
        m_googleLogin.save(outInstanceState);
        m_azureLogin.save(outInstanceState);
        m_appleLogin.save(outInstanceState);
        outInstanceState.putString(KEY_ACCOUNT_NAME, m_accountName);
        outInstanceState.putString(KEY_AUTH_TYPE_FOR_SAML, m_redirectUrlForSaml);
        outInstanceState.putString(KEY_AUTH_TYPE_FOR_TOTP, m_redirectUrlForTotp);
        outInstanceState.putBoolean(KEY_AUTH_TYPES_KNOWN, m_loginTypeKnown);
        outInstanceState.putSerializable(KEY_AUTH_TYPES, m_allowedAuths);
        outInstanceState.putBoolean(KEY_SSO_MFA_LOGIN_SCREEN, m_isSsoMfaLogin);
        outInstanceState.putBoolean(KEY_LOGGED_IN_WITH_DIFFERENT_ACCOUNT_FOR_SSO_MFA, m_loggedInWithDifferentAccountForSsoMfa);
        outInstanceState.putParcelable(KEY_AUTH_DATA, m_authData);
    }

    private void restoreInstanceState(@NonNull Bundle inInstanceState) {
        m_googleLogin.restore(inInstanceState);
        m_azureLogin.restore(inInstanceState);
        m_appleLogin.restore(inInstanceState);
        m_accountName = inInstanceState.getString(KEY_ACCOUNT_NAME);
        m_redirectUrlForSaml = inInstanceState.getString(KEY_AUTH_TYPE_FOR_SAML);
        m_redirectUrlForTotp = inInstanceState.getString(KEY_AUTH_TYPE_FOR_TOTP);
        m_loginTypeKnown = inInstanceState.getBoolean(KEY_AUTH_TYPES_KNOWN);
        // Unchecked cast back to the EnumSet stored with putSerializable.
        m_allowedAuths = (EnumSet<AuthenticationInfo.AuthType>) inInstanceState.getSerializable(KEY_AUTH_TYPES);
        m_isSsoMfaLogin = inInstanceState.getBoolean(KEY_SSO_MFA_LOGIN_SCREEN);
        m_loggedInWithDifferentAccountForSsoMfa = inInstanceState.getBoolean(KEY_LOGGED_IN_WITH_DIFFERENT_ACCOUNT_FOR_SSO_MFA);
        m_authData = inInstanceState.getParcelable(KEY_AUTH_DATA);
    }

    /**
     * Handles one mode per call, checked in this order: SSO, ticket, Azure ticket, fake login,
     * otherwise the normal start. Each mode branch removes its extras, so the same intent cannot
     * trigger that mode again.
     */
    public final void dispatchIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SSO, false)) {
            intent.removeExtra(EXTRA_SSO);

            // Clear the data so the Uri is only handled once
            Uri uri = intent.getData();
            intent.setData(null);

            // An SSO start without a Uri falls back to the normal email screen.
            if (uri != null) {
                tryToLoginWithSso(uri);
            } else {
                onNeedLogin();
            }
        } else if (intent.getBooleanExtra(EXTRA_LOGIN, false)) {
            String ticket = intent.getStringExtra(EXTRA_TICKET);
            intent.removeExtra(EXTRA_LOGIN);
            intent.removeExtra(EXTRA_TICKET);
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    new LoginRequestData.Ticket(ticket).getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        } else if (intent.getBooleanExtra(EXTRA_AZURE_LOGIN, false)) {
            String azureTicket = intent.getStringExtra(EXTRA_AZURE_TICKET);
            intent.removeExtra(EXTRA_AZURE_LOGIN);
            intent.removeExtra(EXTRA_AZURE_TICKET);
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    new LoginRequestData.AzureTicket(azureTicket).getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        } else if (intent.getStringExtra(EXTRA_FAKE_LOGIN) != null
                && intent.getStringExtra(EXTRA_FAKE_PASSWORD) != null) {
            String fakeLogin = intent.getStringExtra(EXTRA_FAKE_LOGIN);
            String fakePassword = intent.getStringExtra(EXTRA_FAKE_PASSWORD);
            intent.removeExtra(EXTRA_FAKE_LOGIN);
            intent.removeExtra(EXTRA_FAKE_PASSWORD);
            // Stored like a typed email, since m_accountName is what sign-up and later lookups
            // use.
            m_accountName = fakeLogin;
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    new LoginRequestData.UsernamePassword(fakeLogin, fakePassword).getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        } else {
            onNeedLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper returns true when the result belongs to it. Google is asked first, and Apple
        // only when there is result data.
        if (m_googleLogin.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if ((data != null) && m_appleLogin.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // come back from SSO MFA re-login activity
        if (requestCode == 2027 && resultCode == 2028) {
            // Marks that the user logged in with another account; onLogin passes this flag back to
            // the caller.
            m_loggedInWithDifferentAccountForSsoMfa = true;
            // m_authData was kept by shouldShowSwitchAccountsAlert. Loading the profile with it
            // continues the login, and clearing it afterwards means it is used only once. Without
            // it the switch cannot finish, so the wrong-method alert is shown.
            if (m_authData != null) {
                AddAccountActivityExtensionsKt.getProfile(
                        this,
                        m_authData,
                        m_environmentSettingsProvider.getServerRegion(),
                        true);
                m_authData = null;
            } else {
                onLoginFailedForSsoMfa();
            }
            return;
        }

        // Any other request code, or request code 2027 with a different result code, ends up here
        // and is only logged.
        Logger.w("Unknown child activity result for request %d", requestCode);
    }

    @Override
    public AuthComponent getAuthComponent() {
        return m_authComponent;
    }

    /**
     * Called from the host, the back-stack listener and the fragment lifecycle callbacks;
     * whichever reports last decides the bottom message.
     */
    public final void updateCurrentFragment(Fragment fragment) {
        if (fragment instanceof AccountFragment) {
            AccountFragment accountFragment = (AccountFragment)fragment;
            setBottomMessage(accountFragment.getMessageId());
            m_currentFragment = accountFragment;
        } else {
            m_currentFragment = null;
            setBottomMessage(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Applies only when the signup fragment is current in SSO MFA mode. The result is set
        // before super so it is already in place when the back press finishes the activity.
        if ((m_currentFragment instanceof SignupAndLoginFragment)
                && m_isSsoMfaLogin) {
            // report the abandoned SSO MFA login to the caller
            setResult(2029);
        }
        super.onBackPressed();
    }

    public final void onLoginFailedForSsoMfa() {
        // The restart runs from the alert's action, so the user sees the message before all
        // activities finish and the launcher opens again.
        m_dialogTracker.errorAlert(
            getString(R.string.wrong_auth_method),
            () -> {
                ((Cytefen)getApplicationContext()).finishAllActivities();
                startActivity(new Intent(this, LauncherActivity.class));
            }
        );
    }

    /**
     * Returns the flow to the email start screen. Provider state and the known sign-in types are
     * cleared so the next email is looked up fresh.
     */
    public final void onNeedLogin() {
        // Reset any previously selected sign-in methods
        m_googleLogin.clear();
        m_azureLogin.clear();
        m_appleLogin.clear();
        m_allowedAuths.clear();
        m_loginTypeKnown = false;
        // Fragment transactions are not allowed after the state is saved, so navigation is skipped
        // then; the field reset above still takes effect.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Passing false keeps login_start_fragment on the stack and removes every screen above it.
        getNavController().popBackStack(R.id.login_start_fragment, false);
    }

    /**
     * Inflates the auth graph with a start destination chosen from m_isSsoMfaLogin. It then wires
     * three ways of keeping m_currentFragment in step with the screen on display.
     */
    public final void setupCurrentFragmentHandlers() {
        NavHostFragment host = (NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController controller = host.getNavController();
        NavGraph graph = controller.getNavInflater().inflate(R.navigation.auth_navigation);
        if (m_isSsoMfaLogin) {
            // SSO MFA opens straight on the signup fragment in login mode; the Intent is only used
            // to build the Bundle of start arguments.
            graph.setStartDestination(R.id.signup_fragment);
            Intent intent = new Intent();
            intent.putExtra("isLogin", true);
            intent.putExtra(EXTRA_SSO_MFA_LOGIN_SCREEN, true);
            controller.setGraph(graph, intent.getExtras());
        } else {
            graph.setStartDestination(R.id.login_start_fragment);
            controller.setGraph(graph);
        }

        // After each back-stack change, the first child of the primary navigation fragment counts
        // as the visible screen; an empty list clears the bottom message.
        host.getChildFragmentManager().addOnBackStackChangedListener(() -> {
            List<Fragment> fragments = getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments();
            final Fragment current;
            if (fragments.isEmpty()) {
                current = null;
            } else {
                current = fragments.get(0);
            }
            updateCurrentFragment(current);
        });

        // Get the initial fragment.
        List<Fragment> fragments = host.getChildFragmentManager().getFragments();
        final Fragment initialFragment;
        if (fragments.isEmpty()) {
            initialFragment = null;
        } else {
            initialFragment = fragments.get(0);
        }

        // Covers a fragment that already existed before the listeners were added. A fragment of
        // another type leaves the bottom message untouched here.
        if (initialFragment instanceof AccountFragment) {
            // Update the UI for the initial state of this fragment.
            updateCurrentFragment(initialFragment);
        }
        // Recursive registration reports fragments created at any depth, so the most recently
        // created one becomes current even if it is nested.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);

                updateCurrentFragment(f);
            }
        }, true);
    }

    /**
     * The binding check covers calls that arrive before the layout is inflated. A null id hides
     * the view and drops its text, so stale links cannot be tapped.
     */
    public final void setBottomMessage(@Nullable Integer messageId) {
        if ((m_binding != null) && (m_binding.bottomMessage != null)) {
            if (messageId == null) {
                m_binding.bottomMessage.setVisibility(View.GONE);
                m_binding.bottomMessage.setText(null);
            } else {
                m_binding.bottomMessage.setVisibility(View.VISIBLE);
                m_binding.bottomMessage.setText(m_bottomMessageParser.parse(getString(messageId)));
            }
        }
    }

    /**
     * Hops off the main thread and back before acting, and repeats the destroyed check inside the
     * second hop because the activity can finish in between. Any open dialog is dismissed first so
     * it does not cover the upgrade screen.
     */
    public void displayForcedUpgradeScreenIfNeeded(final AccountInfo accountInfo) {
        Dispatcher.async(() -> {
            if (!isDestroyed() && !isFinishing()) {
                Dispatcher.main(() -> {
                    if (!isDestroyed() && !isFinishing()) {
                        m_dialogTracker.dismissActiveDialog();
                        displayForcedUpgradeScreenIfConditionsMet(accountInfo);
                    }
                });
            }
        });
    }

    @Override
    public void displayForcedUpgradeScreen(boolean showRoadblock) {
        NavController navController = getNavController();
        Bundle args = new Bundle();
        args.putBoolean("showRoadblock", showRoadblock);
        // A forced upgrade is shown from the login start, the signup screen or the password screen
        // that signs in. Any other destination is reported and the app continues instead.
        int id = navController.getCurrentDestination().getId();
        if (id == R.id.login_start_fragment) {
            NavControllerUtilKt.navigateFrom(getNavController(), R.id.login_start_fragment, R.id.forced_upgrade_fragment, args);
        } else if (id == R.id.signup_fragment || id == R.id.password_fragment) {
            NavControllerUtilKt.navigateFrom(getNavController(), id, R.id.forced_upgrade_fragment, args);
        } else {
            m_metricsProvider.reportNonFatal(new UnsupportedOperationException(), "Forced upgrade unexpected source fragment: " + id);
            continueToApp();
        }
    }

    @Override
    public void continueToApp() {
        // getAccountInfo must already hold the signed-in account here; Assume.notNull asserts
        // that.
        onLogin(Assume.notNull(getAccountInfo()));
    }

    // finishes the activity with the logged-in account as its result
    public final void onLogin(final AccountInfo accountInfo) {
        // Uses the same two-hop pattern as displayForcedUpgradeScreenIfNeeded, with a destroyed
        // check at each hop.
        Dispatcher.async(() -> {
            if (!isDestroyed() && !isFinishing()) {
                Dispatcher.main(() -> {
                    if (!isDestroyed() && !isFinishing()) {
                        Account account = new Account(
                                accountInfo.getEmail(),
                                "cytefen.com");

                        // Cleared so a later failure is not taken for a provider attempt.
                        m_lastLoginAttemptType = null;
                        // Add this account to the local account database.
                        AppController.getInstance().getLoginStateController().updateStoredAccount(account.name);

                        Intent intent = new Intent();
                        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        // getExtras returns a copy, so the authenticator result holds only the
                        // account name and type. The SSO MFA flag added next goes only into the
                        // activity result.
                        setAccountAuthenticatorResult(intent.getExtras());

                        intent.putExtra(KEY_SSO_MFA_DIFFERENT_LOGIN_ACCOUNT,
                                m_loggedInWithDifferentAccountForSsoMfa);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * If the SSO MFA logout already happened, the flow cannot return to the form, so the
     * wrong-method alert restarts the app. Otherwise the start screen comes back only when the
     * sign-in types were never looked up, as in ticket or SSO starts.
     */
    public void onLoginCancelled(boolean hasUserBeenLoggedOutForSsoMfa) {
        if (hasUserBeenLoggedOutForSsoMfa) {
            onLoginFailedForSsoMfa();
        } else {
            m_lastLoginAttemptType = null;
            if (!m_loginTypeKnown) {
                onNeedLogin();
            }
        }
    }

    /**
     * Maps server errors to follow-up steps and returns early when one applies; everything else
     * falls through to the generic error at the end. For example, HTTP 401 with error code 2000
     * after a Google attempt starts a sign-up from the Google data instead of showing an error.
     */
    public void onLoginFailed(final Throwable throwable, boolean hasUserBeenLoggedOutForSsoMfa) {
        dismissActiveDialog();

        if (hasUserBeenLoggedOutForSsoMfa) {
            onLoginFailedForSsoMfa();
            return;
        }

        if (throwable instanceof CallException && ((CallException)throwable).hasCytefenError()) {
            CallException ex = (CallException) throwable;
            LoginErrorMetricsKt.reportLoginErrorMetrics(ex);
            final int errCode = ex.getErrorCode();

            final int httpErrCode = ex.getHttpError();
            // If the code is 2000 but no provider attempt was recorded, none of the inner branches
            // return, so the generic error path at the end runs.
            if ((HttpURLConnection.HTTP_UNAUTHORIZED == httpErrCode) && errCode == 2000) {
                if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.GOOGLE) {
                    tryToSignUp(Assume.notNull(m_googleLogin.getSignUpData()));
                    return;
                } else if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.AZURE) {
                    tryToSignUp(Assume.notNull(m_azureLogin.getSignUpData()));
                    return;
                } else if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.APPLE) {
                    tryToSignUp(m_appleLogin.getSignUpData());
                    return;
                }

            } else if ((HttpURLConnection.HTTP_UNAUTHORIZED == httpErrCode)
                    && (errCode == 2001)) {
                // This alert offers a reset-password action and skips the generic handling, so the
                // start screen is not reset.
                showLockedOutAlert(ex);
                return;
            } else if ((HttpURLConnection.HTTP_UNAUTHORIZED == httpErrCode) && (errCode == 5373)) {
                // Outside SSO MFA, the stack is cut back to the login start and the signup
                // fragment is pushed in login mode. In SSO MFA mode the signup fragment is already
                // the start.
                if (!m_isSsoMfaLogin) {
                    // ensures that the signup fragment is on the top of the back stack
                    NavController navController = getNavController();
                    navController.popBackStack(R.id.login_start_fragment, false);
                    navController.navigate(LoginStartFragmentDirections.Companion
                            .actionLoginStartFragmentToSignupFragment(true));
                }
                this.m_lastLoginAttemptType = null;
                showError(throwable);
                return;
            } else if ((HttpURLConnection.HTTP_UNAUTHORIZED != httpErrCode) && (errCode == 2012)) {
                // This branch requires a status other than 401; the thank-you screen opens with no
                // email.
                getNavController().navigate(ThankYouFragmentDirections.Companion.actionGlobalThankYouFragment(null));
                return;
            }
        }

        this.m_lastLoginAttemptType = null;
        showError(throwable);
        // Once the sign-in types are known, the user stays on the current screen to try again.
        if (!m_loginTypeKnown) {
            onNeedLogin();
        }
    }

    /**
     * Returns true when it handled the choice itself, including by showing the unsupported-type
     * toast. It returns false only when two or more types are allowed, and the caller then shows
     * the password screen. With a single type the check order does not matter, and a lone TOTP or
     * other unhandled type gets the toast. Example: {AZURE} reports a metrics event and starts the
     * Azure flow.
     */
    public final boolean autoSelectSignupType() {
        if (m_allowedAuths.isEmpty()) {
            Toast.makeText(
                    this,
                    getString(R.string.unsupported_authentication_type),
                    Toast.LENGTH_LONG)
                    .show();
            return true;
        } else if (m_allowedAuths.size() == 1) {
            if (m_allowedAuths.contains(AuthenticationInfo.AuthType.SAML)) {
                doSamlLogin();
                return true;
            }

            // If there's just a Google auth for this domain, skip email.
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.GOOGLE)) {
                m_googleLogin.login();
                return true;
            }

            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.APPLE)) {
                doAppleLogin();
                return true;
            }

            // If there's just a Azure auth for this domain, skip email.
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.AZURE)) {
                AppController.getInstance().getMetricsReporter().reportEvent(
                        MetricsEvents.makeUIAction(Action.LOGIN_AZURE_VIA_SIGNINSIGNUP)
                );
                m_azureLogin.login();
                return true;
            }

            // If create account with password is allowed, let the user sign up immediately
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.PASSWORD)) {
                // m_accountName was set by the host before the lookup.
                tryToSignUp(new SignUpData.Email(Assume.notNull(m_accountName)));
                return true;
            }

            else {
                Toast.makeText(
                        this,
                        getString(R.string.unsupported_authentication_type),
                        Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Follows the same rules as autoSelectSignupType, except that a lone PASSWORD type returns
     * false, sending the caller to the password screen to log in rather than sign up.
     */
    public final boolean autoSelectLoginType() {
        if (m_allowedAuths.isEmpty()) {
            Toast.makeText(
                    this,
                    getString(R.string.unsupported_authentication_type),
                    Toast.LENGTH_LONG)
                    .show();
            return true;
        } else if (m_allowedAuths.size() == 1) {
            if (m_allowedAuths.contains(AuthenticationInfo.AuthType.SAML)) {
                doSamlLogin();
                return true;
            }

            // If there's just a Google auth for this domain, skip email.
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.GOOGLE)) {
                m_googleLogin.login();
                return true;
            }

            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.APPLE)) {
                doAppleLogin();
                return true;
            }

            // If there's just a Azure auth for this domain, skip email.
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.AZURE)) {
                AppController.getInstance().getMetricsReporter().reportEvent(
                        MetricsEvents.makeUIAction(Action.LOGIN_AZURE_VIA_SIGNINSIGNUP)
                );
                m_azureLogin.login();
                return true;
            }

            // If only password login is available, proceed to password screen
            else if (m_allowedAuths.contains(AuthenticationInfo.AuthType.PASSWORD)) {
                return false;
            }

            else {
                Toast.makeText(
                        this,
                        getString(R.string.unsupported_authentication_type),
                        Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * A callback URI without an accessToken parameter is an error. Its message and errorCode
     * parameters become a CallException with HTTP 500 for the error dialog, the result is set to
     * 100, and the flow returns to the start screen. With a token, the whole URI goes to
     * onSsoResponse.
     */
    public final void tryToLoginWithSso(Uri uri) {
        if (uri.getQueryParameter("accessToken") == null) {
            String message = uri.getQueryParameter("message");
            try {
                message = URLDecoder.decode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) { }

            String errorCode = uri.getQueryParameter("errorCode");
            Logger.w("SSO error %s", message);

            int errorCodeInt = Integer.parseInt(errorCode);
            showError(new CallException(HttpURLConnection.HTTP_INTERNAL_ERROR, errorCodeInt, message));

            setResult(100);
            onNeedLogin();
        } else {
            AddAccountActivityExtensionsKt.onSsoResponse(
                    this,
                    uri,
                    m_environmentSettingsProvider.getServerRegion());
        }
    }

    /**
     * The progress box is delayed, so a quick lookup may never show it. m_loginTypeKnown stays
     * false until LoginTypeCallback.onDone, which rebuilds m_allowedAuths before calling the
     * listener.
     */
    public final void getLoginType(final LoginTypeListener listener) {
        showDelayedProgressDialogBox(R.string.login_checking_account);

        m_loginTypeKnown = false;
        m_futureLoginType = AppController.getInstance().getModel().getLoginTypeForEmail(
                m_accountName, m_pendingLaunchData);

        // Registering the future with m_currentCall ties its callback to this activity; onDestroy
        // detaches and cancels it.
        m_currentCall.setCurrent(m_futureLoginType, new LoginTypeCallback(listener));
    }

    public final void doAppleLogin() {
        // Uses request code 101; the result comes back through onActivityResult to
        // m_appleLogin.onActivityResult.
        startActivityForResult(m_appleLogin.getLoginIntent(AddAccountActivity.this), 101);
    }

    /**
     * m_lastLoginAttemptType must still be set when the result arrives, because onSignUpCompleted
     * uses it to log in with the same provider.
     */
    public final void tryToSignUp(SignUpData signUpData) {
        showDelayedProgressDialogBox(R.string.creating_account);

        m_futureSignUp = AppController.getInstance().getModel().signUp(signUpData);
        m_currentCall.setCurrent(m_futureSignUp, new SignUpCallback());
    }

    public final void onSignUpCompleted() {
        // Called from SignUpCallback.onDone, so the future has already finished successfully.
        SignUpResult signUpResult = AsyncUtil.getGuaranteedImmediateSuccess(m_futureSignUp);
        switch (signUpResult.getValue()) {
            case Success:
                // After a provider sign-up, the same provider's credentials are sent again to log
                // in. For a password sign-up, the thank-you screen shows m_accountName.
                if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.GOOGLE) {
                    LoginRequestData.Google loginRequest = Assume.notNull(m_googleLogin.getLoginRequestData());
                    // After registering an account, use Google as we have Google credentials
                    loginRequest.setLoginAfterSignup(true);
                    AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this, loginRequest.getParams(), m_environmentSettingsProvider.getServerRegion());
                } else if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.APPLE) {
                    LoginRequestData.Apple loginRequest = Assume.notNull(m_appleLogin.getLoginData());
                    // After registering an account, use Apple as we have Apple credentials
                    loginRequest.setLoginAfterSignup(true);
                    AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this, loginRequest.getParams(), m_environmentSettingsProvider.getServerRegion());
                } else if (m_lastLoginAttemptType == AuthenticationInfo.AuthType.AZURE) {
                    // The Azure request is sent as it is, without the login-after-signup flag that
                    // Google and Apple set.
                    AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this, m_azureLogin.getLoginRequestData().getParams(), m_environmentSettingsProvider.getServerRegion());
                } else {
                    showSignUpConfirmation(m_accountName);
                }
                break;
            case EmailConfirmationRequired:
                showSignUpConfirmation(signUpResult.getEmailForConfirmation());
                break;
            // Shows the alert and resets to the start screen. Result values not listed in this
            // switch do nothing.
            case WrongAuthMethod:
                m_dialogTracker.notificationAlert(getString(R.string.wrong_auth_method));
                onNeedLogin();
                break;

        }
    }

    /**
     * The email may be null, as onLoginFailed passes for code 2012.
     */
    public final void showSignUpConfirmation(String email) {
        NavDirections action = ThankYouFragmentDirections.Companion.actionGlobalThankYouFragment(email);
        getNavController().navigate(action);
    }

    /**
     * Looks the host up on each call, so it always uses the current fragment instance even after
     * re-creation.
     */
    private NavController getNavController() {
        return ((NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    /**
     * m_redirectUrlForSaml comes from the last lookup or from saved state. The URL gets cwslevel=1
     * appended and opens first in the browser package named below. If that package is missing, the
     * package is dropped and any handler is tried; if neither resolves, the first exception is
     * shown.
     */
    public final void doSamlLogin() {
        AppController.getInstance().getMetricsReporter().reportEvent(
                MetricsEvents.makeUIAction(Action.LOGIN_SAML)
        );
        Uri redirectUri = Uri.parse(m_redirectUrlForSaml);
        redirectUri = redirectUri.buildUpon()
                .appendQueryParameter("cwslevel", "1")
                .build();

        // NO_HISTORY keeps the page off the back stack, and EXTRA_APPLICATION_ID lets the browser
        // reuse one tab for requests from this app.
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW)
            .setPackage("com.android.chrome")
            .setData(redirectUri)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e1) {
            browserIntent.setPackage(null);
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e2) {
                /**
                 * Display the original error if the fallback is also unresolvable
                 */
                showError(e1);
            }
        }
    }

    /**
     * m_authViewModel resolves the redirect URL with m_reCaptchaExecutableProvider inside this
     * activity's lifecycle scope. The lambda dismisses the progress box, then shows a generic
     * server error when the URL is null and opens it otherwise.
     */
    public final void requestTotpLoginUrl() {
        showDelayedProgressDialogBox(R.string.loading);

        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
        m_authViewModel.performTotpAuth(
                m_reCaptchaExecutableProvider,
                m_redirectUrlForTotp,
                lifecycleScope,
                (String redirectUrl) -> {
            dismissActiveDialog();
            if (redirectUrl == null) {
                m_dialogTracker.notificationAlert(getString(R.string.error_generic_server_message));
            } else {
                doTotpLogin(redirectUrl);
            }
            // The lambda's return value is not used, so null is returned in place of Unit.
            return null;
        });
    }

    /**
     * Launches the browser the same way as doSamlLogin, but for the URL from requestTotpLoginUrl
     * and with a TOTP metrics event. Returns Unit.INSTANCE so it fits Kotlin function types.
     */
    public final Unit doTotpLogin(String redirectUrl) {
        AppController.getInstance().getMetricsReporter().reportEvent(
                MetricsEvents.makeUIAction(Action.LOGIN_TOTP)
        );

        Uri redirectUri = Uri.parse(redirectUrl);
        redirectUri = redirectUri.buildUpon()
                .appendQueryParameter("cwslevel", "1")
                .build();

        final Intent browserIntent = new Intent(Intent.ACTION_VIEW)
                .setPackage("com.android.chrome")
                .setData(redirectUri)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e1) {
            browserIntent.setPackage(null);
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e2) {
                /**
                 * Display the original error if the fallback is also unresolvable
                 */
                showError(e1);
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Result handler for tryToSignUp. Each path dismisses the progress box and clears
     * m_lastLoginAttemptType.
     */
    public final class SignUpCallback implements Callback {

        @Override
        public void onDone() {
            dismissActiveDialog();
            // Must run before the clear on the next line, because onSignUpCompleted reads
            // m_lastLoginAttemptType.
            onSignUpCompleted();
            m_lastLoginAttemptType = null;
        }

        @Override
        public void onCancel() {
            dismissActiveDialog();
            m_lastLoginAttemptType = null;
        }

        @Override
        public void onException(Throwable exception) {
            dismissActiveDialog();
            m_lastLoginAttemptType = null;
            if (exception instanceof CallException) {
                int errCode = ((CallException)exception).getErrorCode();
                // For these two codes the stack is cut back to the login start, and the signup
                // fragment is pushed in login mode before the error is shown.
                if (errCode == 5253
                        || errCode == 5373) {
                    // Switch to login mode.
                    NavController navController = getNavController();
                    navController.popBackStack(R.id.login_start_fragment, false);
                    navController.navigate(LoginStartFragmentDirections.Companion
                            .actionLoginStartFragmentToSignupFragment(true));
                }
            }
            showError(exception);
        }
    }

    /**
     * Result handler for getLoginType; it holds the listener to run after a successful lookup.
     */
    public final class LoginTypeCallback implements Callback {
        public final LoginTypeListener m_listener;

        public LoginTypeCallback(LoginTypeListener listener) {
            m_listener = listener;
        }

        @Override
        public void onDone() {
            dismissActiveDialog();

            // Set before the listener runs, since the auto-select methods and later failure
            // handling depend on it.
            m_loginTypeKnown = true;
            m_allowedAuths.clear();

            final Iterable<AuthenticationInfo> allowedAuths = AsyncUtil.getGuaranteedImmediateSuccess(m_futureLoginType);
            for (AuthenticationInfo info : allowedAuths) {
                final AuthenticationInfo.AuthType authType = info.getAuthType();

                // Google counts only when the device can use Google sign-in. For example, a lookup
                // returning [GOOGLE, PASSWORD] on a device without it yields {PASSWORD}, and login
                // then opens the password screen.
                if (authType == AuthenticationInfo.AuthType.GOOGLE) {
                    if (m_googleLogin.canLogin()) {
                        m_allowedAuths.add(authType);
                        m_googleLogin.setUserName(Assume.notNull(m_accountName));
                    }
                } else if (authType == AuthenticationInfo.AuthType.AZURE) {
                    m_allowedAuths.add(authType);
                    m_azureLogin.setUserName(Assume.notNull(m_accountName));
                } else if (authType == AuthenticationInfo.AuthType.APPLE) {
                    m_allowedAuths.add(authType);
                } else if (authType == AuthenticationInfo.AuthType.SAML) {
                    m_allowedAuths.add(authType);
                    // SAML and TOTP entries are cast to their subtypes so their redirect URLs can
                    // be kept for doSamlLogin and requestTotpLoginUrl.
                    AuthenticationInfo.AuthenticationInfoSaml samlInfo = (AuthenticationInfo.AuthenticationInfoSaml) info;
                    m_redirectUrlForSaml = samlInfo.getRedirectUrl();
                } else if (authType == AuthenticationInfo.AuthType.TOTP) {
                    m_allowedAuths.add(authType);
                    AuthenticationInfo.AuthenticationInfoTotp totpInfo = (AuthenticationInfo.AuthenticationInfoTotp) info;
                    m_redirectUrlForTotp = totpInfo.getRedirectUrl();
                } else {
                    m_allowedAuths.add(authType);
                }
            }

            m_listener.onDone();
        }

        @Override
        public void onCancel() {
            // Cancel and failure leave m_loginTypeKnown false and never call the listener, so the
            // user stays on the email screen.
            dismissActiveDialog();
        }

        @Override
        public void onException(Throwable exception) {
            dismissActiveDialog();
            showError(exception);
        }
    }


    /**
     * Connects the Google helper to this activity: a delayed progress box on start, a login on
     * success, and dialog cleanup otherwise.
     */
    public final class GoogleListener implements GoogleLogin.Listener {
        @Override
        public void onStart() {
            showDelayedProgressDialogBox(R.string.logging_in);
        }

        @Override
        public void onDone() {
            // Recorded before tryToLogin so that a 401 with code 2000 can become a Google sign-up.
            m_lastLoginAttemptType = AuthenticationInfo.AuthType.GOOGLE;
            AddAccountActivityExtensionsKt.tryToLogin(
                    AddAccountActivity.this,
                    m_googleLogin.getLoginRequestData().getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        }

        @Override
        public void onCancel() {
            dismissActiveDialog();

            m_lastLoginAttemptType = null;
        }

        @Override
        public void onError(Throwable exception) {
            dismissActiveDialog();
            showError(exception);

            m_lastLoginAttemptType = null;
        }

        @Override
        public void setCurrentCall(CallbackFuture<GooglePlayLogin.Result> future, Callback callback) {
            // The helper's call goes through m_currentCall, so it is detached and cancelled in
            // onDestroy like the others.
            m_currentCall.setCurrent(future, callback);
        }
    }

    public final class AzureListener implements AzureLogin.Listener {
        @Override
        public void onStart() {
            // Unlike Google, Azure shows the progress box at once instead of delayed.
            showProgressDialogBox(R.string.logging_in);
        }

        @Override
        public void onDone() {
            m_lastLoginAttemptType = AuthenticationInfo.AuthType.AZURE;
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    m_azureLogin.getLoginRequestData().getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        }

        @Override
        public void onCancel() {
            dismissActiveDialog();

            m_lastLoginAttemptType = null;
        }

        @Override
        public void onError(Throwable exception) {
            dismissActiveDialog();
            showError(exception);

            m_lastLoginAttemptType = null;
        }

        @Override
        public void onError(Throwable exception, String userMessage) {
            dismissActiveDialog();
            showError(exception, userMessage);

            m_lastLoginAttemptType = null;
        }

        @Override
        public void setCurrentCall(CallbackFuture<ServerInfo> future, Callback callback) {
            m_currentCall.setCurrent(future, callback);
        }
    }

    /**
     * Apple has no onStart: doAppleLogin launches the flow, and its result arrives through
     * onActivityResult.
     */
    public final class AppleListener implements AppleLogin.Listener {
        @Override
        public void onDone() {
            m_lastLoginAttemptType = AuthenticationInfo.AuthType.APPLE;
            AddAccountActivityExtensionsKt.tryToLogin(AddAccountActivity.this,
                    m_appleLogin.getLoginData().getParams(),
                    m_environmentSettingsProvider.getServerRegion());
        }

        @Override
        public void onCancel() {
            dismissActiveDialog();

            m_lastLoginAttemptType = null;
        }

        @Override
        public void onError(Throwable exception) {
            dismissActiveDialog();
            showError(exception);

            m_lastLoginAttemptType = null;
        }
    }

    /**
     * All dialogs go through m_dialogTracker, so dismissActiveDialog and onDestroy can close them.
     */
    public final void showProgressDialogBox(int resource) {
        m_dialogTracker.showProgress(getString(resource), null);
    }

    public void showDelayedProgressDialogBox(int resource) {
        m_dialogTracker.showDelayedProgress(getString(resource), null);
    }

    public void dismissActiveDialog() {
        m_dialogTracker.dismissActiveDialog();
    }

    public final void showError(final Throwable throwable) {
        // Reports the exception, then shows the text that ErrorUtil builds from it.
        AppController.getInstance().getMetricsReporter().reportException(throwable, "login activity error");
        m_dialogTracker.notificationAlert(ErrorUtil.getErrorMessage(this, throwable));
    }

    public final void showError(final Throwable throwable, final String userMessage) {
        AppController.getInstance().getMetricsReporter().reportException(throwable, userMessage);
        m_dialogTracker.notificationAlert(userMessage);
    }

    /**
     * Shown for HTTP 401 with code 2001. The reset-password button opens the reset page, and
     * reports and shows an error if no activity can handle it. The positive button just cancels,
     * and taps outside do not close the dialog.
     */
    public final void showLockedOutAlert(CallException ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.cannot_authenticate_title)
            .setMessage(ErrorUtil.getErrorMessage(this, ex))
            .setNeutralButton(R.string.reset_password, (dialogInterface, i) -> {
                try {
                    startActivity(WebDocActivity.getResetPasswordIntent(AddAccountActivity.this));
                } catch (ActivityNotFoundException e) {
                    AppController.getInstance().getMetricsReporter().reportException(e,
                        "Cannot start reset password activity");
                    m_dialogTracker.notificationAlert(ErrorUtil.getErrorMessage(this, e));
                }
            })
            .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> dialogInterface.cancel());

        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        m_dialogTracker.showDialog(alert);
    }

    /**
     * Returns true and takes over only in SSO MFA mode, when the new sign-in email differs from
     * the current account's email; the caller then stops its own handling. It keeps authData for
     * the profile load in onActivityResult, then either warns about pending items or logs out
     * directly. Example: current email A and new email B give true, while equal emails or any null
     * email give false.
     */
    public boolean shouldShowSwitchAccountsAlert(@Nullable AuthData authData) {
        if (m_isSsoMfaLogin && authData != null && authData.getEmailAddress() != null &&
                m_accountInfoRepository.getCurrentEmail() != null &&
                !m_accountInfoRepository.getCurrentEmail().equals(authData.getEmailAddress())) {
            dismissActiveDialog();
            m_authData = authData;

            if (hasPendingItems()) {
                showSwitchAccountsAlert();
            } else {
                m_authProvider.initiateLogout(this, false, false, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Blocks the calling thread. Any exception counts as no pending items, so the logout goes
     * ahead without the warning.
     */
    public final boolean hasPendingItems() {
        try {
            return pendingItemsUseCase.blockingHasPendingItems();
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * The negative button logs out to switch accounts, and the positive one cancels.
     */
    public final void showSwitchAccountsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.sso_mfa_offline_items_will_be_lost)
                .setMessage(R.string.sso_mfa_offline_items_will_be_lost_description)
                .setNegativeButton(R.string.sso_mfa_switch_accounts, (dialog, which) -> {
                    m_authProvider.initiateLogout(this, false, false, true);
                })
                .setPositiveButton(R.string.dialog_cancel, (dialog, i) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        m_dialogTracker.showDialog(alert);
        // The buttons are styled only after showDialog because AlertDialog creates them when the
        // dialog is shown.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.lodestar_error));
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }
}
