/*
 * View model for the unsupported-notification screen. doCreateViewModelData wraps a loaded
 * notification, and the accessors read the subject and message from that notification's summary.
 */
package com.cytefen.android.activity.notifications.details.unsupported;

import android.content.Context;

import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;

public class UnsupportedDetailsViewModel extends DetailsViewModel<UnsupportedDetailsViewModelData>
{
    @Override
    public UnsupportedDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        return new UnsupportedDetailsViewModelData(notification);
    }

    /**
     * Both accessors dereference getData() unchecked and fail with a NullPointerException if no
     * data is loaded, so callers test getData() first.
     */
    public String getSubject()
    {
        return getData().getNotification().getSummary().getSubject();
    }

    public String getMessage()
    {
        return getData().getNotification().getSummary().getMessage();
    }
}
