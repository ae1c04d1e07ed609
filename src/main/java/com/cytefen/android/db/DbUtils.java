/*
 * Runs cursor-producing queries through small callback interfaces and closes the cursor
 * afterwards. query() walks every row of the result, calling preProcess once before the first row
 * and processEntry once per row, and returns the same executor so callers can read what it
 * gathered. singleItemQuery() hands only the first row to processResult.
 */
package com.cytefen.android.db;

import android.database.Cursor;

public final class DbUtils
{
    /**
     * An empty result calls neither preProcess nor processEntry; an exception from the callbacks
     * closes the cursor first, adds a failing close as a suppressed exception, and is then
     * rethrown.
     */
    public static <T extends QueryExecutor> T query(final T queryExecutor) {
        final Cursor cursor = queryExecutor.query();
        try {
            if (cursor.moveToFirst()) {
                queryExecutor.preProcess(cursor);
                // processEntry must not advance the cursor itself, since the loop moves it one row
                // after each call; three rows give three calls.
                while (!cursor.isAfterLast()) {
                    queryExecutor.processEntry(cursor);
                    cursor.moveToNext();
                }
            }
        }
        catch (Throwable t) {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Throwable exception) {
                    t.addSuppressed(exception);
                }
            }
            throw t;
        }
        if (cursor != null) {
            cursor.close();
        }
        return queryExecutor;
    }
    
    /**
     * Returns null both when query() returns no cursor and when the result has no rows, so a null
     * from processResult cannot be told apart from those cases.
     */
    public static <T> T singleItemQuery(final SingleItemQueryExecutor<T> executor) {
        final Cursor cursor = executor.query();
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return executor.processResult(cursor);
        }
        finally {
            cursor.close();
        }
    }
    
    public interface SingleItemQueryExecutor<T>
    {
        Cursor query();
        
        T processResult(Cursor p0);
    }
    
    public interface QueryExecutor
    {
        Cursor query();
        
        void preProcess(Cursor p0);
        
        void processEntry(Cursor p0);
    }
}
