/*
 * Tracks, for one Session, the unseen-notification count and the last notification list read from
 * the notifications repository, and offers the remote operations on notifications. Each
 * list-changing operation runs through the session's remoteExecute, calls into
 * NotificationsRepositoryCalls and then rereads every summary into a new Data snapshot stored in
 * the volatile m_data, so readers see either the old list or the new one. The unseen count and its
 * listener are guarded by this object's lock. Single-notification loads go through a
 * LoadNotificationCall whose processor fills the Notification in place.
 */
package com.cytefen.android.model;

import com.cytefen.android.Cytefen;
import com.cytefen.android.model.remote.requests.ConversationSubscriptionCall;
import com.cytefen.android.model.remote.requests.LoadNotificationCall;
import com.cytefen.android.model.remote.requests.UnsubscribeNotificationCall;
import com.cytefen.android.model.remote.requests.UnsubscribeUpdateRequestCall;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class Notifications {
    public final Session m_session;

    public Notifications(Session session) {
        m_session = session;
    }

    /** The unseen count that the home listing last reported. */
    private int m_unseenCount;

    private UnseenCountChangedListener m_unseenCountChangedListener;

    /** The notification list last read from NotificationsRepository; null until the first load. */
    private volatile Data m_data;

    /**
     * Records the unseen count that the home listing reports; the notification list itself is
     * refreshed through NotificationsRepository.
     */
    public void setUnseenCountAndRefreshIfNeeded(int unseenCount) {
        // The listener is read under the lock and called after the lock is released, so the
        // callback never runs while holding this object's monitor; it fires on every call, even
        // when the count has not changed.
        final UnseenCountChangedListener listener;
        synchronized (this) {
            m_unseenCount = unseenCount;
            listener = m_unseenCountChangedListener;
        }
        if (listener != null) {
            listener.onUnseenCountChanged();
        }
    }

    public synchronized int getUnseenCount() {
        return m_unseenCount;
    }

    /** Seeds the count (e.g. from the cached badge) before the home listing reports one. */
    public synchronized void initUnseenCount(int unseenCount) {
        m_unseenCount = unseenCount;
    }

    public synchronized void setUnseenCountChangedListener(UnseenCountChangedListener listener) {
        m_unseenCountChangedListener = listener;
    }

    public interface UnseenCountChangedListener {
        void onUnseenCountChanged();
    }

    /** How far a refresh goes for the notification list. */
    public enum Freshness {
        /** The list already read, else what the store holds (fetched only when it holds none). */
        CachedIfAvailable,
        /** Fetched when the store's list is stale. */
        FetchIfNeeded,
        /** Always fetched. */
        ForceFetch
    }

    /** One read of the notification list. */
    public static final class Data implements Iterable<NotificationSummary> {
        private final List<NotificationSummary> m_summaries;

        Data(List<NotificationSummary> summaries) {
            m_summaries = summaries;
        }

        public int size() {
            return m_summaries.size();
        }

        /**
         * Linear scan that returns the first summary with that id, or null when none matches.
         */
        public NotificationSummary get(long id) {
            for (NotificationSummary summary : m_summaries) {
                if (summary.getId() == id) {
                    return summary;
                }
            }
            return null;
        }

        public int getRequestCount() {
            int count = 0;
            for (NotificationSummary summary : m_summaries) {
                // Counts summaries whose tab parsed to Request; missing or other tab values became
                // All and are skipped.
                if (summary.m_tab == NotificationSummary.Tab.Request) {
                    ++count;
                }
            }
            return count;
        }

        @Override
        public Iterator<NotificationSummary> iterator() {
            return m_summaries.iterator();
        }
    }

    public Data getData() {
        return m_data;
    }

    public boolean isNotificationCenterAvailable() {
        // Only an explicit FALSE disables the center; a null flow value counts as available.
        return !Boolean.FALSE.equals(getRepository().getNotificationServiceAvailableFlow().getValue());
    }

    public CallbackFuture<Void> refresh(final Freshness freshness) {
        return m_session.remoteExecute(() -> {
            final NotificationsRepository repository = getRepository();
            // FetchIfNeeded and ForceFetch always ask the repository to refresh, passing true only
            // for ForceFetch. CachedIfAvailable returns early, without rereading, once m_data
            // holds a list; otherwise it fetches only when the stored list is empty. Every path
            // except that early return ends by rereading the store.
            if (freshness != Freshness.CachedIfAvailable) {
                NotificationsRepositoryCalls.refreshSummaries(repository, freshness == Freshness.ForceFetch);
            } else if (m_data != null) {
                return null;
            } else if (NotificationsRepositoryCalls.loadSummaries(repository).isEmpty()) {
                NotificationsRepositoryCalls.refreshSummaries(repository, false);
            }
            reloadData(repository);
            return null;
        });
    }

    /** Fetches the pushed notification msbId into the list. */
    public CallbackFuture<Void> refresh(final long msbId, final long lsbId) {
        return m_session.remoteExecute(() -> {
            final NotificationsRepository repository = getRepository();
            NotificationsRepositoryCalls.downloadNotification(repository, msbId);
            reloadData(repository);
            return null;
        });
    }

    public CallbackFuture<Void> delete(final long notificationId) {
        return m_session.remoteExecute(() -> {
            final NotificationsRepository repository = getRepository();
            NotificationsRepositoryCalls.deleteNotification(repository, notificationId);
            reloadData(repository);
            return null;
        });
    }

    public CallbackFuture<Void> clearAll() {
        return m_session.remoteExecute(() -> {
            final NotificationsRepository repository = getRepository();
            NotificationsRepositoryCalls.deleteAllNotifications(repository);
            reloadData(repository);
            return null;
        });
    }

    public CallbackFuture<Void> markUnseenAsSeenAndUnread() {
        return m_session.remoteExecute(() -> {
            NotificationsRepositoryCalls.markUnseenAsUnread(getRepository());
            // Resetting to zero also notifies the listener; m_data is not reread, so the summaries
            // held there keep their previous status until the next refresh.
            setUnseenCountAndRefreshIfNeeded(0);
            return null;
        });
    }

    private void reloadData(NotificationsRepository repository) {
        // Replaces the snapshot with a fresh read of all stored summaries, so getData never
        // returns a partly changed list.
        m_data = new Data(NotificationsRepositoryCalls.loadSummaries(repository));
    }

    private NotificationsRepository getRepository() {
        // The repository is looked up on each call through the session's call context; the
        // application context must be a Cytefen instance, or the cast throws ClassCastException.
        final Cytefen app = (Cytefen) m_session.getCallContext().getContext().getApplicationContext();
        return app.getAppComponent().notificationsRepository();
    }

    public Session getSession() {
        return m_session;
    }

    public CallbackFuture<Void> unsubscribeFromSubscription(long updateRequestId, long personId) {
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
        // The processor writes the parsed response into the passed Notification, so the future's
        // result is null and callers read the outcome through that Notification's getters.
        return m_session.remoteExecute(new LoadNotificationCall<>(m_session.getCallContext(), notification.getId(), forceRefresh, include, new LoadNotificationResponseProcessor(notification)));
    }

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
