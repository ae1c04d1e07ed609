/*
 * Fetches a Google OAuth token with the "oauth2:email profile" scope for one device account,
 * packaged as a Callable so a caller can run the blocking GoogleAuthUtil request off the calling
 * thread. The Result carries either a token or an intent the user must complete to authorize the
 * app. After that intent finishes, the caller runs a new instance. Every other failure is reported
 * to metrics and rethrown as a CytefenException with GOOGLE_AUTH_UNAVAILABLE.
 */
package com.cytefen.android.auth.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.cytefen.android.AppController;
import com.cytefen.android.framework.util.CytefenException;
import com.cytefen.android.logger.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Fetches a Google OAuth token for the given Google Play Account
 */
public final class GooglePlayLogin implements Callable<GooglePlayLogin.Result> {
    /**
     * Exactly one field is set per returned Result: googleToken on success, or authorizeAppIntent
     * when user consent is needed.
     */
    public static final class Result {
        public String googleToken;
        public Intent authorizeAppIntent;
    }

    public final Context m_context;
    public final Account m_account;

    public GooglePlayLogin(@NonNull Context context, @NonNull Account account) {
        m_context = context;
        m_account = account;
    }

    @Override
    public Result call() throws Exception {
        try {
            Result result = new Result();
            // This call blocks on the network, so call() must not run on the main thread.
            result.googleToken = GoogleAuthUtil.getToken(m_context, m_account, "oauth2:email profile");
            return result;

        } catch (UserRecoverableAuthException e) {
            Logger.w(e, "Error while getting auth token");
            // Without an intent there is nothing the user can do, so this case fails the same way
            // as an I/O error.
            if (e.getIntent() == null) {
                throw new CytefenException(CytefenException.Code.GOOGLE_AUTH_UNAVAILABLE);
            }

            Result result = new Result();
            result.authorizeAppIntent = e.getIntent();
            return result;

        } catch (IOException e) {
            // I/O and fatal auth failures are reported, then mapped to the same exception code, so
            // callers cannot tell the two apart.
            AppController.getInstance().getMetricsReporter().reportException(e, "Error while getting auth token");
            throw new CytefenException(CytefenException.Code.GOOGLE_AUTH_UNAVAILABLE);

        } catch (GoogleAuthException e) {
            AppController.getInstance().getMetricsReporter().reportException(e, "Fatal Authorization Exception");
            throw new CytefenException(CytefenException.Code.GOOGLE_AUTH_UNAVAILABLE);
        }
    }
}
