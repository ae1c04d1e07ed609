package com.cytefen.android.model;

import com.cytefen.android.model.remote.requests.ConversationSubscriptionCall;
import com.cytefen.android.model.remote.requests.LoadNotificationCall;
import com.cytefen.android.model.remote.requests.UnsubscribeNotificationCall;
import com.cytefen.android.model.remote.requests.UnsubscribeUpdateRequestCall;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;

/**
 * All notification requests are submitted through the session's remoteExecute.
 */
public final class Notifications {
    public final Session m_session;

    public Notifications(Session session) {
        m_session = session;
    }

    /** The unseen count that the home listing last reported. */
    private int m_unseenCount;

    /**
     * Records the unseen count that the home listing reports; the notification list itself is
     * refreshed through NotificationsRepository.
     */
    public synchronized void setUnseenCountAndRefreshIfNeeded(int unseenCount) {
        m_unseenCount = unseenCount;
    }

    public Session getSession() {
        return m_session;
    }

    public CallbackFuture<Void> unsubscribeFromSubscription(long updateRequestId, long personId) {
        // The call takes personId before updateRequestId, which is the reverse of this method's
        // parameter order.
        return m_session.remoteExecute(new UnsubscribeUpdateRequestCall(m_session.getCallContext(), personId, updateRequestId));
    }

    public CallbackFuture<Void> unsubscribe(long notificationId) {
        return m_session.remoteExecute(new UnsubscribeNotificationCall(m_session.getCallContext(), notificationId));
    }

    public CallbackFuture<Void> unfollow(long notificationId, long conversationId, boolean isCell) {
        return m_session.remoteExecute(new ConversationSubscriptionCall<>(m_session.getCallContext(), notificationId, conversationId, isCell));
    }

    public CallbackFuture<?> loadNotification(final Notification notification, boolean forceRefresh) {
        // Attribute flags requested with the notification
        int include = m_session.isCommenterPermissionEnabled() ? 6 : 5;
        return m_session.remoteExecute(new LoadNotificationCall<>(m_session.getCallContext(), notification.getId(), forceRefresh, include, new LoadNotificationResponseProcessor(notification)));
    }

    /**
     * Writes the parsed JSON straight into the given Notification. The result is always null, so
     * callers read the outcome through the notification's getters.
     */
    public static final class LoadNotificationResponseProcessor implements LoadNotificationCall.ResponseProcessor<Void> {
        public final Notification m_notification;

        public LoadNotificationResponseProcessor(Notification notification) {
            m_notification = notification;
        }

        @Override
        public void processNotification(StructuredObject json, long token) throws IOException {
            m_notification.load(json, token);
        }

        @Override
        public Void getResult() {
            return null;
        }
    }
}
