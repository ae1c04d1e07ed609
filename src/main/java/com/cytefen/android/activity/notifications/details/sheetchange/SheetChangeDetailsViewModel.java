/*
 * Supplies the sheet-change details screen with its data. Subject and message are read straight
 * from the notification summary, while doCreateViewModelData builds the fuller data object from a
 * notification and passes along the session given at construction.
 */
package com.cytefen.android.activity.notifications.details.sheetchange;

import android.content.Context;

import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Session;

public final class SheetChangeDetailsViewModel extends DetailsViewModel<SheetChangeDetailsViewModelData> {

    public final Session m_session;
    public final NotificationSummary m_summary;

    public SheetChangeDetailsViewModel(final Session session, final NotificationSummary summary) {
        m_session = session;
        m_summary = summary;
    }

    @Override
    public SheetChangeDetailsViewModelData doCreateViewModelData(
        final Context context, final Notification notification) {
        return new SheetChangeDetailsViewModelData(context, notification, getSession());
    }

    /**
     * Because these come from the summary, they are available before any data exists, which the
     * view's null-data path uses.
     */
    public String getSubject() {
        return m_summary.getSubject();
    }

    public String getMessage() {
        return m_summary.getMessage();
    }

    public Session getSession() {
        return m_session;
    }
}
