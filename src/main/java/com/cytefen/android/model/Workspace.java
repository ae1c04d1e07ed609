/*
 * Home container for a workspace that adds an access level and a permalink to the container state.
 * Bean reads those fields from a server StructuredObject, and LocalBean carries them to and from
 * the database. sameAs, update and fill keep the in-memory fields in step with both bean kinds.
 * The access level decides who may edit children and who may share, and the sharing object is
 * created on first request.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.serialization.DbOperations;
import com.cytefen.android.model.serialization.WorkspaceSerializer;
import com.cytefen.android.util.Comparison;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.List;

public final class Workspace extends HomeContainer implements Shareable {
    /**
     * One static bean serves every save: doSave fills it and then packs it on each call.
     */
    private static final WorkspaceSerializer.LocalBean s_dbSaveBean =
            new WorkspaceSerializer.LocalBean();

    static final class Bean extends HomeItem.Bean {
        public String accessLevel;
        public String permalink;

        Bean() {
        }

        @Override
        public void load(StructuredObject workspace, long token) throws IOException {
            super.load(workspace, token);
            accessLevel = workspace.getString(workspace.getMapFieldValueToken(token, "accessLevel"));
            permalink = workspace.getString(workspace.getMapFieldValueToken(token, "permalink"));
        }

        @Override
        public void recycle() {
            // Clears the extra fields so a reused bean does not carry values over to the next
            // workspace.
            super.recycle();
            accessLevel = null;
            permalink = null;
        }
    }

    /**
     * Created on first request in getSharing.
     */
    private Sharing m_sharing;
    private AccessLevel m_accessLevel;
    private String m_permalink;

    public static Locator<Workspace> getLocator(long id) {
        return new Locator<>(
                HomeItem.getPath(new CytefenItemId(id, "workspace")), Workspace.class);
    }

    @Override
    public Locator<Workspace> getLocator() {
        return getLocator(getId());
    }

    @Override
    public boolean canEditChildren() {
        // Only the Admin and Owner levels may edit children.
        return m_accessLevel == AccessLevel.Admin || m_accessLevel == AccessLevel.Owner;
    }

    @Override
    public <V extends HomeDisplayItem.Visitor> V accept(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public <T extends Shareable.Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public synchronized boolean canShare() {
        // Any access level other than Viewer or Editor allows sharing.
        return m_accessLevel != AccessLevel.Viewer && m_accessLevel != AccessLevel.Editor;
    }

    @Override
    public synchronized Sharing getSharing() {
        // Created on first use, under the object lock so only one instance is made.
        if (m_sharing == null) {
            m_sharing = new Sharing(this);
        }
        return m_sharing;
    }

    @Override
    public synchronized AccessLevel getAccessLevel() {
        return m_accessLevel;
    }

    public synchronized String getPermalink() {
        return m_permalink;
    }

    @Override
    public Workspace getWorkspace() {
        // Returns null; a workspace reports no enclosing workspace.
        return null;
    }

    Workspace(Home home, HomeContainer parent, Bean bean) {
        super(home, parent, bean);
        // The access level arrives as a name string and is converted to the enum.
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    Workspace(Home home, HomeContainer parent, WorkspaceSerializer.LocalBean bean) {
        super(home, parent, bean);
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    /**
     * The access level is compared by its name, so the enum and the bean's string are compared in
     * the same form.
     */
    synchronized boolean sameAs(HomeContainer parent, Bean bean) {
        return super.sameAs(parent, bean)
                && Comparison.equals(Share.getAccessLevelName(m_accessLevel), bean.accessLevel)
                && Comparison.equals(m_permalink, bean.permalink);
    }

    synchronized void update(HomeContainer parent, Bean bean) {
        super.update(parent, bean);
        // The access level is converted from the bean's name just as in the constructors.
        m_accessLevel = Share.getAccessLevel(bean.accessLevel);
        m_permalink = bean.permalink;
    }

    synchronized void fill(WorkspaceSerializer.LocalBean bean) {
        super.fill(bean);
        // Writes the access level back as a name string, the same form the constructors read.
        bean.accessLevel = Share.getAccessLevelName(m_accessLevel);
        bean.permalink = m_permalink;
    }

    @Override
    Locatable locateItem(List<CytefenItemId> path) {
        // An empty path resolves to this workspace. Otherwise the first element must be the
        // SHARING constant itself, because it is compared by identity; any later elements are not
        // examined.
        if (path.isEmpty()) {
            return this;
        }
        if (path.get(0) != CytefenItemId.SHARING) {
            throw new RuntimeException("invalid path");
        }
        return getSharing();
    }

    @Override
    void doSave(Database.Transaction xaction, DbOperations dbOps) {
        fill(s_dbSaveBean);
        dbOps.replaceTableRow(
                xaction, WorkspaceSerializer.TABLE_DESCRIPTOR, s_dbSaveBean.pack(), null);
    }

    @Override
    void delete(Database.Transaction xaction, DbOperations dbOps) {
        // The row is found by this workspace's id.
        dbOps.deleteTableRow(xaction, WorkspaceSerializer.TABLE_DESCRIPTOR, getId());
    }

    @Override
    String getDbType() {
        return "workspace";
    }
}
