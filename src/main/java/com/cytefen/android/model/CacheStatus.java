/*
 * Tracks whether each item, keyed by type and id, is cached, starting from rows loaded in the
 * constructor's read transaction. getEntry hands out one shared Entry per key and creates it
 * lazily. markCached and markNotCached update an Entry, clear its version, and queue a row
 * replacement through the session's dbWriteExecute. A newly created Entry is not written until one
 * of those is called.
 */
package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.CacheStatusSerializer;
import com.cytefen.android.model.serialization.DbOperations;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.HashMap;
import java.util.Map;

final class CacheStatus {
    /**
     * The outer map is keyed by type and the inner Trove map by id. getEntry guards both by
     * locking m_entries.
     */
    private final Map<String, TLongObjectMap<Entry>> m_entries;

    private final Session m_session;

    CacheStatus(Session session, Database.ReadTransaction tran) {
        m_session = session;
        m_entries = new HashMap<>();

        m_session.getDbOperations().loadCacheStatus(tran, new PersistentLoader());
    }

    /**
     * Repeated calls with the same key return the same Entry, so every caller sees the same state.
     */
    public Entry getEntry(String type, long id) {
        synchronized (m_entries) {
            TLongObjectMap<Entry> typeEntries = m_entries.get(type);
            if (typeEntries == null) {
                typeEntries = new TLongObjectHashMap<>();
                m_entries.put(type, typeEntries);
            }

            Entry entry = typeEntries.get(id);
            if (entry == null) {
                entry = new Entry(type, id);
                typeEntries.put(id, entry);
            }

            return entry;
        }
    }

    public final class Entry {
        private final String m_type;

        private final long m_id;

        /**
         * A null value means not cached, which getLastCached reports as 0.
         */
        private Long m_lastCached;

        private Long m_version;

        public synchronized boolean isDataCached() {
            return m_lastCached != null;
        }

        public synchronized long getLastCached() {
            return m_lastCached != null ? m_lastCached : 0L;
        }

        public synchronized void markCached(long lastCached) {
            m_lastCached = lastCached;
            m_version = null;

            save();
        }

        public synchronized void markNotCached() {
            m_lastCached = null;
            m_version = null;

            save();
        }

        /**
         * The actual write is handed off to the session's dbWriteExecute, which runs doSave.
         */
        private void save() {
            m_session.dbWriteExecute(Entry.this::doSave);
        }

        /**
         * Writes the entry's full row, replacing any stored row, in a write transaction that
         * commits only if the replace does not throw.
         */
        private void doSave() {
            Database.Transaction tran = m_session.getDatabase().beginWriteTransaction();
            try {
                CacheStatusSerializer.LocalBean dbBean = new CacheStatusSerializer.LocalBean();
                dbBean.type = m_type;
                dbBean.id = m_id;
                dbBean.lastCached = m_lastCached;
                dbBean.version = m_version;

                m_session.getDbOperations().replaceTableRowUnsafe(tran, CacheStatusSerializer.TABLE_DESCRIPTOR, dbBean.pack());

                tran.setSuccessful();
            } finally {
                tran.end();
            }
        }

        /**
         * Restores state from a stored row, including its version.
         */
        private Entry(CacheStatusSerializer.LocalBean dbBean) {
            m_type = dbBean.type;
            m_id = dbBean.id;
            m_lastCached = dbBean.lastCached;
            m_version = dbBean.version;
        }

        private Entry(String type, long id) {
            m_type = type;
            m_id = id;
        }
    }

    private final class PersistentLoader implements DbOperations.CacheStatusLoader {
        @Override
        public void init() {
        }

        @Override
        public void end() {
        }

        @Override
        public void close() {
        }

        /**
         * Groups rows by type, then id; if the same key appears more than once, the first row is
         * kept and later ones are ignored.
         */
        @Override
        public void addStatus(CacheStatusSerializer.LocalBean dbBean) {
            TLongObjectMap<Entry> entryMap = m_entries.get(dbBean.type);
            if (entryMap == null) {
                entryMap = new TLongObjectHashMap<>();
                m_entries.put(dbBean.type, entryMap);
            }

            Entry entry = entryMap.get(dbBean.id);
            if (entry == null) {
                entry = new Entry(dbBean);

                entryMap.put(dbBean.id, entry);
            }
        }
    }
}
