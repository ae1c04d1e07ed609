/*
 * Implements the Android account authenticator for the app's account type and returns Bundles that
 * the system AccountManager acts on. Adding, confirming and updating credentials do no work here;
 * each answers with an Intent under KEY_INTENT for the AccountManager to launch. Removal looks up
 * the account's stored info and revokes its token, through the running session if there is one and
 * otherwise through the app model, before approving. Token and property requests are refused.
 */
package com.cytefen.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.cytefen.android.AppController;
import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.auth.ui.ValidateAccountActivity;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.model.Session;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

/**
 * The system's entry into the app's accounts (type "cytefen.com"): adding one opens the sign-in
 * screen, confirming one opens the validation screen, and removing one revokes its token and
 * discards the push token.
 */
public final class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to build the activity intents.
     */
    private final Context m_context;
    /**
     * Maps a system Account to the app's AccountInfo, and is passed on when the token is revoked
     * without a session.
     */
    private final AccountInfoRepository m_accountInfoRepository;
    private final PushNotificationsManager m_pushNotificationsManager;

    public Authenticator(Context context, AccountInfoRepository accountInfoRepository,
            PushNotificationsManager pushNotificationsManager) {
        super(context);
        m_context = context;
        m_accountInfoRepository = accountInfoRepository;
        m_pushNotificationsManager = pushNotificationsManager;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        // Requests for any other type get an unsupported-operation error bundle instead of the
        // sign-in screen.
        if (!"cytefen.com".equals(accountType)) {
            return errorBundle("Unsupported account type");
        }
        Bundle result = new Bundle();
        // Returning an intent rather than a result tells AccountManager to start that activity.
        result.putParcelable(AccountManager.KEY_INTENT, AddAccountActivity.makeIntent(m_context, response, options));
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, ValidateAccountActivity.makeIntent(m_context, response, account));
        return result;
    }

    /**
     * Removal is always allowed; the account's token is revoked on the server first, labelled by
     * whether the account belongs to the running session.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        // A null AccountInfo skips revocation, but removal still goes ahead and the push token is
        // still discarded.
        AccountInfo accountInfo = m_accountInfoRepository.getAccountInfoForAccount(account);
        if (accountInfo != null) {
            // The active session, if any, is fetched from the app-wide controller rather than
            // injected.
            AppController controller = AppController.getInstance();
            Session session = controller.getModel().getSession();
            if (session != null) {
                // The label records which path the revocation took: with or without a running
                // session.
                session.revokeToken(accountInfo, Label.ACCOUNT_REMOVAL_ACTIVE_SESSION);
            } else {
                controller.getModel().revokeToken(accountInfo, m_accountInfoRepository, Label.ACCOUNT_REMOVAL_INACTIVE_SESSION);
            }
        }
        // Runs for every removal, whether or not a token was revoked.
        m_pushNotificationsManager.discardToken();
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Property editing is not offered; the system gets an exception rather than an error
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // No token is returned for any account or token type; callers get
        // ERROR_CODE_UNSUPPORTED_OPERATION with this message.
        return errorBundle("Auth tokens are not handed out");
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No label is given for any token type, since no tokens are handed out.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // Updating credentials opens the same validation screen as confirming them.
        return confirmCredentials(response, account, options);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Only an empty or null feature request is satisfied: features {"x"} gives false, and no
        // features gives true.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    /**
     * Every refusal carries the same error code; only the message varies.
     */
    private static Bundle errorBundle(String message) {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        return result;
    }
}
