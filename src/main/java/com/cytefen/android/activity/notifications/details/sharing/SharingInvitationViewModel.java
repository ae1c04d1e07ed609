/*
 * Supplies the sharing-invitation details screen. doCreateViewModelData builds a
 * SharingInvitationDetailsViewModelData for a notification using the collator given at
 * construction, and the subject and message getters read straight from the stored notification
 * summary.
 */
package com.cytefen.android.activity.notifications.details.sharing;

import android.content.Context;

import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

public final class SharingInvitationViewModel extends DetailsViewModel<SharingInvitationDetailsViewModelData>
{
    public final NotificationSummary m_notificationSummary;
    public final Collator m_collator;

    /**
     * Passes m_collator through; it orders the recipient names when there are several.
     */
    @Override
    public SharingInvitationDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        return new SharingInvitationDetailsViewModelData(context, notification, m_collator);
    }

    public String getSubject()
        {
        return m_notificationSummary.getSubject();
    }

    public String getMessage()
        {
        return m_notificationSummary.getMessage();
        }

    public SharingInvitationViewModel(NotificationSummary notificationSummary, Collator collator)
        {
        m_notificationSummary = notificationSummary;
        m_collator = collator;
        }


    }
