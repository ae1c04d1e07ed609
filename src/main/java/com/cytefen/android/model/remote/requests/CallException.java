package com.cytefen.android.model.remote.requests;

import java.io.IOException;

public final class CallException extends IOException {
    public CallException(int httpError, String message) {
        m_httpError = httpError;
        m_cytefenError = 0;
        m_message = message;
    }

    public CallException(int httpError, int cytefenError, String message) {
        m_httpError = httpError;
        m_cytefenError = cytefenError;
        m_message = message;
    }

    public int getHttpError() {
        return m_httpError;
    }

    public boolean hasCytefenError() {
        // A cytefen code of 0 means the server sent none; the two-argument constructor always
        // stores 0.
        return m_cytefenError != 0;
    }

    /** Returns the cytefen error code, if present, or the HTTP error. */
    public int getErrorCode() {
        return m_cytefenError == 0 ? m_httpError : m_cytefenError;
    }

    /** Returns localized server message. It will be null if server returned code is not in server localized mapping table */
    public String getServerLocalizedMessage() {
        // Only cytefen codes 5000 through 6000 carry a message that can be shown, minus the
        // listed codes; anything else, including 0, gives null.
        if (m_cytefenError < 5000 || m_cytefenError > 6000 ||
                m_cytefenError == 5026 ||
                m_cytefenError == 5182 ||
                m_cytefenError == 5370 ||
                m_cytefenError == 5371 ||
                m_cytefenError == 5384 ||
                m_cytefenError == 5631) {
            return null;
        }

        return m_message;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        String className = CallException.class.getName();
        // Prefers the cytefen code, e.g. "(HTTP_404) message" when no cytefen code was
        // given.
        String errorString = ((m_cytefenError != 0) ? ("SM_" + m_cytefenError) : ("HTTP_" + m_httpError));
        if (m_message == null)
            return className + ": " + errorString;
        else
            return className + ": (" + errorString + ") " + m_message;
    }

    private final int m_httpError;
    private final int m_cytefenError;
    private final String m_message;
}
