/*
 * Base for updaters that only write to the database. save() opens a write transaction and lets the
 * subclass persist into it; the transaction is marked successful only if persist returns normally,
 * and it is always ended.
 */
package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;

abstract class StandardDbUpdater {
    private final DbOperations m_dbOperations;

    StandardDbUpdater(DbOperations dbOperations) {
        m_dbOperations = dbOperations;
    }

    abstract void persist(Database.Transaction xaction, DbOperations dbOperations);

    protected void save() {
        Database.Transaction transaction = m_dbOperations.getDatabase().beginWriteTransaction();
        try {
            persist(transaction, m_dbOperations);
            transaction.setSuccessful();
        } finally {
            transaction.end();
        }
    }
}
