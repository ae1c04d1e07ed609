/*
 * Maps notifications to and from the "notifications" table, keyed by id. LocalBean is a flat bean
 * with no inherited fields. pack writes all eight fields into one reused ContentValues, unpack
 * reads the same eight columns back by cursor index, and recycle returns every field to zero or
 * null.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing Notification-objects to local database columns.
 */
public final class NotificationSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "notifications";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[]{
                    Column.id.name()
            };
        }
    };

    public enum Column {
        id,

        type,
        status,
        createdAt,

        title,
        subject,
        message,

        triggeredBy,
    }

    /**
     * Unlike the home-object beans, this bean has no superclass fields and no query helper of its
     * own here.
     */
    public static final class LocalBean implements DatabaseBean {

        public long id;

        public long createdAt;
        public String type;

        public String title;
        public String message;
        public String subject;
        public int status;
        public String triggeredBy;

        /**
         * pack returns this same instance each time, so a later pack overwrites values a caller
         * may still hold.
         */
        private final ContentValues m_values = new ContentValues();

        public ContentValues pack() {
            // Every column is put, including null strings. A write made with this map therefore
            // sets all eight columns, even when the bean is fresh.
            m_values.put(Column.id.name(), id);
            m_values.put(Column.createdAt.name(), createdAt);
            m_values.put(Column.type.name(), type);
            m_values.put(Column.title.name(), title);
            m_values.put(Column.message.name(), message);
            m_values.put(Column.subject.name(), subject);
            m_values.put(Column.status.name(), status);
            m_values.put(Column.triggeredBy.name(), triggeredBy);
            return m_values;
        }

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            id = cursor.getLong(columns.get(Column.id));
            createdAt = cursor.getLong(columns.get(Column.createdAt));
            type = cursor.getString(columns.get(Column.type));
            title = cursor.getString(columns.get(Column.title));
            message = cursor.getString(columns.get(Column.message));
            subject = cursor.getString(columns.get(Column.subject));
            status = cursor.getInt(columns.get(Column.status));
            triggeredBy = cursor.getString(columns.get(Column.triggeredBy));
        }

        /**
         * Resets every field so the bean can be reused for another row without carrying over the
         * previous one's values. m_values itself is not cleared here.
         */
        @Override
        public void recycle() {
            id = 0;
            createdAt = 0;
            type = null;
            title = null;
            message = null;
            subject = null;
            status = 0;
            triggeredBy = null;
        }
    }
}
