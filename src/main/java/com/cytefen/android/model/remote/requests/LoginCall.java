/*
 * Logs a user in and fills one AccountInfo from two requests. Unless a token is already known, a
 * form POST to internal/auth sends the factory-built parameters, and LoginResponseHandler loads
 * the reply into m_accountInfo, failing if no token comes back. A GET to internal/me then sends
 * that token, and GetInfoResponseHandler loads the account details into the same object. Both
 * handlers write to m_accountInfo, so the GET depends on the POST having set the token first.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;
import android.os.Build;

import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.framework.network.Requester;
import com.cytefen.android.model.remote.RequesterFactory;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Common methods to get an auth token and populate an AccountInfo.
 */
public final class LoginCall extends AbstractCall<AccountInfo> {

    /**
     * Supplies the base URI used for both requests.
     */
    private final CallContext m_context;
    /**
     * Null only for calls built by createToken, which skip the POST.
     */
    private final Collection<Requester.Param> m_params;
    /**
     * Shared by both response handlers and returned from call(), so one object collects the
     * results of both requests.
     */
    private final AccountInfo m_accountInfo;

    public static LoginCall createUsernamePassword(CallContext context, String username, String password) {
        Collection<Requester.Param> params = new ArrayList<Requester.Param>();
        params.add(new Requester.Param("u", username));
        params.add(new Requester.Param("p", password));
        return new LoginCall(context, params);
    }

    /**
     * When isSilent is true, an extra authFollowingSignup=true parameter goes with the token.
     */
    public static LoginCall createGoogle(CallContext context, String token, boolean isSilent) {
        Collection<Requester.Param> params = new ArrayList<Requester.Param>();
        params.add(new Requester.Param("g", token));
        if (isSilent) {
            params.add(new Requester.Param("authFollowingSignup", "true"));
        }
        return new LoginCall(context, params);
    }

    public static LoginCall createAzure(CallContext context, String token) {
        Collection<Requester.Param> params = new ArrayList<Requester.Param>();
        params.add(new Requester.Param("jwt", token));
        params.add(new Requester.Param("iss", "AZUREAD")); //Azure-specific issuer param
        return new LoginCall(context, params);
    }

    /**
     * @param ticket One-time use ticket returned from an alternate authentication
     *               protocol.
     */
    public static LoginCall createTicket(CallContext context, String ticket) {
        Collection<Requester.Param> params = new ArrayList<Requester.Param>();
        params.add(new Requester.Param("wx", ticket));
        return new LoginCall(context, params);
    }

    public static LoginCall createAzureTicket(CallContext context, String ticket) {
        Collection<Requester.Param> params = new ArrayList<Requester.Param>();
        params.add(new Requester.Param("jx", ticket));
        params.add(new Requester.Param("iss", "AZUREAD")); //Azure-specific issuer param
        return new LoginCall(context, params);
    }

    /**
     * @param token Value previously returned by {@link AccountInfo#token}.
     */
    public static LoginCall createToken(CallContext context, String email, String token) {
        // Seeds the token so call() skips the POST and goes straight to the account info GET. If
        // token is null, call() returns null without any request.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.token = token;
        accountInfo.email = email;
        return new LoginCall(context, accountInfo);
    }

    private LoginCall(CallContext context, Collection<Requester.Param> params) {
        m_context = context;
        m_params = params;
        // Adds the fixed parameters to the caller's list in place; every factory passes a new
        // ArrayList, so no list is shared between calls.
        m_params.add(new Requester.Param("c", "2"));
        // Build.MODEL is the device's model name.
        m_params.add(new Requester.Param("d", Build.MODEL));
        m_accountInfo = new AccountInfo();
    }

    private LoginCall(CallContext context, AccountInfo accountInfo) {
        m_context = context;
        m_params = null;
        m_accountInfo = accountInfo;
    }

    @Override
    public AccountInfo call() throws IOException, Transactional.AbortedException {

        if (m_accountInfo.token == null) {
            // Only the createToken path has no params, so a null token with nothing to log in with
            // returns null.
            if (m_params == null) {
                return null;
            }

            // The loc value is the default locale's toString(), for example "en_US".
            final Uri loginUri = m_context.getBaseUri()
                    .buildUpon()
                    .appendPath("internal")
                    .appendPath("auth")
                    .appendQueryParameter("level", "1")
                    .appendQueryParameter("loc", Locale.getDefault().toString())
                    .build();
            if (loginUri == null) {
                throw new NullPointerException("uri cannot be null");
            }

            // No auth token is passed because the user is not logged in yet; LoginResponseHandler
            // stores the new token on m_accountInfo.
            final Requester loginRequester = RequesterFactory.makeApiPostForm(
                    new URL(loginUri.toString()), m_context, null, m_params, new LoginResponseHandler());
            loginRequester.execute();
        }

        final Uri accountInfoUri = m_context.getBaseUri()
                .buildUpon()
                .appendPath("internal")
                .appendPath("me")
                .appendQueryParameter("level", "1")
                .build();
        if (accountInfoUri == null) {
            throw new NullPointerException("uri cannot be null");
        }

        // Reads the token set by LoginResponseHandler, or the one seeded by createToken.
        final Requester accountInfoRequester = RequesterFactory.makeApiGet(
                new URL(accountInfoUri.toString()), m_context, m_accountInfo.token, new GetInfoResponseHandler());
        // An abort during this GET is rethrown as IOException; an abort during the login POST
        // escapes unchanged as AbortedException.
        try {
            accountInfoRequester.execute();
        } catch (Transactional.AbortedException ex) {
            throw new IOException("unable to otain account info", ex);
        }

        return m_accountInfo;
    }

    /**
     * A login reply that loads without a token is treated as a failure, so call() never reaches
     * the GET without a token from the server.
     */
    private final class LoginResponseHandler extends AbstractCall.ResponseHandler {

        @Override
        protected void processResult(StructuredObject result, long multiplexId) throws IOException {
            m_accountInfo.load(result, multiplexId);
            if (m_accountInfo.token == null) {
                throw new IOException("missing token");
            }
        }
    }

    private final class GetInfoResponseHandler extends AbstractCall.ResponseHandler {

        @Override
        protected void processResult(StructuredObject result, long multiplexId) throws IOException {
            m_accountInfo.load(result, multiplexId);
        }
    }
}
