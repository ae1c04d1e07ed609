package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.model.serialization.HomeObjectSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of the functionality common to all Home items.
 */
public abstract class HomeItem extends HomeDisplayItem {
    public final HomeContainer getParent() {
        getHome().getLock().ensureLocked();
        return m_parent;
    }

    @Override
    public CallbackFuture<?> delete() {
        return getHome().deleteItem(this);
    }

    @Override
    public CallbackFuture<?> rename(String newName) {
        return getHome().renameItem(this, newName);
    }

    @Override
    public CallbackFuture<?> makeFavorite(boolean makeFavorite) {
        return getHome().makeFavorite(this, makeFavorite);
    }

    /**
     * Item with no parent bean; it starts out parented directly to the Home.
     */
    HomeItem(Home home, long id, String name) {
        super(home, id, name);
        m_parent = home;
    }

    HomeItem(Home home, HomeContainer parent, Bean bean) {
        super(home, bean.id, bean.name);
        m_parent = parent;
        m_isFavorite = bean.isFavorite;

        // Make sure the subclass is dirty
        setDirty(true);
    }

    /**
     * Loaded from local storage, so unlike the remote-bean constructor this one leaves the dirty
     * flag alone.
     */
    HomeItem(Home home, HomeContainer parent, HomeObjectSerializer.LocalBean bean) {
        super(home, bean.id, bean.name);
        m_parent = parent;
        m_isFavorite = bean.isFavorite;
    }

    /**
     * The path is always exactly two entries, HOME then the item, whatever the item's actual
     * nesting.
     */
    static List<CytefenItemId> getPath(CytefenItemId itemId) {
        List<CytefenItemId> path = new ArrayList<>();
        path.add(CytefenItemId.HOME);
        path.add(itemId);
        return path;
    }

    @Override
    final synchronized void setName(String name) {
        super.setName(name);
        m_lastUpdatedForAppIndex = System.currentTimeMillis();
    }

    /**
     * The lock is only required once the item is attached. The parent is compared by identity, and
     * lastUpdatedForAppIndex is not compared.
     */
    synchronized boolean sameAs(HomeContainer parent, Bean bean) {
        if (m_isAttached) {
            getHome().getLock().ensureLocked();
        }

        return Comparison.equals(getName(), bean.name)
                && m_isFavorite == bean.isFavorite
                && parent == m_parent;
    }

    final synchronized void update(HomeContainer parent, Bean bean) {
        // Moving an attached item to another parent needs the write lock; other updates get no
        // lock check here.
        if (m_isAttached && parent != m_parent) {
            getHome().getLock().ensureWriteLocked();
        }

        update(bean.name);
        m_isFavorite = bean.isFavorite;
        m_lastUpdatedForAppIndex = bean.lastUpdatedForAppIndex;
        // onReparent runs only on an identity change, and after m_parent already holds the new
        // parent.
        if (m_parent != parent) {
            m_parent = parent;
            onReparent();
        }

        // Make sure the subclass is dirty
        setDirty(true);
    }

    final synchronized void fill(HomeObjectSerializer.LocalBean bean) {
        if (m_isAttached) {
            getHome().getLock().ensureLocked();
        }

        bean.id = getId();
        bean.name = getName();

        // A parent id of 0 is persisted as null rather than 0.
        bean.parentId = m_parent.getId();
        if (bean.parentId == 0L) {
            bean.parentId = null;
        }

        bean.parentType = m_parent.getDbType();
        bean.isFavorite = m_isFavorite;
        bean.lastUpdatedForAppIndex = m_lastUpdatedForAppIndex;
    }

    @Override
    public final synchronized boolean isFavorite() {
        return m_isFavorite;
    }

    synchronized void setIsFavorite(boolean isFavorite) {
        m_isFavorite = isFavorite;
    }

    /**
     * Called when the parent changes.
     * Subclasses should override this to react appropriately.
     */
    protected void onReparent() {
    }

    protected HomeContainer m_parent;
    private boolean m_isFavorite = false;
    private long m_lastUpdatedForAppIndex;

    static class Bean implements RemoteBean {
        public void load(StructuredObject root, long token) throws IOException {
            name = root.getString(root.getMapFieldValueToken(token, "name"));
            // The id arrives as a number and is truncated to long.
            id = (long)root.getDouble(root.getMapFieldValueToken(token, "id"));

            long favoriteToken = root.getMapFieldValueToken(token, "favorite");
            // A missing favorite field reads as false.
            isFavorite = JsonUtil.parseBooleanValue("favorite", root, favoriteToken, false);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void recycle() {
            id = 0L;
            name = null;
            isFavorite = false;
        }

        @Override
        public final Bean makeCopy() {
            try {
                return (Bean)clone();
            }
            catch (CloneNotSupportedException ex) {
                // A clone failure becomes an unchecked Error, so makeCopy needs no throws clause.
                throw new Error("clone() not supported in Cloneable", ex);
            }
        }

        public long id;
        public String name;
        public boolean isFavorite;
        public long lastUpdatedForAppIndex;
    }
}
