/*
 * Keeps an in-memory map of sheet templates keyed by numeric id, guarded by a read/write/update
 * lock, and fills it either from a remote call or from the local database. A Loader receives
 * templates one at a time and gathers them into a TemplateUpdate in Replace mode. Through the
 * StandardMemoryAndDbUpdater lifecycle, the Loader applies the gathered changes under the write
 * lock; for remote loads it also writes them to the database and stamps the cache time. Readers
 * must hold a lock, because both lookup methods call ensureLocked.
 */
package com.cytefen.android.model;

import com.cytefen.android.db.Database;
import com.cytefen.android.model.remote.requests.LoadSheetTemplatesCall;
import com.cytefen.android.model.remote.requests.SuspendingCallable;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.SheetTemplateSerializer;
import com.cytefen.android.model.serialization.SheetTemplateSerializer.BeanBase;
import com.cytefen.android.util.ReadWriteUpdateLock;
import com.cytefen.smsheet.StructuredObject;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.Lock;

public final class SheetTemplateGallery {
    /**
     * Package-visible flag set through setLoaded and read through getLoaded.
     */
    boolean m_loaded;
    private final Session m_session;
    private final TLongObjectMap<SheetTemplate> m_templates;
    private final ReadWriteUpdateLock m_lock;

    SheetTemplateGallery(Session session) {
        m_session = session;
        m_templates = new TLongObjectHashMap<>();
        m_lock = new ReadWriteUpdateLock("SheetTemplateGallery");
    }

    public SuspendingCallable<Void> refreshCall() {
        return new LoadSheetTemplatesCall<Void>(m_session.getCallContext(), new Loader(true));
    }

    /**
     * Returns true when nothing is cached, when the stored time lies in the future, or when the
     * data is older than the given age in milliseconds. For example, with lastCached 1000 and now
     * 6000, an age of 5000 gives false, while 4999 gives true.
     */
    public boolean needsRefresh(long refreshNotOlderThanAge) {
        CacheStatus.Entry cache = getCacheStatus();
        if (!cache.isDataCached()) {
            return true;
        }

        long lastCached = cache.getLastCached();
        long now = System.currentTimeMillis();
        return !(lastCached <= now && now - lastCached <= refreshNotOlderThanAge);

    }

    CacheStatus.Entry getCacheStatus() {
        // The cache status entry for templates is kept under the key "templates" with id 0.
        return m_session.getCacheStatus().getEntry("templates", 0L);
    }

    /**
     * A local loader gets null database operations, so end() skips saving and commit() leaves the
     * cache time alone.
     */
    DbOperations.SheetTemplatesLoader getLoader(boolean isRemote) {
        return new Loader(isRemote);
    }

    public Lock getReadLock() { return m_lock.readLock(); }
    public Session getSession() { return m_session; }

    /**
     * Callers must already hold a lock, for instance the one from getReadLock. The returned view
     * cannot be modified.
     */
    public synchronized Collection<SheetTemplate> getTemplates() {
        m_lock.ensureLocked();
        return Collections.unmodifiableCollection(m_templates.valueCollection());
    }
    public SheetTemplate getTemplateById(long templateId) {
        m_lock.ensureLocked();
        // Returns null when no template has that id.
        return m_templates.get(templateId);
    }
    void setLoaded(boolean loaded) {
        m_loaded = loaded;
    }
    boolean getLoaded() {
        return m_loaded;
    }

    private final class Loader extends StandardMemoryAndDbUpdater
            implements LoadSheetTemplatesCall.ResponseProcessor<Void>, DbOperations.SheetTemplatesLoader {
        private final TemplateUpdate m_update;
        private final SheetTemplate.Bean m_bean;
        private final boolean m_remote;

        Loader(boolean isRemote) {
            // Only remote loads pass database operations, so data read from the database is not
            // written back to it.
            super(m_lock, isRemote ? m_session.getDbOperations() : null);
            m_update = new TemplateUpdate();
            m_bean = new SheetTemplate.Bean();
            m_remote = isRemote;
        }

        /**
         * A single bean is reused for every template: it is loaded, handed to the update, then
         * cleared before the next call.
         */
        @Override public void addTemplate(StructuredObject template, long token) throws IOException {
            m_bean.load(template, token);
            m_update.add(SheetTemplateGallery.this, m_bean);
            m_bean.recycle();
        }

        @Override public void addTemplate(SheetTemplateSerializer.LocalBean bean) {
            m_update.add(SheetTemplateGallery.this, bean);
        }

        @Override
        void commit() {
            // Runs from end() while the write lock is held, so readers never see a half-applied
            // update.
            m_update.apply();
            if (m_remote) {
                // Only a remote load refreshes the timestamp, so reloading from the database
                // cannot make stale data look fresh.
                getCacheStatus().markCached(System.currentTimeMillis());
            }
        }

        @Override
        void persist(Database.Transaction xaction, DbOperations dbOps) {
            // Runs after the write lock is released, inside one database write transaction; added
            // and updated templates are saved and deleted ones are removed.
            for (SheetTemplate template : m_update.getAdded()) {
                template.save(xaction, dbOps);
            }
            for (SheetTemplate template : m_update.getUpdated()) {
                template.save(xaction, dbOps);
            }
            for (SheetTemplate template : m_update.getDeleted()) {
                template.delete(xaction, dbOps);
            }
        }

        @Override
        void cleanup() {
            // Called from close() before the update lock is released, which drops the changes
            // gathered by this load.
            m_update.clear();
        }
        @Override public Void getResult() {
            return null;
        }
    }

    private final class TemplateUpdate
            extends ListUpdate<SheetTemplate, SheetTemplateGallery, SheetTemplateSerializer.BeanBase> {
        TemplateUpdate() {
            // Targets the gallery's own map, which is the one getTemplates and getTemplateById
            // read.
            super(Type.Replace, m_templates);
        }

        @Override protected long getKey(BeanBase param) {
            // The bean's id serves as the map key, the same key that getTemplateById uses.
            return param.id;
        }

        @Override
        protected boolean isDifferent(SheetTemplate entry, SheetTemplateGallery param, BeanBase bean) {
            // An existing template counts as different exactly when it is not sameAs the incoming
            // bean.
            return !(entry.sameAs(bean));
        }

        @Override protected SheetTemplate makeNew(SheetTemplateGallery param, BeanBase bean) {
            return new SheetTemplate(param, bean.id, bean);
        }

        @Override protected void updateExisting(SheetTemplate entry, SheetTemplateGallery param, BeanBase bean) {
            entry.update(bean);
        }
    }
}
