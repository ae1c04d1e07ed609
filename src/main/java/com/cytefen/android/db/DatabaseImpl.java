/*
 * Hands out read and write transaction objects over one SQLite database opened by
 * MainDBOpenHelper, and tracks on each thread which transaction is current through a thread-local
 * chain. Write transactions serialize on a single process-wide reentrant lock, which the
 * constructor takes and end() releases. A write transaction may nest inside another write
 * transaction on the same thread, but not inside a read transaction. Only the outermost write
 * transaction notifies its listeners and stamps the last-modified time when it ends. Each begin
 * must be paired with an end on the same thread, since end() restores the previous current
 * transaction and releases the lock.
 */
package com.cytefen.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.crypto.Encryptor;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.SoftwareVersion;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Both transaction kinds send their SQL through TransactionImpl, and each wraps the same
 * SQLiteDatabase instance.
 */
final class DatabaseImpl implements Database {
    /**
     * Holds the innermost open transaction of the calling thread; each transaction keeps the value
     * it replaced and puts it back in end(), so the values form a stack per thread.
     */
    private static final ThreadLocal<ReadTransaction> s_currentTransaction;
    /**
     * Static, so it is shared by every DatabaseImpl in the process; being reentrant lets a thread
     * already inside a write transaction begin a nested one, with each nesting level holding one
     * count that its own end() releases.
     */
    private static final Lock s_writeTransactionLock;
    private final SQLiteDatabase m_mainDB;
    /**
     * Wall-clock time in milliseconds of the last outermost write transaction that committed after
     * at least one mutating call.
     */
    private long m_lastModified;
    
    static {
        s_currentTransaction = new ThreadLocal<ReadTransaction>();
        s_writeTransactionLock = new ReentrantLock();
    }
    
    DatabaseImpl(final Context context, final SoftwareVersion applicationVersion, final Encryptor encryptor, final CytefenAccountManager accountManager) {
        m_mainDB = new MainDBOpenHelper(context.getApplicationContext(), applicationVersion, encryptor, accountManager).getDatabase();
        final File dbFile = new File(m_mainDB.getPath());
        dbFile.lastModified();
    }
    
    @Override
    public Transaction beginWriteTransaction() {
        return new WriteTransactionImpl(m_mainDB);
    }
    
    @Override
    public ReadTransaction beginReadTransaction() {
        return new ReadTransactionImpl(m_mainDB);
    }
    
    @Override
    public void flush() {
        // Forces a full WAL checkpoint so committed pages are copied into the main database file.
        // The returned cursor is stepped once so the pragma runs, then closed.
        final Cursor cursor = m_mainDB.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
            }
            finally {
                cursor.close();
            }
        }
    }
    
    /**
     * Write transaction that holds s_writeTransactionLock from construction until end(); mutating
     * calls set m_isMutated, and setSuccessful() ends the underlying SQLite transaction at once.
     */
    private final class WriteTransactionImpl implements Transaction
    {
        /**
         * The write transaction that was current on this thread when this one began, or null for
         * the outermost; null is what makes end() fire the listeners.
         */
        private final Transaction m_previous;
        private final TransactionImpl m_impl;
        private final Set<TransactionListener> m_listeners;
        /**
         * Set once the underlying SQLite transaction has been ended, so end() does not end it a
         * second time after setSuccessful().
         */
        private boolean m_isEnded;
        private boolean m_isSuccessful;
        /**
         * True after any execute, update, insert or replace call, even if that call then threw.
         */
        private boolean m_isMutated;
        
        // The write lock stays held until end() is called, unless beginning the transaction fails.
        WriteTransactionImpl(final SQLiteDatabase db) {
            this.m_listeners = new HashSet<TransactionListener>();
            this.m_impl = new TransactionImpl(db);
            s_writeTransactionLock.lock();
            try {
                final ReadTransaction transaction = DatabaseImpl.s_currentTransaction.get();
                // A null current transaction means a fresh top-level write and a current write
                // transaction means nesting; a current read transaction is rejected below.
                if (transaction instanceof Transaction || transaction == null) {
                    this.m_previous = (Transaction)transaction;
                    s_currentTransaction.set(this);
                    try {
                        this.m_impl.begin();
                    }
                    catch (Throwable t) {
                        // If SQLite fails to begin, the previous current transaction is restored
                        // so the thread-local does not point at a transaction that never started;
                        // the outer catch then releases the lock.
                        s_currentTransaction.set(this.m_previous);
                        throw t;
                    }
                }
                else {
                    // Thrown inside the try, so the catch below still releases the lock taken
                    // above.
                    throw new AssertionError("attempt to nest write transaction within read transaction");
                }
            }
            catch (Throwable t) {
                // The lock is released here only on failure; on success it stays held until end().
                s_writeTransactionLock.unlock();
                throw t;
            }
        }
        
        @Override
        public void setSuccessful() {
            // Marks success and ends the SQLite transaction straight away, so the later end() call
            // only restores the thread-local state, fires listeners and releases the lock.
            this.m_impl.setSuccessful();
            this.m_impl.end();
            this.m_isEnded = true;
            this.m_isSuccessful = true;
        }
        
        @Override
        public void end() {
            // The previous current transaction is restored first, so the thread-local state is
            // unwound even if ending or notifying fails.
            s_currentTransaction.set(this.m_previous);
            if (!this.m_isEnded) {
                try {
                    // An IllegalStateException here is ignored and a SQLiteException is only
                    // logged, so the listener step and the unlock below still run.
                    this.m_impl.end();
                }
                catch (IllegalStateException ex) {}
                catch (SQLiteException sqle) {
                    Logger.e(sqle, "failed to end transaction");
                }
                this.m_isEnded = true;
            }
            try {
                // Only the outermost write transaction notifies, and nested ones end silently; a
                // transaction ended without setSuccessful() reports a rollback.
                if (this.m_previous == null) {
                    if (this.m_isSuccessful) {
                        this.onCommit();
                    }
                    else {
                        this.onRollback();
                    }
                }
            }
            finally {
                // Runs on every path, matching the single lock() taken in the constructor.
                DatabaseImpl.s_writeTransactionLock.unlock();
            }
        }
        
        @Override
        public Cursor query(final String sql, final String[] selectionArgs) {
            return this.m_impl.query(sql, selectionArgs);
        }
        
        @Override
        public void execute(final String sql, final Object[] bindArgs) {
            // The flag is set before the call, so a statement that throws still counts as a
            // mutation.
            this.m_isMutated = true;
            this.m_impl.execute(sql, bindArgs);
        }
        
        @Override
        public void execute(final String sql) {
            this.m_isMutated = true;
            this.m_impl.execute(sql);
        }
        
        @Override
        public int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
            this.m_isMutated = true;
            return this.m_impl.update(table, values, whereClause, whereArgs);
        }
        
        @Override
        public long insertOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
            this.m_isMutated = true;
            return this.m_impl.insertOrThrow(table, nullColumnHack, values);
        }
        
        @Override
        public long replaceOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
            this.m_isMutated = true;
            return this.m_impl.replaceOrThrow(table, nullColumnHack, values);
        }
        
        private void onCommit() {
            // A commit with no mutating calls leaves m_lastModified unchanged.
            if (this.m_isMutated) {
                DatabaseImpl.this.m_lastModified = System.currentTimeMillis();
            }
            // Listeners run on the thread calling end() while the write lock is still held.
            for (final TransactionListener listener : this.m_listeners) {
                listener.onCommit(this);
            }
        }
        
        private void onRollback() {
            for (final TransactionListener listener : this.m_listeners) {
                listener.onRollback(this);
            }
        }
    }
    
    /**
     * Read transaction that only pushes itself as the thread's current transaction; it begins no
     * SQLite transaction and takes no lock, so its queries run directly against the database. It
     * may be opened inside a write transaction.
     */
    private static final class ReadTransactionImpl implements ReadTransaction
    {
        private final ReadTransaction m_previous;
        private final TransactionImpl m_impl;
        
        ReadTransactionImpl(final SQLiteDatabase db) {
            // Saved so end() can restore whatever transaction, write or read, was current when
            // this one began.
            this.m_previous = DatabaseImpl.s_currentTransaction.get();
            this.m_impl = new TransactionImpl(db);
            DatabaseImpl.s_currentTransaction.set(this);
        }
        
        @Override
        public void end() {
            DatabaseImpl.s_currentTransaction.set(this.m_previous);
        }
        
        /**
         * Has no effect, as a read transaction has nothing to commit.
         */
        @Override
        public void setSuccessful() {
        }
        
        @Override
        public Cursor query(final String sql, final String[] selectionArgs) {
            return this.m_impl.query(sql, selectionArgs);
        }
    }
}
