/*
 * Maps cached attachment records to the attachments table, keyed by id. The names of the Column
 * constants are also the column names. LocalBean.pack turns the fields into ContentValues for
 * writing, and unpack reads them back from a Cursor through the column index map. QueryMultiple
 * hands every column to a query that fills one reused bean.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Objects about a cached attachment item
 */
public abstract class AttachmentItemSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] { Column.id.name() };
        }

        @Override
        public String getTable() {
            return "attachments";
        }
    };

    public enum Column {
        id, name, sheetId, rowId, type, subType, mimeType, url
    }

    public static final class LocalBean implements DatabaseBean {
        public long id;
        public String name;
        public long sheetId;
        /**
         * Boxed because an attachment may have no row; null packs as a NULL column and unpacks
         * back to null.
         */
        public Long rowId;
        public String type;
        public String subType;
        public String mimeType;
        public String url;

        public ContentValues pack() {
            // A new ContentValues is built on each call, so a map returned earlier is not changed
            // by later packs.
            final ContentValues values = new ContentValues();
            values.put(Column.id.name(), id);
            values.put(Column.name.name(), name);
            values.put(Column.sheetId.name(), sheetId);
            values.put(Column.rowId.name(), rowId);
            values.put(Column.type.name(), type);
            values.put(Column.subType.name(), subType);
            values.put(Column.mimeType.name(), mimeType);
            values.put(Column.url.name(), url);
            return values;
        }

        @Override
        public void unpack(Cursor c, DbOperations.Columns cols) {
            id = c.getLong(cols.get(Column.id));
            name = c.getString(cols.get(Column.name));
            sheetId = c.getLong(cols.get(Column.sheetId));
            // NULL is checked first because getLong cannot return null.
            rowId = c.isNull(cols.get(Column.rowId)) ? null : c.getLong(cols.get(Column.rowId));
            type = c.getString(cols.get(Column.type));
            subType = c.getString(cols.get(Column.subType));
            mimeType = c.getString(cols.get(Column.mimeType));
            url = c.getString(cols.get(Column.url));
        }

        @Override
        public void recycle() {
            id = 0;
            sheetId = 0;
            rowId = null;
            name = null;
            type = null;
            subType = null;
            mimeType = null;
            url = null;
        }
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {
        /**
         * Every call to getBean returns this same bean, so each unpack into it replaces the
         * previous row's values.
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
