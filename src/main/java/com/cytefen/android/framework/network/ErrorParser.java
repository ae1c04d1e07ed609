package com.cytefen.android.framework.network;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helper to parse server errors.
 */
public final class ErrorParser {
    /**
     * Raises a {@link CallException}, if it can be constructed from the given data,
     * to be thrown.  If {@code stream} is {@code null} then it throws just a basic
     * {@link CallException} containing only the {@code httpResponseCode}.
     *
     * @param httpResponseCode HTTP response code
     * @param errorMessage error message to convey
     * @param stream stream which may or may not contain data for this function to process. If it does, then
     *               it may be processed into more data contained in the {@link CallException} thrown.
     * @throws IOException if {@code stream} could not be parsed or socket I/O exception occurs
     */
    public static void parseRemoteError(
            final int httpResponseCode,
            final String errorMessage,
            final InputStream stream) throws IOException {
        // Without a body, the caller's errorMessage goes straight into the exception and no
        // parsing is attempted.
        if (stream == null) {
            throw new CallException(httpResponseCode, errorMessage);
        }

        // The parser and its parsed result are both registered with the closer, so they are
        // released even though parseJsonError always leaves by throwing.
        try (MultiClose closer = new MultiClose()) {
            JsonParser parser = closer.add(new JsonParser());
            parser.consume(stream);
            // parseJsonError never returns normally, so this method always throws.
            parseJsonError(httpResponseCode, errorMessage, closer.add(parser.finish()));
        }
    }

    /**
     * Gets a CallException from a response entry. For example:
     *
     *    {
     *       "errorCode": 5503,
     *       "message": "Delete failed"
     *    }
     *
     * If the entry has a "code" field, it is parsed as a string error code instead.
     *
     * @param httpResponseCode the http response error code
     * @param cytefen the cytefen representation
     * @param token token for the object containing fields: message, error
     * @return a CallException with all the information above
     * @throws IOException if CallException cannot be constructed from the response
     */
    public static CallException parseCallException(
            final int httpResponseCode,
            StructuredObject cytefen,
            long token) throws IOException {
        // A string "code" field takes precedence over a numeric "errorCode". A token of 0 means
        // the field is absent.
        long codeToken = cytefen.getMapFieldValueToken(token, "code");
        if (codeToken != 0L) {
            return parseCallException(httpResponseCode, cytefen, token, codeToken);
        }

        long errorCode = cytefen.getMapFieldValueToken(token, "errorCode");
        if (errorCode == 0L) {
            throw new IOException("no error code in response");
        }
        //Check for integer type overflow
        long errorCodeLong = (long)cytefen.getDouble(errorCode);
        // The double is truncated toward zero first, e.g. 5503.9 becomes 5503. Out-of-range values
        // are rejected here rather than wrapped by the int cast.
        if (errorCodeLong > Integer.MAX_VALUE || errorCodeLong < Integer.MIN_VALUE) {
            throw new IOException("Cytefen error code is out of range");
        }
        final int cytefenError = (int) errorCodeLong;

        long messageToken = cytefen.getMapFieldValueToken(token, "message");
        // A response with a code but no message fails parsing, and parseJsonError falls back to a
        // plain CallException.
        if (messageToken == 0L) {
            throw new IOException("no message in response");
        }

        final String message = cytefen.getString(messageToken);

        return new CallException(httpResponseCode, cytefenError, message);
    }

    /**
     * See previous method.  Use this method if error code is not an integer.
     *
     * @param httpResponseCode the http response error code
     * @param cytefen the cytefen representation
     * @param token token for the object containing fields: message, details
     * @param codeToken token for the string error code
     * @return a CallException with all the information above
     * @throws IOException if CallException cannot be constructed from the response
     */
    public static CallException parseCallException(int httpResponseCode, StructuredObject cytefen, long token,
                                            long codeToken)
            throws IOException  {
        String code = cytefen.getString(codeToken);
        if (code.isEmpty()) {
            throw new IOException("no error code in response");
        }
        long messageToken = cytefen.getMapFieldValueToken(token, "message");
        if (messageToken == 0L) {
            throw new IOException("no message in response");
        }
        String message = cytefen.getString(messageToken);
        long detailsToken = cytefen.getMapFieldValueToken(token, "details");
        // The string-code form needs code, message and details. Any missing field sends
        // parseJsonError to its plain fallback.
        if (detailsToken == 0L) {
            throw new IOException("no details in response");
        }
        String details = cytefen.toString(detailsToken);
        return new StringErrorCodeCallException(httpResponseCode, code, message, details);
    }

    /**
     * Always throws: the parsed CallException, or, if the body cannot be parsed, a CallException
     * carrying only the HTTP code and errorMessage.
     */
    public static void parseJsonError(int httpResponseCode, String errorMessage, StructuredObject errorJson)
            throws IOException{
        CallException exception;
        try {
            long rootToken = errorJson.getRootValueToken();
            if (rootToken == 0L) {
                throw new IOException("empty response");
            }
            exception = parseCallException(httpResponseCode, errorJson, rootToken);
        } catch (IOException parseException) {
            // Parse failures are reported and then replaced, so callers see a CallException rather
            // than the parse error.
            MetricsReporter.getInstance().reportException(parseException, "Unable to parse error info");
            throw new CallException(httpResponseCode, errorMessage);
        }
        // Thrown after the try block because CallException extends IOException; thrown inside it,
        // the catch above would replace it with the fallback.
        throw exception;
    }
}
