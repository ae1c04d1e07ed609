/*
 * Describes the sights table, keyed by id, and the nine columns a query reads for each entry.
 */
package com.cytefen.android.model.serialization;

/**
 * Serializes and deserializes Dashboard sights
 */
public final class DashboardSerializer extends ShareableHomeLeafObjectSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String[] getPrimaryKeyColumns() {
            return new String[] { Column.id.name() };
        }

        @Override
        public String getTable() {
            return "sights";
        }
    };

    public enum Column {
        /**
         * QueryMultiple returns these constants as the columns to read, in this order, and each
         * constant's name is used as its column name.
         */
        id, name, parentId, parentType, favorite, lastUpdatedForAppIndex, readOnly, accessLevel, permalink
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
