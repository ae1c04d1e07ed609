/*
 * Approval-specific view model: it keeps the notification summary for the subject and message, and
 * keeps a Collator. That Collator is handed to each ApprovalDetailsViewModelData that
 * doCreateViewModelData builds for a loaded Notification.
 */
package com.cytefen.android.activity.notifications.details.approval;

import android.content.Context;

import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

/**
 * ViewModel for the Approval Notification.
 */
public final class ApprovalDetailsViewModel extends DetailsViewModel<ApprovalDetailsViewModelData>
{
    public final NotificationSummary m_notificationSummary;
    public final Collator m_collator;

    @Override
    public ApprovalDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        // The stored collator is passed on so the recipient list inside the data is sorted in the
        // same locale order.
        return new ApprovalDetailsViewModelData(context, notification, m_collator);
    }

    public String getSubject()
    {
        return m_notificationSummary.getSubject();
    }

    public String getMessage()
    {
        return m_notificationSummary.getMessage();
    }

    public ApprovalDetailsViewModel(NotificationSummary summary, Collator collator)
    {
        m_notificationSummary = summary;
        m_collator = collator;
    }
}
