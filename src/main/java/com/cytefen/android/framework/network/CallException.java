package com.cytefen.android.framework.network;

import java.io.IOException;

/**
 * Represents an API exception. An instance of this class should generally be treated as an opaque error
 * since it may not be caused by a real user error.
 *
 * Exposes two primary fields:<br/>
 * 1) An HTTP code, available via {@link #getHttpError}.<br/>
 * 2) A predefined Cytefen error as integer code that can be inspected via {@code hasCytefenError}
 * and {@code getErrorCode}.
 */
public class CallException extends IOException {
    public final int m_httpError;
    public final int m_cytefenError;
    public final String m_message;

    /**
     * Constructs a new {@link CallException} with a given HTTP error code and message.
     *
     * @param httpError HTTP error code
     * @param message message string
     */
    public CallException(final int httpError, final String message) {
        m_httpError = httpError;
        // 0 means "no Cytefen error". hasCytefenError, getErrorCode and toString rely on
        // this, so a real code of 0 cannot be told apart from none.
        m_cytefenError = 0;
        m_message = message;
    }

    /**
     * Constructs a new {@link CallException} with a given HTTP error code, Cytefen error code and message.
     *
     * @param httpError HTTP error code
     * @param cytefenError Cytefen internal error code
     * @param message message string
     */
    public CallException(final int httpError, final int cytefenError, final String message) {
        m_httpError = httpError;
        m_cytefenError = cytefenError;
        m_message = message;
    }

    /**
     * @return HTTP error code
     */
    public int getHttpError() {
        return m_httpError;
    }

    /**
     * @return {@code true} when a more precise Cytefen error code exists that refines the HTTP error code.
     */
    public boolean hasCytefenError() {
        return m_cytefenError != 0;
    }

    /**
     * @return the best error code available to differentiate this error, either a Cytefen error code or
     * possibly just the HTTP error code.
     */
    public int getErrorCode() {
        // Example: (404, 1006) gives 1006; (404, 0) gives 404.
        return m_cytefenError != 0 ? m_cytefenError : m_httpError;
    }

    /**
     * @return a server-provided error message that can be shown to users; null otherwise.
     */
    public String getServerLocalizedMessage() {
        // Only codes 5000 through 6000 inclusive may carry a message for users. 0, meaning no
        // code, is outside the range and gives null.
        if (m_cytefenError < 5000 || m_cytefenError > 6000) {
            return null;
        }

        switch (m_cytefenError) {
        /*
         * Server messages for these errors are not shown to users.
         */
            case 5026:
            case 5182:
            case 5370:
            case 5371:
            case 5384:
            case 5631:
            case 5661:
                return null;
        }

        return m_message;
    }

    @Override
    public String getMessage() {
        // Returns only the stored message; the error code appears only in toString. The
        // IOException superclass is never given a message.
        return m_message;
    }

    @Override
    public String toString() {
        final String name = getClass().getName();
        // Example: "...CallException: (SM_5503) Delete failed", or "...CallException: HTTP_500"
        // when the message is null.
        String code = m_cytefenError != 0
                ? "SM_" + m_cytefenError
                : "HTTP_" + m_httpError;
        if (m_message == null) {
            return name + ": " + code;
        }
        return name + ": (" + code + ") " + m_message;
    }
}
