/*
 * Maps form records to and from the "forms" table, which is keyed by publishKey rather than by the
 * numeric id the other home-object tables use. LocalBean keeps the leaf bean's fields but replaces
 * pack and unpack without calling the superclass versions. As a result, only name,
 * lastUpdatedForAppIndex and the three publish fields are written, and parentId and parentType are
 * cleared on read. QueryMultiple gives DbOperations this class's Column constants and one reusable
 * bean.
 */
package com.cytefen.android.model.serialization;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Responsible for serializing from API forms to local database columns.
 */
public class FormSerializer extends HomeLeafObjectSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "forms";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            // Column names come from enum constant names via name(), so renaming publishKey also
            // renames the primary key column.
            return new String[] {

                    Column.publishKey.name()

            };
        }
    };

    public enum Column {

        name,
        parentId,
        parentType,
        lastUpdatedForAppIndex,

        publishKey,
        publishUrl,
        queryString
    }

    public static final class LocalBean extends HomeLeafObjectSerializer.LocalBean {
        public String publishKey;
        public String publishUrl;
        public String queryString;

        /**
         * This private map hides the inherited m_values. pack fills and returns this map, so
         * nothing written to the superclass map appears in the result.
         */
        private final ContentValues m_values = new ContentValues();

        @Override
        @SuppressLint("MissingSuperCall")
        public ContentValues pack() {
            m_values.put(Column.name.name(), name);
            // A value of 0 leaves the key out. For example, after recycle the value is 0, so a
            // write made with this map leaves that column at whatever the database already holds
            // or defaults to.
            if (lastUpdatedForAppIndex != 0) {
                // Only include if actually is set
                m_values.put(Column.lastUpdatedForAppIndex.name(), lastUpdatedForAppIndex);
            }
            m_values.put(Column.publishKey.name(), publishKey);
            m_values.put(Column.publishUrl.name(), publishUrl);
            m_values.put(Column.queryString.name(), queryString);
            return m_values;
        }

        @SuppressLint("MissingSuperCall")
        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            name = cursor.getString(columns.get(Column.name));
            // No parent columns are read for forms. Both fields are reset so that a reused bean
            // does not keep an earlier row's parent.
            parentId = null;
            parentType = null;
            lastUpdatedForAppIndex = cursor.getLong(columns.get(Column.lastUpdatedForAppIndex));
            publishKey = cursor.getString(columns.get(Column.publishKey));
            publishUrl = cursor.getString(columns.get(Column.publishUrl));
            queryString = cursor.getString(columns.get(Column.queryString));
        }

        @Override
        public void recycle() {
            super.recycle();
            publishKey = null;
            publishUrl = null;
            queryString = null;
        }
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {

        /**
         * getBean returns this same instance on every call, so its fields always reflect the last
         * row unpacked into it.
         */
        private final LocalBean m_bean = new LocalBean();

        @Override
        protected final Enum<?>[] getColumns() {
            return Column.values();
        }

        @Override
        protected final LocalBean getBean() {
            return m_bean;
        }
    }
}
