/*
 * Sends a PUT to sheets/{sheetId} whose JSON body sets userSettings.criticalPathEnabled, then
 * reads the server's stored value back. getUri builds the path from the sheet id, fillInput writes
 * the body, and processResult walks result, then userSettings, then criticalPathEnabled, handing
 * what it finds to the response processor. If result or userSettings is missing,
 * setCriticalPathEnabled is never called; if only the flag is missing, the processor gets null.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * UpdateCriticalPathEnabledCall is used to update the critical path status of a sheet.
 * <p>
 *     PUT sheets/{sheetId}
 */
public final class UpdateCriticalPathEnabledCall<T> extends SimplePutCall<T> {
    public final long m_sheetId;
    public final Boolean m_criticalPathEnabled;
    public final ResponseProcessor<T> m_responseProcessor;

    /**
     * @param context SessionCallContext
     * @param sheetId Sheet Id
     * @param criticalPathEnabled Critical path
     * @param responseProcessor callback to be called when the call completes
     */
    public UpdateCriticalPathEnabledCall(SessionCallContext context,
                                         long sheetId,
                                         Boolean criticalPathEnabled,
                                         ResponseProcessor<T> responseProcessor) {
        super(context);
        m_sheetId = sheetId;
        m_criticalPathEnabled = criticalPathEnabled;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri getUri(Uri baseUri) {
        // The sheet id becomes a path segment, so sheet 42 yields base/sheets/42.
        return baseUri.buildUpon()
                .appendPath("sheets")
                .appendPath(Long.toString(m_sheetId))
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillInput(OutputStream stream) throws IOException {
        JsonGenerator json = new JsonGenerator(stream);

        json.writeStartObject();
        json.writeObjectFieldStart("userSettings");
        json.writeBooleanField("criticalPathEnabled", m_criticalPathEnabled);
        // The first writeEnd closes userSettings and the second closes the outer object, giving
        // {"userSettings":{"criticalPathEnabled":...}}.
        json.writeEnd();
        json.writeEnd();

        json.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processResult(StructuredObject input, long rootToken) throws IOException {
        // A token of 0 means the field is absent; each lookup below stops early on that value.
        long result = input.getMapFieldValueToken(rootToken, "result");
        if (result == 0) {
            return;
        }

        final long userSettingsToken = input.getMapFieldValueToken(result, "userSettings");
        if (userSettingsToken == 0) {
            return;
        }

        long criticalPathEnabledToken = input.getMapFieldValueToken(userSettingsToken, "criticalPathEnabled");
        if (criticalPathEnabledToken == 0) {
            // When userSettings is present but has no flag, the processor is told null rather than
            // false.
            m_responseProcessor.setCriticalPathEnabled(null);
        } else {
            m_responseProcessor.setCriticalPathEnabled(input.getBoolean(criticalPathEnabledToken));
        }
    }

    public interface ResponseProcessor<T> extends SimplePutCall.ResponseProcessor<T> {
        void setCriticalPathEnabled(Boolean criticalPathEnabled);
    }
}
