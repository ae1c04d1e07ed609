/*
 * Reports sheet, report, sight and form changes to an UpdateHandler by comparing each item table
 * with its "_app_index" tracking table. processAppIndex can first wipe the tracking state, then
 * visits the four types in a fixed order and runs handleUpdates before handleDeletes for each.
 * Both passes read the changed keys in a read transaction, calling the handler once per row and
 * collecting parameters. They then record or remove tracking rows in a separate write transaction.
 * Forms are keyed by publishKey and queryString, and the other types by numeric id.
 */
package com.cytefen.android.model;

import android.database.Cursor;

import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.android.model.serialization.DashboardSerializer;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.FormSerializer;
import com.cytefen.android.model.serialization.ReportSerializer;
import com.cytefen.android.model.serialization.SheetSerializer;

import java.util.ArrayList;
import java.util.Collection;

public final class AppIndexManager {
    /**
     * The callbacks run inside the read transaction that scans the changes, before the tracking
     * rows are written.
     */
    public static interface UpdateHandler {

        public void handleUpdate(long id, String type, String name);

        public void handleDelete(long id, String type);

        public void handleFormUpdate(String publishKey, String queryString, String name);

        public void handleFormDelete(String publishKey, String queryString);
    }

    /**
     * With clean set, wipeAppIndexState runs and commits in its own write transaction before any
     * scanning starts; if it throws, the exception propagates and no changes are processed.
     */
    public static void processAppIndex(Database db, boolean clean, UpdateHandler handler) {
        DbOperations dbOperations = new DbOperations(db);

        if (clean) {
            Database.Transaction tran = db.beginWriteTransaction();

            try {
                dbOperations.wipeAppIndexState(tran);
                tran.setSuccessful();
            } finally {
                tran.end();
            }
        }

        processIndexChanges(db, handler);
    }

    private static void processIndexChanges(Database db, UpdateHandler handler) {
        // pairs of (table name, item type)
        String[] tableNames = new String[]{SheetSerializer.TABLE_DESCRIPTOR.getTable(), "sheet",
                ReportSerializer.TABLE_DESCRIPTOR.getTable(), "report",
                DashboardSerializer.TABLE_DESCRIPTOR.getTable(), "sight",
                FormSerializer.TABLE_DESCRIPTOR.getTable(), "form"};

        // Steps by two through the flat pairs array, so tableNames[idx] is a table and
        // tableNames[idx + 1] is its type key.
        for (int idx = 0; idx < tableNames.length; idx += 2) {
            String table = tableNames[idx];
            String type = tableNames[idx + 1];

            handleUpdates(db, table, type, handler);
            handleDeletes(db, table, type, handler);
        }
    }

    /**
     * Reports items that have no tracking row, or whose lastUpdatedForAppIndex is newer than
     * lastIndexed, and then stamps them as indexed. For example, lastIndexed 100 with
     * lastUpdatedForAppIndex 150 is reported, while 200 is skipped. If the write transaction
     * fails, the tracking rows stay old, so the same items are reported again on the next run.
     */
    private static void handleUpdates(Database db, String tableName, String typeKey, UpdateHandler handler) {
        // Each array is a set of statement parameters whose last slot stays null until the write
        // phase fills in the timestamp.
        final Collection<Object[]> appIndexUpdates = new ArrayList<>();
        final boolean isForm = typeKey.equals("form");

        Database.ReadTransaction tran = db.beginReadTransaction();
        try {
            DbUtils.query(new DbUtils.QueryExecutor() {
                private int m_idIdx;

                private int m_nameIdx;

                private int m_publishKeyIdx;

                private int m_queryStringIdx;

                @Override
                public Cursor query() {
                    String columns;
                    String joinClause;

                    if (isForm) {
                        columns = "items.publishKey, items.name, items.queryString";
                        joinClause = "items.publishKey = app_index.publishKey";
                    } else {
                        columns = "items.id, items.name";
                        joinClause = "items.id = app_index.id";
                    }

                    // The LEFT OUTER JOIN keeps items that have no tracking row, which gives them
                    // a NULL lastIndexed. An item with a NULL lastUpdatedForAppIndex therefore
                    // qualifies only while it has never been indexed.
                    String query = "SELECT " + columns + " FROM " + tableName + " as items" +
                            " LEFT OUTER JOIN " + tableName + "_app_index as app_index ON " + joinClause +
                            " WHERE app_index.lastIndexed IS NULL OR (items.lastUpdatedForAppIndex IS NOT NULL AND app_index.lastIndexed < items.lastUpdatedForAppIndex)";

                    return tran.query(query, null);
                }

                @Override
                public void preProcess(Cursor c) {
                    // Column positions are resolved once here so that processEntry can read each
                    // row by index.
                    m_nameIdx = c.getColumnIndexOrThrow("name");
                    if (isForm) {
                        m_publishKeyIdx = c.getColumnIndexOrThrow("publishKey");
                        m_queryStringIdx = c.getColumnIndexOrThrow("queryString");
                    } else {
                        m_idIdx = c.getColumnIndexOrThrow("id");
                    }
                }

                @Override
                public void processEntry(Cursor c) {
                    String name = c.getString(m_nameIdx);
                    if (isForm) {
                        String publishKey = c.getString(m_publishKeyIdx);
                        String queryString = c.getString(m_queryStringIdx);
                        handler.handleFormUpdate(publishKey, queryString, name);
                        // The null third slot is the placeholder for lastIndexed in the REPLACE
                        // below.
                        appIndexUpdates.add(new Object[]{publishKey, queryString, null});
                    } else {
                        long id = c.getLong(m_idIdx);
                        handler.handleUpdate(id, typeKey, name);
                        appIndexUpdates.add(new Object[]{id, null});
                    }

                }
            });

            tran.setSuccessful();
        } finally {
            tran.end();
        }

        Database.Transaction writeTran = db.beginWriteTransaction();
        try {
            // A single timestamp is taken for the whole batch, so every row written in this pass
            // gets the same lastIndexed.
            long now = System.currentTimeMillis();

            for (Object[] updates : appIndexUpdates) {
                // Overwrites the trailing null placeholder, which lines up with the final "?" of
                // either REPLACE statement.
                updates[updates.length - 1] = now;

                if (isForm) {
                    writeTran.execute("REPLACE INTO " + tableName + "_app_index"
                                    + "(publishKey, queryString, lastIndexed) VALUES(?, ?, ?)",
                            updates);
                } else {
                    writeTran.execute("REPLACE INTO " + tableName + "_app_index" +
                                    "(id, lastIndexed) VALUES(?, ?)",
                            updates);
                }
            }

            writeTran.setSuccessful();
        } finally {
            writeTran.end();
        }
    }

    /**
     * Finds tracking rows whose key no longer exists in the item table, reports each one to the
     * handler, and then deletes those tracking rows in a separate write transaction.
     */
    private static void handleDeletes(Database db, String tableName, String typeKey, UpdateHandler handler) {
        final Collection<Object[]> appIndexRemovals = new ArrayList<>();
        final boolean isForm = typeKey.equals("form");

        Database.ReadTransaction tran = db.beginReadTransaction();

        try {
            DbUtils.query(new DbUtils.QueryExecutor() {
                private int m_idIdx;

                private int m_publishKeyIdx;

                private int m_queryStringIdx;

                @Override
                public Cursor query() {
                    String columns;

                    if (isForm) {
                        columns = "publishKey, queryString";
                    } else {
                        columns = "id";
                    }

                    // EXCEPT returns the distinct key tuples that are present in the tracking
                    // table but absent from the item table; for forms the comparison uses both
                    // publishKey and queryString.
                    return tran.query("SELECT " + columns + " FROM " + tableName + "_app_index EXCEPT SELECT " + columns + " FROM " + tableName, null);
                }

                @Override
                public void preProcess(Cursor c) {
                    if (isForm) {
                        m_publishKeyIdx = c.getColumnIndexOrThrow("publishKey");
                        m_queryStringIdx = c.getColumnIndexOrThrow("queryString");
                    } else {
                        m_idIdx = c.getColumnIndexOrThrow("id");
                    }
                }

                @Override
                public void processEntry(Cursor c) {
                    if (isForm) {
                        String publishKey = c.getString(m_publishKeyIdx);
                        String queryString = c.getString(m_queryStringIdx);
                        handler.handleFormDelete(publishKey, queryString);
                        // Only publishKey is bound, which matches the single placeholder in the
                        // "publishKey = ?" clause below.
                        appIndexRemovals.add(new Object[]{publishKey});
                    } else {
                        long id = c.getLong(m_idIdx);
                        handler.handleDelete(id, typeKey);
                        appIndexRemovals.add(new Object[]{id});
                    }
                }
            });

            tran.setSuccessful();
        } finally {
            tran.end();
        }

        String whereClause;

        if (isForm) {
            whereClause = "publishKey = ?";
        } else {
            whereClause = "id = ?";
        }
        // Deletions run only after the read transaction has ended, one statement per collected
        // key.
        Database.Transaction writeTran = db.beginWriteTransaction();
        try {
            for (Object[] args : appIndexRemovals) {
                writeTran.execute("DELETE FROM " + tableName + "_app_index WHERE " + whereClause, args);
            }

            writeTran.setSuccessful();
        } finally {
            writeTran.end();
        }
    }
}
