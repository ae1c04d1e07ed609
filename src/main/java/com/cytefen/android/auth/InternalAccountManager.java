/*
 * Implements the app's account-manager interface over an InternalAccounts store keyed by account
 * name and limited to the "cytefen.com" account type. Plain getters and setters go straight to the
 * store. The intent-producing and removal methods do their work inside a Dispatcher.async task:
 * instead of asking a system authenticator, they build the launch intent for AddAccountActivity or
 * ValidateAccountActivity themselves and report through the callback.
 */
package com.cytefen.android.auth;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.auth.ui.ValidateAccountActivity;
import com.cytefen.smsheet.async.Dispatcher;

/**
 * Account manager backed by app-internal storage, used when the Android account manager is not used.
 */
public final class InternalAccountManager implements CytefenAccountManager {
    public final Context m_context;
    /**
     * Store holding names, passwords and user data; only the account name is used as its key,
     * because the type is fixed.
     */
    public final InternalAccounts m_accounts;

    public InternalAccountManager(Context context, InternalAccounts internalAccounts) {
        m_context = context;
        m_accounts = internalAccounts;
    }

    @Override
    public String getPassword(Account account) {
        // Only the "cytefen.com" type is stored. For any other type, the getters return null
        // and the setters do nothing.
        if (!account.type.equals("cytefen.com")) {
            return null;
        }

        // The password is looked up by name alone, since every stored account has the same type.
        return m_accounts.getPassword(account.name);
    }

    @Override
    public void setPassword(Account account, String password) {
        if (!account.type.equals("cytefen.com")) {
            return;
        }

        m_accounts.setPassword(account.name, password);
    }

    @Override
    public String getUserData(Account account, String key) {
        if (!account.type.equals("cytefen.com")) {
            return null;
        }

        return m_accounts.getUserData(account.name, key);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        if (!account.type.equals("cytefen.com")) {
            return;
        }

        m_accounts.setUserData(account.name, key, value);
    }

    @Override
    public Account[] getAccounts() {
        // Every stored name becomes an Account of type "cytefen.com"; an empty store gives an
        // empty array.
        final String[] names = m_accounts.getAccounts();
        final int count = names.length;
        final Account[] accounts = new Account[count];
        for (int ii = 0; ii < count; ++ii) {
            accounts[ii] = new Account(names[ii], "cytefen.com");
        }
        return accounts;
    }

    @Override
    public Account[] getAccountsByType(String type) {
        // A null type matches everything and returns all accounts. Any type other than
        // "cytefen.com" gives an empty array.
        if (type != null && !type.equals("cytefen.com")) {
            return new Account[0];
        }

        return getAccounts();
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        // The short-circuit keeps other account types out of the store: addAccount is not called
        // and the result is false. For "cytefen.com", the store's own result is returned
        // unchanged.
        return account.type.equals("cytefen.com") &&
               m_accounts.addAccount(account.name, password, userdata);
    }

    @Override
    public void getAddAccountIntent(
            final String accountType,
            final Bundle options,
            final Bundle pendingLaunchData,
            final boolean isSsoMfaLogin,
            final GetIntentCallback callback) {

        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                // The type check runs inside the task after onStart, so an unsupported type is
                // reported asynchronously through onException with an AuthenticatorException
                // rather than thrown to the caller.
                callback.onStart();
                final Intent launchIntent;
                if (!accountType.equals("cytefen.com")) {
                    callback.onException(new AuthenticatorException("Unsupported account type"));
                    return;
                }
                try {
                    // Any RuntimeException while building or filling the intent is routed to
                    // onException, and the early return keeps onSuccess from also being called.
                    launchIntent = AddAccountActivity.makeIntent(m_context, null, options);
                    launchIntent.putExtra("ssoMfaLoginScreen", isSsoMfaLogin);
                    AddAccountActivity.addPendingLaunchData(launchIntent, pendingLaunchData);
                } catch (RuntimeException e) {
                    callback.onException(e);
                    return;
                }
                callback.onSuccess(launchIntent);
            }
        });
    }

    @Override
    public void getConfirmCredentialsIntent(final Account account, final GetIntentCallback callback) {
        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                final Intent launchIntent;
                if (!account.type.equals("cytefen.com")) {
                    callback.onException(new AuthenticatorException("Unsupported account type"));
                    return;
                }
                try {
                    // Confirmation only builds the ValidateAccountActivity intent for this
                    // account; no stored credential is read here.
                    launchIntent = ValidateAccountActivity.makeIntent(m_context, null, account);
                } catch (RuntimeException e) {
                    callback.onException(e);
                    return;
                }
                callback.onSuccess(launchIntent);
            }
        });
    }

    @Override
    public void removeAccount(final Account account, final GetIntentOrImmediateCallback callback) {
        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (!account.type.equals("cytefen.com")) {
                    callback.onException(new AuthenticatorException("Unsupported account type"));
                    return;
                }
                // Removal completes directly in the store, so onSuccess receives null because no
                // further UI intent is needed.
                m_accounts.removeAccount(account.name);
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void removeAccount(
            final Account account,
            Activity activity,
            final Runnable runAfterComplete) {

        Dispatcher.async(new Runnable() {
            @Override
            public void run() {
                // Other account types are skipped without any report, yet runAfterComplete still
                // runs, so the caller continues either way.
                if (account.type.equals("cytefen.com")) {
                    m_accounts.removeAccount(account.name);
                }
                runAfterComplete.run();
            }
        });
    }
}
