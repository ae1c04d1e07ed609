/*
 * Models each way of signing in as a small value that holds its credentials and turns them into a
 * LoginCall through the matching LoginCall factory. makeCall is package-private and abstract. Code
 * outside this package can build these values and pass them around, but only code in the package
 * can create the call. Each of the six subclasses makes exactly one factory call.
 */
package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.CallContext;
import com.cytefen.android.model.remote.requests.LoginCall;

/**
 * Login method data
 */
public abstract class LoginData
{
    /**
     * Carries only a ticket, with no email, unlike Token.
     */
    public static final class Ticket extends LoginData
    {
        private final String m_ticket;

        public Ticket(String ticket)
        {
            m_ticket = ticket;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createTicket(context, m_ticket);
        }
    }

    public static final class Token extends LoginData
    {
        private final String m_email;
        private final String m_token;

        public Token(String email, String accessToken)
        {
            m_email = email;
            m_token = accessToken;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createToken(context, m_email, m_token);
        }
    }

    /**
     * Holds an access token; the ticket form is AzureTicket, which goes through createAzureTicket
     * instead.
     */
    public static final class Azure extends LoginData
    {
        private final String m_token;

        public Azure(String accessToken)
        {
            m_token = accessToken;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createAzure(context, m_token);
        }
    }

    public static final class AzureTicket extends LoginData
    {
        private final String m_ticket;

        public AzureTicket(String ticket)
        {
            m_ticket = ticket;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createAzureTicket(context, m_ticket);
        }
    }

    public static final class Google extends LoginData
    {
        private final String m_token;
        /**
         * Defaults to false and is read only when makeCall runs, so setLoginAfterAuth must come
         * before the call is built.
         */
        private boolean m_loginAfterAuth;

        public Google(String accessToken)
        {
            m_token = accessToken;
        }

        public void setLoginAfterAuth(boolean loginAfterAuth)
        {
            m_loginAfterAuth = loginAfterAuth;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createGoogle(context, m_token, m_loginAfterAuth);
        }
    }

    public static final class UsernamePassword extends LoginData
    {
        private final String m_username;
        private final String m_password;

        public UsernamePassword(String username, String password)
        {
            m_username = username;
            m_password = password;
        }

        @Override
        LoginCall makeCall(CallContext context)
        {
            return LoginCall.createUsernamePassword(context, m_username, m_password);
        }
    }

    /**
     * The CallContext is handed to the factory as given.
     */
    abstract LoginCall makeCall(CallContext context);
}
