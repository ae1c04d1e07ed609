package com.cytefen.android.model;

import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.util.ReadWriteUpdateLock;

/**
 * Implements the init, end, close lifecycle: init takes the update lock, end applies changes in
 * memory under the write lock and then optionally saves to the database, and close cleans up and
 * releases the update lock. Calls must come in that order, and close must run even if end throws,
 * since it alone releases the update lock.
 */
abstract class StandardMemoryAndDbUpdater implements Transactional {
    private final ReadWriteUpdateLock m_lock;
    private final DbOperations m_dbOperations;

    StandardMemoryAndDbUpdater(ReadWriteUpdateLock lock, DbOperations dbOperations) {
        m_lock = lock;
        m_dbOperations = dbOperations;
    }

    @Override public final void init() {
        m_lock.updateLock().lock();
    }

    @Override public final void end() {
        // Runs before the write lock is taken, so preparation does not block readers.
        prepareCommit();
        m_lock.writeLock().lock();
        try {
            commit();
        } finally {
            m_lock.writeLock().unlock();
        }

        // Saving happens after the write lock is released, so database work does not block
        // readers; null operations skip persistence entirely.
        if (m_dbOperations != null) {
            save();
        }
    }

    @Override public final void close() {
        cleanup();
        m_lock.updateLock().unlock();
    }

    void prepareCommit() {
    }

    abstract void commit();

    void persist(Database.Transaction xaction, DbOperations dbOperations) {
    }

    void cleanup() {
    }

    /**
     * If persist throws, setSuccessful is skipped, yet the transaction is still ended.
     */
    private void save() {
        Database.Transaction transaction = m_dbOperations.getDatabase().beginWriteTransaction();
        try {
            persist(transaction, m_dbOperations);
            transaction.setSuccessful();
        } finally {
            transaction.end();
        }
    }
}
