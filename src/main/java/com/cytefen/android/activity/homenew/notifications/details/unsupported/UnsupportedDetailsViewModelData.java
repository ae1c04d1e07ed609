package com.cytefen.android.activity.homenew.notifications.details.unsupported;

import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.model.Notification;

/**
 * The View Model Data implementation for the unsupported details view.
 */
public class UnsupportedDetailsViewModelData implements ViewModelData {
    private final Notification m_notification;
    private final String m_notificationTimestamp;

    /**
     * Instantiates the view model data
     * @param notification the notification
     */
    public UnsupportedDetailsViewModelData(final Notification notification) {
        m_notification = notification;
        // The timestamp is formatted once at construction. It stays fixed for the life of this
        // object, even if the notification is redisplayed later.
        m_notificationTimestamp = notification.getSummary().getFormattedCreationDate(true);
    }

    /**
     * Gets notification.
     *
     * @return the notification
     */
    public Notification getNotification() {
        return m_notification;
    }

    /**
     * Gets notification timestamp.
     *
     * @return the notification timestamp
     */
    public String getNotificationTimestamp() {
        return m_notificationTimestamp;
    }

    /**
     * Holds only references and a string, so there is nothing to release.
     */
    @Override
    public void destroy() {
        //no-op
    }
}
