/*
 * Holds the notification summary, so the subject and message are available before the full
 * notification loads. When the base class loads the notification, doCreateViewModelData wraps it
 * in an ApprovalDetailsViewModelData, passing on the collator used to sort the recipient list.
 */
package com.cytefen.android.activity.homenew.notifications.details.approval;

import android.content.Context;

import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

final class ApprovalDetailsViewModel extends DetailsViewModel<ApprovalDetailsViewModelData>
{
    private final NotificationSummary m_notificationSummary;
    private final Collator m_collator;

    @Override
    public ApprovalDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        return new ApprovalDetailsViewModelData(context, notification, m_collator);
    }

    /**
     * This comes from the summary, not the loaded data, so the view can show the subject while
     * data is still null.
     */
    public String getSubject()
    {
        return m_notificationSummary.getSubject();
    }

    public String getMessage()
    {
        return m_notificationSummary.getMessage();
    }

    ApprovalDetailsViewModel(NotificationSummary notificationSummary, Collator collator)
    {
        m_notificationSummary = notificationSummary;
        m_collator = collator;
    }
}
