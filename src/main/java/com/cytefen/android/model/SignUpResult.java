/*
 * Reads the result of a sign-up request from a StructuredObject into an outcome value and, when
 * confirmation is needed, the email address to confirm.
 */
package com.cytefen.android.model;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class SignUpResult
{
    public enum Value
    {
        Success,
        EmailConfirmationRequired,
        WrongAuthMethod
    }

    public Value m_value;
    /**
     * Set only by the email-confirmation case; the other outcomes leave it unchanged.
     */
    public String m_emailForConfirmation;

    public Value getValue()
    {
        return m_value;
    }

    public String getEmailForConfirmation()
    {
        return m_emailForConfirmation;
    }

    public void load(StructuredObject object, long resultToken) throws IOException
    {
        final long resultValueToken = object.getMapFieldValueToken(resultToken, "signupResult");
        final String value = JsonUtil.parseStringValue("signup result", object, resultValueToken);
        switch (value)
        {
            case "SUCCESS":
                m_value = Value.Success;
                break;

            case "EMAIL_CONFIRMATION_REQUIRED":
                m_value = Value.EmailConfirmationRequired;
                final long emailAddressToken = object.getMapFieldValueToken(resultToken, "emailAddress");
                m_emailForConfirmation = JsonUtil.parseStringValue("emailAddress", object, emailAddressToken);
                break;

            case "WRONG_AUTH_METHOD":
                m_value = Value.WrongAuthMethod;
                break;

            default:
                // An unknown result string leaves m_value unchanged.
                throw new IOException("unsupported sign up result");
        }
    }
}
