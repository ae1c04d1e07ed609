package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.List;

/**
 * An individual item (abstraction for anything that a user may like to look at) managed by the Home object.  Abstracts
 * features common to any item type.
 */
public abstract class HomeDisplayItem implements Locatable {

    /**
     * Returns the unique id associated with this item, suitable for server communications.
     */
    public final long getId() {
        return m_id;
    }

    /**
     * Returns the name of the item.
     */
    public final synchronized String getName() {
        return m_name;
    }

    /**
     * Returns true if if the item is marked as a favorite.  This returns the favorite setting at the time the query is made.
     */
    public abstract boolean isFavorite();

    /**
     * Marks the item as a favorite.
     */
    public abstract CallbackFuture<?> makeFavorite(boolean favorite);

    /**
     * Rename the item.
     */
    public abstract CallbackFuture<?> rename(String toName);

    /**
     * Deletes the item.
     */
    public abstract CallbackFuture<?> delete();

    /**
     * Saves the item's persistence state to the database.
     */
    public void save() {
        final HomeDisplayItem item = this;
        // Queued to the session's database writer. It writes only if the item is still attached
        // and dirty when it runs.
        this.getHome().getSession().dbWriteExecute(item::doSave);
    }

    /**
     * Returns the home associated with this item.  Returns the associated home, or self if this item is a home.
     */
    public final Home getHome() {
        // m_home is null only for Home itself. For any other item a null would make this cast
        // fail.
        return m_home == null ? (Home) this : m_home;
    }


    /**
     * Interface for associating analyses with the subclass objects.
     */
    public interface Visitor {

        /**
         * Sheet.
         */
        void visit(final Sheet sheet);

        /**
         * Workspace.
         */
        void visit(final Workspace workspace);

        /**
         * Report.
         */
        void visit(final Report report);

        /**
         * Folder.
         */
        void visit(final Folder item);

        /**
         * AttachmentItem.
         */
        void visit(final AttachmentItem attachmentItem);

        /**
         * Dashboard.
         */
        void visit(final DashboardItem dashboardItem);

        /**
         * Home.
         */
        void visit(final Home home);

        /**
         * UserTemplate.
         */
        void visit(final UserTemplate userTemplate);

        /**
         * Form.
         */
        void visit(final Form form);

        /**
         * WorkAppHomeItem.
         */
        void visit(final WorkAppHomeItem workappHomeItem);

        /**
         * Proof.
         */
        void visit(final ProofItem proofItem);
    }

    /**
     * Accepts a visitor and returns it.
     */
    public abstract <V extends Visitor> V accept(V v);

    @Override
    public abstract Locator<? extends HomeDisplayItem> getLocator();

    /**
     * Type-specific handler for locateItem.
     */
    abstract Locatable locateItem(final List<CytefenItemId> path);

    /**
     * Type-specific handler for the HomeDisplayItem.save() call.
     */
    abstract void doSave(final Database.Transaction tx, final DbOperations operations);

    /**
     * Retrieves the dbType, for purposes of storage in the unified items table.
     */
    abstract String getDbType();

    /**
     * Constructor.
     */
    HomeDisplayItem(final Home home, final long id, final String name) {
        // New items start clean and detached, so save writes nothing until the item is attached
        // and dirtied.
        m_home = home;
        m_id = id;
        m_name = name;
        m_dirty = false;
        m_isAttached = false;
    }

    /**
     * Sets the name in the item.  This update does not result in server communication.
     */
    synchronized void setName(final String toName) {
        m_name = toName;
        // Local renames mark the item dirty. update(String) sets the name without marking it.
        m_dirty = true;
    }

    final synchronized boolean isDirty() {
        return m_dirty;
    }

    final synchronized void setDirty(boolean dirty) {
        m_dirty = dirty;
    }

    /**
     * Sets whether the item is in the tree or not.
     */
    @SuppressWarnings("WeakerAccess")
    synchronized void setAttached(boolean isAttached) {
        m_isAttached = isAttached;
    }

    /**
     * Updates the name without marking the item dirty.
     */
    final synchronized void update(final String name) {
        m_name = name;
    }

    /**
     * Saves the item's persistence data to the database.
     */
    void save(final Database.Transaction tx, final DbOperations operations) {
        doSave(tx, operations);
        // Dirty is cleared only after doSave returns. An exception leaves the item dirty.
        setDirty(false);
    }

    /**
     * Saves the item's persistence data to the database if it is attached and dirty.  Target of the dbWriteExecute call.
     */
    private void doSave() {
        // Lock order: home read lock, then write transaction, then the item monitor. The
        // transaction is committed even when nothing was written.
        getHome().getReadLock().lock();
        try {
            final DbOperations operations = getHome().getSession().getDbOperations();
            final Database.Transaction tx = getHome().getSession().getDatabase().beginWriteTransaction();
            try {
                synchronized (this) {
                    // Both flags are read under the monitor, so a concurrent setAttached or
                    // setDirty cannot split the check from the write.
                    if (m_isAttached && m_dirty) {
                        save(tx, operations);
                    }
                }
                tx.setSuccessful();
            } finally {
                tx.end();
            }
        } finally {
            getHome().getReadLock().unlock();
        }
    }

    // deletes the object instance from the database.
    abstract void delete(Database.Transaction tx, DbOperations operations);

    private final Home m_home;

    private final long m_id;
    private String m_name;
    private boolean m_dirty;
    protected boolean m_isAttached;

}
