/*
 * Keeps the recently used item ids in a LIRS cache built with the arguments 20 and 4, and stores
 * that cache in the recents table. load rebuilds the cache from the table. recordAccess updates
 * the cache in memory and queues a write that rewrites the whole table and adds a row to
 * home_item_access. The write lock is taken only to swap in a newly loaded cache; getCurrent,
 * recordAccess and save take the read lock, so calls into the cache may run at the same time as
 * each other.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import android.content.ContentValues;
import android.database.Cursor;

import com.cytefen.android.db.Database;
import com.cytefen.android.db.DbUtils;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.util.LirsAlgorithm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class to manage persisted recents algorithm.
 */
final class HomeRecents {

    /**
     * The snapshot is collected under the read lock, so it never sees a cache that load is halfway
     * through replacing.
     */
    List<CytefenItemId> getCurrent() {
        m_lock.readLock().lock();
        try {
            return m_cache.collect();
        }
        finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * The query and the rebuild run before the write lock is taken, so readers keep using the old
     * cache until the new one is swapped in.
     */
    void load(final Database.ReadTransaction tx) {
        class RecentsQuery implements DbUtils.QueryExecutor {
            @Override
            public Cursor query() {
                return tx.query(
                    /* The two sub-queries ensure that the items from the cache and the resident HIR list are
                     * concatenated together in order.
                     * The column names cacheIndex and residentHirIndex are needed so that there is no ambiguity
                     * when inserting records.
                     */
                    "SELECT * FROM " +
                        "(SELECT id, type, isLir, cacheIndex, NULL as residentHirIndex FROM recents WHERE cacheIndex IS NOT NULL ORDER BY cacheIndex ASC) " +
                        "UNION ALL " +
                        "SELECT * FROM " +
                        "(SELECT id, type, isLir, NULL as cacheIndex, residentHirIndex FROM recents WHERE residentHirIndex IS NOT NULL ORDER BY residentHirIndex ASC)",
                    null
                );
            }

            @Override
            public void preProcess(Cursor cursor) {
                // Column indexes are resolved once per cursor. residentHirIndex is not needed,
                // because a null cacheIndex already marks a row from the second subquery.
                m_idIdx = cursor.getColumnIndexOrThrow("id");
                m_typeIdx = cursor.getColumnIndexOrThrow("type");
                m_isLirIdx = cursor.getColumnIndexOrThrow("isLir");
                m_cacheIndexIdx = cursor.getColumnIndexOrThrow("cacheIndex");
            }

            @Override
            public void processEntry(Cursor cursor) {
                String id = cursor.getString(m_idIdx);
                // Type strings are interned, so the many rows that share a type also share one
                // String instance.
                String type = cursor.getString(m_typeIdx).intern();
                CytefenItemId itemId = new CytefenItemId(id, type);
                // Rows from the first subquery carry a cacheIndex, and the second subquery sets it
                // to NULL. An item that is in both lists is therefore read twice, once into each
                // list.
                if (!cursor.isNull(m_cacheIndexIdx)) {
                    m_builder.addCacheItem(itemId, cursor.getInt(m_isLirIdx) != 0);
                }
                else {
                    m_builder.addResidentHirItem(itemId);
                }
            }

            LirsAlgorithm<CytefenItemId> getResult() {
                return m_builder.build();
            }

            private int m_idIdx;
            private int m_typeIdx;
            private int m_isLirIdx;
            private int m_cacheIndexIdx;

            /**
             * Uses the same arguments, 20 and 4, as the default cache below, so a loaded cache has
             * the same capacity.
             */
            private final LirsAlgorithm.Builder<CytefenItemId> m_builder =
                new LirsAlgorithm.Builder<>(20, 4);
        }

        final RecentsQuery query = new RecentsQuery();
        DbUtils.query(query);
        final LirsAlgorithm<CytefenItemId> cache = query.getResult();

        m_lock.writeLock().lock();
        try {
            m_cache = cache;
        }
        finally {
            m_lock.writeLock().unlock();
        }
    }

    void recordAccess(Session session, CytefenItemId itemId, long accessTime) {
        // The database write is skipped as well, so no access row is written for a zero time.
        if (accessTime == 0L) {
            // Don't bother updating in memory if the access time is not provided.
            return;
        }

        m_lock.readLock().lock();
        try {
            m_cache.recordAccess(itemId);
        }
        finally {
            m_lock.readLock().unlock();
        }

        // The save runs later on the session's database write executor. It snapshots the whole
        // cache when it runs, so it may include accesses made after this one.
        session.dbWriteExecute(() -> {
            save(session, itemId, accessTime);
        });
    }

    /**
     * setSuccessful is reached only if the table rewrite and the access insert both succeed;
     * tx.end runs in every case.
     */
    private void save(Session session, CytefenItemId itemId, long accessTime) {
        Database db = session.getDatabase();
        Database.Transaction tx = db.beginWriteTransaction();
        try {
            final Saver saver = new Saver();

            m_lock.readLock().lock();
            try {
                m_cache.save(saver);
            }
            finally {
                m_lock.readLock().unlock();
            }
            saver.commit(tx);

            ContentValues cv = new ContentValues();
            cv.put("type", itemId.getType());
            cv.put("id", itemId.getStringId());
            cv.put("accessTime", accessTime);
            tx.insertOrThrow("home_item_access", null, cv);

            tx.setSuccessful();
        }
        finally {
            tx.end();
        }
    }

    /**
     * Collects one ContentValues per item, keyed by id, so an item that is in both lists becomes a
     * single row holding both indexes. This relies on saveCacheItem coming before
     * saveResidentHirItem for the same item; the other order would replace the row and lose its
     * residentHirIndex.
     */
    private final static class Saver implements LirsAlgorithm.Saver<CytefenItemId>, DbOperations.TableDescriptor {
        private int m_cacheIndex;
        private int m_residentHirIndex;
        private final Map<CytefenItemId, ContentValues> m_map = new HashMap<>();

        @Override
        public void saveCacheItem(CytefenItemId itemId, boolean isLir) {
            ContentValues cv = new ContentValues();
            cv.put("type", itemId.getType());
            cv.put("id", itemId.getStringId());
            cv.put("isLir", isLir);
            // cacheIndex counts 0, 1, 2 and so on in call order, and load sorts on it to rebuild
            // the same order.
            cv.put("cacheIndex", m_cacheIndex++);
            m_map.put(itemId, cv);
        }

        @Override
        public void saveResidentHirItem(CytefenItemId itemId) {
            ContentValues cv = m_map.get(itemId);
            if (cv == null) {
                cv = new ContentValues();
                cv.put("type", itemId.getType());
                cv.put("id", itemId.getStringId());
                // An item that is only in the resident HIR list is stored with isLir false and a
                // NULL cacheIndex.
                cv.put("isLir", false);
                m_map.put(itemId, cv);
            }

            cv.put("residentHirIndex", m_residentHirIndex++);
        }

        @Override
        public String getTable() {
            return "recents";
        }

        @Override
        public String[] getPrimaryKeyColumns() {
            // Matches the map key, which allows one row per item.
            return new String[] {
                    "type", "id"
            };
        }

        /* package */ void commit(Database.Transaction tx) {
            // All rows are deleted first, so the table holds exactly this snapshot. The HashMap's
            // insertion order does not matter, because the index columns carry the order.
            tx.execute("DELETE FROM recents");
            for (Map.Entry<CytefenItemId, ContentValues> me : m_map.entrySet()) {
                tx.insertOrThrow("recents", null, me.getValue());
            }
        }
    }

    private LirsAlgorithm<CytefenItemId> m_cache = new LirsAlgorithm<>(20, 4);

    private final ReadWriteLock m_lock = new ReentrantReadWriteLock();
}
