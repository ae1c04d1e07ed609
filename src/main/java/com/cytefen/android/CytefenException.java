/*
 * An unchecked exception that carries one of a fixed set of error codes. Each code pairs a string
 * resource id for user-facing text with a fixed English message. getMessage returns that message,
 * and callers pass a Context to getDisplayMessage to resolve the localized text.
 */
package com.cytefen.android;

import android.content.Context;

/**
 * Runtime exception for cytefen exceptional conditions.
 */
public final class CytefenException extends RuntimeException {
    public enum Code {
        GOOGLE_AUTH_UNAVAILABLE(R.string.err_google_auth_unavailable, "google auth unavailable"),
        AZURE_FAILURE(R.string.err_microsoft_auth_failed, "azure auth failure"),
        GOOGLE_AUTH_FAILURE(R.string.err_google_auth_failed, "google auth failure");


        private final int m_displayMessageId;
        private final String m_message;

        Code(int displayMessageId, String message) {
            m_displayMessageId = displayMessageId;
            m_message = message;
        }
    }

    private final Code m_code;

    public CytefenException(Code code) {
        m_code = code;
    }

    public CytefenException(Code code, Throwable cause) {
        super(cause);
        m_code = code;
    }

    @Override
    public String getMessage() {
        // The code's fixed text replaces any message taken from the cause, though the cause still
        // appears through getCause.
        return m_code.m_message;
    }

    /**
     * Return user-visible message for the exception.
     * @param context Context to lookup message in resource table.
     */
    public String getDisplayMessage(Context context) {
        return context.getString(m_code.m_displayMessageId);
    }
}
