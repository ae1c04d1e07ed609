/*
 * Converts cached contacts between the contacts table, keyed by email, and a LocalBean holding an
 * email, a name and an index. pack refills one ContentValues that the bean owns, and unpack reads
 * each column at the index the Columns map gives.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Serializes and deserializes Contact database elements from cursors
 */
public final class ContactSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] { Column.email.name() };
        }

        @Override
        public String getTable() {
            return "contacts";
        }
    };

    public static final class LocalBean implements DatabaseBean {
        public String email;
        public String name;
        public int idx;
        private final ContentValues m_values = new ContentValues();

        /**
         * Returns the bean's own ContentValues, so the next pack on the same bean overwrites this
         * result.
         */
        public ContentValues pack() {
            m_values.put(Column.email.name(), email);
            m_values.put(Column.name.name(), name);
            m_values.put(Column.idx.name(), idx);
            return m_values;
        }

        @Override
        public void unpack(Cursor c, DbOperations.Columns cols) {
            email = c.getString(cols.get(Column.email));
            name = c.getString(cols.get(Column.name));
            idx = c.getInt(cols.get(Column.idx));
        }

        @Override
        public void recycle() {
            email = null;
            name = null;
            // A recycled bean holds idx -1, not 0, and a pack with no new value would store -1.
            idx = -1;
        }
    }

    public enum Column {
        email, name, idx
    }
}
