/*
 * Turns a failed remote call's JSON error body into a thrown CallException. parseRemoteError never
 * returns normally: it parses the stream, then parseJsonError reads errorCode and message through
 * parseCallException and throws the result. A body that is missing, empty or lacks either field is
 * reported to metrics and replaced by a CallException built from the HTTP code and the fallback
 * text.
 */
package com.cytefen.android.model.util;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.remote.requests.CallException;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InputStream;

public final class ErrorParser {
    public static void parseRemoteError(int code, String fallback, InputStream input) throws IOException {
        // No body to parse, so the fallback text is used directly.
        if (input == null) {
            throw new CallException(code, fallback);
        }

        // Parser and parsed object are registered with toClose, which the try-with-resources
        // closes on exit, even though parseJsonError always leaves by throwing.
        try (MultiClose toClose = new MultiClose()) {
            final JsonParser jsonParser = toClose.add(new JsonParser());
            jsonParser.consume(input);
            final StructuredObject object = toClose.add(jsonParser.finish());
            parseJsonError(code, fallback, object);
        }
    }

    public static CallException parseCallException(int serverStatus, StructuredObject object, long inToken) throws IOException {
        // A token of 0 marks an absent field throughout this parser.
        long errorCodeToken = object.getMapFieldValueToken(inToken, "errorCode");
        if(errorCodeToken == 0) {
            throw new IOException("no error code in response");
        }

        // The number is read as a double and cast, so 42.9 becomes 42; 3e9 passes the cast but
        // fails the int range check below.
        long errorCode = (long)object.getDouble(errorCodeToken);
        if (errorCode > Integer.MAX_VALUE || errorCode < Integer.MIN_VALUE) {
            throw new IOException("Cytefen error code is out of range");
        }

        long messageToken = object.getMapFieldValueToken(inToken, "message");
        if(messageToken == 0) {
            throw new IOException("no message in response");
        }

        String message = object.getString(messageToken);
        return new CallException(serverStatus, (int)errorCode, message);
    }

    private static void parseJsonError(int code, String fallback, StructuredObject object) throws IOException {
        CallException callException;
        try {
            long inToken = object.getRootValueToken();
            if (inToken == 0) {
                throw new IOException("empty response");
            }

            callException = parseCallException(code, object, inToken);
        } catch (IOException e) {
            MetricsReporter.getInstance().reportException(e, false, "Unable to parse error info");
            throw new CallException(code, fallback);
        }

        // Thrown after the try, so the catch covers only parsing failures.
        throw callException;
    }
}
