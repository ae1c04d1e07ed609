/*
 * Describes how an account signs in, with one subclass per authentication type.
 * newAuthenticationInfo reads the authType string from a map node of a structured object and picks
 * the subclass. The SAML and TOTP types also read a redirectUrl from the same map and share a base
 * class that holds it. Unknown type strings are logged and give null, so callers must handle a
 * null result.
 */
package com.cytefen.android.model;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public abstract class AuthenticationInfo
{
    /**
     * Each constant matches one authType string recognized by newAuthenticationInfo and one
     * subclass below.
     */
    public enum AuthType
    {
        PASSWORD,
        SAML,
        GOOGLE,
        APPLE,
        AZURE,
        TOTP,
    }

    /**
     * Set once by each subclass constructor, so an instance's type never changes.
     */
    public final AuthType m_authType;

    // Lifetime

    public AuthenticationInfo(AuthType authType)
    {
        m_authType = authType;
    }

    // Accessors

    final public AuthType getAuthType()
    {
        return m_authType;
    }

    // Helpers

    public static AuthenticationInfo newAuthenticationInfo(StructuredObject structuredObject, long authenticationInfoMap) throws IOException
    {
        AuthenticationInfo authenticationInfo = null;

        // Type names are matched exactly, including case, against the case labels below, which
        // spell the AuthType constant names.
        String authTypeKey = JsonUtil.parseStringValue("authType", structuredObject, structuredObject.getMapFieldValueToken(authenticationInfoMap, "authType"));
        switch(authTypeKey)
        {
            case "PASSWORD":
                authenticationInfo = new AuthenticationInfoPassword();
                break;

            // Braces give each redirect case its own scope for the local redirectUrl.
            case "SAML":
                {
                    String redirectUrl = JsonUtil.parseStringValue("redirectUrl", structuredObject,
                        structuredObject.getMapFieldValueToken(authenticationInfoMap, "redirectUrl"));

                    authenticationInfo = new AuthenticationInfoSaml(redirectUrl);
                }
                break;

            case "GOOGLE":
                authenticationInfo = new AuthenticationInfoGoogle();
                break;

            case "APPLE":
                authenticationInfo = new AuthenticationInfoApple();
                break;

            case "AZURE":
                authenticationInfo = new AuthenticationInfoAzure();
                break;

            case "TOTP":
                {
                    String redirectUrl = JsonUtil.parseStringValue("redirectUrl", structuredObject,
                        structuredObject.getMapFieldValueToken(authenticationInfoMap, "redirectUrl"));

                    authenticationInfo = new AuthenticationInfoTotp(redirectUrl);
                }
                break;

            // Leaves authenticationInfo null; no exception is thrown for an unknown type.
            default:
                Logger.e("Unsupported authentication type %s", authTypeKey);
                break;
        }

        return authenticationInfo;
    }

    public static final class AuthenticationInfoPassword extends AuthenticationInfo
    {
        public AuthenticationInfoPassword()
        {
            super(AuthType.PASSWORD);
        }
    }

    public static final class AuthenticationInfoGoogle extends AuthenticationInfo
    {
        public AuthenticationInfoGoogle()
        {
            super(AuthType.GOOGLE);
        }
    }

    public static final class AuthenticationInfoApple extends AuthenticationInfo
    {
        public AuthenticationInfoApple()
        {
            super(AuthType.APPLE);
        }
    }

    public static final class AuthenticationInfoSaml extends AuthenticationInfoRedirectUrl
    {
        public AuthenticationInfoSaml(String redirectUrl)
        {
            super(AuthType.SAML, redirectUrl);
        }
    }

    public static final class AuthenticationInfoAzure extends AuthenticationInfo
    {
        public AuthenticationInfoAzure()
        {
            super(AuthType.AZURE);
        }
    }

    public static final class AuthenticationInfoTotp extends AuthenticationInfoRedirectUrl
    {
        public AuthenticationInfoTotp(String redirectUrl)
        {
            super(AuthType.TOTP, redirectUrl);
        }
    }

    /**
     * Shared by SAML and TOTP, the two types whose parsed form carries the redirect URL read from
     * the map.
     */
    public abstract static class AuthenticationInfoRedirectUrl extends AuthenticationInfo {
        public final String m_redirectUrl;

        public AuthenticationInfoRedirectUrl(AuthType authType, String redirectUrl)
        {
            super(authType);

            m_redirectUrl = redirectUrl;
        }

        public String getRedirectUrl()
        {
            return m_redirectUrl;
        }
    }
}
