/*
 * Extends the leaf bean with accessLevel and permalink. pack, unpack and recycle each chain to the
 * superclass first, so one map and one set of fields cover everything from id through permalink.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing from API leaf objects to local database columns.
 */
public class ShareableHomeLeafObjectSerializer extends HomeLeafObjectSerializer {

    public enum Column {
        id,
        name,
        parentId,
        parentType,
        favorite,
        lastUpdatedForAppIndex,

        readOnly,

        accessLevel,
        permalink,
    }

    public static class LocalBean extends HomeLeafObjectSerializer.LocalBean {
        public String accessLevel;
        public String permalink;

        @Override
        public ContentValues pack() {
            super.pack();
            m_values.put(Column.accessLevel.name(), accessLevel);
            // The key comes from FolderSerializer's permalink constant, whose name() is
            // "permalink", the same string as this class's own constant. A null value is stored as
            // an explicit SQL NULL.
            if (permalink == null) {
                m_values.putNull(FolderSerializer.Column.permalink.name());
            } else {
                m_values.put(FolderSerializer.Column.permalink.name(), permalink);
            }

            return m_values;
        }

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            super.unpack(cursor, columns);
            accessLevel = cursor.getString(columns.get(Column.accessLevel));
            permalink = cursor.getString(columns.get(Column.permalink));
        }

        @Override
        public void recycle() {
            super.recycle();
            accessLevel = null;
            permalink = null;
        }
    }
}
