/*
 * Holds one loaded notification together with its creation date, formatted once at construction,
 * so the view can show the timestamp without reformatting on each bind.
 */
package com.cytefen.android.activity.notifications.details.unsupported;

import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.model.Notification;

public class UnsupportedDetailsViewModelData implements ViewModelData
{
    public final Notification m_notification;
    public final String m_notificationTimestamp;

    public UnsupportedDetailsViewModelData(Notification notification)
    {
        m_notification = notification;
        // Computed here only and never refreshed, so the text reflects the moment the data was
        // built; a null notification fails at this line.
        m_notificationTimestamp = m_notification.getSummary().getFormattedCreationDate(true);
    }

    /**
     * Nothing to release, because this object holds only the notification and a string.
     */
    @Override
    public void destroy()
    {

    }

    public Notification getNotification()
    {
        return m_notification;
    }

    public String getNotificationTimestamp()
    {
        return m_notificationTimestamp;
    }
}
