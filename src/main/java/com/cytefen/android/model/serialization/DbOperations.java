/*
 * Reads and writes the app's local SQLite tables for serialized model objects. The write helpers
 * build WHERE clauses from a TableDescriptor's primary-key columns and run them on the caller's
 * transaction. Each load method follows one pattern: it calls init() on the loader, streams rows
 * through a DbUtils executor that unpacks each row into a reused bean, passes the bean to the
 * loader and then recycles it, and calls end() only on success. close() runs in a finally block
 * whenever init() returned. Columns maps enum constants to cursor indexes, and QueryMultiple
 * packages the unpack, deliver and recycle cycle for subclasses.
 */
package com.cytefen.android.model.serialization;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.util.Assume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DbOperations {

    /**
     * Tables that hold user content; rows are deleted from each when user content is wiped.
     */
    private final String[] TABLES_USER_CONTENT = {
            "local_grids",
            "sheets",
            "reports",
            "user_templates",
            "sights",
            "forms",
            "workspaces WHERE parentId IS NULL",
            "folders WHERE parentId IS NULL",
            "searches",
            "contacts",
            "account",
            "home_item_access",
            "recents",
            "sheet_templates",
            "cache_status",
            "notifications",
            "workapps"
    };

    /**
     * Tables that hold state used for app indexing.
     */
    private final String[] TABLES_APP_INDEX = {
            "sheets_app_index",
            "reports_app_index",
            "sights_app_index",
            "forms_app_index"
    };

    /**
     * Only returned by getDatabase; every read and write method here uses the transaction passed
     * to it instead.
     */
    private final Database m_database;

    /**
     * doLoadHome feeds this loader in a fixed order: workspaces and folders interleaved by
     * hierarchy path length, then sheets, reports, user templates, dashboards and work apps. Each
     * bean is recycled after its add call returns, so an implementation must copy anything it
     * keeps.
     */
    public interface HomeLoader extends Transactional {
        void addWorkspace(WorkspaceSerializer.LocalBean bean);
        void addFolder(FolderSerializer.LocalBean bean);
        void addSheet(ShareableHomeLeafObjectSerializer.LocalBean bean);
        void addReport(ShareableHomeLeafObjectSerializer.LocalBean bean);
        void addDashboard(ShareableHomeLeafObjectSerializer.LocalBean bean);
        void addUserTemplate(ShareableHomeLeafObjectSerializer.LocalBean bean);
        void addWorkApp(WorkAppSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the forms table from loadForms.
     */
    public interface FormLoader extends Transactional {
        void addForm(FormSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the workapps table from loadWorkApps.
     */
    public interface WorkAppLoader extends Transactional {
        void addWorkApp(WorkAppSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives notifications newest first, by createdAt descending, from loadNotifications.
     */
    public interface NotificationsLoader extends Transactional {
        void addNotification(NotificationSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Filled from at most one local_grids row. The two calculated-value setters are skipped when
     * their column is NULL, so the loader keeps whatever value it had.
     */
    public interface LocalGridLoader extends Transactional {
        void setNewLastMobileViewFieldsToDisplay(String json);
        void setActiveFilterId(long filterId);
        void setLastViewMode(int viewMode);
        void setLastCardIsInCompactMode(boolean compactMode);
        void setLastCardLevel(int level);
        void setLastCardPivotColumnId(long id);
        void setLastCardCalculatedValueColumnId(long id);
        void setLastCardCalculatedValueFunction(int function);

        @Override
        void init();
    }

    /**
     * Declared for loading sheet templates; no method here drives it.
     */
    public interface SheetTemplatesLoader extends Transactional {
        void addTemplate(SheetTemplateSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the attachments table.
     */
    public interface AttachmentLoader extends Transactional {
        void addAttachment(AttachmentItemSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the proofs table.
     */
    public interface ProofLoader extends Transactional {
        void addProof(ProofItemSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the cache_status table.
     */
    public interface CacheStatusLoader extends Transactional {
        void addStatus(CacheStatusSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * Receives one recycled bean per row of the used_features table.
     */
    public interface FeatureTrackerLoader extends Transactional {
        void addEntry(FeatureTrackerSerializer.LocalBean bean);

        @Override
        void init();
    }

    /**
     * getTable names the target table, and getPrimaryKeyColumns gives the key columns in the order
     * the row helpers use when they build their WHERE clauses.
     */
    public interface TableDescriptor {
        String getTable();
        String[] getPrimaryKeyColumns();
    }

    public DbOperations(Database database) {
        m_database = database;
    }

    public Database getDatabase() {
        return m_database;
    }

    /**
     * Takes the key values from values itself, removes them, and updates the remaining columns of
     * the matching row. It returns the count reported by txn.update. For example, keys {"id"} with
     * id=7 produce "id = ?" with args ["7"], and the caller's ContentValues loses its id entry.
     */
    public int updateTableRow(Database.Transaction txn, TableDescriptor table, ContentValues values) {
        final ArrayList<String> selectionArgs = new ArrayList<>(table.getPrimaryKeyColumns().length);
        final StringBuilder whereClause = new StringBuilder();

        for (String where : table.getPrimaryKeyColumns()) {
            // ContentValues.get returns null both for a missing key and for an explicit null, so
            // both cases match the row with IS NULL.
            final Object o = values.get(where);
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(where);
            if (o != null) {
                whereClause.append(" = ?");
                selectionArgs.add(o.toString());
            } else {
                whereClause.append(" IS NULL");
            }
            // Removing the key stops the update from rewriting the key column, but it also changes
            // the caller's ContentValues.
            values.remove(where);
        }

        return txn.update(table.getTable(), values, whereClause.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }
    

    /**
     * Tries a plain insert first. On a constraint violation it updates the existing row found by
     * its primary key instead, and leaves the backupKeys columns out so the stored values survive.
     * Like updateTableRow, it strips the key columns from the caller's values in the fallback
     * path.
     */
    public void replaceTableRow(Database.Transaction txn, TableDescriptor table, ContentValues values, String[] backupKeys) {
        try {
            txn.insertOrThrow(table.getTable(), null, values);
        } catch (SQLiteConstraintException constraint) {
            final ArrayList<String> selectionArgs = new ArrayList<>(table.getPrimaryKeyColumns().length);
            final StringBuilder whereClause = new StringBuilder();

            for (String where : table.getPrimaryKeyColumns()) {
                final Object o = values.get(where);
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(where);
                if (o != null) {
                    whereClause.append(" = ?");
                    selectionArgs.add(o.toString());
                } else {
                    whereClause.append(" IS NULL");
                }
                values.remove(where);
            }

            // backupKeys may be null, which means every non-key column is overwritten.
            if (null != backupKeys) {
                for (String key : backupKeys) {
                    values.remove(key);
                }
            }

            // An update that touches no row, or more than one, means the key did not identify
            // exactly the row that blocked the insert. The failure is raised with the original
            // constraint error as its cause.
            if (txn.update(table.getTable(), values, whereClause.toString(), selectionArgs.toArray(new String[selectionArgs.size()])) != 1) {
                throw new RuntimeException("unable to update row", constraint);
            }
        }
    }

    /**
     * selectionArgs are bound by position in the order of getPrimaryKeyColumns, so their count and
     * order must match that array. Only "= ?" is emitted, so a NULL key value matches no row in
     * SQL.
     */
    public void deleteTableRow(Database.Transaction txn, TableDescriptor table, Object... selectionArgs) {
        final StringBuilder sql = new StringBuilder("DELETE FROM ");
        sql.append(table.getTable());
        sql.append(" WHERE ");

        boolean first = true;
        for (String key : table.getPrimaryKeyColumns()) {
            if (!first) {
                sql.append(" AND ");
            }
            sql.append(key);
            sql.append(" = ?");
            first = false;
        }

        txn.execute(sql.toString(), selectionArgs);
    }

    /**
     * Unlike replaceTableRow, sends the whole row, key columns included, to a single replace call.
     * There is no fallback update and no way to keep backup columns.
     */
    public void replaceTableRowUnsafe(Database.Transaction txn, TableDescriptor table, ContentValues values) {
        txn.replaceOrThrow(table.getTable(), null, values);
    }

    /**
     * Each entry is appended after "DELETE FROM". Entries that carry their own WHERE clause, such
     * as those for workspaces and folders, delete only rows whose parentId is NULL. The app index
     * tables are then cleared in the same transaction.
     */
    public void wipeUserContentTables(Database.Transaction txn) {
        for (String table : TABLES_USER_CONTENT) {
            txn.execute(String.format("DELETE FROM %s", table));
        }

        wipeAppIndexState(txn);
    }

    public void wipeAppIndexState(Database.Transaction txn) {
        for (String table : TABLES_APP_INDEX) {
            txn.execute(String.format("DELETE FROM %s", table));
        }
    }

    /**
     * init() runs before the try block, so if it throws, close() is not called. end() runs only
     * when the load completes without an exception, and close() runs in both cases. The other load
     * methods repeat this sequence.
     */
    public void loadCacheStatus(Database.ReadTransaction txn, final CacheStatusLoader handler) {
        handler.init();
        try {
            doLoadCacheStatus(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    public void loadFeatureTracker(Database.ReadTransaction txn, final FeatureTrackerLoader handler) {
        handler.init();
        try {
            doLoadFeatureTracker(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    /**
     * Streams home containers and then home leaf objects into one loader; see doLoadHome for the
     * order.
     */
    public void loadHome(Database.ReadTransaction txn, final HomeLoader handler) {
        handler.init();
        try {
            doLoadHome(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    public void loadForms(Database.ReadTransaction txn, final FormLoader handler) {
        handler.init();
        try {
            doLoadForms(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    public void loadWorkApps(Database.ReadTransaction txn, final WorkAppLoader handler) {
        handler.init();
        try {
            doLoadWorkApps(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    /**
     * The row is selected by both recentId and type, so an id stored under a different type is not
     * read.
     */
    public void loadLocalGrid(Database.ReadTransaction txn, final long recentId, final String type, final LocalGridLoader handler) {
        handler.init();
        try {
            doLoadLocalGrid(txn, recentId, type, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    public void loadAttachments(Database.ReadTransaction txn, final AttachmentLoader handler) {
        handler.init();
        try {
            doLoadAttachments(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    public void loadProofs(Database.ReadTransaction txn, final ProofLoader handler) {
        handler.init();
        try {
            doLoadProofs(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    /**
     * Sets status 0 to 1 for the given notification and every one created at or before it. If no
     * row has that id, the subquery yields NULL, the comparison is never true, and nothing
     * changes.
     */
    public void markUnseenNotificationsAsUnread(Database.Transaction txn, long id) {
        txn.execute("UPDATE notifications SET status = 1 WHERE status = 0 AND createdAt <= (select createdAt from notifications where id = ?)",
            new String[] { Long.toString(id) });
    }

    /**
     * Deletes the given notification and every one with an equal or earlier createdAt. An unknown
     * id deletes nothing, for the same NULL-subquery reason as above.
     */
    public void clearNotificationsThrough(Database.Transaction txn, long id) {
        txn.execute("DELETE FROM notifications WHERE createdAt <= (select createdAt from notifications where id = ?)",
            new String[] { Long.toString(id) });
    }

    /**
     * count(*) produces exactly one row, so processResult reads column 0 of that row.
     * Assume.notNull guards the boxed value before it is unboxed.
     */
    public int getUnseenNotificationCount(Database.ReadTransaction txn) {
        Integer count = DbUtils.singleItemQuery(new DbUtils.SingleItemQueryExecutor<Integer>() {
            @Override
            public Cursor query() {
                return txn.query("SELECT count(*) FROM notifications WHERE status = 0", null);
            }

            @Override
            public Integer processResult(Cursor cursor) {
                return cursor.getInt(0);
            }
        });

        Assume.notNull(count);
        return count;
    }

    /**
     * With null or empty types, every notification is counted. Otherwise one placeholder is added
     * per type; for example, {"a","b"} gives "WHERE type in (?,?)" and is bound to those two
     * strings.
     */
    public int getNotificationCountByType(Database.ReadTransaction txn, final String[] types) {
        final int typeSetSize = types == null ? 0 : types.length;
        final StringBuilder typeQueryBuilder = new StringBuilder("SELECT count(*) FROM notifications");
        if (typeSetSize > 0) {
            typeQueryBuilder.append(" WHERE type in (");
            for (int i = 0; i < typeSetSize; i++) {
                if (i > 0) {
                    typeQueryBuilder.append(",");
                }
                typeQueryBuilder.append("?");
            }
            typeQueryBuilder.append(")");
        }

        Integer count = DbUtils.singleItemQuery(new DbUtils.SingleItemQueryExecutor<Integer>() {
            @Override
            public Cursor query() {
                return txn.query(typeQueryBuilder.toString(), types);
            }

            @Override
            public Integer processResult(Cursor cursor) {
                return cursor.getInt(0);
            }
        });

        Assume.notNull(count);
        return count;
    }

    public void loadNotifications(Database.ReadTransaction txn, final NotificationsLoader handler) {
        handler.init();
        try {
            doLoadNotifications(txn, handler);
            handler.end();
        } finally {
            handler.close();
        }
    }

    /**
     * One bean instance is reused for every row and recycled right after the loader call, so the
     * loader must not keep a reference to it. Column indexes are resolved once in preProcess, not
     * per row.
     */
    private void doLoadNotifications(final Database.ReadTransaction txn, final NotificationsLoader handler) {
            DbUtils.query(new DbUtils.QueryExecutor() {
                private final NotificationSerializer.LocalBean m_bean = new NotificationSerializer.LocalBean();
                private Columns m_notificationColumns;

                @Override
                public Cursor query() {
                    return txn.query("SELECT notifications.id AS id, createdAt, type, title, " +
                        "subject, message, status, triggeredBy " +
                        "FROM notifications ORDER by createdAt DESC", null);
                }

                @Override
                public void preProcess(Cursor cursor) {
                    m_notificationColumns = new Columns(cursor, NotificationSerializer.Column.values());
                }

                @Override
                public void processEntry(Cursor cursor) {
                    m_bean.unpack(cursor, m_notificationColumns);
                    handler.addNotification(m_bean);
                    m_bean.recycle();
                }
            });
    }

    /**
     * Reads a single local_grids row and pushes each stored view setting to the loader, one setter
     * per column.
     */
    private void doLoadLocalGrid(final Database.ReadTransaction txn, final long rowId, final String type,
                                 final LocalGridLoader handler) {
        DbUtils.singleItemQuery(new DbUtils.SingleItemQueryExecutor<Void>() {
            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM local_grids WHERE id = ? AND type = ?",
                        new String[]{Long.toString(rowId), type});
            }

            @Override
            public Void processResult(Cursor cursor) {
                // Column lookup uses getColumnIndexOrThrow, so any LocalGridSerializer.Column name
                // absent from the table fails here rather than reading a wrong index.
                Columns columns = new Columns(cursor, LocalGridSerializer.Column.values());
                int ordinal = cursor.getInt(columns.get(LocalGridSerializer.Column.lastViewMode));
                handler.setLastViewMode(ordinal);

                String mobileViewFieldsToDisplay = cursor.getString(columns.get(LocalGridSerializer.Column.lastMobileViewFieldsToDisplay));
                handler.setNewLastMobileViewFieldsToDisplay(mobileViewFieldsToDisplay);

                long activeFilterId = cursor.getLong(columns.get(LocalGridSerializer.Column.activeFilterId));
                handler.setActiveFilterId(activeFilterId);

                // Compact mode is stored as an integer, and only the value 1 counts as true.
                boolean compactMode = cursor.getInt(columns.get(LocalGridSerializer.Column.lastCardIsInCompactMode)) == 1;
                handler.setLastCardIsInCompactMode(compactMode);

                int level = cursor.getInt(columns.get(LocalGridSerializer.Column.lastCardLevel));
                handler.setLastCardLevel(level);

                long pivotColumnId = cursor.getLong(columns.get(LocalGridSerializer.Column.lastCardPivotColumnId));
                handler.setLastCardPivotColumnId(pivotColumnId);

                // The two calculated-value columns are checked for NULL before reading, so an
                // unset value skips its setter instead of being read as a number.
                int idxColumnCalculatedValueColumnId = columns.get(LocalGridSerializer.Column.lastCardCalculatedValueColumnId);
                if (!cursor.isNull(idxColumnCalculatedValueColumnId)) {
                    long calculatedValueColumnId = cursor.getLong(idxColumnCalculatedValueColumnId);
                    handler.setLastCardCalculatedValueColumnId(calculatedValueColumnId);
                }

                int idxCalculatedValueFunction = columns.get(LocalGridSerializer.Column.lastCardCalculatedValueFunction);
                if (!cursor.isNull(idxCalculatedValueFunction)) {
                    int function = cursor.getInt(idxCalculatedValueFunction);
                    handler.setLastCardCalculatedValueFunction(function);
                }
                return null;
            }
        });
    }

    /**
     * Loads containers first through one union query, then each leaf table in turn, all within the
     * caller's read transaction.
     */
    private void doLoadHome(final Database.ReadTransaction txn, final HomeLoader handler) {
        DbUtils.query(new DbUtils.QueryExecutor() {
            private final WorkspaceSerializer.LocalBean m_workspaceBean = new WorkspaceSerializer.LocalBean();
            private final FolderSerializer.LocalBean m_folderBean = new FolderSerializer.LocalBean();
            private int m_typeIdx;
            private Columns m_workspaceColumns;
            private Columns m_folderColumns;

            @Override
            public Cursor query() {
                return txn.query(s_homeContainersQuery, null);
            }

            @Override
            public void preProcess(Cursor cursor) {
                // Both column maps are resolved against the same cursor because the union query
                // exposes every column name from both enums and fills NULL where a table lacks
                // one.
                m_typeIdx = cursor.getColumnIndexOrThrow("type");
                m_workspaceColumns = new Columns(cursor, WorkspaceSerializer.Column.values());
                m_folderColumns = new Columns(cursor, FolderSerializer.Column.values());
            }

            @Override
            public void processEntry(Cursor cursor) {
                // The join conditions limit type to 'workspace' or 'folder'. Any other value would
                // be skipped silently by the branches below.
                final String type = Assume.notNull(cursor.getString(m_typeIdx));
                if (type.equals("workspace")) {
                    m_workspaceBean.unpack(cursor, m_workspaceColumns);
                    handler.addWorkspace(m_workspaceBean);
                    m_workspaceBean.recycle();
                } else if (type.equals("folder")) {
                    m_folderBean.unpack(cursor, m_folderColumns);
                    handler.addFolder(m_folderBean);
                    m_folderBean.recycle();
                }
            }
        });

        DbUtils.query(new SheetSerializer.QueryMultiple() {
            @Override
            protected void processResult(ShareableHomeLeafObjectSerializer.LocalBean bean) {
                handler.addSheet(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM sheets", null);
            }
        });

        DbUtils.query(new ReportSerializer.QueryMultiple() {
            @Override
            protected void processResult(ShareableHomeLeafObjectSerializer.LocalBean bean) {
                handler.addReport(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM reports", null);
            }
        });

        DbUtils.query(new UserTemplateSerializer.QueryMultiple() {
            @Override
            protected void processResult(ShareableHomeLeafObjectSerializer.LocalBean bean) {
                handler.addUserTemplate(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM user_templates", null);
            }
        });

        // Dashboards are read from the sights table.
        DbUtils.query(new DashboardSerializer.QueryMultiple() {
            @Override
            protected void processResult(ShareableHomeLeafObjectSerializer.LocalBean bean) {
                handler.addDashboard(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM sights", null);
            }
        });

        // Work apps are sent here too, besides the separate loadWorkApps path.
        DbUtils.query(new WorkAppSerializer.QueryMultiple() {
            @Override
            protected void processResult(WorkAppSerializer.LocalBean bean) {
                handler.addWorkApp(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM workapps", null);
            }
        });
    }

    /**
     * Same query as the work-app step in doLoadHome, delivered to a WorkAppLoader.
     */
    private void doLoadWorkApps(final Database.ReadTransaction txn, final WorkAppLoader handler) {
        DbUtils.query(new WorkAppSerializer.QueryMultiple() {
            @Override
            protected void processResult(WorkAppSerializer.LocalBean bean) {
                handler.addWorkApp(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM workapps", null);
            }
        });
    }

    private void doLoadForms(Database.ReadTransaction txn, final FormLoader handler) {
        DbUtils.query(new FormSerializer.QueryMultiple() {
            @Override
            protected void processResult(FormSerializer.LocalBean bean) {
                handler.addForm(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM forms", null);
            }
        });
    }

    private void doLoadAttachments(final Database.ReadTransaction txn, final AttachmentLoader handler) {
        DbUtils.query(new AttachmentItemSerializer.QueryMultiple() {
            @Override
            protected void processResult(AttachmentItemSerializer.LocalBean bean) {
                handler.addAttachment(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM attachments", null);
            }
        });
    }

    private void doLoadProofs(final Database.ReadTransaction txn, final ProofLoader handler) {
        DbUtils.query(new ProofItemSerializer.QueryMultiple() {
            @Override
            protected void processResult(ProofItemSerializer.LocalBean bean) {
                handler.addProof(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM proofs", null);
            }
        });
    }

    private void doLoadCacheStatus(final Database.ReadTransaction txn, final CacheStatusLoader handler) {
        DbUtils.query(new CacheStatusSerializer.QueryMultiple() {
            @Override
            protected void processResult(CacheStatusSerializer.LocalBean bean) {
                handler.addStatus(bean);
            }

            @Override
            public Cursor query() {
                return txn.query("SELECT * FROM cache_status", null);
            }
        });
    }

    private void doLoadFeatureTracker(final Database.ReadTransaction txn, final FeatureTrackerLoader handler) {
        DbUtils.query(new FeatureTrackerSerializer.QueryMultiple() {
            @Override
            protected void processResult(FeatureTrackerSerializer.LocalBean bean) {
                handler.addEntry(bean);
            }

            @Override
            public Cursor query() {
                // Feature tracker entries come from the used_features table.
                return txn.query("SELECT * FROM used_features", null);
            }
        });
    }

    /**
     * Builds a query returning workspaces and folders together, joined with their hierarchy
     * path and ordered by path length. Columns missing from one of the tables are selected as NULL.
     */
    private static String buildHomeContainersQuery() {
        // Accumulate membership of columns in tables workspaces and folders
        final Map<String, HomeContainerColumnMembership> membership = new HashMap<>();
        // Collects each column name once. A name present in both enums ends up with both flags
        // set.
        for (WorkspaceSerializer.Column column : WorkspaceSerializer.Column.values()) {
            HomeContainerColumnMembership m = membership.get(column.name());
            if (null == m) {
                m = new HomeContainerColumnMembership();
                membership.put(column.name(), m);
            }

            m.workspace = true;
        }
        for (FolderSerializer.Column column : FolderSerializer.Column.values()) {
            HomeContainerColumnMembership m = membership.get(column.name());
            if (null == m) {
                m = new HomeContainerColumnMembership();
                membership.put(column.name(), m);
            }

            m.folder = true;
        }

        // Build query
        final StringBuilder sql = new StringBuilder("SELECT * FROM (");
        sql.append("SELECT hierarchy.type AS type, hierarchy.path AS path");
        // Both SELECT branches iterate the same unmodified HashMap, so they list columns in the
        // same order. UNION ALL needs this because it matches columns by position. A name missing
        // from a table is emitted as "NULL AS name" in that table's branch.
        for (Map.Entry<String, HomeContainerColumnMembership> e : membership.entrySet()) {
            sql.append(", ");
            if (e.getValue().workspace) {
                sql.append("workspaces.").append(e.getKey());
            } else {
                sql.append("NULL AS ").append(e.getKey());
            }
        }
        // The inner join drops any workspace or folder that has no matching hierarchy row.
        sql.append(" FROM workspaces INNER JOIN hierarchy ON hierarchy.type='workspace' AND hierarchy.id = workspaces.id");
        sql.append(" UNION ALL ");
        sql.append("SELECT hierarchy.type AS type, hierarchy.path AS path");
        for (Map.Entry<String, HomeContainerColumnMembership> e : membership.entrySet()) {
            sql.append(", ");
            if (e.getValue().folder) {
                sql.append("folders.").append(e.getKey());
            } else {
                sql.append("NULL AS ").append(e.getKey());
            }
        }
        sql.append(" FROM folders INNER JOIN hierarchy ON hierarchy.type='folder' AND hierarchy.id = folders.id");
        // Rows with shorter paths come first. When a child's path extends its parent's, the parent
        // is therefore delivered before the child.
        sql.append(") ORDER BY length(path) ASC");
        return sql.toString();
    }

    /**
     * Built once per DbOperations instance at construction, from the two Column enums.
     */
    private final String s_homeContainersQuery = buildHomeContainersQuery();

    /**
     * Maps a Column enum's ordinals to cursor indexes. get must be given a constant of the same
     * enum the instance was built from; otherwise the ordinal picks the wrong slot or falls
     * outside the array. Construction throws if the cursor lacks any of the names.
     */
    public static final class Columns {
        private final int[] m_columnIdx;

        Columns(Cursor cursor, Enum<?>[] columns) {
            m_columnIdx = new int[columns.length];
            for (int i = 0; i < columns.length; ++i) {
                m_columnIdx[i] = cursor.getColumnIndexOrThrow(columns[i].name());
            }
        }

        public int get(Enum<?> column) {
            return m_columnIdx[column.ordinal()];
        }
    }

    /**
     * Records which of the workspaces and folders tables has a given column name.
     */
    private static final class HomeContainerColumnMembership {
        boolean folder;
        boolean workspace;
    }

    /**
     * Subclasses supply the column enum, the bean to fill and the sink for each row. Because the
     * bean is recycled after processResult, getBean may return one shared instance.
     */
    public static abstract class QueryMultiple<B extends DatabaseBean>
        implements DbUtils.QueryExecutor {

        private Columns m_columns;

        @Override
        public void preProcess(Cursor cursor) {
            m_columns = new Columns(cursor, getColumns());
        }

        /**
         * Unpack, deliver and recycle run in this order for each row; processResult must copy what
         * it needs before it returns.
         */
        @Override
        public void processEntry(Cursor cursor) {
            final B bean = getBean();
            bean.unpack(cursor, m_columns);
            processResult(bean);
            bean.recycle();
        }

        protected abstract Enum<?>[] getColumns();
        protected abstract B getBean();
        protected abstract void processResult(B bean);
    }

}
