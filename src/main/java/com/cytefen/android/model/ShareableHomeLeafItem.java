/*
 * Holds the access level and permalink that a shareable leaf item of the home carries on top of
 * its base fields, and keeps them in step with those fields along the same construct, compare,
 * update and fill path. An item is built from either the serializer's LocalBean or the server
 * Bean. sameAs checks a fresh Bean against the current state, update overwrites that state from a
 * Bean, and fill writes it back into a LocalBean, as Sheet does before saving a row. The access
 * level is held as an AccessLevel and converted to and from its string name through Share at each
 * step.
 */
package com.cytefen.android.model;

import com.cytefen.android.model.serialization.ShareableHomeLeafObjectSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

/**
 * Base for home leaf items that can be shared.
 */
public abstract class ShareableHomeLeafItem extends HomeLeafItem implements Shareable {
    private AccessLevel m_accessLevel;
    private String m_permalink;
    private Sharing m_sharing;

    /**
     * Inside a workspace, deletion follows the workspace's right to edit its children and the
     * item's own access level is ignored; outside one, only an item whose access level is Owner
     * can be deleted.
     */
    public final boolean canDelete() {
        Workspace workspace = getWorkspace();
        return workspace != null ? workspace.canEditChildren() : (m_accessLevel == AccessLevel.Owner);
    }

    @Override
    public final synchronized AccessLevel getAccessLevel() {
        return m_accessLevel;
    }

    @Override
    public final synchronized Sharing getSharing() {
        // The Sharing object is created on the first request and reused afterwards, so every
        // caller gets the same instance; synchronization keeps two threads from each creating one.
        if (m_sharing == null) {
            m_sharing = new Sharing(this);
        }
        return m_sharing;
    }

    @Override
    public abstract Locator<? extends ShareableHomeLeafItem> getLocator();

    public synchronized String getPermalink() {
        return m_permalink;
    }

    public ShareableHomeLeafItem(Home home, HomeContainer parent, ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super(home, parent, bean);
        // The stored string is converted once to an AccessLevel here; fill and sameAs convert it
        // back to its name.
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    public ShareableHomeLeafItem(Home home, HomeContainer parent, Bean bean) {
        super(home, parent, bean);
        // The server Bean path sets the same two fields as the LocalBean constructor, so both
        // kinds of construction leave the item in the same shape.
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    /**
     * Adds the access level, matched by its server name against the bean string, and the
     * permalink to the parent comparison.
     */
    final synchronized boolean sameAs(HomeContainer parent, Bean bean) {
        return super.sameAs(parent, bean) &&
                Comparison.equals(Share.getAccessLevelName(m_accessLevel), bean.accessLevel) &&
                Comparison.equals(m_permalink, bean.permalink);
    }

    final synchronized void update(HomeContainer parent, Bean bean) {
        // Base fields are refreshed first, then this class's own, in the same order as the
        // constructors.
        super.update(parent, bean);
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    synchronized void fill(ShareableHomeLeafObjectSerializer.LocalBean bean) {
        super.fill(bean);
        // The access level is written back as its string name, the same form that sameAs compares
        // against a bean.
        bean.accessLevel = Share.getAccessLevelName(m_accessLevel);
        bean.permalink = m_permalink;
    }

    /**
     * Carries the access level and permalink strings in addition to the base leaf bean; it is
     * filled by one of the two load methods and cleared by recycle so it can be reused.
     */
    static class Bean extends HomeLeafItem.Bean {
        public String accessLevel;
        public String permalink;

        Bean() {
        }

        @Override
        public void load(StructuredObject object, long objToken) throws IOException {
            super.load(object, objToken);

            accessLevel = object.getString(object.getMapFieldValueToken(objToken, "accessLevel"));
            // A zero token means the map has no permalink field, so permalink keeps its previous
            // value (null after recycle); the access level is read without that check.
            long permalinkToken = object.getMapFieldValueToken(objToken, "permalink");
            if (permalinkToken != 0) {
                permalink = object.getString(permalinkToken);
            }
        }

        @Override
        public void load(Map<String, Object> json) throws IOException {
            super.load(json);
            accessLevel = (String) json.get("accessLevel");
            // A missing or null permalink leaves the field unchanged rather than assigning null.
            if (json.get("permalink") != null) {
                permalink = (String) json.get("permalink");
            }
        }

        @Override
        public void recycle() {
            super.recycle();
            // Both fields are cleared because load assigns permalink only when it is present, so a
            // reused bean would otherwise keep the previous item's permalink.
            accessLevel = null;
            permalink = null;
        }
    }
}
