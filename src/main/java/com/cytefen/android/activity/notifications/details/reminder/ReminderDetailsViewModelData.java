/*
 * Collects everything the reminder details screen shows from one reminder notification: the
 * formatted creation time, the engine sheet, its name as a span linking to the sheet grid, a sheet
 * preview model, the reminder list and a count of rows not displayed. All values are fixed at
 * construction, and destroy only releases the preview model.
 */
package com.cytefen.android.activity.notifications.details.reminder;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;

import com.cytefen.android.activity.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.ReminderNotificationContent;
import com.cytefen.smsheet.Sheet;

import java.util.List;

/**
 * View model data for the reminder notification details
 */
public class ReminderDetailsViewModelData implements ViewModelData
{
    public final Sheet m_engineSheet;
    public final SheetPreviewViewModel m_sheetViewModel;
    public final String m_timestamp;
    public final SpannableString m_clickableSheetName;
    public final List<ReminderNotificationContent.Reminder> m_reminders;
    public final long m_undisplayedRowCount;

    /**
     * Constructor
     *
     * @param context context
     * @param notification notification to build view model data for
     * @param session the session
     */
    public ReminderDetailsViewModelData(final Context context, Notification notification, Session session)
    {
        // The notification's content must be a ReminderNotificationContent; any other content type
        // fails this cast.
        ReminderNotificationContent content = (ReminderNotificationContent) notification.getContent();

        // Calculate time stamp
        m_timestamp = notification.getSummary().getFormattedCreationDate(true);

        // Sheet information
        m_engineSheet = content.getSheet();

        // Make sheet name clickable
        Intent intent = GridActivity.getStartIntent(context, SheetGrid.getLocator(m_engineSheet.getSheetId()));
        String sheetName = content.getSheetName();
        m_clickableSheetName = new SpannableString(sheetName);
        // The link span covers the whole name, from 0 to its length, and carries the grid start
        // intent together with the open-sheet engagement key.
        m_clickableSheetName.setSpan(new ItemLinkSpan(intent, ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, sheetName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Only build a preview when the sheet has rows
        m_sheetViewModel = m_engineSheet.getHeight() > 0 ?
                new SheetPreviewViewModel(context, session, m_engineSheet, content.getRowsData(), content.getModifiedItemFormat(), m_clickableSheetName, true, true) : null;
        m_reminders = content.getReminders();

        m_undisplayedRowCount = content.getUndisplayedRowCount();
    }

    @Override
    public void destroy()
    {
        // The preview is null when the sheet had no rows, so there may be nothing to release.
        if (m_sheetViewModel != null)
        {
            m_sheetViewModel.destroy();
        }
    }

    /**
     * Null for a sheet with no rows, which makes the reminder view model's getRowRemindersView
     * return null.
     */
    public SheetPreviewViewModel getSheetViewModel()
    {
        return m_sheetViewModel;
    }

    public String getTimestamp()
    {
        return m_timestamp;
    }

    public List<ReminderNotificationContent.Reminder> getReminders()
    {
        return m_reminders;
    }

    public Sheet getEngineSheet()
    {
        return m_engineSheet;
    }

    public SpannableString getClickableSheetName()
    {
        return m_clickableSheetName;
    }

    public long getUndisplayedRowCount()
    {
        return m_undisplayedRowCount;
    }
}
