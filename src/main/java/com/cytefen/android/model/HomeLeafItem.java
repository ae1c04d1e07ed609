/*
 * Adds a read-only flag to Home items and finds the enclosing Workspace by walking up through
 * parent containers. The flag follows the same paths as the HomeItem fields: the constructors set
 * it from either bean, sameAs compares it, update copies it and fill writes it back. The nested
 * Bean reads the flag from structured or JSON input and leaves it unchanged when the field is
 * absent.
 */
package com.cytefen.android.model;

import com.cytefen.android.model.serialization.HomeLeafObjectSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

/**
 * Represents concrete leaf-level Home object.
 */
public abstract class HomeLeafItem extends HomeItem {

    /* package */ HomeLeafItem(Home home, HomeContainer parent, HomeLeafObjectSerializer.LocalBean bean) {
        super(home, parent, bean);
        m_readOnly = bean.readOnly;
    }

    /* package */ HomeLeafItem(Home home, HomeContainer parent, Bean bean) {
        super(home, parent, bean);
        m_readOnly = bean.readOnly;
    }

    /**
     * Returns the nearest Workspace ancestor. It returns null when the parent chain ends, through
     * getParent returning null, without reaching a Workspace.
     */
    public final Workspace getWorkspace() {
        getHome().getLock().ensureLocked();
        HomeContainer item = getParent();
        for (; item != null; item = item.getParent()) {
            if (item instanceof Workspace) {
                return (Workspace)item;
            }
        }

        return null;
    }

    public final synchronized boolean isReadOnly() {
        return m_readOnly;
    }

    final synchronized boolean sameAs(HomeContainer parent, Bean bean) {
        // Equal only when the base fields match and the read-only flag matches too.
        return super.sameAs(parent, bean) && Comparison.equals(m_readOnly, bean.readOnly);
    }

    final synchronized void update(HomeContainer parent, Bean bean) {
        super.update(parent, bean);
        m_readOnly = bean.readOnly;
    }

    synchronized void fill(HomeLeafObjectSerializer.LocalBean bean) {
        super.fill(bean);
        bean.readOnly = m_readOnly;
    }

    private boolean m_readOnly;

    /*package*/ static class Bean extends HomeItem.Bean {

        @Override
        public void load(StructuredObject root, long token) throws IOException {
            super.load(root, token);
            long readOnlyToken = root.getMapFieldValueToken(token, "readOnly");
            // A token of 0 means the field is absent; readOnly then keeps its prior value, which
            // is false after construction or recycle.
            if (readOnlyToken != 0L) {
                readOnly = root.getBoolean(readOnlyToken);
            }
        }

        @Override
        public void load(Map<String, Object> json) throws IOException {
            super.load(json);
            Object readOnlyValue = json.get("readOnly");
            if (readOnlyValue != null) {
                // A non-null value that is not a Boolean throws a ClassCastException here.
                readOnly = (Boolean) readOnlyValue;
            }
        }

        @Override
        public void recycle() {
            super.recycle();
            readOnly = false;
        }

        public boolean readOnly;
    }
}
