/*
 * Thin pass-through from the transaction classes to one SQLiteDatabase, holding no state beyond
 * the database reference. Each method forwards directly and lets SQLite exceptions propagate.
 * begin(), setSuccessful() and end() follow Android's transaction protocol, where end() commits
 * only if setSuccessful() was called since begin() and otherwise rolls back.
 */
package com.cytefen.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class TransactionImpl
{
    private final SQLiteDatabase m_db;
    
    TransactionImpl(final SQLiteDatabase db) {
        this.m_db = db;
    }
    
    void begin() {
        // A non-exclusive begin starts an IMMEDIATE-mode transaction, which under write-ahead
        // logging lets readers on other connections continue while this one writes.
        this.m_db.beginTransactionNonExclusive();
    }
    
    void setSuccessful() {
        this.m_db.setTransactionSuccessful();
    }
    
    void end() {
        // With nested begin() calls, only the outermost end() actually commits or rolls back.
        this.m_db.endTransaction();
    }
    
    Cursor query(final String sql, final String[] selectionArgs) {
        return this.m_db.rawQuery(sql, selectionArgs);
    }
    
    void execute(final String sql, final Object[] bindArgs) {
        this.m_db.execSQL(sql, bindArgs);
    }
    
    void execute(final String sql) {
        this.m_db.execSQL(sql);
    }
    
    int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        // Returns the number of rows changed.
        return this.m_db.update(table, values, whereClause, whereArgs);
    }
    
    long insertOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
        // Returns the new row id, throwing SQLException instead of returning -1 on failure.
        return this.m_db.insertOrThrow(table, nullColumnHack, values);
    }
    
    long replaceOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
        // Replaces any row that conflicts on a unique constraint, returning the row id of the
        // inserted row.
        return this.m_db.replaceOrThrow(table, nullColumnHack, values);
    }
}
