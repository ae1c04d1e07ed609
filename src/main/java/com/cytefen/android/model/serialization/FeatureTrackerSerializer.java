/*
 * Maps rows of the used_features table, keyed by the name column, into a reusable bean. The Column
 * enum supplies column names: the table descriptor's primary key is Column.name.name(), and unpack
 * reads cursor indices through columns.get with the same constants. QueryMultiple subclasses hand
 * out one LocalBean per query object, and recycle resets it to null and zero.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;

public final class FeatureTrackerSerializer {

    private FeatureTrackerSerializer() { }

    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {

        @Override
        public String getTable() {
            return "used_features";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            // The primary key is the single name column, so each feature name identifies one row.
            return new String[] { Column.name.name() };
        }
    };

    public static final class LocalBean implements DatabaseBean {

        public String name;
        public int usages;

        private final ContentValues m_values = new ContentValues();

        @Override
        public void unpack(Cursor cursor, DbOperations.Columns columns) {
            // Column indices are resolved through the supplied Columns mapping rather than fixed
            // positions, so the bean does not depend on the query's column order.
            name = cursor.getString(columns.get(Column.name));
            usages = cursor.getInt(columns.get(Column.usages));
        }

        @Override
        public void recycle() {
            name = null;
            usages = 0;
        }
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<LocalBean> {

        /**
         * Each query object keeps exactly one bean, and getBean returns that same instance on
         * every call.
         */
        private final LocalBean m_bean = new LocalBean();

        @Override
        protected final Enum<?>[] getColumns() {
            // Every Column constant is requested, in declaration order: name, then usages.
            return Column.values();
        }

        @Override
        protected final LocalBean getBean() {
            return m_bean;
        }
    }

    enum Column {
        /**
         * The constant names are used verbatim as SQL column names, so renaming a constant changes
         * the column it refers to.
         */
        name, usages
    }
}
