/*
 * Removes one share from an object with a DELETE to {typePath}/{objectId}/shares/{shareID}.
 * typePath is the segment that RemotePathLookup gives for the object type in the constructor.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/**
 * Delete share.
 */
public final class DeleteShareCall extends SimpleDeleteCall {
    public final long m_objectId;
    public final String m_objectType;
    /**
     * The share id is a string and is appended as one path segment. Uri.Builder encodes reserved
     * characters in it, such as "/".
     */
    public final String m_shareID;
    public final AbstractCall.ResponseProcessor m_responseProcessor;

    public DeleteShareCall(
            SessionCallContext context,
            long objectId,
            String objectType,
            String shareID,
            AbstractCall.ResponseProcessor responseProcessor) {
        super(context);
        m_objectId = objectId;
        m_objectType = RemotePathLookup.getRemotePath(objectType);
        m_shareID = shareID;

        m_responseProcessor = responseProcessor;
    }

    @Override
    public AbstractCall.ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    public Uri getUri(Uri base) {
        return base.buildUpon()
                .appendPath(m_objectType)
                .appendPath(Long.toString(m_objectId))
                .appendPath("shares")
                .appendPath(m_shareID)
                .build();
    }
}
