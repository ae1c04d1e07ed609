/*
 * Records when an object was last cached, and at which version, in the cache_status table. The
 * table's key is the pair of type and id, so one id can appear once for each type. LocalBean
 * converts between its fields and a ContentValues or Cursor row. QueryMultiple reads all four
 * columns into a single reused bean.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Cache status elements
 */
public final class CacheStatusSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] { Column.type.name(), Column.id.name() };
        }

        @Override
        public String getTable() {
            return "cache_status";
        }
    };

    /**
     * The constant names are the table's column names.
     */
    enum Column {
        type, id, lastCached, version
    }

    public static final class LocalBean implements DatabaseBean {
        public String type;
        public long id;
        public Long lastCached;
        public Long version;

        /**
         * Each bean keeps one ContentValues and every pack refills it, so a map returned earlier
         * changes when pack is called again.
         */
        private final ContentValues m_values = new ContentValues();

        public ContentValues pack() {
            m_values.put(Column.type.name(), type);
            m_values.put(Column.id.name(), id);
            m_values.put(Column.lastCached.name(), lastCached);
            m_values.put(Column.version.name(), version);
            return m_values;
        }

        @Override
        public void unpack(Cursor c, DbOperations.Columns cols) {
            type = c.getString(cols.get(Column.type));
            id = c.getLong(cols.get(Column.id));
            // Either timestamp may be absent, so a NULL column becomes null rather than a number.
            lastCached = c.isNull(cols.get(Column.lastCached)) ? null : c.getLong(cols.get(Column.lastCached));
            version = c.isNull(cols.get(Column.version)) ? null : c.getLong(cols.get(Column.version));
        }

        @Override
        public void recycle() {
            type = null;
            id = 0;
            lastCached = null;
            version = null;
        }
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {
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
