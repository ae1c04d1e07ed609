/*
 * Builds a reminder notification: the target, a preview of the sheet the rows belong to, the
 * reminders with their messages and row ids, and a count of rows that are not shown. The
 * constructor requires the target, details, sheet and reminders blocks and throws IOException when
 * any of them is absent. Whether the sheet is the target itself or its parent is decided once in
 * m_useParentObject and used both for the preview's sheet id and for getSheetName.
 */
package com.cytefen.android.model.notifications;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO representation of the JSON-serialized notification details.
 */
public final class ReminderNotificationContent extends NotificationContent {
    public final NotificationTarget m_target;
    public final NotificationSheetPreview m_sheetPreview;
    public final List<Reminder> m_reminders;
    /**
     * True when the parent type is "sheet"; for example, a row target whose parent sheet has id 42
     * makes the preview load sheet 42 and getSheetName return the parent's name rather than the
     * row's.
     */
    public final boolean m_useParentObject;
    public final long m_undisplayedRowCount;

    public List<Reminder> getReminders() {
        return m_reminders;
    }

    public Sheet getSheet() {
        return m_sheetPreview.getEngineSheet();
    }

    public List<NotificationSheetPreview.RowData> getRowsData() {
        return m_sheetPreview.getRowsData();
    }

    public String getModifiedItemFormat() {
        return "";
    }

    public String getSheetName() {
        // Assume.notNull is applied to whichever name is chosen, since both names default to null
        // in NotificationTarget.
        return Assume.notNull(m_useParentObject ? m_target.getParentObjectName() : m_target.getObjectName());
    }

    public long getUndisplayedRowCount() {
        return m_undisplayedRowCount;
    }

    public ReminderNotificationContent(StructuredObject structuredObject, long token) throws IOException {
        long objectToken = structuredObject.getMapFieldValueToken(token, "notificationTarget");
        if (objectToken == 0) {
            throw new IOException("missing notification target");
        }

        m_target = new NotificationTarget(structuredObject, objectToken);
        // The parent type is read only when parentObjectId is non-zero, so this is false for
        // targets without a parent.
        m_useParentObject = m_target.getParentObjectType() != null &&
                m_target.getParentObjectType().equals("sheet");

        long detailsToken = structuredObject.getMapFieldValueToken(token, "details");
        if (detailsToken == 0) {
            throw new IOException("details missing");
        }

        long sheetToken = structuredObject.getMapFieldValueToken(detailsToken, "sheet");
        if (sheetToken != 0) {
            // Must come after m_useParentObject is set, because that flag picks the parent id for
            // targets that sit inside a sheet.
            long sheetId = m_useParentObject ? m_target.getParentObjectId() : m_target.getObjectId();
            m_sheetPreview = new NotificationSheetPreview(structuredObject, sheetToken, sheetId);
        } else {
            throw new IOException("sheet data missing");
        }

        long remindersToken = structuredObject.getMapFieldValueToken(detailsToken, "reminders");
        if (remindersToken == 0) {
            throw new IOException("reminders data missing");
        }

        // Parsed only after the reminders block is confirmed present, although the value itself is
        // read from details rather than from reminders.
        m_undisplayedRowCount = JsonUtil.parseLongValue("undisplayedRowCount", structuredObject,
            structuredObject.getMapFieldValueToken(detailsToken, "undisplayedRowCount"));

        // Reminders keep array order, and an empty array gives an empty list, which is not an
        // error.
        m_reminders = new ArrayList<>();
        int remindersCount = structuredObject.getArraySize(remindersToken);
        for (int i = 0; i < remindersCount; ++i) {
            long reminderToken = structuredObject.getArrayElementValueToken(remindersToken, i);
            Reminder reminder = new Reminder(structuredObject, reminderToken);
            m_reminders.add(reminder);
        }
    }

    /**
     * One reminder message and the ids of the rows it applies to.
     */
    public static final class Reminder {
        public final List<Long> m_rowIds;
        public final String m_message;

        public List<Long> getRowIds() {
            return m_rowIds;
        }

        public String getMessage() {
            return m_message;
        }

        public Reminder(StructuredObject structuredObject, long token) throws IOException {
            // The message defaults to null when absent.
            m_message = JsonUtil.parseStringValue("message", structuredObject,
                    structuredObject.getMapFieldValueToken(token, "message"), null);

            m_rowIds = new ArrayList<>();
            long rowIdsToken = structuredObject.getMapFieldValueToken(token, "rowIds");
            // A missing rowIds field yields an empty list rather than an exception; each element
            // that is present goes through parseLongValue without a default.
            if (rowIdsToken != 0) {
                int rowIdsCount = structuredObject.getArraySize(rowIdsToken);
                for (int i = 0; i < rowIdsCount; ++i) {
                    long rowIdToken = structuredObject.getArrayElementValueToken(rowIdsToken, i);
                    long rowId = JsonUtil.parseLongValue("row id", structuredObject, rowIdToken);
                    m_rowIds.add(rowId);
                }
            }
        }
    }
}
