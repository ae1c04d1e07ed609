/*
 * Base bean for home objects. pack copies the public fields into one reusable ContentValues keyed
 * by Column constant names, and unpack reads them back from a cursor using the index each constant
 * maps to. recycle resets every field to its default. Subclasses extend pack and unpack by calling
 * these first and then adding their own columns to the same protected map.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing from API Home objects to local database columns.
 */
public abstract class HomeObjectSerializer {
    public enum Column {
        id,
        name,

        parentId,
        parentType,

        favorite,
        lastUpdatedForAppIndex,
    }

    public static class LocalBean implements DatabaseBean {

        public long id;
        public String name;

        public Long parentId; // Top-level folders won't have a parent
        public String parentType;

        public boolean isFavorite;
        public long lastUpdatedForAppIndex;

        /**
         * Every pack call returns this one map, the bean's own instance rather than a copy, so a
         * later pack overwrites values a caller may still hold.
         */
        protected final ContentValues m_values = new ContentValues();

        public ContentValues pack() {
            m_values.put(Column.id.name(), id);
            m_values.put(Column.name.name(), name);
            // A null parentId writes SQL NULL to both parent columns, even if parentType still
            // holds a value.
            if (parentId == null) {
                m_values.putNull(Column.parentId.name());
                m_values.putNull(Column.parentType.name());
            } else {
                m_values.put(Column.parentId.name(), parentId);
                m_values.put(Column.parentType.name(), parentType);
            }
            m_values.put(Column.favorite.name(), isFavorite);
            // A value of 0 leaves the key out. After recycle, for instance, no
            // lastUpdatedForAppIndex is put, so a write made with this map does not set that
            // column.
            if (lastUpdatedForAppIndex != 0) {
                // Only include if actually is set
                m_values.put(Column.lastUpdatedForAppIndex.name(), lastUpdatedForAppIndex);
            }
            return m_values;
        }

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            id = cursor.getLong(columns.get(Column.id));
            name = cursor.getString(columns.get(Column.name));

            // isNull is checked first because getLong cannot return null. The boxed Long keeps "no
            // parent" distinct from a parent id of 0.
            parentId = cursor.isNull(columns.get(Column.parentId)) ? null : cursor.getLong(columns.get(Column.parentId));
            parentType = cursor.getString(columns.get(Column.parentType));

            isFavorite = cursor.getInt(columns.get(Column.favorite)) != 0;
            lastUpdatedForAppIndex = cursor.getLong(columns.get(Column.lastUpdatedForAppIndex));
        }

        @Override
        public void recycle() {
            id = 0;
            name = null;
            isFavorite = false;
            lastUpdatedForAppIndex = 0;
            parentId = null;
            parentType = null;
        }
    }
}
