/*
 * Targets a single notification by appending notifications and its id to the base URI, so id 7
 * gives base/notifications/7. The processor passed in is what getResponseProcessor returns to the
 * superclass.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/** Sends a DELETE /notifications call to delete a notification. */
public final class DeleteNotificationCall extends SimpleDeleteIgnoreNotFoundCall {
    public DeleteNotificationCall(SessionCallContext context, long notificationId,
            ResponseProcessor responseProcessor) {
        super(context);
        m_notificationId = notificationId;
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        return base.buildUpon().appendPath("notifications").appendPath(Long.toString(m_notificationId)).build();
    }

    private final long m_notificationId;
    private final ResponseProcessor m_responseProcessor;
}
