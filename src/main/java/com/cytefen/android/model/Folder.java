/*
 * Represents a folder in the home tree: a container whose only extra state is a permalink string,
 * taken from a server Bean or a stored LocalBean. sameAs, update and fill each call the inherited
 * version and then handle the permalink, so comparison, refresh from the server and packing for
 * the database stay in step. doSave fills the shared static bean and replaces the folder's row in
 * the folder table, and delete removes that row by id.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.FolderSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.List;

public final class Folder extends HomeContainer {

    /**
     * One bean is shared by every Folder; doSave fills it from the folder being saved just before
     * packing it into a row.
     */
    private final static FolderSerializer.LocalBean s_dbSaveBean = new FolderSerializer.LocalBean();

    /**
     * Gets a locator by folder id.
     */
    public static Locator<Folder> getLocator(long id) {
        // The item id pairs the numeric id with the type string "folder", the same value getDbType
        // returns.
        return new Locator<>(HomeItem.getPath(new CytefenItemId(id, "folder")), Folder.class);
    }

    /**
     * Gets a locator for this folder.
     */
    @Override
    public Locator<Folder> getLocator() {
        return getLocator(getId());
    }

    @Override
    public boolean canEditChildren() {
        // Folders have no edit rule of their own; the answer comes from the parent container, so
        // nested folders defer up the chain.
        return this.getParent().canEditChildren();
    }

    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V v) {
        v.visit(this);
        return v;
    }

    Folder(final Home home, final HomeContainer parent, final Bean bean) {
        super(home, parent, bean);
        m_permalink = bean.permalink;
    }

    /**
     * Fill constructor.  Used by the serializer.
     */
    Folder(final Home home, final HomeContainer parent, final FolderSerializer.LocalBean fill) {
        super(home, parent, fill);
        m_permalink = fill.permalink;
    }

    synchronized boolean sameAs(final HomeContainer parent, final Bean bean) {
        return super.sameAs(parent, bean) && Comparison.equals(m_permalink, bean.permalink);
    }

    synchronized void update(final HomeContainer parent, final Bean bean) {
        super.update(parent, bean);
        m_permalink = bean.permalink;
    }

    synchronized void fill(final FolderSerializer.LocalBean targ) {
        super.fill(targ);
        targ.permalink = m_permalink;
    }

    @Override
    Locatable locateItem(final List<CytefenItemId> path) {
        if (!path.isEmpty()) {
            // A folder has no addressable sub-items, so any remaining path segment is rejected,
            // unlike grid items that accept a sharing segment.
            throw new RuntimeException("invalid path");
        }
        return this;
    }

    @Override
    void doSave(final Database.Transaction tx, final DbOperations operations) {
        fill(s_dbSaveBean);
        operations.replaceTableRow(tx, FolderSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction tx, DbOperations operations) {
        operations.deleteTableRow(tx, FolderSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    String getDbType() {
        return "folder";
    }

    private String m_permalink;

    static final class Bean extends HomeItem.Bean {

        public String permalink;

        @Override
        public void load(StructuredObject so, long mark) throws IOException {
            super.load(so, mark);
            final long permalinkToken = so.getMapFieldValueToken(mark, "permalink");
            permalink = so.getString(permalinkToken);
        }

        @Override
        public void recycle() {
            super.recycle();
            // Cleared so a recycled bean does not carry a previous folder's permalink into the
            // next load.
            permalink = null;
        }
    }
}
