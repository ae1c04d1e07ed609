/*
 * Posts the user's feedback to internal/feedback as one combined message. The message carries the
 * trimmed text followed by lines for device model, Android release, manufacturer, app version and
 * build. No response processor is supplied, and nothing in the response is read.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;
import android.os.Build;

import com.cytefen.android.util.SoftwareVersion;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Sends a POST /internal/feedback call.
 */
public final class FeedbackCall extends SimplePostCall<Void> {
    public FeedbackCall(SessionCallContext context, String message, SoftwareVersion version) {
        super(context);
        m_message = message;
        m_appVersion = version;
    }

    @Override
    protected ResponseProcessor<Void> getResponseProcessor() {
        return null;
    }

    @Override
    protected Uri getUri(Uri base) {
        return base.buildUpon().appendPath("internal").appendPath("feedback").build();
    }

    @Override
    protected void fillInput(JsonGenerator gen) throws IOException {
        StringBuilder builder = new StringBuilder(m_message.trim())
                .append("\nDevice name: ")
                .append(Build.MODEL)
                .append("\nDevice OS: ")
                .append("Android " + Build.VERSION.RELEASE)
                .append("\nDevice manufacturer: ")
                .append(Build.MANUFACTURER);

        String appVersion[] = m_appVersion.toString().split("\\.");
        String buildString = "DEV";
        if (!appVersion[3].equals("0")) {
            buildString = appVersion[3];
        }

        String fullMessage = builder
                .append("\nApp Version: ")
                .append(appVersion[0])
                .append('.')
                .append(appVersion[1])
                .append('.')
                .append(appVersion[2])
                .append("\nBuild: ")
                .append(buildString)
                .append('\n')
                .toString();

        // The body is a single object with message and type fields.
        gen.writeStartObject();
        gen.writeStringField("message", fullMessage);
        gen.writeStringField("type", "ios_feedback");
        gen.writeEnd();
        gen.close();
    }

    /**
     * Left empty because the server's reply carries nothing the caller uses.
     */
    @Override
    protected void processResult(StructuredObject obj, long result) throws IOException {
    }

    private final String m_message;
    private final SoftwareVersion m_appVersion;
}
