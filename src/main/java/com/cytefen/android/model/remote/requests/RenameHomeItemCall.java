/*
 * Renames a home item with a PUT to {remote path of type}/{id} that carries the JSON body {"name":
 * ...}. The reply is read from its result object, and the returned name is passed to the
 * ResponseProcessor through setName. The caller therefore receives the name as the server reports
 * it, not the name that was sent.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class RenameHomeItemCall<T> extends SimplePutCall<T> {

    private final String m_type;
    private final long m_id;
    private final String m_name;
    private final ResponseProcessor<T> m_responseProcessor;

    public RenameHomeItemCall(SessionCallContext ctx, String type, long id,
                              String name, ResponseProcessor<T> responseProcessor) {
        super(ctx);

        // The type is converted to its remote path segment once, here, and getUri uses only the
        // converted value.
        m_type = RemotePathLookup.getRemotePath(type);
        m_id = id;
        m_name = name;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri baseUri) {
        return baseUri.buildUpon()
                .appendPath(m_type)
                .appendPath(Long.toString(m_id))
                .build();
    }

    @Override
    protected void fillInput(JsonGenerator generator) throws IOException {
        generator.writeStartObject();
        generator.writeStringField("name", m_name);
        // writeEnd closes the object opened above, and close then finishes the body.
        generator.writeEnd();
        generator.close();
    }

    @Override
    protected void processResult(StructuredObject obj, long token) throws IOException {
        final long responseToken = obj.getMapFieldValueToken(token, "result");
        // A zero token means the reply has no result field, so the call fails here instead of
        // passing a missing name on.
        if (responseToken == 0) {
            throw new IOException("not an object");
        }

        final long nameToken = obj.getMapFieldValueToken(responseToken, "name");
        final String name = JsonUtil.parseStringValue("name", obj, nameToken);

        m_responseProcessor.setName(name);
    }

    /** Callbacks used by RenameHomeItemCall */
    public interface ResponseProcessor<T> extends SimplePutCall.ResponseProcessor<T> {

        /**
         * The name of the home item (meta data)
         */
        void setName(String name);
    }
}
