/*
 * View model for the update-request detail screen. It keeps the notification summary it was built
 * with, so the subject and message are available before any data loads. It passes its collator
 * into each UpdateRequestDetailsViewModelData it creates, where the collator builds the recipients
 * list.
 */
package com.cytefen.android.activity.notifications.details.updaterequest;

import android.content.Context;

import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

public final class UpdateDetailsViewModel extends DetailsViewModel<UpdateRequestDetailsViewModelData>
{
    public final Collator m_collator;
    public final NotificationSummary m_notificationSummary;

    @Override
    public UpdateRequestDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        return new UpdateRequestDetailsViewModelData(context, notification, m_collator);
    }

    /**
     * These read the summary given at construction, not the loaded data, so unlike the unsupported
     * view model they work with no data loaded. notifyDataChange relies on this to set the subject
     * unconditionally.
     */
    public String getSubject()
    {
        return m_notificationSummary.getSubject();
    }

    public String getMessage()
    {
        return m_notificationSummary.getMessage();
    }

    public UpdateDetailsViewModel(NotificationSummary notificationSummary, Collator collator)
    {
        m_notificationSummary = notificationSummary;
        m_collator = collator;
    }
}
