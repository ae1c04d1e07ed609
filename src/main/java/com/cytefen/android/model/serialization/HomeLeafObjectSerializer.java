/*
 * Adds a readOnly flag to the home-object bean. Each method chains to
 * HomeObjectSerializer.LocalBean for the shared columns and then writes into the same inherited
 * map.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing from API leaf objects to local database columns.
 */
public abstract class HomeLeafObjectSerializer extends HomeObjectSerializer {

    public enum Column {

        id,
        name,
        parentId,
        parentType,
        favorite,
        lastUpdatedForAppIndex,

        readOnly,
    }

    public static class LocalBean extends HomeObjectSerializer.LocalBean {
        public boolean readOnly;

        @Override
        public ContentValues pack() {
            // super.pack fills the inherited m_values first, so readOnly is added to the same map
            // that is returned.
            super.pack();
            m_values.put(Column.readOnly.name(), readOnly);
            return m_values;
        }

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            super.unpack(cursor, columns);
            // Any non-zero stored integer reads back as true, and 0 reads back as false.
            readOnly = cursor.getInt(columns.get(Column.readOnly)) != 0;
        }

        @Override
        public void recycle() {
            super.recycle();
            readOnly = false;
        }
    }
}
