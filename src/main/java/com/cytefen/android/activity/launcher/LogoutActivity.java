/*
 * Runs a logout on screen, then either restarts the app at LauncherActivity or, when opened for
 * SSO MFA, returns result 2028 to its caller. onCreate turns the int flags extra into a
 * LogoutBehavior or a forced-logout dialog. logout either removes the system account, whose
 * returned Intent is launched for result and resolved in onActivityResult, or goes straight to
 * completeLogout(boolean), which hands the work to the login state controller and waits on
 * m_pendingLogout. m_isSsoMfa is the only value kept in saved state across recreation.
 */
package com.cytefen.android.activity.launcher;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Session;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.EnumSet;

/** Simple activity that is used to log the user out. */
public final class LogoutActivity extends CytefenActivityBase {
  /**
   * The flags argument travels as the "flags" extra read by onCreate, not as Intent flags;
   * NO_HISTORY keeps this screen out of the back stack once it is left.
   */
  public static void startActivity(Context context, int flags) {
    Intent intent = new Intent(context, LogoutActivity.class);
    intent.putExtra("flags", flags);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    context.startActivity(intent);
  }

  /**
   * Needs an Activity because the caller gets the outcome in its own onActivityResult under
   * request code 2027; the extra makes onDone call onLogoutForSsoMfa instead of restarting the
   * app.
   */
  public static void startActivityForSsoMfa(final Activity context, int flags) {
    Intent intent = new Intent(context, LogoutActivity.class);
    intent.putExtra("flags", flags);
    intent.putExtra("is_sso_mfa_logout", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    context.startActivityForResult(intent, RequestCode.SSO_MFA_LOGOUT);
  }

  @Override
  public void reportMetricsScreen() {
    MetricsScreen.LOGOUT.report();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logout);

    Intent intent = getIntent();
    final int flags = intent.getIntExtra("flags", 0);

    // A fresh start reads the SSO MFA mode from the intent; a recreated activity takes it from the
    // state written by onSaveInstanceState.
    if (savedInstanceState == null) {
      m_isSsoMfa = intent.getBooleanExtra("is_sso_mfa_logout", false);
    } else {
      m_isSsoMfa = savedInstanceState.getBoolean("is_sso_mfa_logout", false);
    }

    // flag bits: 2 = forced logout, 1 = clear token and content, 4 = keep token and content
    if ((flags & 2) != 0) {
      showForcedLogoutMessage();
    } else {
      showDelayedProgress(getString(R.string.logging_out), null);

      if ((flags & 1) != 0) {
        logout(LogoutBehavior.CLEAR_TOKEN_AND_CLEAR_CONTENT);
      } else if ((flags & 4) != 0) {
        logout(LogoutBehavior.KEEP_TOKEN_AND_KEEP_CONTENT);
      } else {
        logout(LogoutBehavior.KEEP_TOKEN_AND_CLEAR_CONTENT);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("is_sso_mfa_logout", m_isSsoMfa);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code alone carries whether to keep user content (FORGET_PASSWORD keeps it,
    // REMOVE_ACCOUNT clears it); resultCode and data are ignored, so the logout finishes whatever
    // the launched screen returned.
    switch (requestCode) {
      case RequestCode.REMOVE_ACCOUNT:
        completeLogout(false);
        break;
      case RequestCode.FORGET_PASSWORD:
        completeLogout(true);
    }
  }

  @Override
  public void onDestroy() {
    m_pendingLogout.detach();
    super.onDestroy();
  }

  private static final class RequestCode {
    private static final int REMOVE_ACCOUNT = 1;
    private static final int FORGET_PASSWORD = 2;
    private static final int SSO_MFA_LOGOUT = 2027;
  }

  public final void logout(final LogoutBehavior logoutBehavior) {
    final Session session =
        AppController.getInstance()
            .getModel()
            .getSession();

    // Account removal is skipped when the token is kept or there is no email to name the account;
    // the user-content choice still passes through to completeLogout.
    if (logoutBehavior.keepToken || session == null || TextUtils.isEmpty(session.getUserEmail())) {
      if (session != null && TextUtils.isEmpty(session.getUserEmail())) {
        Logger.w("User email in session is null or empty.");
      }
      // no account to remove, just call logout
      completeLogout(logoutBehavior.keepUserContent);
      return;
    }

    Account account = new Account(session.getUserEmail(), "cytefen.com");
    AppController.getInstance()
        .getAccountManager(this)
        .removeAccount(
            account,
            new CytefenAccountManager.GetIntentOrImmediateCallback() {
              @Override
              public void onStart() {}

              @Override
              public void onException(Exception exception) {
                Logger.w(exception, "Unable to remove account");
                // A failed removal does not stop the logout; it continues exactly as if no Intent
                // had come back.
                completeLogout(null, logoutBehavior.keepUserContent);
              }

              @Override
              public void onSuccess(Intent intent) {
                completeLogout(intent, logoutBehavior.keepUserContent);
              }
            });
  }

  public final void completeLogout(final Intent intent, final boolean keepUserContent) {
    // Posts to the main-looper handler so the next step runs on the main thread whatever thread
    // the account callback used, and drops it if the activity is finishing or destroyed by then. A
    // non-null Intent is shown for result, with the request code chosen so onActivityResult can
    // recover keepUserContent.
    m_handler.post(
        () -> {
          if (!isFinishing() && !isDestroyed()) {
            if (intent != null) {
              startActivityForResult(intent, keepUserContent ? RequestCode.FORGET_PASSWORD : RequestCode.REMOVE_ACCOUNT);
            } else {
              completeLogout(keepUserContent);
            }
          }
        });
  }

  /**
   * Hands the logout to the login state controller and ties the returned future to m_pendingLogout
   * with the callback below. On success m_isSsoMfa picks between returning to the caller and
   * restarting the app; cancellation does nothing; an exception is reported as a metric and
   * restarts the app even in SSO MFA mode.
   */
  public final void completeLogout(final boolean keepUserContent) {
    CallbackFuture callback =
        AppController.getInstance().getLoginStateController().logout(this, keepUserContent);

    m_pendingLogout.setCurrent(
        callback,
        new Callback() {
          @Override
          public void onDone() {
            if (m_isSsoMfa) {
              onLogoutForSsoMfa();
            } else {
              restartApp();
            }
          }

          @Override
          public void onCancel() {}

          @Override
          public void onException(Throwable t) {
            MetricsReporter.getInstance()
                .reportException(t, "exception during logout");

            // an exception occurs during logout, just restart app.
            restartApp();
          }
        });
  }

  public final void onLogoutForSsoMfa() {
    // Report the SSO MFA logout to the caller instead of restarting the app.
    setResult(2028);
    finish();
  }

  public final void showForcedLogoutMessage() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.error_token_invalid));
    // Both OK and cancelling the dialog clear the token but keep content, so a forced logout goes
    // ahead however the dialog is closed.
    builder.setPositiveButton(
        getString(android.R.string.ok),
        (dialog, which) -> logout(LogoutBehavior.CLEAR_TOKEN_AND_KEEP_CONTENT));
    builder.setOnCancelListener(
        dialog -> logout(LogoutBehavior.CLEAR_TOKEN_AND_KEEP_CONTENT));
    showDialog(builder.create());
  }

  public final void restartApp() {
    AppController.getInstance().onRestartApp();
    dismissActiveDialog();

    Intent intent = new Intent(this, LauncherActivity.class);
    startActivity(intent);
    finish();
  }

  public boolean m_isSsoMfa = false;

  public final Handler m_handler = new Handler(Looper.getMainLooper());
  public final PendingModelCall m_pendingLogout =
      new PendingModelCall(
          new CallbackFactory.FromHandler(m_handler), EnumSet.noneOf(PendingModelCall.Option.class));

  /** Whether a logout keeps the auth token and whether it keeps the user's content. */
  public enum LogoutBehavior {
    KEEP_TOKEN_AND_KEEP_CONTENT(true, true),
    KEEP_TOKEN_AND_CLEAR_CONTENT(true, false),
    CLEAR_TOKEN_AND_KEEP_CONTENT(false, true),
    CLEAR_TOKEN_AND_CLEAR_CONTENT(false, false);

    LogoutBehavior(final boolean keepToken, final boolean keepUserContent) {
      this.keepToken = keepToken;
      this.keepUserContent = keepUserContent;
    }

    /**
     * Read only by logout, where true skips removing the system account.
     */
    public final boolean keepToken;
    /**
     * Passed to the login state controller's logout and, when an account-removal Intent is shown,
     * encoded in its request code.
     */
    public final boolean keepUserContent;
  }
}
