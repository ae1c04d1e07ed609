package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * UpdateShareCall is used to update an existing share's properties.
 *
 * This covers the following endpoint:
 *
 * <ul>
 *     <li>PUT {objectType}/{id}/shares/{shareId}</li>
 * </ul>
 */
public final class UpdateShareCall<T> extends SimplePutCall<T> {
    public final long m_objectId;
    public final String m_objectType;
    public final String m_shareID;
    public final String m_accessLevel;
    public final ResponseProcessor<T> m_responseProcessor;

    /**
     * Create a new update share call.
     *
     * @param context SessionCallContext used for authentication
     * @param objectId id of object being updated
     * @param objectType type of object being updated
     * @param shareId id of share being updated
     * @param accessLevel new accessLevel of the share
     */
    public UpdateShareCall(SessionCallContext context,
                           long objectId,
                           String objectType,
                           String shareId,
                           String accessLevel,
                           ResponseProcessor<T> responseProcessor) {
        super(context);
        m_objectId = objectId;
        // The type is mapped once to its remote path segment, so m_objectType holds the path and
        // not the value passed in.
        m_objectType = RemotePathLookup.getRemotePath(objectType);
        m_shareID = shareId;
        m_accessLevel = accessLevel;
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
        // Uri.Builder.appendPath encodes the share id as a single path segment.
        return baseUri.buildUpon()
                .appendPath(m_objectType)
                .appendPath(Long.toString(m_objectId))
                .appendPath("shares")
                .appendPath(m_shareID)
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillInput(OutputStream stream) throws IOException {
        JsonGenerator json = new JsonGenerator(stream);

        // The body carries only the new access level.
        json.writeStartObject();
        json.writeStringField("accessLevel", m_accessLevel);
        json.writeEnd();

        json.close();
    }

    @Override
    public void processResult(StructuredObject input, long rootToken) throws IOException {
        // Unlike the other update calls, a missing result is an error here. The processor receives
        // only the result token, not the root.
        long results = input.getMapFieldValueToken(rootToken, "result");
        if (results == 0) {
            throw new IOException("missing result");
        }
        m_responseProcessor.updateShare(input, results);
    }

    public interface ResponseProcessor<T> extends SimplePutCall.ResponseProcessor<T> {
        void updateShare(StructuredObject metadata, long token) throws IOException;
    }
}
