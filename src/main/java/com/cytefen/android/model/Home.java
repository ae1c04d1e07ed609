/*
 * Holds the in-memory index of the user's home: workspaces, folders, sheets, reports, user
 * templates, dashboards, forms, attachments, proofs and work apps, each in its own map keyed by
 * numeric id, publish key or app id, plus a parent-to-children index and a favorites list. refresh
 * runs on a sequential queue. It reads recents and cached items from the local database and, when
 * the cache entry is missing or too old for the requested Freshness, fetches the home from the
 * server through LoadHomeCall. Server and database results reach the maps through inner processors
 * built on StandardMemoryAndDbUpdater, each given the shared ReadWriteUpdateLock: commit changes
 * memory and persist writes the database. Create, delete, rename and favorite requests pair a
 * remote call with such a processor, and refresh listeners hear of progress on the main thread.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import android.util.Pair;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.events.Event;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.AddFavoriteCall;
import com.cytefen.android.model.remote.requests.CreateSheetCall;
import com.cytefen.android.model.remote.requests.CreateSheetSetCall;
import com.cytefen.android.model.remote.requests.DeleteHomeItemCall;
import com.cytefen.android.model.remote.requests.GetPublishedContainerCall;
import com.cytefen.android.model.remote.requests.LoadHomeCall;
import com.cytefen.android.model.remote.requests.ObjectType;
import com.cytefen.android.model.remote.requests.QuickAccessCall;
import com.cytefen.android.model.remote.requests.RemoveFavoriteCall;
import com.cytefen.android.model.remote.requests.RenameHomeItemCall;
import com.cytefen.android.model.remote.requests.SuspendingCallable;
import com.cytefen.android.model.serialization.AttachmentItemSerializer;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.FolderSerializer;
import com.cytefen.android.model.serialization.FormSerializer;
import com.cytefen.android.model.serialization.HomeObjectSerializer;
import com.cytefen.android.model.serialization.ProofItemSerializer;
import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.android.model.serialization.WorkAppSerializer;
import com.cytefen.android.model.serialization.WorkspaceSerializer;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.ReadWriteUpdateLock;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

/**
 * Facade for my home items.
 */
public final class Home extends HomeContainer implements Searchable {
    /**
     * Maximum accepted cache age in milliseconds for refresh(Freshness); refresh fetches when now
     * - lastCached exceeds this value. CachedIfAvailable accepts any age. FetchIfNeeded accepts up
     * to 30 seconds. ForceFetch accepts only a cache stamped in the same millisecond as the check.
     */
    public enum Freshness {
        CachedIfAvailable(Long.MAX_VALUE),
        FetchIfNeeded(30000L),
        ForceFetch(0);
        private final long value;

        Freshness(final long value) {
            this.value = value;
        }
    }

    /**
     * Double dispatch for display-item visitors; the visitor itself is returned so a caller can
     * read whatever it collected in one expression.
     */
    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    /**
     * Same double dispatch for search visitors, returning the visitor for chaining.
     */
    @Override
    public <T extends Searchable.Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    /**
     * Refresh progress callbacks. Home only invokes them through the ListenerCall fields below,
     * and each of those hands the call to Dispatcher.main rather than running it on the refresh
     * queue.
     */
    public interface RefreshListener {
        void onHomeRefreshInProgress();

        /**
         * success is false when any step of the refresh task threw. It is reported once per
         * started refresh because m_isRefreshing gates completion.
         */
        void onHomeRefreshComplete(boolean success);

        /**
         * Sent by localUpdate after a favorite flag is changed without a server call; it is
         * independent of the refresh state.
         */
        void onHomeItemUpdated();
    }

    /**
     * Each ListenerCall wraps its callback in Dispatcher.main, so forEachListener, which runs
     * while the m_refreshListeners monitor is held, never invokes listener code on the calling
     * thread.
     */
    private final ListenerSet.ListenerCall<RefreshListener> m_notifyRefreshStarted
        = (final RefreshListener listener) -> {
            Dispatcher.main(() -> listener.onHomeRefreshInProgress());
        };
    private final ListenerSet.ListenerCall<RefreshListener> m_notifyRefreshSuccessful
        = (final RefreshListener listener) -> {
            Dispatcher.main(() -> listener.onHomeRefreshComplete(true));
        };
    private final ListenerSet.ListenerCall<RefreshListener> m_notifyRefreshUnsuccessful
        = (final RefreshListener listener) -> {
            Dispatcher.main(() -> listener.onHomeRefreshComplete(false));
        };
    private final ListenerSet.ListenerCall<RefreshListener> m_notifyItemUpdated
        = (final RefreshListener listener) -> {
            Dispatcher.main(() -> listener.onHomeItemUpdated());
        };

    private final Session m_session;
    /**
     * Guards the item maps, the parent index and the favorites list. Every processor receives it,
     * and package-level helpers such as locateItem and getItemsByParent assert that it is held.
     */
    private final ReadWriteUpdateLock m_lock;
    private final HomeRecents m_recents;
    /**
     * Replaced wholesale by updateFavorites after a database load or server refresh, and edited
     * item by item by the favorite and delete processors. getFavorites hands out this same live
     * list.
     */
    private final List<HomeItem> m_favorites;
    private final TLongObjectMap<Workspace> m_workspaces;
    private final TLongObjectMap<Folder> m_folders;
    private final TLongObjectMap<Sheet> m_sheets;
    private final TLongObjectMap<Report> m_reports;
    private final TLongObjectMap<UserTemplate> m_userTemplates;
    private final TLongObjectMap<DashboardItem> m_dashboards;
    private final Map<String, Form> m_forms;
    private final TLongObjectMap<AttachmentItem> m_attachments;
    private final TLongObjectMap<ProofItem> m_proofItems;
    /**
     * Children of each container, keyed by the container's id, with top-level items under the
     * home's id 0. fillParents rebuilds it, and addToTree and removeFromTree patch it.
     */
    private final TLongObjectMap<List<HomeItem>> m_itemsByParent;
    /**
     * Keyed by app id when filled from the server and by directId when filled from the database.
     */
    private final Map<String, WorkAppHomeItem> m_workApps;
    /**
     * Set once a database load or server refresh has committed. refresh uses it so that cached
     * main items are read from the database only on the first pass.
     */
    private final AtomicBoolean m_isLoaded;
    /**
     * Sequential queue, so two refresh calls run one after the other and never interleave their
     * cache checks, loads and fetches.
     */
    private final Dispatcher.Queue m_refreshQueue;
    private final ListenerSet<RefreshListener> m_refreshListeners;

    /**
     * Read and written only while holding the m_refreshListeners monitor.
     */
    private boolean m_isRefreshing;
    /**
     * A soft reference lets the gallery be reclaimed under memory pressure; getTemplateGallery
     * rebuilds it on demand.
     */
    private SoftReference<SheetTemplateGallery> m_templates;

    /**
     * A listener added while a refresh is running gets an immediate in-progress callback, so it
     * still sees the start it missed. Only a listener the set reports as newly added is notified.
     * The check and the add share the monitor with notifyRefreshStarted, so a start cannot slip
     * between them.
     */
    public void addRefreshListener(final RefreshListener listener) {
        synchronized (m_refreshListeners) {
            if (m_refreshListeners.addListener(listener)) {
                if (m_isRefreshing) {
                    m_notifyRefreshStarted.executeOn(listener);
                }
            }
        }
    }

    public void removeRefreshListener(final RefreshListener listener) {
        synchronized (m_refreshListeners) {
            m_refreshListeners.removeListener(listener);
        }
    }

    /**
     * Shorthand for ForceFetch, which refetches unless the cache was stamped in the current
     * millisecond.
     */
    public CallbackFuture<?> refresh() {
        return refresh(Freshness.ForceFetch);
    }

    /**
     * Submits the whole refresh as one task on m_refreshQueue and returns that task's future.
     * Listeners get one start notice and then one completion: false if any step throws, with the
     * exception rethrown, and true otherwise.
     */
    public CallbackFuture<?> refresh(final Freshness freshness) {
        return m_refreshQueue.submit(() -> {
            notifyRefreshStarted();
            try {
                final CacheStatus.Entry cacheStatus = getCacheStatus();

                final long lastCached = cacheStatus.getLastCached();
                final long now = System.currentTimeMillis();
                // The cache counts as fresh only if data is cached, the stamp is not in the future
                // and its age is within the limit. Example with lastCached 1000 and FetchIfNeeded:
                // now 21000 gives age 20000 ≤ 30000, so no fetch; now 41000 gives 40000 > 30000,
                // so a fetch. A stamp later than now, as after a clock change, also forces a
                // fetch.
                boolean shouldRefresh = !(cacheStatus.isDataCached() && lastCached <= now
                        && now - lastCached <= freshness.value);

                // Recents, forms, attachments, proofs and work apps are read from the database on
                // every refresh, before the main home load is decided.
                doLoadRecents();
                // On the first pass the main items come from the database when cached. Later
                // passes keep using the maps already in memory and change them only through a
                // server fetch.
                if (!m_isLoaded.get()) {
                    if (!cacheStatus.isDataCached()) {
                        // force fetch the data if no data is cached
                        shouldRefresh |= true;
                    } else {
                        doLoadHome();
                    }
                }

                if (shouldRefresh) {
                    // Work apps are refreshed before the home call. With the feature disabled they
                    // are cleared from memory only; this branch leaves the workapps table alone.
                    if (m_session.isWorkAppsEnabled()) {
                        refreshWorkApps();
                    } else {
                        m_workApps.clear();
                    }

                    // RefreshResponseProcessor turns the server's response into map updates,
                    // database writes and the new cache timestamp.
                    AsyncUtil.forwardCall(m_session.remoteExecute(
                        new LoadHomeCall<>(m_session.getCallContext(), new RefreshResponseProcessor())));
                }
            } catch (Throwable e) {
                // Completion is reported before rethrowing, so listeners are not left in an
                // in-progress state by a failed refresh.
                notifyRefreshCompleted(false);
                throw e;
            }
            notifyRefreshCompleted(true);
            return null;
        });
    }

    /**
     * Replaces the work apps in memory and in the workapps table with the server's list. A null
     * fetch result leaves both untouched, while an empty list clears both. The new map is built
     * outside the lock, so the write lock is held only for the swap. If two apps share an app id,
     * the later one wins.
     */
    private void refreshWorkApps() {
        final List<WorkAppData.App> fetchedWorkApps = HomeExtensionsKt.fetchWorkApps(this);
        if (fetchedWorkApps == null) {
            return;
        }

        final Map<String, WorkAppHomeItem> workApps = new HashMap<>();
        for (final WorkAppData.App workApp : fetchedWorkApps) {
            WorkAppHomeItem homeItem = new WorkAppHomeItem(this, workApp);
            homeItem.setDirty(true);
            workApps.put(workApp.getAppId(), homeItem);
        }

        m_lock.writeLock().lock();
        try {
            m_workApps.clear();
            m_workApps.putAll(workApps);
        } finally {
            m_lock.writeLock().unlock();
        }

        // The table is rewritten in one write transaction: all rows are deleted, then every new
        // item is saved. A save that throws skips setSuccessful before end runs.
        final Database.Transaction transaction = m_session.getDbOperations().getDatabase().beginWriteTransaction();
        try {
            transaction.execute("DELETE FROM workapps");

            for (final WorkAppHomeItem item : workApps.values()) {
                item.save(transaction, m_session.getDbOperations());
            }
            transaction.setSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Re-resolves one form through its publish key and query string, and
     * FormRefreshResponseProcessor updates and saves that form in place. This path does not use
     * the refresh queue or notify refresh listeners.
     */
    public CallbackFuture<?> refresh(final Form form) {
        return m_session.remoteExecute(new GetPublishedContainerCall(m_session.getCallContext(), form.getPublishKey(),
                form.getQueryString(), new FormRefreshResponseProcessor(form)));
    }

    /**
     * Clears the cached flag, so the next refresh fetches from the server whatever Freshness it is
     * given, because the freshness test requires isDataCached.
     */
    public void markStale() {
        final CacheStatus.Entry cacheStatus = getCacheStatus();
        cacheStatus.markNotCached();
    }

    public boolean isLoaded() {
        return m_isLoaded.get();
    }

    /**
     * Idempotent while a refresh is in flight: only the first call flips m_isRefreshing and
     * notifies.
     */
    private void notifyRefreshStarted() {
        synchronized (m_refreshListeners) {
            if (!m_isRefreshing) {
                m_isRefreshing = true;
                m_refreshListeners.forEachListener(m_notifyRefreshStarted);
            }
        }
    }

    /**
     * Notifies only if a start was recorded, then clears the flag so the next refresh can notify
     * again.
     */
    private void notifyRefreshCompleted(final boolean success) {
        synchronized (m_refreshListeners) {
            if (m_isRefreshing) {
                m_refreshListeners.forEachListener(success ? m_notifyRefreshSuccessful : m_notifyRefreshUnsuccessful);
                m_isRefreshing = false;
            }
        }
    }

    /**
     * Sent whatever the refresh state, unlike the start and completion notices.
     */
    private void notifyItemUpdated() {
        synchronized (m_refreshListeners) {
            m_refreshListeners.forEachListener(m_notifyItemUpdated);
        }
    }

    /**
     * Null marks the root. createSheet passes it as the parent type when the home itself is the
     * parent.
     */
    @Override
    String getDbType() {
        return null;
    }

    @Override
    public boolean canEditChildren() {
        return true;
    }

    @Override
    public void save() {
        // nothing to save
    }

    @Override
    void doSave(Database.Transaction transaction, DbOperations dbOperations) {
        // nothing to save
    }

    @Override
    void delete(Database.Transaction transaction, DbOperations dbOperations) {
        // nothing to delete
    }

    /**
     * The home is the root: no parent, id 0 and an empty name. Id 0 is the key under which
     * top-level items sit in m_itemsByParent. Construction only builds empty state; nothing is
     * loaded until refresh runs.
     */
    Home(Session session) {
        super(null, 0, "");
        m_session = session;
        m_lock = new ReadWriteUpdateLock("Home");
        m_recents = new HomeRecents();
        m_favorites = new ArrayList<>();
        m_workspaces = new TLongObjectHashMap<>();
        m_folders = new TLongObjectHashMap<>();
        m_sheets = new TLongObjectHashMap<>();
        m_reports = new TLongObjectHashMap<>();
        m_userTemplates = new TLongObjectHashMap<>();
        m_dashboards = new TLongObjectHashMap<>();
        m_forms = new HashMap<>();
        m_attachments = new TLongObjectHashMap<>();
        m_proofItems = new TLongObjectHashMap<>();
        m_itemsByParent = new TLongObjectHashMap<>();
        m_workApps = new HashMap<>();
        m_isLoaded = new AtomicBoolean();
        m_refreshQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_refreshListeners = new ListenerSet<>();
    }

    /**
     * Returns the live list, which updateFavorites and the favorite and delete processors modify
     * in place.
     */
    public List<HomeItem> getFavorites() {
        return m_favorites;
    }

    /**
     * Only the last id of the locator is recorded, so an item is remembered by its own id rather
     * than by its path. The session is passed along to HomeRecents.
     */
    public void recordAccess(final Locator<? extends Locatable> locator, final long timestamp) {
        final CytefenItemId id = locator.getLast();
        m_recents.recordAccess(m_session, id, timestamp);
    }

    public void recordAccess(final HomeDisplayItem item, final long timestamp) {
        recordAccess(item.getLocator(), timestamp);
    }

    /**
     * Get the list of recent items.
     */
    public List<HomeDisplayItem> getRecents() {
        // Ids that findItem cannot resolve, such as removed items or attachments and proofs
        // without a sheet, are skipped. The result can therefore be shorter than the recent list,
        // and it keeps the recents order.
        final List<CytefenItemId> recents = m_recents.getCurrent();
        final List<HomeDisplayItem> result = new ArrayList<>(recents.size());
        for (final CytefenItemId id : recents) {
            final HomeDisplayItem item = findItem(id);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Get the list of work apps in this home.
     */
    public Collection<WorkAppHomeItem> getWorkApps() {
        // Read-only view over the live map, not a copy, so it reflects later refreshes and loads.
        return Collections.unmodifiableCollection(m_workApps.values());
    }

    /**
     * Lets code outside the class hold the home's read lock while it reads items.
     */
    public Lock getReadLock() {
        return m_lock.readLock();
    }

    public Session getSession() {
        return m_session;
    }

    @Override
    public Locator<Home> getLocator() {
        // A one-element locator naming the home. locateItem treats the empty remainder after that
        // element as the home itself.
        return new Locator<>(Collections.singletonList(CytefenItemId.HOME), Home.class);
    }

    @Override
    public CallbackFuture<?> delete() {
        throw new UnsupportedOperationException("Home cannot be deleted");
    }

    @Override
    public CallbackFuture<?> rename(final String newName) {
        throw new UnsupportedOperationException("Home cannot be renamed");
    }

    /**
     * Dispatches on the id's type string to the matching map. Forms and work apps use the string
     * id; every other type uses the numeric id, for example ("sheet", 42) looks up
     * m_sheets.get(42). Unknown types return null, and attachments or proofs whose sheet is not
     * set are treated as absent.
     */
    public HomeDisplayItem findItem(final CytefenItemId id) {
        final String idType = id.getType();
        switch (idType) {
            case "workspace":
                return m_workspaces.get(id.getNumericId());

            case "folder":
                return m_folders.get(id.getNumericId());

            case "sheet":
                return m_sheets.get(id.getNumericId());

            case "report":
                return m_reports.get(id.getNumericId());

            case "template":
                return m_userTemplates.get(id.getNumericId());

            case "sight":
                return m_dashboards.get(id.getNumericId());

            case "form": {
                return m_forms.get(id.getStringId());
            }

            case "attachment": {
                final AttachmentItem item = m_attachments.get(id.getNumericId());
                return item != null && item.getSheet() != null ? item : null;
            }

            case "proof": {
                final ProofItem item = m_proofItems.get(id.getNumericId());
                return item != null && item.getSheet() != null ? item : null;
            }

            case "workapp": {
                return m_workApps.get(id.getStringId());
            }

            default:
                return null;
        }
    }

    @Override
    public Search createSearch() {
        return new Search(this);
    }

    /**
     * Retrieve the global list of sheet templates to create new sheets from.
     */
    public synchronized SheetTemplateGallery getTemplateGallery() {
        // The gallery is built lazily and rebuilt after the garbage collector clears the soft
        // reference. The method is synchronized so two callers do not build two galleries.
        SheetTemplateGallery result = (m_templates != null) ? m_templates.get() : null;
        if (result == null) {
            result = new SheetTemplateGallery(getSession());
            m_templates = new SoftReference<>(result);
        }
        return result;
    }

    /**
     * Synchronized on the Home instance, not on m_lock. A new binding becomes an attached item
     * that is saved on the database writer. A known one is saved only when sameAs reports a
     * difference, and then only its name changes. Either way the access is recorded for recents.
     */
    public synchronized void addAttachment(final AttachmentInfo binding) {
        AttachmentItem item = m_attachments.get(binding.id);
        if (item == null) {
            item = new AttachmentItem(this, binding);
            item.setAttached(true);
            m_attachments.put(item.getId(), item);
            m_session.dbWriteExecute(item::save);
        } else {
            if (!item.sameAs(binding)) {
                item.setName(binding.name);
                m_session.dbWriteExecute(item::save);
            }
        }
        recordAccess(item, System.currentTimeMillis());
    }

    /**
     * Unlike addAttachment, this always builds a new item, replacing any proof with the same id,
     * and always saves it.
     */
    public synchronized void addProof(final ProofInfo binding) {
        ProofItem item = new ProofItem(this, binding);
        item.setAttached(true);
        m_proofItems.put(item.getId(), item);
        m_session.dbWriteExecute(item::save);
        recordAccess(item, System.currentTimeMillis());
    }

    ReadWriteUpdateLock getLock() {
        return m_lock;
    }

    /**
     * Resolves a path of ids from the home downward and requires m_lock to be held. An empty path
     * returns the home. Otherwise the first id is looked up across the home and the rest is handed
     * to that item, so [folder 5, sheet 9] asks folder 5 to locate [sheet 9]. An unknown first id
     * gives null.
     */
    @Override
    Locatable locateItem(final List<CytefenItemId> locator) {
        m_lock.ensureLocked();
        if (locator.isEmpty()) {
            return this;
        }
        final HomeDisplayItem item = findItem(locator.get(0));
        return (item == null) ? null : item.locateItem(locator.subList(1, locator.size()));
    }

    /**
     * Requires the lock. Returns the live child list, or an empty list when the parent has no
     * children or is unknown.
     */
    Iterable<HomeItem> getItemsByParent(final long parentId) {
        m_lock.ensureLocked();
        final Iterable<HomeItem> result = m_itemsByParent.get(parentId);
        return (result == null) ? Collections.<HomeItem>emptyList() : result;
    }

    /**
     * Applies a server bean to a sheet already in m_sheets and saves it; a sheet not in the map is
     * ignored. The maps are only read, not changed, so the read lock is taken. The sheet keeps its
     * current parent.
     */
    void updateOpenSheet(final Sheet.Bean serverBean) {
        m_lock.readLock().lock();
        try {
            final Sheet sheet = m_sheets.get(serverBean.id);
            if (sheet != null) {
                sheet.update(sheet.getParent(), serverBean);
                sheet.save();
            }
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * Same pattern as updateOpenSheet, applied to a known report.
     */
    void updateOpenReport(final Report.Bean serverBean) {
        m_lock.readLock().lock();
        try {
            final Report report = m_reports.get(serverBean.id);
            if (report != null) {
                report.update(report.getParent(), serverBean);
                report.save();
            }
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * Same pattern as updateOpenSheet, applied to a known dashboard.
     */
    void updateOpenDashboard(final ShareableHomeLeafItem.Bean serverBean) {
        m_lock.readLock().lock();
        try {
            final DashboardItem report = m_dashboards.get(serverBean.id);
            if (report != null) {
                report.update(report.getParent(), serverBean);
                report.save();
            }
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * Applies a favorite flag change with no server call. It runs a FavoriteItemResponseProcessor
     * through init, end and close on the calling thread, then tells refresh listeners that an item
     * changed. close runs even if end throws.
     */
    void localUpdate(final HomeItem item, final boolean wasFavorite) {
        final FavoriteItemResponseProcessor proc = new FavoriteItemResponseProcessor(item);
        proc.init();
        try {
            proc.setIsFavorite(wasFavorite);
            proc.end();
            notifyItemUpdated();
        } finally {
            proc.close();
        }
    }

    /**
     * Sends a create request with the parent's type and id and the template id. The response
     * processor adds the new sheet under that same parent object.
     */
    CallbackFuture<Sheet> createSheet(final HomeContainer parent,
                                      final Template template,
                                      final String sheetName,
                                      final boolean includeAll) {
        return m_session.remoteExecute(new CreateSheetCall<>(m_session.getCallContext(), parent.getDbType(),
                parent.getId(), template.getId(), sheetName, includeAll, new CreateSheetResponseProcessor(parent)));
    }

    /**
     * Builds the same request as createSheet but returns it unexecuted, for callers that run the
     * call themselves.
     */
    SuspendingCallable<Sheet> createSheetCall(final HomeContainer parent,
                                              final Template template,
                                              final String sheetName,
                                              final boolean includeAll) {
        return new CreateSheetCall<>(m_session.getCallContext(), parent.getDbType(), parent.getId(), template.getId(),
                sheetName, includeAll, new CreateSheetResponseProcessor(parent));
    }

    /**
     * Copies a sheet by passing its own id as the template id, with includeAll set. The copy is
     * placed under the original's parent, which is read while the read lock is held.
     */
    CallbackFuture<Sheet> duplicateSheet(final Sheet sheet,
                                         final String sheetName) {
        m_lock.readLock().lock();
        try {
            final HomeContainer parent = sheet.getParent();
            return m_session.remoteExecute(new CreateSheetCall<>(m_session.getCallContext(), parent.getDbType(),
                parent.getId(), sheet.getId(), sheetName, true, new CreateSheetResponseProcessor(parent)));
        } finally {
            m_lock.readLock().unlock();
        }
    }

    /**
     * The response processor places the created folder under parent.
     */
    SuspendingCallable<Folder> createSheetSetCall(final HomeContainer parent,
                                                  final Template template,
                                                  final String sheetSetName) {
        return new CreateSheetSetCall<>(m_session.getCallContext(), template.getId(),
                new CreateSheetSetResponseProcessor(parent));
    }
    /**
     * The result is true only when the response carries resultCode 0; a missing field leaves the
     * initial -1, which gives false. Example: resultCode 0.0 gives true, and 3.0 gives false.
     */
    @Override
    public SuspendingCallable<Boolean> createQuickAccessCall(final long objectId,
                                                             final ObjectType objType) {
        return new QuickAccessCall<>(m_session.getCallContext(), objectId, objType,
                new QuickAccessCall.ResponseProcessor<Boolean>() {
                    int _resultCode = -1;

                    @Override
                    public void setResult(final StructuredObject result, final long token) throws IOException {
                        // A token of 0 means the result map has no resultCode field.
                        final long resultToken = result.getMapFieldValueToken(token, "resultCode");
                        if (resultToken != 0) {
                            _resultCode = (int) result.getDouble(resultToken);
                        }
                    }

                    @Override
                    public Boolean getResult() {
                        return _resultCode == 0;
                    }
                });
    }

    /**
     * Forms are deleted locally only, on the session's async executor. Any other item goes to the
     * server first, and the processor applies the result. In both paths the processor removes the
     * item's whole subtree from memory.
     */
    CallbackFuture<?> deleteItem(final HomeItem item) {
        final DeleteItemResponseProcessor proc = new DeleteItemResponseProcessor(item);
        if (item instanceof Form) {
            // skip the server call for forms
            return m_session.asyncExecute(() -> {
                proc.init();
                try {
                    // An interrupted task throws before end, so nothing is removed; close still
                    // runs.
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    proc.end();
                } finally {
                    proc.close();
                }
                return null;
            });
        }

        return m_session.remoteExecute(
                new DeleteHomeItemCall(m_session.getCallContext(), item.getDbType(), item.getId(), proc));
    }

    /**
     * Attachments and proofs are removed locally only, through the same init, end and close
     * sequence as form deletion.
     */
    CallbackFuture<?> deleteItem(final HomeDisplayItem item) {
        final DeleteDisplayItemResponseProcessor proc = new DeleteDisplayItemResponseProcessor(item);
        return m_session.asyncExecute(() -> {
            proc.init();
            try {
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
                proc.end();
            } finally {
                proc.close();
            }
            return null;
        });
    }

    /**
     * Replaces any form with the same publish key. The old form leaves the map and the tree first,
     * so the parent index does not keep both. ContentChanged is posted while the write lock is
     * held. The save happens after release, and only if the form is dirty.
     */
    public void addForm(final Form form) {
        m_lock.writeLock().lock();
        try {
            // we remove the form if is already in the list of forms.
            final Form existingForm = m_forms.get(form.getPublishKey());
            if (existingForm != null) {
                m_forms.remove(existingForm.getPublishKey());
                removeFromTree(existingForm);
            }

            m_forms.put(form.getPublishKey(), form);
            addToTree(form);
            EventCenter.postEvent(this, "ContentChanged", new Event());
        } finally {
            m_lock.writeLock().unlock();
        }

        if (form.isDirty()) {
            form.save();
        }
    }

    /**
     * Merges a server bean: a known form is updated only when sameAs sees a change; otherwise a
     * new form is created and added to the tree. It is saved after the lock is released, if dirty.
     */
    void addForm(final Form.Bean serverBean) {
        m_lock.writeLock().lock();
        Form form;
        try {
            form = m_forms.get(serverBean.publishKey);
            if (form != null) {
                if (!form.sameAs(this, serverBean)) {
                    form.update(this, serverBean);
                }
            } else {
                form = new Form(this, serverBean);
                m_forms.put(serverBean.publishKey, form);
                addToTree(form);
            }
            EventCenter.postEvent(this, "ContentChanged", new Event());
        } finally {
            m_lock.writeLock().unlock();
        }
        if (form.isDirty()) {
            form.save();
        }
    }

    /**
     * The processor applies the name handed to its setName by the call, not newName directly.
     */
    CallbackFuture<?> renameItem(final HomeItem item, final String newName) {
        final RenameItemResponseProcessor proc = new RenameItemResponseProcessor(item);
        return m_session.remoteExecute(
                new RenameHomeItemCall<>(m_session.getCallContext(), item.getDbType(), item.getId(), newName, proc));
    }

    /**
     * Both branches use FavoriteItemResponseProcessor. The flag it applies arrives through
     * setIsFavorite from the call, not from newFavorite.
     */
    CallbackFuture<?> makeFavorite(final HomeItem item, final boolean newFavorite) {
        if (newFavorite) {
            final FavoriteItemResponseProcessor proc = new FavoriteItemResponseProcessor(item);
            return m_session.remoteExecute(
                    new AddFavoriteCall<>(m_session.getCallContext(), item.getDbType(), item.getId(), proc));
        } else {
            final FavoriteItemResponseProcessor proc = new FavoriteItemResponseProcessor(item);
            return m_session.remoteExecute(
                    new RemoveFavoriteCall(m_session.getCallContext(), item.getDbType(), item.getId(), proc));
        }
    }

    /**
     * Reads the main item tree from the database in one read transaction, and Loader merges it
     * into the maps in its commit.
     */
    private void doLoadHome() {
        final Database.ReadTransaction transaction = m_session.getDatabase().beginReadTransaction();
        try {
            final DbOperations dbOperations = m_session.getDbOperations();
            dbOperations.loadHome(transaction, new Loader());
        } finally {
            transaction.end();
        }
    }

    /**
     * Reads the secondary data in one read transaction, including work apps only when the feature
     * is enabled. ContentChanged is posted after the transaction ends.
     */
    private void doLoadRecents() {
        final Database.ReadTransaction transaction = m_session.getDatabase().beginReadTransaction();
        try {
            final DbOperations dbOperations = m_session.getDbOperations();
            m_recents.load(transaction);
            dbOperations.loadForms(transaction, new FormLoader());
            dbOperations.loadAttachments(transaction, new AttachmentLoader());
            dbOperations.loadProofs(transaction, new ProofLoader());
            if (m_session.isWorkAppsEnabled()) {
                dbOperations.loadWorkApps(transaction, new WorkAppLoader());
            }
        } finally {
            transaction.end();
        }
        EventCenter.postEvent(Home.this, "ContentChanged", new Event());
    }

    /**
     * Items already flagged are skipped, so repeated calls do not add duplicates to the list.
     */
    private void addItemToFavorites(final HomeItem item) {
        if (!item.isFavorite()) {
            if (m_favorites.add(item)) {
                item.setIsFavorite(true);
            }
        }
    }

    /**
     * The flag is cleared only if the item was actually in the list.
     */
    private void removeItemFromFavorites(final HomeItem item) {
        if (item.isFavorite()) {
            if (m_favorites.remove(item)) {
                item.setIsFavorite(false);
            }
        }
    }

    /**
     * Rebuilds the parent index from scratch over every tree map, including forms and work apps;
     * attachments and proofs are not part of the tree. Through addToTree it also marks each item
     * attached. Callers run it after the maps hold their final contents.
     */
    private void fillParents() {
        m_itemsByParent.clear();
        registerToParent(m_workspaces.valueCollection());
        registerToParent(m_folders.valueCollection());
        registerToParent(m_sheets.valueCollection());
        registerToParent(m_reports.valueCollection());
        registerToParent(m_userTemplates.valueCollection());
        registerToParent(m_dashboards.valueCollection());
        registerToParent(m_forms.values());
        registerToParent(m_workApps.values());
    }

    private void registerToParent(final Iterable<? extends HomeItem> items) {
        for (final HomeItem item : items) {
            addToTree(item);
        }
    }

    /**
     * Files an item under its parent's id, creating the child list on first use, and marks it
     * attached. The item's parent must be set; top-level items land under 0.
     */
    private void addToTree(final HomeItem item) {
        item.setAttached(true);
        final long parentId = item.getParent().getId();
        List<HomeItem> items = m_itemsByParent.get(parentId);
        if (items == null) {
            items = new LinkedList<>();
            m_itemsByParent.put(parentId, items);
        }
        items.add(item);
    }

    /**
     * Detaches the item, drops a container's own child list and removes the item from its parent's
     * list. That list is deleted once empty, so the index holds no empty entries. A missing parent
     * is treated as the root id 0.
     */
    private void removeFromTree(final HomeItem item) {
        item.setAttached(false);
        if (item instanceof HomeContainer) {
            m_itemsByParent.remove(item.getId());
        }

        final HomeDisplayItem parent = item.getParent();
        final long parentId = parent != null ? parent.getId() : 0;
        final List<HomeItem> items = m_itemsByParent.get(parentId);
        if (items != null) {
            items.remove(item);
            if (items.isEmpty()) {
                m_itemsByParent.remove(parentId);
            }
        }
    }

    /**
     * All home refresh timing is read and stamped through this one cache entry.
     */
    private CacheStatus.Entry getCacheStatus() {
        return m_session.getCacheStatus().getEntry("home", 0L);
    }

    /**
     * Replaces the contents rather than the list object, so references handed out by getFavorites
     * see the new favorites.
     */
    private void updateFavorites(final Collection<HomeItem> favorites) {
        m_favorites.clear();
        m_favorites.addAll(favorites);
    }

    /**
     * Receives the server's home listing item by item and stages each type in a ListUpdate over
     * its live map. Parents must be reported before their children, because getParent looks
     * containers up among the staged updates. The favorites seen in the response become the new
     * favorites list in commit.
     */
    private final class RefreshResponseProcessor
            extends StandardMemoryAndDbUpdater
            implements LoadHomeCall.ResponseProcessor<Void> {
        /**
         * One bean per type is reused: each add loads into it, builds or updates the item, then
         * recycles it for the next row.
         */
        private final WorkspaceUpdate m_workspaceUpdate;
        private final Workspace.Bean m_workspaceBean;
        private final FolderUpdate m_folderUpdate;
        private final Folder.Bean m_folderBean;
        private final SheetUpdate m_sheetUpdate;
        private final Sheet.Bean m_sheetBean;
        private final ReportUpdate m_reportUpdate;
        private final Report.Bean m_reportBean;
        private final UserTemplateUpdate m_userTemplateUpdate;
        private final ShareableHomeLeafItem.Bean m_userTemplateBean;
        private final DashboardUpdate m_dashboardUpdate;
        private final ShareableHomeLeafItem.Bean m_dashboardBean;
        private final Collection<HomeItem> m_favorites;

        RefreshResponseProcessor() {
            super(Home.this.m_lock, Home.this.m_session.getDbOperations());
            m_workspaceUpdate = new WorkspaceUpdate();
            m_workspaceBean = new Workspace.Bean();
            m_folderUpdate = new FolderUpdate();
            m_folderBean = new Folder.Bean();
            m_sheetUpdate = new SheetUpdate();
            m_sheetBean = new Sheet.Bean();
            m_reportUpdate = new ReportUpdate();
            m_reportBean = new Report.Bean();
            m_userTemplateUpdate = new UserTemplateUpdate();
            m_userTemplateBean = new ShareableHomeLeafItem.Bean();
            m_dashboardUpdate = new DashboardUpdate();
            m_dashboardBean = new ShareableHomeLeafItem.Bean();
            m_favorites = new ArrayList<>();
        }

        /**
         * Returns the staged workspace's id, so the caller can refer to it as the parentId of
         * later children.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public long addWorkspace(final Long parentId, final String parentType, final StructuredObject structuredObject,
                final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_workspaceBean.load(structuredObject, objectToken);
            final Workspace result = m_workspaceUpdate.add(parent, m_workspaceBean);
            if (m_workspaceBean.isFavorite) {
                m_favorites.add(result);
            }
            m_workspaceBean.recycle();
            return result.getId();
        }

        /**
         * Same staging as addWorkspace, for folders; the id is returned for child lookups.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public long addFolder(final Long parentId, final String parentType, final StructuredObject structuredObject,
                final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_folderBean.load(structuredObject, objectToken);
            final Folder result = m_folderUpdate.add(parent, m_folderBean);
            if (m_folderBean.isFavorite) {
                m_favorites.add(result);
            }
            m_folderBean.recycle();
            return result.getId();
        }

        /**
         * Leaf items return nothing, since no item is parented under a sheet.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addSheet(final Long parentId, final String parentType, final StructuredObject structuredObject,
                final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_sheetBean.load(structuredObject, objectToken);
            final Sheet item = m_sheetUpdate.add(parent, m_sheetBean);
            if (m_sheetBean.isFavorite) {
                m_favorites.add(item);
            }
            m_sheetBean.recycle();
        }

        /**
         * Same staging as addSheet, for reports.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addReport(final Long parentId, final String parentType, final StructuredObject structuredObject,
                final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_reportBean.load(structuredObject, objectToken);
            final Report item = m_reportUpdate.add(parent, m_reportBean);
            if (m_reportBean.isFavorite) {
                m_favorites.add(item);
            }
            m_reportBean.recycle();
        }

        /**
         * Same staging as addSheet, for user templates.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addUserTemplate(final Long parentId, final String parentType,
                                    final StructuredObject structuredObject,
                                    final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_userTemplateBean.load(structuredObject, objectToken);
            final UserTemplate item = m_userTemplateUpdate.add(parent, m_userTemplateBean);
            if (m_userTemplateBean.isFavorite) {
                m_favorites.add(item);
            }
            m_userTemplateBean.recycle();
        }

        /**
         * Same staging as addSheet, for dashboards.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addDashboard(final Long parentId, final String parentType,
                                    final StructuredObject structuredObject,
                                    final long objectToken) throws IOException {
            final HomeContainer parent = getParent(parentId, parentType);
            m_dashboardBean.load(structuredObject, objectToken);
            final DashboardItem item = m_dashboardUpdate.add(parent, m_dashboardBean);
            if (m_dashboardBean.isFavorite) {
                m_favorites.add(item);
            }
            m_dashboardBean.recycle();
        }

        /**
         * Forwards the count to the notifications model, whose method decides whether to refresh.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void setUnseenNotificationCount(final int unseenNotificationCount) {
            getSession().getNotifications().setUnseenCountAndRefreshIfNeeded(unseenNotificationCount);
        }

        /**
         * Order matters. Each update is applied to its map first, then fillParents rebuilds the
         * tree from those maps, then favorites are replaced. Items the updates report as deleted
         * are detached after the rebuild. The cache stamp and the loaded flag are set last.
         */
        @Override
        void commit() {
            m_workspaceUpdate.apply();
            m_folderUpdate.apply();
            m_sheetUpdate.apply();
            m_reportUpdate.apply();
            m_userTemplateUpdate.apply();
            m_dashboardUpdate.apply();
            fillParents();
            updateFavorites(m_favorites);

            for (final Workspace workspace : m_workspaceUpdate.getDeleted()) {
                workspace.setAttached(false);
            }
            for (final Folder folder : m_folderUpdate.getDeleted()) {
                folder.setAttached(false);
            }
            for (final Sheet sheet : m_sheetUpdate.getDeleted()) {
                sheet.setAttached(false);
            }
            for (final Report report : m_reportUpdate.getDeleted()) {
                report.setAttached(false);
            }
            for (final UserTemplate userTemplate : m_userTemplateUpdate.getDeleted()) {
                userTemplate.setAttached(false);
            }
            for (final DashboardItem dashboard : m_dashboardUpdate.getDeleted()) {
                dashboard.setAttached(false);
            }
            getCacheStatus().markCached(System.currentTimeMillis());
            m_isLoaded.set(true);
        }

        /**
         * Deleted items are removed from the database first. A pre-order walk from the home then
         * saves every dirty item, so parents are written before their children.
         */
        @Override
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            for (final Workspace workspace : m_workspaceUpdate.getDeleted()) {
                workspace.delete(transaction, dbOperations);
            }
            for (final Folder folder : m_folderUpdate.getDeleted()) {
                folder.delete(transaction, dbOperations);
            }
            for (final Sheet sheet : m_sheetUpdate.getDeleted()) {
                sheet.delete(transaction, dbOperations);
            }
            for (final Report report : m_reportUpdate.getDeleted()) {
                report.delete(transaction, dbOperations);
            }
            for (final UserTemplate userTemplate : m_userTemplateUpdate.getDeleted()) {
                userTemplate.delete(transaction, dbOperations);
            }
            for (final DashboardItem dashboard : m_dashboardUpdate.getDeleted()) {
                dashboard.delete(transaction, dbOperations);
            }

            HomeTraversal.traversePreOrder(Home.this, (item, depth) -> {
                if (item.isDirty()) {
                    item.save(transaction, dbOperations);
                }
                return HomeTraversal.Callback.Result.Continue;
            });

            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }

        /**
         * Clears the staged state in every update.
         */
        @Override
        void cleanup() {
            m_workspaceUpdate.clear();
            m_folderUpdate.clear();
            m_sheetUpdate.clear();
            m_reportUpdate.clear();
            m_userTemplateUpdate.clear();
            m_dashboardUpdate.clear();
        }

        /**
         * A null type means top level. Only workspaces and folders can be parents; any other type,
         * or a parent not yet staged, throws IllegalStateException. Example: parentType folder
         * with parentId 7 resolves only if folder 7 was added earlier in this response.
         */
        private HomeContainer getParent(final Long parentId, final String parentType) {
            if (parentType == null) {
                return m_session.getHome();
            } else {
                final HomeContainer ret;
                switch (parentType) {
                    case "workspace":
                        ret = m_workspaceUpdate.get(parentId);
                        break;
                    case "folder":
                        ret = m_folderUpdate.get(parentId);
                        break;
                    default:
                        throw new IllegalStateException("invalid parent type " + parentType);
                }
                if (ret == null) {
                    throw new IllegalStateException("invalid parent " + parentType + "(" + parentId + ")");
                }
                return ret;
            }
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    /**
     * Each ListUpdate subclass below keys items by bean id, decides whether an item changed
     * through sameAs, and builds or updates the local item. All six use the Replace type over
     * their own live map.
     */
    private final class WorkspaceUpdate extends ListUpdate<Workspace, HomeContainer, Workspace.Bean> {
        WorkspaceUpdate() {
            super(ListUpdate.Type.Replace, m_workspaces);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final Workspace.Bean serverBean) {
            return serverBean.id;
        }

        /**
         * sameAs receives the new parent, so a moved item counts as changed even when its other
         * fields are equal.
         */
        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final Workspace localItem, final HomeContainer newParent,
                final Workspace.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected Workspace makeNew(final HomeContainer newParent, final Workspace.Bean serverBean) {
            return new Workspace(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final Workspace localItem, final HomeContainer newParent,
                final Workspace.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Same pattern as WorkspaceUpdate, over m_folders.
     */
    private final class FolderUpdate extends ListUpdate<Folder, HomeContainer, Folder.Bean> {
        FolderUpdate() {
            super(ListUpdate.Type.Replace, m_folders);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final Folder.Bean serverBean) {
            return serverBean.id;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final Folder localItem, final HomeContainer newParent,
                final Folder.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected Folder makeNew(final HomeContainer newParent, final Folder.Bean serverBean) {
            return new Folder(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final Folder localItem, final HomeContainer newParent,
                final Folder.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Same pattern as WorkspaceUpdate, over m_sheets.
     */
    private final class SheetUpdate extends ListUpdate<Sheet, HomeContainer, Sheet.Bean> {
        SheetUpdate() {
            super(ListUpdate.Type.Replace, m_sheets);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final Sheet.Bean serverBean) {
            return serverBean.id;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final Sheet localItem, final HomeContainer newParent, final Sheet.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected Sheet makeNew(final HomeContainer newParent, final Sheet.Bean serverBean) {
            return new Sheet(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final Sheet localItem, final HomeContainer newParent,
                final Sheet.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Same pattern as WorkspaceUpdate, over m_reports.
     */
    private final class ReportUpdate extends ListUpdate<Report, HomeContainer, Report.Bean> {
        ReportUpdate() {
            super(ListUpdate.Type.Replace, m_reports);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final Report.Bean serverBean) {
            return serverBean.id;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final Report localItem, final HomeContainer newParent,
                final Report.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected Report makeNew(final HomeContainer newParent, final Report.Bean serverBean) {
            return new Report(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final Report localItem, final HomeContainer newParent,
                final Report.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Same pattern as WorkspaceUpdate, over m_userTemplates, using the shared leaf bean.
     */
    private final class UserTemplateUpdate
            extends ListUpdate<UserTemplate, HomeContainer, ShareableHomeLeafItem.Bean> {
        UserTemplateUpdate() {
            super(ListUpdate.Type.Replace, m_userTemplates);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final ShareableHomeLeafItem.Bean serverBean) {
            return serverBean.id;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final UserTemplate localItem, final HomeContainer newParent,
                final ShareableHomeLeafItem.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected UserTemplate makeNew(final HomeContainer newParent, final ShareableHomeLeafItem.Bean serverBean) {
            return new UserTemplate(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final UserTemplate localItem, final HomeContainer newParent,
                final ShareableHomeLeafItem.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Same pattern as WorkspaceUpdate, over m_dashboards, using the shared leaf bean.
     */
    private final class DashboardUpdate
            extends ListUpdate<DashboardItem, HomeContainer, ShareableHomeLeafItem.Bean> {
        DashboardUpdate() {
            super(ListUpdate.Type.Replace, m_dashboards);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected long getKey(final ShareableHomeLeafItem.Bean serverBean) {
            return serverBean.id;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected boolean isDifferent(final DashboardItem localItem,
                                      final HomeContainer newParent,
                                      final ShareableHomeLeafItem.Bean serverBean) {
            return !localItem.sameAs(newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected DashboardItem makeNew(final HomeContainer newParent, final ShareableHomeLeafItem.Bean serverBean) {
            return new DashboardItem(Home.this, newParent, serverBean);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        protected void updateExisting(final DashboardItem localItem, final HomeContainer newParent,
                                      final ShareableHomeLeafItem.Bean serverBean) {
            localItem.update(newParent, serverBean);
        }
    }

    /**
     * Builds items from database rows into fresh maps and merges them into the live maps with
     * putAll in commit; existing entries with the same key are overwritten, not cleared. It passes
     * null DbOperations and defines no persist.
     */
    private final class Loader extends StandardMemoryAndDbUpdater implements DbOperations.HomeLoader {
        private final TLongObjectMap<Workspace> m_newWorkspaces;
        private final TLongObjectMap<Folder> m_newFolders;
        private final TLongObjectMap<Sheet> m_newSheets;
        private final TLongObjectMap<Report> m_newReports;
        private final TLongObjectMap<UserTemplate> m_newUserTtemplates;
        private final TLongObjectMap<DashboardItem> m_newDashboards;
        private final Map<String, WorkAppHomeItem> m_newWorkApps;
        private final List<HomeItem> m_favorites;

        Loader() {
            super(Home.this.m_lock, null);
            m_newWorkspaces = new TLongObjectHashMap<>();
            m_newFolders = new TLongObjectHashMap<>();
            m_newSheets = new TLongObjectHashMap<>();
            m_newReports = new TLongObjectHashMap<>();
            m_newUserTtemplates = new TLongObjectHashMap<>();
            m_newDashboards = new TLongObjectHashMap<>();
            m_newWorkApps = new HashMap<>();
            m_favorites = new ArrayList<>();
        }

        @Override
        public void addWorkspace(final WorkspaceSerializer.LocalBean serverBean) {
            // Workspace rows with id -1 are skipped.
            if (serverBean.id != -1) {
                Workspace item = new Workspace(Home.this, getParent(serverBean), serverBean);
                m_newWorkspaces.put(serverBean.id, item);
                if (item.isFavorite()) {
                    m_favorites.add(item);
                }
            }
        }

        @Override
        public void addFolder(final FolderSerializer.LocalBean serverBean) {
            Folder item = new Folder(Home.this, getParent(serverBean), serverBean);
            m_newFolders.put(serverBean.id, item);
            if (item.isFavorite()) {
                m_favorites.add(item);
            }
        }

        @Override
        public void addSheet(final ShareableHomeLeafObjectSerializer.LocalBean serverBean) {
            Sheet item = new Sheet(Home.this, getParent(serverBean), serverBean);
            m_newSheets.put(serverBean.id, item);
            if (item.isFavorite()) {
                m_favorites.add(item);
            }
        }

        @Override
        public void addReport(final ShareableHomeLeafObjectSerializer.LocalBean serverBean) {
            Report item = new Report(Home.this, getParent(serverBean), serverBean);
            m_newReports.put(serverBean.id, item);
            if (item.isFavorite()) {
                m_favorites.add(item);
            }
        }

        @Override
        public void addUserTemplate(final ShareableHomeLeafObjectSerializer.LocalBean serverBean) {
            UserTemplate item = new UserTemplate(Home.this, getParent(serverBean), serverBean);
            m_newUserTtemplates.put(serverBean.id, item);
            if (item.isFavorite()) {
                m_favorites.add(item);
            }
        }

        @Override
        public void addDashboard(final ShareableHomeLeafObjectSerializer.LocalBean serverBean) {
            DashboardItem item = new DashboardItem(Home.this, getParent(serverBean), serverBean);
            m_newDashboards.put(serverBean.id, item);
            if (item.isFavorite()) {
                m_favorites.add(item);
            }
        }

        @Override
        public void addWorkApp(final WorkAppSerializer.LocalBean serverBean) {
            // Work app rows are ignored when the feature is off.
            if (m_session.isWorkAppsEnabled()) {
                m_newWorkApps.put(serverBean.directId, new WorkAppHomeItem(Home.this, serverBean));
            }
        }

        /**
         * fillParents runs after every map is merged, so each child can find its parent. The
         * loaded flag is set so that refresh stops reading the main items from the database.
         */
        @Override
        void commit() {
            m_workspaces.putAll(m_newWorkspaces);
            m_folders.putAll(m_newFolders);
            m_sheets.putAll(m_newSheets);
            m_reports.putAll(m_newReports);
            m_userTemplates.putAll(m_newUserTtemplates);
            m_dashboards.putAll(m_newDashboards);
            m_workApps.putAll(m_newWorkApps);
            fillParents();
            updateFavorites(m_favorites);
            Home.this.m_isLoaded.set(true);
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }

        @Override
        void cleanup() {
            m_newWorkspaces.clear();
            m_newFolders.clear();
            m_newSheets.clear();
            m_newReports.clear();
            m_newUserTtemplates.clear();
            m_newDashboards.clear();
            m_favorites.clear();
            m_newWorkApps.clear();
        }

        /**
         * Parents are resolved only among items loaded in this pass, so the database must deliver
         * a container before its children; otherwise IllegalStateException is thrown.
         */
        private HomeContainer getParent(final HomeObjectSerializer.LocalBean serverBean) {
            if (serverBean.parentType == null) {
                return m_session.getHome();
            } else {
                final HomeContainer ret;
                switch (serverBean.parentType) {
                    case "workspace":
                        ret = m_newWorkspaces.get(serverBean.parentId);
                        break;
                    case "folder":
                        ret = m_newFolders.get(serverBean.parentId);
                        break;
                    default:
                        throw new IllegalStateException("invalid parent type " + serverBean.parentType);
                }
                if (ret == null) {
                    throw new IllegalStateException("invalid parent id " + serverBean.parentId);
                }
                return ret;
            }
        }
    }

    /**
     * Forms are marked attached as they are read and are merged by publish key. commit rebuilds
     * the whole parent index, so the forms appear under their parents.
     */
    private final class FormLoader extends StandardMemoryAndDbUpdater
            implements DbOperations.FormLoader {
        private final Map<String, Form> m_newForms;

        private FormLoader() {
            super(Home.this.m_lock, null);
            m_newForms = new HashMap<>();
        }

        @Override
        public void addForm(final FormSerializer.LocalBean serverBean) {
            Form form = new Form(Home.this, serverBean);
            form.setAttached(true);
            m_newForms.put(serverBean.publishKey, form);
        }

        @Override
        void commit() {
            m_forms.putAll(m_newForms);
            fillParents();
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }
    }

    /**
     * Attachments are only indexed by id; commit does not place them in the parent tree.
     */
    private final class AttachmentLoader extends StandardMemoryAndDbUpdater
            implements DbOperations.AttachmentLoader {
        private final TLongObjectMap<AttachmentItem> m_newAttachments = new TLongObjectHashMap<>();

        private AttachmentLoader() {
            super(Home.this.m_lock, null);
        }

        @Override
        public void addAttachment(final AttachmentItemSerializer.LocalBean serverBean) {
            AttachmentItem attachment = new AttachmentItem(Home.this, serverBean);
            m_newAttachments.put(serverBean.id, attachment);
        }

        @Override
        void commit() {
            m_attachments.putAll(m_newAttachments);
        }
    }

    /**
     * Same as AttachmentLoader, for proofs.
     */
    private final class ProofLoader extends StandardMemoryAndDbUpdater implements DbOperations.ProofLoader {
        private final TLongObjectMap<ProofItem> m_newProofItems = new TLongObjectHashMap<>();

        private ProofLoader() {
            super(Home.this.m_lock, null);
        }

        @Override
        public void addProof(final ProofItemSerializer.LocalBean serverBean) {
            ProofItem proof = new ProofItem(Home.this, serverBean);
            m_newProofItems.put(serverBean.id, proof);
        }

        @Override
        void commit() {
            m_proofItems.putAll(m_newProofItems);
        }
    }

    /**
     * Does not check whether work apps are enabled itself; doLoadRecents uses it only when they
     * are.
     */
    private final class WorkAppLoader extends StandardMemoryAndDbUpdater implements DbOperations.WorkAppLoader {
        private final Map<String, WorkAppHomeItem> m_newWorkAppItems = new HashMap<>();

        private WorkAppLoader() {
            super(Home.this.m_lock, null);
        }

        @Override
        void commit() {
            m_workApps.putAll(m_newWorkAppItems);
        }

        @Override
        public void addWorkApp(final WorkAppSerializer.LocalBean serverBean) {
            m_newWorkAppItems.put(serverBean.directId, new WorkAppHomeItem(Home.this, serverBean));
        }
    }

    /**
     * Captures the sheet returned by a create or duplicate call; getResult is null until addSheet
     * has run. commit adds the sheet to m_sheets and under its parent, and persist saves it and
     * posts ContentChanged.
     */
    private final class CreateSheetResponseProcessor extends StandardMemoryAndDbUpdater
            implements CreateSheetCall.ResponseProcessor<Sheet> {
        private final HomeContainer m_parent;
        private Sheet m_result;

        CreateSheetResponseProcessor(final HomeContainer parent) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_parent = parent;
        }

        @Override
        public Sheet getResult() {
            return m_result;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addSheet(final StructuredObject structuredObject, final long objectToken) throws IOException {
            final Sheet.Bean serverBean = new Sheet.Bean();
            serverBean.load(structuredObject, objectToken);
            m_result = new Sheet(Home.this, m_parent, serverBean);
        }

        @Override
        void commit() {
            m_sheets.put(m_result.getId(), m_result);
            addToTree(m_result);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_result.save(transaction, Home.this.getSession().getDbOperations());
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }
    }

    /**
     * Same as CreateSheetResponseProcessor, for the folder returned by a sheet-set call.
     */
    private final class CreateSheetSetResponseProcessor extends StandardMemoryAndDbUpdater
            implements CreateSheetSetCall.ResponseProcessor<Folder> {
        private final HomeContainer m_parent;
        private Folder m_result;

        CreateSheetSetResponseProcessor(final HomeContainer parent) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_parent = parent;
        }

        @Override
        public Folder getResult() {
            return m_result;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void addSheetSet(final StructuredObject structuredObject, final long objectToken) throws IOException {
            final Folder.Bean serverBean = new Folder.Bean();
            serverBean.load(structuredObject, objectToken);
            m_result = new Folder(Home.this, m_parent, serverBean);
        }

        @Override
        void commit() {
            m_folders.put(m_result.getId(), m_result);
            addToTree(m_result);
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_result.save(transaction, dbOperations);
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }
    }

    /**
     * Removes an item and everything below it. prepareCommit walks the subtree and sorts each node
     * into a per-type list. commit removes those nodes from the maps, the favorites and the parent
     * index. persist deletes only the root item, through its own delete.
     */
    final class DeleteItemResponseProcessor extends StandardMemoryAndDbUpdater
            implements AbstractCall.ResponseProcessor {
        private final HomeItem m_item;
        final List<Workspace> m_workspacesToRemove;
        final List<Folder> m_foldersToRemove;
        final List<Sheet> m_sheetsToRemove;
        final List<Report> m_reportsToRemove;
        final List<UserTemplate> m_userTemplatesToRemove;
        final List<DashboardItem> m_dashboardsToRemove;
        final List<Form> m_formsToRemove;

        DeleteItemResponseProcessor(final HomeItem item) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_item = item;
            m_workspacesToRemove = new LinkedList<>();
            m_foldersToRemove = new LinkedList<>();
            m_sheetsToRemove = new LinkedList<>();
            m_reportsToRemove = new LinkedList<>();
            m_userTemplatesToRemove = new LinkedList<>();
            m_dashboardsToRemove = new LinkedList<>();
            m_formsToRemove = new LinkedList<>();
        }

        @Override
        void prepareCommit() {
            HomeTraversal.traversePreOrder(m_item, (item, depth) -> {
                // Attachments, proofs, work apps and the home are not collected, so they stay in
                // their maps.
                item.accept(new HomeDisplayItem.Visitor() {
                    @Override
                    public void visit(final Folder folder) {
                        m_foldersToRemove.add(folder);
                    }

                    @Override
                    public void visit(final Workspace workspace) {
                        m_workspacesToRemove.add(workspace);
                    }

                    @Override
                    public void visit(final Sheet sheet) {
                        m_sheetsToRemove.add(sheet);
                    }

                    @Override
                    public void visit(AttachmentItem attachmentItem) {
                    }

                    @Override
                    public void visit(Form form) {
                        m_formsToRemove.add(form);
                    }

                    @Override
                    public void visit(Home home) {
                    }

                    @Override
                    public void visit(ProofItem proofItem) {
                    }

                    @Override
                    public void visit(final Report report) {
                        m_reportsToRemove.add(report);
                    }

                    @Override
                    public void visit(final UserTemplate userTemplate) {
                        m_userTemplatesToRemove.add(userTemplate);
                    }

                    @Override
                    public void visit(final DashboardItem dashboard) {
                        m_dashboardsToRemove.add(dashboard);
                    }

                    @Override
                    public void visit(WorkAppHomeItem workApp) {
                    }
                });
                return HomeTraversal.Callback.Result.Continue;
            });
        }

        @Override
        void commit() {
            // Pairs each removal list with its map, so one loop handles the six id-keyed types.
            // The casts recover the element types from the wildcard Pair fields.
            for (final Pair<?, ?> pair : new Pair<?, ?>[] {
                new Pair<>(m_workspacesToRemove, m_workspaces),
                new Pair<>(m_foldersToRemove, m_folders),
                new Pair<>(m_sheetsToRemove, m_sheets),
                new Pair<>(m_reportsToRemove, m_reports),
                new Pair<>(m_userTemplatesToRemove, m_userTemplates),
                new Pair<>(m_dashboardsToRemove, m_dashboards),
            }) {
                @SuppressWarnings("cast")
                final List<? extends HomeItem> list = (List<? extends HomeItem>)pair.first;
                @SuppressWarnings("cast")
                final TLongObjectMap<? extends HomeItem> map = (TLongObjectMap<? extends HomeItem>)pair.second;
                for (final HomeItem item : list) {
                    map.remove(item.getId());
                    // m_favorites here is the Home field, since this class declares none of its
                    // own.
                    m_favorites.remove(item);
                    removeFromTree(item);
                }
            }
            // Forms are keyed by publish key, so they are handled outside the numeric loop.
            for (final Form form : m_formsToRemove) {
                form.setAttached(false);
                m_forms.remove(form.getPublishKey());
                removeFromTree(form);
            }
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }

        @Override
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_item.delete(transaction, dbOperations);
        }

        @Override
        void cleanup() {
            m_workspacesToRemove.clear();
            m_foldersToRemove.clear();
            m_sheetsToRemove.clear();
            m_reportsToRemove.clear();
            m_userTemplatesToRemove.clear();
            m_dashboardsToRemove.clear();
            m_formsToRemove.clear();
        }
    }

    /**
     * Removes an attachment or proof from its map and deletes its row; any other item type stays
     * in memory.
     */
    private final class DeleteDisplayItemResponseProcessor extends StandardMemoryAndDbUpdater {
        private final HomeDisplayItem m_item;

        DeleteDisplayItemResponseProcessor(final HomeDisplayItem item) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_item = item;
        }

        @Override
        void commit() {
            if (m_item instanceof AttachmentItem) {
                m_attachments.remove(m_item.getId());
            } else if (m_item instanceof ProofItem) {
                m_proofItems.remove(m_item.getId());
            }
        }

        @Override
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_item.delete(transaction, dbOperations);
        }
    }

    /**
     * commit sets whatever name setName received, and persist saves the item and posts
     * ContentChanged.
     */
    private final class RenameItemResponseProcessor extends StandardMemoryAndDbUpdater
            implements RenameHomeItemCall.ResponseProcessor<Void> {
        private final HomeItem m_item;
        private String m_name;

        RenameItemResponseProcessor(final HomeItem item) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_item = item;
        }

        @Override
        public void setName(final String name) {
            m_name = name;
        }

        @Override
        void commit() {
            m_item.setName(m_name);
        }

        @Override
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_item.save(transaction, dbOperations);
            EventCenter.postEvent(Home.this, "ContentChanged", new Event());
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    /**
     * Used by makeFavorite and localUpdate. commit adds the item to m_favorites or removes it
     * according to the last setIsFavorite, which defaults to false, meaning removal, if it was
     * never called.
     */
    private final class FavoriteItemResponseProcessor extends StandardMemoryAndDbUpdater
            implements AddFavoriteCall.ResponseProcessor<Void>, AbstractCall.ResponseProcessor {
        private final HomeItem m_item;

        private boolean m_isFavorite;

        FavoriteItemResponseProcessor(final HomeItem item) {
            super(Home.this.getLock(), Home.this.getSession().getDbOperations());
            m_item = item;
        }

        @Override
        @SuppressWarnings("PMD.AccessorMethodGeneration")
        public void setIsFavorite(final boolean isFavorite) {
            m_isFavorite = isFavorite;
        }

        @Override
        void commit() {
            if (m_isFavorite) {
                addItemToFavorites(m_item);
            } else {
                removeItemFromFavorites(m_item);
            }
        }

        @Override
        void persist(final Database.Transaction transaction, final DbOperations dbOperations) {
            m_item.save(transaction, dbOperations);
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    /**
     * Handles one form's published-container response. It is not a StandardMemoryAndDbUpdater, so
     * it updates the form without taking m_lock.
     */
    private final class FormRefreshResponseProcessor implements GetPublishedContainerCall.ResponseProcessor {
        private final Form m_form;

        private FormRefreshResponseProcessor(Form form) {
            m_form = form;
        }

        @Override
        public LinkResolver.Result getResult() {
            return null;
        }

        /**
         * The resolved query string overrides whatever the bean loaded; the form is then updated
         * and saved, and the method returns true unconditionally.
         */
        @Override
        public boolean onResolved(final String queryString, final StructuredObject structuredObject, final long objectToken)
                throws IOException {
            Form.Bean bean = new Form.Bean();
            bean.load(structuredObject, objectToken);
            bean.queryString = queryString;
            m_form.update(Home.this, bean);
            m_form.save();
            return true;
        }
    }
}
