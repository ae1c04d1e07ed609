/*
 * Activity that checks an existing account for an account authenticator request, started through
 * makeIntent with the authenticator response and the account. onCreate injects dependencies, reads
 * the account, then starts observing forced-upgrade state and begins validation through Kotlin
 * extension functions. Success ends in onLogin, which returns the name from the stored account
 * info. Failures go through onLoginFailed to one of several dialogs, each ending in
 * finishWithFailure, sometimes after removing the account. m_dialogTracker owns the visible
 * dialog, and m_currentCall is cancelled when the activity is destroyed.
 */
package com.cytefen.android.auth.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.Cytefen;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.auth.ForcedUpgradeDisplayState;
import com.cytefen.android.auth.ValidateAccountActivityViewModel;
import com.cytefen.android.auth.ui2.ForcedUpgradeFragment;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.EnumSet;

import javax.inject.Inject;
import javax.net.ssl.SSLHandshakeException;

public final class ValidateAccountActivity extends AuthenticatorActivityBase {
    /**
     * Tied to this activity from construction, so dialogs it shows are dismissed in onDestroy.
     */
    public final DialogTracker m_dialogTracker;
    /**
     * Delivers callbacks through a handler on the main looper, and the CancelOnReset option
     * cancels the pending call on reset.
     */
    public final PendingModelCall m_currentCall;

    public CytefenAccountManager m_accountManager;
    @Inject public AccountInfoRepository m_accountInfoRepository;
    @Inject public ValidateAccountActivityViewModel m_validateAccountActivityViewModel;
    /**
     * Read from the "account" extra in onCreate and later read through Assume.notNull, so the
     * extra must be present.
     */
    public Account m_requestedAccount;
    @Inject public OverrideProvider m_overrideProvider;

    /**
     * FLAG_ACTIVITY_NO_ANIMATION pairs with overridePendingTransition(0, 0) in both finish paths,
     * so neither entry nor exit animates.
     */
    public static Intent makeIntent(Context context, AccountAuthenticatorResponse response, Account account) {
        Intent intent = new Intent(context, ValidateAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("account", account);
        return intent;
    }

    public ValidateAccountActivity() {
        super();
        m_dialogTracker = new DialogTracker(this);
        final Handler handler = new Handler(Looper.getMainLooper());
        final CallbackFactory.FromHandler cbFactory = new CallbackFactory.FromHandler(handler);
        m_currentCall = new PendingModelCall(cbFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void onCreate(Bundle bundle) {
        ((Cytefen) getApplication()).getAppComponent().inject(this);
        super.onCreate(bundle);

        setContentView(R.layout.activity_validate_account);
        m_accountManager = AppController.getInstance().getAccountManager(this);
        m_requestedAccount = getIntent().getParcelableExtra("account");

        // Starts observing forced-upgrade state, then starts validation; both are extension
        // functions that receive this activity.
        ValidateAccountActivityExtensionsKt.observeForcedUpgradeDisplayFlow(this);
        ValidateAccountActivityExtensionsKt.validate(this);
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight call before the dialogs and the activity are torn down, so no
        // result arrives for a destroyed activity.
        m_currentCall.detachAndCancel();
        m_dialogTracker.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsScreen.VALIDATE_ACCOUNT.report();
    }

    public void showLoggingInDialog() {
        m_dialogTracker.showDelayedProgress(getString(R.string.logging_in), null);
    }

    public void handleForcedUpgradeState(@NonNull ForcedUpgradeDisplayState state) {
        // Only a roadblock state does anything. Such a state must carry account info, since
        // Assume.notNull is applied to it.
        if (state.getShowRoadblock()) {
            m_dialogTracker.dismissActiveDialog();
            // Dismissing first removes any progress or error dialog before the upgrade screen
            // decides whether to appear.
            displayForcedUpgradeScreenIfConditionsMet(Assume.notNull(state.getAccountInfo()));
        }
    }

    @Override
    public void displayForcedUpgradeScreen(boolean showRoadblock) {
        // The flag reaches ForcedUpgradeFragment as the "showRoadblock" argument, and the fragment
        // is added into the root layout of this activity.
        Bundle args = new Bundle();
        args.putBoolean("showRoadblock", showRoadblock);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.validate_account_root, ForcedUpgradeFragment.class, args)
                .commit();
    }

    @Override
    public void continueToApp() {
        onLogin();
    }

    public final void onLogin() {
        // Hops to a background thread and then back to the main thread. Each hop rechecks
        // isDestroyed and isFinishing, because the activity can finish between them.
        Dispatcher.async(() -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            Dispatcher.main(() -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                AccountInfo accountInfo = m_accountInfoRepository.getAccountInfo(Assume.notNull(m_requestedAccount).name);
                // The result carries the email from account info with type "cytefen.com", which
                // may differ from the requested account's name.
                Account currentLogin = new Account(accountInfo.getEmail(), "cytefen.com");
                Intent intent = new Intent();
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, currentLogin.name);
                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, currentLogin.type);
                // The same extras go both to the authenticator result and to the activity result,
                // so both callers see the account name and type.
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, 0);
            });
        });
    }

    /**
     * Picks a dialog from the error. A 401 with any code but 2001 leads to deleting the account,
     * while a 401 with 2001 gets a retry alert with a reset-password option. A 400 carrying a
     * Cytefen error with code 5661 shows the mobile-access dialog. An IOException that is not
     * whitelisted shows the generic error. Everything else, such as an UnknownHostException, gets
     * a plain retry alert with the default message.
     */
    public void onLoginFailed(final Throwable error) {
        m_dialogTracker.dismissActiveDialog();

        AppController.getInstance().getMetricsReporter().reportException(error, "login activity error");

        boolean isAuthenticationError = false;
        String msg = getString(R.string.cannot_authenticate_message);
        if (error instanceof CallException) {
            CallException ce = (CallException) error;
            // A CallException replaces the default message with one derived from the exception,
            // even when it falls through to the plain retry alert.
            msg = ErrorUtil.getErrorMessage(this, ce);
            if (ce.getHttpError() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (ce.getErrorCode() != 2001) {
                    showDeleteAccountAlert();
                    return;
                }
                isAuthenticationError = true;
            } else if (ce.getHttpError() == HttpURLConnection.HTTP_BAD_REQUEST) {
                if (ce.hasCytefenError()) {
                    if (ce.getErrorCode() == 5661) {
                        showMobileAccessDisabledError(ce);
                        return;
                    }
                }
            }
        } else if (error instanceof IOException) {
            if (!isLoginExceptionWhitelisted(error)) {
                showGenericError();
                return;
            }
        }

        showRetryAlert(msg, isAuthenticationError);
    }

    /**
     * Host lookup, connection and TLS handshake failures count as retryable, so they get the retry
     * alert instead of the generic error.
     */
    public final boolean isLoginExceptionWhitelisted(final Throwable error) {
        return error instanceof UnknownHostException || error instanceof ConnectException ||
               error instanceof SSLHandshakeException;
    }

    public final void showGenericError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button has no handler, but any dismissal, including the button, runs
        // finishWithFailure.
        builder.setMessage(R.string.error_generic_server_message)
                .setPositiveButton(android.R.string.yes, null)
                .setOnDismissListener(dialog -> finishWithFailure());

        Dialog dialog = builder.create();
        // Touches outside the dialog are ignored, so only the button or back ends the dialog.
        dialog.setCanceledOnTouchOutside(false);

        m_dialogTracker.showDialog(dialog);
    }

    public final void showMobileAccessDisabledError(CallException ce) {
        // Falls back to the generic server message when no localized message can be produced.
        String msg = ErrorUtil.getLocalizedMessage(this, ce);
        if (msg == null) {
            msg = getString(R.string.error_generic_server_message);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog1 -> {
                    // However the dialog is dismissed, the account is removed before the activity
                    // finishes.
                    deleteAccountAndFinishWithFailure();
                }).create();
        m_dialogTracker.showDialog(dialog);
    }

    public final void showRetryAlert(CharSequence message, boolean showResetPassword) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cannot_authenticate_title)
                .setMessage(message);

        // With showResetPassword set, the user can only acknowledge or open the reset-password
        // page, and both finish with failure. Otherwise the user can retry validation or decline.
        if (showResetPassword) {
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                finishWithFailure();
            })
            .setNeutralButton(R.string.reset_password, (dialog, which) -> {
                try {
                    startActivity(WebDocActivity.getResetPasswordIntent(this));
                    finishWithFailure();
                } catch (ActivityNotFoundException e) {
                    AppController.getInstance().getMetricsReporter().reportException(e, "Cannot start reset password activity");
                    // When no activity can handle the reset intent, the activity stays open and
                    // only a notification alert is shown.
                    m_dialogTracker.notificationAlert(ErrorUtil.getErrorMessage(this, e));
                }
            });
        } else {
            // Retry runs validation again in this same activity. The negative button cancels the
            // dialog, and that cancel triggers finishWithFailure.
            builder.setPositiveButton(R.string.retry_token_login, (dialog, which) -> ValidateAccountActivityExtensionsKt.validate(this))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> finishWithFailure());
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        m_dialogTracker.showDialog(dialog);
    }

    public void showDeleteAccountAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cannot_authenticate_title)
                .setMessage(R.string.error_token_invalid)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteAccountAndFinishWithFailure())
                .setOnCancelListener(dialog -> deleteAccountAndFinishWithFailure());

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        m_dialogTracker.showDialog(dialog);
    }

    public final void deleteAccountAndFinishWithFailure() {
        // Removal runs from a background dispatch and is skipped when the activity is already
        // finishing or destroyed. finishWithFailure runs from the removal callback.
        Dispatcher.async(() -> {
            if (!isDestroyed() && !isFinishing()) {
                //noinspection Convert2MethodRef
                Assume.notNull(m_accountManager).removeAccount(Assume.notNull(m_requestedAccount), this, () -> finishWithFailure());
            }
        });
    }

    public final void finishWithFailure() {
        Intent intent = new Intent();
        // Failure is signalled by KEY_BOOLEAN_RESULT false, while the result code stays RESULT_OK,
        // so callers must read the extras.
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, false);
        Assume.notNull(m_requestedAccount);
        // Unlike onLogin, this returns the requested account's own name and type, not the email
        // from account info.
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, m_requestedAccount.name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, m_requestedAccount.type);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public AccountInfo loadAccount() {
        // Looks up account info for the full requested account, where onLogin looks it up by
        // account name.
        return m_accountInfoRepository.getAccountInfoForAccount(Assume.notNull(m_requestedAccount));
    }
}
