package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.FeatureTrackerSerializer;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

/**
 * Supervises feature usage.
 * <p>
 * The feature tracker accumulates counts of certain things the user does with the app, loaded from the database.
 */
public final class FeatureTracker {


    /**
     * Constructor.
     */
    FeatureTracker(Session session, Database.ReadTransaction tx) {
        m_session = session;
        // The map is fully loaded from the database before the constructor returns.
        m_useMap = new TObjectIntHashMap<>(10);

        final PersistentLoader handler = new PersistentLoader();
        final DbOperations operations = m_session.getDbOperations();
        // Runs synchronously inside the caller's read transaction.
        operations.loadFeatureTracker(tx, handler);
    }

    /**
     * The local feature tracker persistence bean.
     */
    private final static FeatureTrackerSerializer.LocalBean s_dbSaveBean = new FeatureTrackerSerializer.LocalBean();

    /**
     * Loader used to recover persistent state of the feature tracker from the database.
     */
    private final class PersistentLoader implements DbOperations.FeatureTrackerLoader {

        @Override
        public void init() {
            /* == no op */
        }

        @Override
        public void addEntry(FeatureTrackerSerializer.LocalBean bean) {
            // put replaces, so a repeated name keeps the last usage count read.
            m_useMap.put(bean.name, bean.usages);
        }

        @Override
        public void end() {
            /* == no op */
        }

        @Override
        public void close() {
            /* == no op */
        }
    }

    private final Session m_session;
    private final TObjectIntMap<String> m_useMap;
}
