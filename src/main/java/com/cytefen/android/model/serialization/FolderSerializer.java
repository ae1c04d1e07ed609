/*
 * Describes the folders table: its column names, a descriptor keyed on id for the DbOperations row
 * helpers, and a bean that adds permalink to the base home-object fields.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

public final class FolderSerializer extends HomeObjectSerializer {

    /**
     * These names are matched to cursor columns, used as ContentValues keys, and merged into the
     * home containers query. DbOperations.Columns indexes them by ordinal.
     */
    public enum Column {
        id,
        name,
        parentId,
        parentType,
        favorite,
        lastUpdatedForAppIndex,
        permalink
    }

    /**
     * The single key column "id" is what the update, replace and delete helpers match on.
     */
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "folders";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[]{"id"};
        }
    };

    public static final class LocalBean extends HomeObjectSerializer.LocalBean {

        public String permalink;

        /**
         * A null permalink is written as an explicit NULL, so an update clears the stored value
         * instead of leaving it unchanged.
         */
        @Override
        public ContentValues pack() {
            super.pack();

            if (permalink == null) {
                m_values.putNull(Column.permalink.name());
            } else {
                m_values.put(Column.permalink.name(), permalink);
            }

            return m_values;
        }

        /**
         * columns must be built from this Column enum, because get resolves permalink by its
         * ordinal.
         */
        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            super.unpack(cursor, columns);
            permalink = cursor.getString(columns.get(Column.permalink));
        }

        /**
         * Resets permalink so a reused bean does not carry it into the next row.
         */
        @Override
        public void recycle() {
            super.recycle();
            permalink = null;
        }
    }

}
