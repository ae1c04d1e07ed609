package com.cytefen.android.activity.homenew.notifications.details.updaterequest;

import android.content.Context;

import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;

/**
 * The view model for the update request notification details.
 */
final class UpdateDetailsViewModel extends DetailsViewModel<UpdateRequestDetailsViewModelData> {

    @Override
    public UpdateRequestDetailsViewModelData doCreateViewModelData(final Context context, final Notification notification) {
        // The collator given at construction is passed to every data object created, so recipient
        // sorting uses one consistent order.
        return new UpdateRequestDetailsViewModelData(context, notification, m_collator);
    }

    /**
     * Gets subject.
     *
     * @return the subject
     */
    public String getSubject() {
        // Reads from the summary passed at construction, not from getData(). Subject and message
        // are therefore available before the details load.
        return m_notificationSummary.getSubject();
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() { return m_notificationSummary.getMessage(); }

    private final NotificationSummary m_notificationSummary;
    private final Collator m_collator;

    /**
     * Instantiates a new View model.
     *
     * @param notificationSummary the notification summary object
     * @param collator the collator used to sort recipients
     */
    UpdateDetailsViewModel(final NotificationSummary notificationSummary, Collator collator) {
        m_notificationSummary = notificationSummary;
        m_collator = collator;
    }
}
