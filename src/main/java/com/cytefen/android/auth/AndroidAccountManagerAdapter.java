/*
 * The getters and setters forward straight to the system service obtained once in the constructor.
 * The intent-producing and removal methods start the system request at once, then wait for its
 * future inside a Dispatcher.async task and report the outcome through the callback with
 * onException or onSuccess.
 */
package com.cytefen.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.IOException;

/**
 * Direct 1-1 adapter for Android Account Manager. Re-implements CytefenAccountManager.
 */
public final class AndroidAccountManagerAdapter implements CytefenAccountManager {
    public final AccountManager m_impl;
    public final Context m_context;

    public AndroidAccountManagerAdapter(Context context) {
        m_impl = AccountManager.get(context);
        m_context = context;
    }

    @Override
    public String getPassword(Account account) {
        return m_impl.getPassword(account);
    }

    @Override
    public void setPassword(Account account, String password) {
        m_impl.setPassword(account, password);
    }

    @Override
    public String getUserData(Account account, String key) {
        return m_impl.getUserData(account, key);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        m_impl.setUserData(account, key, value);
    }

    @Override
    public Account[] getAccounts() throws SecurityException {
        return m_impl.getAccounts();
    }

    @Override
    public Account[] getAccountsByType(String type) throws SecurityException {
        return m_impl.getAccountsByType(type);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return m_impl.addAccountExplicitly(account, password, userdata);
    }

    @Override
    public void getAddAccountIntent(final String accountType, final Bundle options, final Bundle pendingLaunchData,
                                    final boolean isSsoMfaLogin,
                                    final GetIntentCallback callback) {
        // With a null activity, the returned Bundle carries the authenticator's intent under
        // KEY_INTENT instead of launching it, which is why that key is read below; the auth token
        // type is passed as an empty string.
        final AccountManagerFuture<Bundle> futureResult = m_impl.addAccount(accountType, "", null, options, null, null, null);

        // getResult blocks until the request finishes, so the wait happens inside the async task
        // rather than in the caller.
        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                final Intent intent;
                try {
                    final Bundle result = futureResult.getResult();
                    intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
                    // The SSO-MFA flag and the pending launch data are attached to the
                    // authenticator's intent before it is passed to onSuccess.
                    intent.putExtra("ssoMfaLoginScreen", isSsoMfaLogin);
                    AddAccountActivity.addPendingLaunchData(intent, pendingLaunchData);
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    callback.onException(e);
                    return;
                }
                callback.onSuccess(intent);
            }
        });
    }

    @Override
    public void getConfirmCredentialsIntent(Account account, final GetIntentCallback callback) {
        // As with adding, the null activity asks for the confirmation intent to be returned in the
        // result rather than launched.
        final AccountManagerFuture<Bundle> futureResult = m_impl.confirmCredentials(account, null, null, null, null);

        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                final Intent intent;
                try {
                    final Bundle result = futureResult.getResult();
                    intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    callback.onException(e);
                    return;
                }
                callback.onSuccess(intent);
            }
        });
    }

    @Override
    public void removeAccount(Account account, final GetIntentOrImmediateCallback callback) {
        final AccountManagerFuture<Bundle> futureRemoval;
        // Unlike the add and confirm methods, this one does not call onStart. When the result has
        // no KEY_INTENT entry, getParcelable yields null and onSuccess receives null.
        futureRemoval = m_impl.removeAccount(account, null, null, null);
        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                final Bundle result;
                Intent intent;
                try {
                    result = futureRemoval.getResult();
                    intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    callback.onException(e);
                    return;
                }
                callback.onSuccess(intent);
            }
        });
    }

    @Override
    public void removeAccount(Account account, Activity activity, final Runnable runAfterComplete) {
        // The activity lets the system launch any needed UI itself. runAfterComplete runs once the
        // operation completes, whatever its outcome, because the future's result is never read;
        // the null handler makes the callback run on the main thread.
        m_impl.removeAccount(account, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                runAfterComplete.run();
            }
        }, null);
    }
}
