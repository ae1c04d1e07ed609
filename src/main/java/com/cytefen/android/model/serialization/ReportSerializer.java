/*
 * Describes the "reports" table, keyed by id, and a query helper that reads its rows into the
 * shareable leaf bean. The Column enum repeats the shareable leaf column names. getColumns hands
 * these names to DbOperations, and getBean returns the single bean owned by the query object.
 */
package com.cytefen.android.model.serialization;

/**
 * Responsible for serializing from API reports to local database columns.
 */
public final class ReportSerializer extends GridItemSerializer {
    public static final DbOperations.TableDescriptor TABLE_DESCRIPTOR = new DbOperations.TableDescriptor() {
        @Override
        public String getTable() {
            return "reports";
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
        readOnly,
        accessLevel,
        permalink,
    }

    public abstract static class QueryMultiple extends DbOperations.QueryMultiple<ShareableHomeLeafObjectSerializer.LocalBean> {

        /**
         * getBean returns this same instance on every call, so its fields reflect the last row
         * unpacked into it and are overwritten by the next.
         */
        private final ShareableHomeLeafObjectSerializer.LocalBean m_bean = new ShareableHomeLeafObjectSerializer.LocalBean();

        @Override
        protected final Enum<?>[] getColumns() {
            return Column.values();
        }

        @Override
        protected final ShareableHomeLeafObjectSerializer.LocalBean getBean() {
            return m_bean;
        }
    }
}
