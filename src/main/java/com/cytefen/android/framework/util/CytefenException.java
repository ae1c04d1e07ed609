/*
 * Unchecked exception carrying one Code value, which holds two texts: a fixed English log message
 * returned by getMessage, and a string resource id that becomes user-facing text only when a
 * Context is passed to getDisplayMessage.
 */
package com.cytefen.android.framework.util;

import android.content.Context;

import com.cytefen.android.framework.R;

public final class CytefenException extends RuntimeException {

    /**
     * Error codes, each with a display message resource and a log message.
     */
    public enum Code {
        GOOGLE_AUTH_UNAVAILABLE(R.string.error_9001, "google auth unavailable"),
        AZURE_FAILURE(R.string.azure_failure, "azure auth failure"),
        GOOGLE_AUTH_FAILURE(R.string.google_auth_failure, "google auth failure");

        public final int m_displayMessageId;
        public final String m_message;

        Code(int messageId, String message) {
            m_displayMessageId = messageId;
            m_message = message;
        }

    }

    public final Code m_code;


    public CytefenException(Code code) {
        m_code = code;
    }

    @Override
    public String getMessage() {
        // The message comes from the code alone, so no cause or extra detail travels with the
        // exception.
        return m_code.m_message;
    }

    public String getDisplayMessage(Context context) {
        return context.getString(m_code.m_displayMessageId);
    }


}
