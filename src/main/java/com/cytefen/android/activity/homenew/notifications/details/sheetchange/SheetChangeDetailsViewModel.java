/*
 * Supplies the sheet-change details view with the notification's subject and message from its
 * summary, and builds SheetChangeDetailsViewModelData from the loaded notification together with
 * the session.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetchange;

import android.content.Context;

import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Session;

final class SheetChangeDetailsViewModel extends DetailsViewModel<SheetChangeDetailsViewModelData> {
    private final Session m_session;
    private final NotificationSummary m_summary;

    SheetChangeDetailsViewModel(Session session, NotificationSummary summary) {
        m_session = session;
        m_summary = summary;
    }

    /**
     * The session passed to the data object is the one given to the constructor.
     */
    @Override
    public SheetChangeDetailsViewModelData doCreateViewModelData(Context context, Notification details) {
        return new SheetChangeDetailsViewModelData(context, details, getSession());
    }

    /**
     * Subject and message come from the summary rather than the loaded details, so the view can
     * show them even when getData() is null.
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
