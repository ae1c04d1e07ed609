package com.cytefen.android.activity.homenew.notifications.details.unsupported;

import android.content.Context;

import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;

/**
 * The view model for the app to be shown an unsupported message to the user with a tap to open link.
 */
class UnsupportedDetailsViewModel extends DetailsViewModel<UnsupportedDetailsViewModelData> {

    /**
     * The context is not used, because this data needs only the notification.
     */
    @Override
    public UnsupportedDetailsViewModelData doCreateViewModelData(final Context context, final Notification notification) {
        return new UnsupportedDetailsViewModelData(notification);
    }

    /**
     * Gets subject.
     *
     * @return the subject
     */
    public String getSubject() {
        // Dereferences getData() without a check. Call only once data is set, as notifyDataChange
        // does after its null test.
        return getData().getNotification().getSummary().getSubject();
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        // Same precondition as getSubject: data must already be set.
        return getData().getNotification().getSummary().getMessage();
    }
}
