/*
 * Holds the notification summary and a collator for the sharing details screen. Subject and
 * message are read straight from the summary. doCreateViewModelData is the override that builds
 * the detailed data object, passing that collator along.
 */
package com.cytefen.android.activity.homenew.notifications.details.sharing;

import android.content.Context;

import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

final class SharingInvitationViewModel extends DetailsViewModel<SharingInvitationDetailsViewModelData> {

    private final NotificationSummary m_notificationSummary;
    /**
     * Passed to each data object, which uses it when building the recipient list line.
     */
    private final Collator m_collator;

    @Override
    public SharingInvitationDetailsViewModelData doCreateViewModelData(Context applicationContext, Notification notification) {
        return new SharingInvitationDetailsViewModelData(applicationContext, notification, m_collator);
    }

    public String getSubject() {
        return m_notificationSummary.getSubject();
    }

    public String getMessage() {
        return m_notificationSummary.getMessage();
    }

    SharingInvitationViewModel(NotificationSummary notificationSummary, Collator collator) {
        m_notificationSummary = notificationSummary;
        m_collator = collator;
    }
}
