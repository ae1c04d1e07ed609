/*
 * Builds, once from a reminder notification and the session, what the reminder details screen
 * shows: a formatted creation timestamp, the reminders, the undisplayed row count, the engine
 * sheet and the sheet name as a tappable link. The link opens the sheet in the grid activity. The
 * same link text is handed to the optional sheet preview view model, which exists only for a sheet
 * with rows. Every field is final, so each getter returns the value fixed in the constructor, and
 * destroy releases the preview when there is one.
 */
package com.cytefen.android.activity.homenew.notifications.details.reminder;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;

import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.ReminderNotificationContent;
import com.cytefen.smsheet.Sheet;

import java.util.List;

/**
 * Reminder notification details data
 */
public class ReminderDetailsViewModelData implements ViewModelData {
    private final SheetPreviewViewModel m_sheetViewModel;
    private final List<ReminderNotificationContent.Reminder> m_reminders;
    private final Sheet m_engineSheet;
    private final SpannableString m_clickableSheetName;
    private final long m_undisplayedRowCount;
    private final String m_timestamp;

    ReminderDetailsViewModelData(Context context, Notification notification, Session session) {
        // The cast assumes the notification carries reminder content; any other content type
        // throws ClassCastException here.
        ReminderNotificationContent protoContent = (ReminderNotificationContent) notification.getContent();
        m_timestamp = notification.getSummary().getFormattedCreationDate(true);

        m_engineSheet = protoContent.getSheet();
        final Intent openSheetIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(m_engineSheet.getSheetId()));

        String sheetName = protoContent.getSheetName();
        m_clickableSheetName = new SpannableString(sheetName);

        // The span covers the whole name, e.g. a name of length 6 gets a span from 0 to 6. It
        // carries the grid intent together with the opened-sheet action and the engagement key.
        m_clickableSheetName.setSpan(new ItemLinkSpan(openSheetIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET),
                ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, sheetName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // A sheet of height 0 gets no preview, so getSheetViewModel can return null and callers
        // must check for it.
        m_sheetViewModel = m_engineSheet.getHeight() > 0 ? new SheetPreviewViewModel(context, session, m_engineSheet, protoContent.getRowsData(),
                protoContent.getModifiedItemFormat(), m_clickableSheetName, true, true) : null;
        m_reminders = protoContent.getReminders();
        m_undisplayedRowCount = protoContent.getUndisplayedRowCount();
    }

    @Override
    public void destroy() {
        // Null when the sheet had no rows, as decided in the constructor.
        if (m_sheetViewModel != null) {
            m_sheetViewModel.destroy();
        }
    }

    /**
     * Returns view model for related sheet grid
     */
    SheetPreviewViewModel getSheetViewModel() {
        return m_sheetViewModel;
    }

    public String getTimestamp() {
        return m_timestamp;
    }

    List<ReminderNotificationContent.Reminder> getReminders() {
        return m_reminders;
    }

    Sheet getEngineSheet() {
        return m_engineSheet;
    }

    SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    long getUndisplayedRowCount() {
        return m_undisplayedRowCount;
    }
}
