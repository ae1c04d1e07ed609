package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Remote call to get sheet, folder or workspace shares.
 */
public final class GetSharingCall<T> extends SimpleGetCall<T> {
    /**
     * Response processor interface for shares.
     */
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        /**
         * Adds a share.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        void addShare(StructuredObject object, long token) throws IOException;
    }

    public final ResponseProcessor<T> m_responseProcessor;
    public final String m_objectType;
    public final long m_objectId;

    /**
     * Remote call to get sheet, folder or workspace shares.
     *
     * @param context context to use for the call
     * @param objectType the object type (sheet, folder or workspace)
     * @param objectId the object id
     * @param responseProcessor the response processor to handle the call
     */
    public GetSharingCall(SessionCallContext context, String objectType, long objectId,
                              ResponseProcessor<T> responseProcessor) {
        super(context);
        // The type name is mapped once at construction to the path segment that getUri appends.
        m_objectType = RemotePathLookup.getRemotePath(objectType);
        m_objectId = objectId;
        m_responseProcessor = responseProcessor;
    }

    @Override
    public ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri partialUri) {
        // For id 42 this builds
        // <partial>/<segment>/42/shares?include=workspaceShares,profileImage&includeAll=true.
        return partialUri.buildUpon()
            .appendPath(m_objectType)
            .appendPath(Long.toString(m_objectId))
            .appendPath("shares")
            .appendQueryParameter("include", "workspaceShares,profileImage")
            .appendQueryParameter("includeAll", "true")
            .build();
    }

    @Override
    public void processResult(StructuredObject object, long token)
        throws IOException {
        long arrayToken = object.getMapFieldValueToken(token, "data");
        // A missing "data" field fails the whole call, but an empty array just adds no shares.
        if (arrayToken == 0) {
            throw new IOException("missing data");
        }

        // read shares
        int count = object.getArraySize(arrayToken);
        for (int i = 0; i < count; ++i) {
            long valueToken = object.getArrayElementValueToken(arrayToken, i);
            // Array slots that give a zero token are skipped, so addShare only ever sees a present
            // element.
            if (valueToken != 0) {
                m_responseProcessor.addShare(object, valueToken);
            }
        }
    }
}
