/*
 * Maps workspaces to and from the "workspaces" table, keyed by id. LocalBean builds directly on
 * the home-object bean, without the leaf layer, so it has no readOnly column. pack, unpack and
 * recycle each call the superclass first and then handle accessLevel and permalink in the same map
 * and set of fields.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing from API workspaces to local database columns.
 */
public final class WorkspaceSerializer extends HomeObjectSerializer {

    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "workspaces";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] {
                    Column.id.name()
            };
        }
    };

    public enum Column {
        id,

        name,
        parentId,
        parentType,
        favorite,
        lastUpdatedForAppIndex,

        accessLevel,
        permalink,
    }

    public static final class LocalBean extends HomeObjectSerializer.LocalBean {

        public String accessLevel;
        public String permalink;

        @Override
        public ContentValues pack() {
            super.pack();
            m_values.put(Column.accessLevel.name(), accessLevel);
            // The key comes from FolderSerializer's permalink constant, whose name() is
            // "permalink", the same column name this enum declares. A null value is stored as an
            // explicit SQL NULL.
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
