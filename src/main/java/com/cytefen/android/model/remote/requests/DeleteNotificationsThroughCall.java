/*
 * Targets many notifications in one request. Instead of going into the path, the id becomes a
 * through query parameter on the notifications path.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

/** Sends a DELETE /notifications call to delete many notifications at once (through one id). */
public final class DeleteNotificationsThroughCall extends SimpleDeleteIgnoreNotFoundCall {
    public DeleteNotificationsThroughCall(SessionCallContext context, long notificationId,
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
        // For id 7 this builds base/notifications?through=7.
        return base.buildUpon()
                .appendPath("notifications")
                .appendQueryParameter("through", Long.toString(m_notificationId))
                .build();
    }

    private final long m_notificationId;
    private final ResponseProcessor m_responseProcessor;
}
