/*
 * Posts a link value to the server's launcher endpoint and turns the server's navigation answer
 * into one callback. getUri fixes the path, and fillInput writes the request body as a two-field
 * JSON object. processResult walks the response tree by tokens and calls onResolved with the
 * action, id, type, access level and any server message. When navigation carries no action, the
 * processor is not called at all.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

public final class ResolveLinkCall<T> extends SimplePostCall<T> {
    public final ResponseProcessor<T> m_responseProcessor;
    public final String m_lx;

    public interface ResponseProcessor<T> extends SimplePostCall.ResponseProcessor<T> {
        void onResolved(@NonNull String objectType, long objectId, @Nullable String appName, @Nullable String level, @Nullable String error);
    }

    public ResolveLinkCall(SessionCallContext context, String linkValue, ResponseProcessor<T> responseProcessor) {
        super(context);
        this.m_lx = linkValue;
        this.m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @NonNull
    @Override
    public Uri getUri(@NonNull Uri uri) {
        // A base ending in /api becomes /api/internal/launcher?level=1; the level parameter is the
        // same for every link.
        return uri.buildUpon().appendPath("internal").appendPath("launcher").appendQueryParameter("level", "1").build();
    }

    @Override
    public void fillInput(OutputStream output) throws IOException {
        final JsonGenerator generator = new JsonGenerator(output);
        generator.writeStartObject();

        // The body tags the value with the kind "lx" and carries m_lx exactly as the constructor
        // received it.
        generator.writeStringField("type", "lx");
        generator.writeStringField("value", m_lx);

        generator.writeEnd();
        generator.close();
    }

    @Override
    public void processResult(StructuredObject structuredObject, long object) throws IOException {
        StructuredObject in = structuredObject;

        // A token of 0 means the field is absent, so message stays null when there is no
        // serverAction, and also when serverAction has no "message".
        long tokServerAction = structuredObject.getMapFieldValueToken(object, "serverAction");
        String message = null;
        if (tokServerAction != 0) {
            message = JsonUtil.parseStringValue("message", in, structuredObject.getMapFieldValueToken(tokServerAction, "message"), null);
        }

        long tokNavigation = in.getMapFieldValueToken(object, "navigation");
        long tokAction = in.getMapFieldValueToken(tokNavigation, "action");
        // Only navigation.action decides whether the callback runs, so a server message that
        // arrives without an action never reaches the processor.
        if (tokAction == 0) {
            // Do nothing on no-action requested by the server
            return;
        }

        // A missing id yields 0, and a missing accessLevel or type yields null; the "type" field
        // is what the processor receives as appName, and the action as objectType.
        long id = JsonUtil.parseLongValue("id", in, in.getMapFieldValueToken(tokNavigation, "id"), 0);
        String action = JsonUtil.parseStringValue("action", in, tokAction);
        String level = JsonUtil.parseStringValue("access level", in, in.getMapFieldValueToken(tokNavigation, "accessLevel"), null);
        String appName = JsonUtil.parseStringValue("type", in, in.getMapFieldValueToken(tokNavigation, "type"), null);

        m_responseProcessor.onResolved(action, id, appName, level, message);
    }
}
