/*
 * Declares the storage contract the app uses. Read transactions only query; write transactions add
 * raw SQL execution, insert, replace and update. A listener can be told when a write transaction
 * commits or rolls back. Callers mark success with setSuccessful and then call end.
 */
package com.cytefen.android.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface Database
{
    interface TransactionListener
    {
        void onCommit(Transaction t);
        void onRollback(Transaction t);
    }

    interface ReadTransaction
    {
        Cursor query(String table, String[] columns);
        void setSuccessful();
        void end();
    }

    interface Transaction extends ReadTransaction
    {
        void execute(String sql);
        void execute(String sql, Object[] args);
        long insertOrThrow(String table, String nullColumnHack, ContentValues values);
        long replaceOrThrow(String table, String nullColumnHack, ContentValues values);
        int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    }

    ReadTransaction beginReadTransaction();
    Transaction beginWriteTransaction();

    void flush();
}
