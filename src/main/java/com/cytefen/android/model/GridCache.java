/*
 * Keeps at most one live Grid per key, where a key is an id plus a sheet/report flag plus an
 * engine flag. Grids are held through soft references, so the garbage collector may reclaim them
 * under memory pressure. When a grid is reclaimed, its reference is enqueued on the shared queue.
 * cleanStale drains that queue and drops the matching map entries, and both lookup methods call it
 * first. getOrCreateGrid rebuilds a grid through the factory when its entry is missing or its
 * referent has been cleared, while getExistingGrid never creates one.
 */
package com.cytefen.android.model;

import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of {@link Grid} instances.<p>
 *
 * Ensures that each {@link Grid} instance is associated with a distinct
 * grid id.
 */
public final class GridCache  {
    /**
     * Key.createGrid chooses between these two methods: a report is built when the sheet flag is
     * false.
     */
    public interface GridFactory {
        SheetGrid createSheet(Session session, LocalSettingsRepository localSettings, long id);
        ReportGrid createReport(Session session, LocalSettingsRepository localSettings, long id);
    }

    public final Map<Key, GridReference>   m_liveGrids;
    public final Session                   m_session;
    public final ReferenceQueue<Grid>      m_clearedQueue;
    public final GridFactory               m_gridFactory;

    /**
     * Key is an inner class so that createGrid can reach the enclosing cache's factory. All three
     * fields take part in equality, so the same id with a different engine flag gets a separate
     * grid.
     */
    public final class Key {
        public final long m_id;
        public final boolean m_isSheet;
        public final boolean m_isCppEngine;

        public Key(long id, boolean isSheet, boolean isCppEngine) {
            m_id = id;
            m_isSheet = isSheet;
            m_isCppEngine = isCppEngine;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            Key key = (Key) obj;

            if (m_id != key.m_id) {
                return false;
            }
            if (m_isSheet != key.m_isSheet) {
                return false;
            }
            //noinspection SimplifiableIfStatement
            if (m_isCppEngine != key.m_isCppEngine) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = 0;
            // XOR-ing the high and low halves of the id lets both halves affect the hash.
            result = 31 * result + (int) (m_id ^ (m_id >>> 32));
            result = 31 * result + Boolean.valueOf(m_isSheet).hashCode();
            result = 31 * result + Boolean.valueOf(m_isCppEngine).hashCode();
            return result;
        }

        /**
         * The engine flag is part of the key but is not passed to the factory; only the id and the
         * sheet flag decide what gets built.
         */
        public Grid createGrid(Session session, LocalSettingsRepository localSettings) {
            if (!m_isSheet) {
                return m_gridFactory.createReport(session, localSettings, m_id);
            }
            else {
                return m_gridFactory.createSheet(session, localSettings, m_id);
            }
        }
    }

    /**
     * The reference carries its key so that cleanStale can find the map entry after the referent
     * itself is gone.
     */
    public static final class GridReference extends SoftReference<Grid> {
        public final Key m_key;

        public GridReference(Key key, Grid referent,
                              ReferenceQueue<Grid> clearedQueue) {
            super(referent, clearedQueue);
            m_key = key;
        }

        public Key getKey() {
            return m_key;
        }
    }

    /** Initializes a new grid cache.*/
    public GridCache(Session session, GridFactory gridFactory) {
        m_session = session;
        m_liveGrids = new HashMap<>();
        m_clearedQueue = new ReferenceQueue<>();
        m_gridFactory = gridFactory;
    }

    /** Gets the grid object for the specified id, creating it as necessary.*/
    public Grid getOrCreateGrid(LocalSettingsRepository localSettings, long id, boolean isSheet,
            boolean isCppEngine) {
        cleanStale();

        final Key key = new Key(id, isSheet, isCppEngine);

        Grid grid = null;
        final GridReference ref = m_liveGrids.get(key);
        if (ref != null) {
            grid = ref.get();
        }

        // A null grid here covers both cases: no entry at all, or an entry whose referent was
        // cleared. The new reference replaces the old one in the map.
        if (grid == null) {
            grid = key.createGrid(m_session, localSettings);
            m_liveGrids.put(key, new GridReference(key, grid, m_clearedQueue));
        }

        return grid;
    }

    /** The grid for the specified id if it is cached, without creating one. */
    public Grid getExistingGrid(long id, boolean isSheet, boolean isCppEngine) {
        cleanStale();
        final GridReference ref = m_liveGrids.get(new Key(id, isSheet, isCppEngine));
        return ref != null ? ref.get() : null;
    }

    public final void cleanStale() {
        Reference<? extends Grid> ref;
        while ((ref = m_clearedQueue.poll()) != null) {
            final GridReference gridRef = (GridReference)ref;
            // The old reference may be enqueued after a newer one for the same key was stored.
            // Removing only on an identity match keeps that newer grid cached.
            if (m_liveGrids.get(gridRef.getKey()) == gridRef) {
                m_liveGrids.remove(gridRef.getKey());
            }
        }
    }
}
