package com.cytefen.android.auth.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cytefen.android.AppController;
import com.cytefen.android.framework.util.CytefenException;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.LoginRequestData;
import com.cytefen.android.model.SignUpData;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFuture;

/**
 * Handles login with GooglePlay
 */
public final class GoogleLogin {
    /**
     * Receives progress and results of the {@link #login} workflow
     */
    public interface Listener {
        /**
         * Called after {@link #login} successfully initializes the flow and is about to start doing asynchronous work.
         */
        void onStart();

        /**
         * Called each time the {@link #login} workflow has completed a step and is about to start another call asynchronously.
         *
         * @param future is the future to complete
         * @param callback that should be called when the future completes
         */
        void setCurrentCall(CallbackFuture<GooglePlayLogin.Result> future, Callback callback);

        /**
         * Called upon successful completion of the {@link #login} workflow.
         */
        void onDone();

        /**
         * Called by the {@link #login} workflow if an error occurs.
         *
         * @param ex is the error that occurred
         */
        void onError(Throwable ex);

        /**
         * Called by the {@link #login} workflow if it is cancelled.  For example, the user can manually cancel a Google
         * Play login dialog
         */
        void onCancel();
    }

    /**
     * Request codes that onActivityResult claims as its own; they must not clash with other
     * request codes the host activity uses.
     */
    private static final int REQUEST_PICK_ACCOUNT = 102;
    private static final int REQUEST_AUTHORIZE_APP = 103;

    public final Activity m_activity;
    public final int m_playServicesStatus;
    public final Listener m_listener;
    public final Uri m_baseWebRedirectUrl;

    public Account m_account;
    public String m_webRedirectUrl;
    public CallbackFuture<GooglePlayLogin.Result> m_futureLogin;
    public LoginRequestData.Google m_loginRequestData;
    public SignUpData m_signUpData;
    private boolean m_resolvingPlayServices;

    /**
     * Creates a new GoogleLogin using the given activity and listener
     *
     * @param activity is the activity tied to this login
     * @param listener will be notified of the progress and result of the login workflow
     */
    public GoogleLogin(@NonNull Activity activity, @NonNull Listener listener) {
        m_activity = activity;
        // The preference forces SERVICE_DISABLED, which arePlayServicesRecoverable rejects, so
        // canLogin returns false and login throws. The status is read only once, here, and later
        // calls reuse it.
        if (AppController.getInstance().getSharedPreferences().getNoPlayServicesForLogin()) {
            m_playServicesStatus = ConnectionResult.SERVICE_DISABLED;
        } else {
            m_playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        }
        m_listener = listener;

        // This base URL is built once. setUserName adds a login_hint to a copy, and clear goes
        // back to this base.
        Uri.Builder builder = AppController.getInstance().getAppUrl().buildUpon();
        builder.appendPath("oauth2login")
                .appendQueryParameter("formName", "fn_oauth2login")
                .appendQueryParameter("formAction", "fa_loginGoogle")
                .appendQueryParameter("sua", "home")
                .appendQueryParameter("c", "2")
                .appendQueryParameter("d", Build.MODEL)
                .appendQueryParameter("at", "true");
        m_baseWebRedirectUrl = builder.build();
    }

    /**
     * Receives the Account and Web Redirect URL from the given bundle
     *
     * @param istate previously passed to {@link #save}
     */
    public void restore(@NonNull Bundle istate) {
        // Only the account and redirect URL survive a restore; token data and any pending future
        // do not. The keys must match those in save.
        m_account = istate.getParcelable("googleAccount");
        m_webRedirectUrl = istate.getString("googleWebRedirectUrl");
    }

    /**
     * Saves the internal Account and Web Redirect URL to the given Bundle
     */
    public void save(@NonNull Bundle ostate) {
        ostate.putParcelable("googleAccount", m_account);
        ostate.putString("googleWebRedirectUrl", m_webRedirectUrl);
    }

    /**
     * Sets the user-name that will be used in a later request.
     */
    public void setUserName(@NonNull String userName) {
        m_account = new Account(userName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        m_webRedirectUrl = m_baseWebRedirectUrl.buildUpon().appendQueryParameter("login_hint", userName).build().toString();
    }

    /**
     * Clears any internal account
     */
    public void clear() {
        // Resets the redirect URL to the base with no login_hint.
        m_webRedirectUrl = m_baseWebRedirectUrl.toString();
        m_account = null;
        m_loginRequestData = null;
        m_signUpData = null;
    }

    /**
     * @return sign up data filled by login handshake
     */
    public SignUpData getSignUpData() {
        return m_signUpData;
    }

    /**
     * @return data used for a later login request
     */
    public LoginRequestData.Google getLoginRequestData() {
        return m_loginRequestData;
    }

    /**
     * @return whether this device seems to have a working Google Play login
     */
    public boolean canLogin() {
        return (m_playServicesStatus == ConnectionResult.SUCCESS || arePlayServicesRecoverable());
    }

    /**
     * Performs the Google login workflow.  A {@link Listener} can be used to monitor the progress of the workflow.
     */
    public void login() {
        // If this device cannot log in, this throws IllegalStateException, so callers should check
        // canLogin first.
        if (m_playServicesStatus == ConnectionResult.SUCCESS) {
            pickAccount();
        } else if (arePlayServicesRecoverable()) {
            // let the user resolve the Play Services problem
            m_resolvingPlayServices = true;
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(m_activity, m_playServicesStatus, REQUEST_PICK_ACCOUNT, di -> m_listener.onCancel());
            dialog.show();
        } else {
            throw new IllegalStateException("Google login is not supported on this device");
        }
    }

    /**
     * Should be called from the activity's onActivityResult to finish the Google login workflow.
     *
     * @return whether the request code belongs to this workflow
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns false for request codes it does not own, so the host activity can handle them.
        switch (requestCode) {
            case REQUEST_PICK_ACCOUNT: {
                if (m_resolvingPlayServices) {
                    m_resolvingPlayServices = false;
                    if (resultCode == Activity.RESULT_OK) {
                        pickAccount();
                    } else {
                        m_listener.onCancel();
                    }
                } else {
                    onPickAccountComplete(resultCode, intent);
                }
                return true;
            }
            case REQUEST_AUTHORIZE_APP: {
                onAuthorizeAppComplete(resultCode, intent);
                return true;
            }
            default:
                return false;
        }
    }

    // region Pick Account Activity

    /**
     * Creates and shows an android wizard for the user to pick their Google Account.
     */
    public final void pickAccount() {
        // Drops token data from an earlier run, so the getters return null until this run
        // finishes.
        m_loginRequestData = null;
        m_signUpData = null;
        m_resolvingPlayServices = false;

        AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.LOGIN_GOOGLE_GMS));

        // The current account, if any, is passed as the preselected choice. Only Google accounts
        // are offered.
        Intent intent = AccountManager.newChooseAccountIntent(m_account, null,
                new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
        m_activity.startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    /**
     * Continues the Google Login workflow if they picked an account and cancels it otherwise
     *
     * @param resultCode indicates whether the user picked an account or canceled
     * @param intent is used to determine which account they picked
     */
    public final void onPickAccountComplete(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Logger.v("Back from PICK_ACCOUNT");
            // On RESULT_OK, the intent is expected to carry the account name and type extras.
            m_account = new Account(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                    intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            doLogin();

        } else {
            // canceled
            m_listener.onCancel();
        }
    }

    public final void doLogin() {
        // m_futureLogin is assigned before setCurrentCall because GooglePlayLoginCallback reads
        // the field, not its argument.
        m_listener.onStart();

        //noinspection ConstantConditions
        m_futureLogin = AppController.getInstance().getModel().asyncExecute(new GooglePlayLogin(m_activity, m_account));

        m_listener.setCurrentCall(m_futureLogin, new GooglePlayLoginCallback());
    }

    // endregion

    // region Authorize App Activity

    public final void authorizeApp(@NonNull Intent intent) {
        // Google's recovery intent. Its result comes back as REQUEST_AUTHORIZE_APP.
        m_activity.startActivityForResult(intent, REQUEST_AUTHORIZE_APP);
    }

    public final void onAuthorizeAppComplete(int resultCode, Intent intent) {
        Logger.d("Back from AUTHORIZE_APP : %d", resultCode);

        // After authorization, the token fetch runs again without a second onStart. Its callback
        // may loop back through authorizeApp.
        if (resultCode == Activity.RESULT_OK) {
            m_futureLogin = AppController.getInstance().getModel().asyncExecute(new GooglePlayLogin(m_activity, m_account));
            m_listener.setCurrentCall(m_futureLogin, new GooglePlayLoginCallback());

        } else {
            // A null intent leaves errorCode at 0, which is reported as an error rather than a
            // cancel.
            int errorCode = 0;
            if (intent != null) {
                errorCode = intent.getIntExtra("errorCode", 0);
            }
            if (errorCode == 4) {
                // user canceled
                m_listener.onCancel();
            } else {
                m_listener.onError(new CytefenException(CytefenException.Code.GOOGLE_AUTH_FAILURE));
            }

        }
    }

    // endregion

    public final boolean arePlayServicesRecoverable() {
        // These three statuses count as unrecoverable even when Google reports them as
        // user-resolvable.
        return m_playServicesStatus != ConnectionResult.SERVICE_MISSING &&
                m_playServicesStatus != ConnectionResult.SERVICE_DISABLED &&
                m_playServicesStatus != ConnectionResult.SERVICE_INVALID &&
                GoogleApiAvailability.getInstance().isUserResolvableError(m_playServicesStatus);
    }

    public final class GooglePlayLoginCallback implements Callback {
        @Override
        public void onDone() {
            // By the time onDone runs, the future has completed successfully. A null token means
            // GooglePlayLogin returned the recovery-intent result instead.
            GooglePlayLogin.Result result = AsyncUtil.getGuaranteedImmediateSuccess(m_futureLogin);
            if (result.googleToken != null) {
                m_loginRequestData = new LoginRequestData.Google(result.googleToken);
                m_signUpData = new SignUpData.Google(result.googleToken);
                m_listener.onDone();
            } else {
                authorizeApp(result.authorizeAppIntent);
            }
        }

        @Override
        public void onCancel() {
            m_listener.onCancel();
        }

        @Override
        public void onException(Throwable error) {
            m_listener.onError(error);
        }
    }
}
