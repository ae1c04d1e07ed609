/*
 * Turns a link whose target is already named by a typed item id into a resolver result, with no
 * server call. resolveLocal maps the id's type string to a result. That result carries the id's
 * numeric or string part and, for some targets, the optional URI. resolveRemote always completes
 * at once with null, so every outcome comes from the local mapping. Equality and hashing use only
 * the id and the URI, so two links that differ just in server region compare equal.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.util.Objects;

public final class DirectLaunchLink extends BaseLaunchLink {
    /**
     * The id's type picks the kind of target, and its string or numeric part becomes that target's
     * identifier.
     */
    public final CytefenItemId m_id;
    /**
     * Optional; the two-argument constructor leaves it null. It is passed on to the workapp,
     * preview, sheet, report, workspace, dynamic view and proof results only.
     */
    public final String m_uri;
    public final ServerRegion m_serverRegion;

    /**
     * Delegates with a null URI, for targets that need only the id.
     */
    public DirectLaunchLink(CytefenItemId id, ServerRegion serverRegion) {
        this(id, null, serverRegion);
    }

    public DirectLaunchLink(CytefenItemId id, String uri, ServerRegion serverRegion) {
        m_id = id;
        m_uri = uri;
        m_serverRegion = serverRegion;
    }

    /**
     * Compares the type string in a fixed order and returns the first match; an unmatched type
     * gives null. For example, an id of type "sheet" gives a SheetLink with the numeric id and
     * m_uri, while "sheets" gives a HomeAction naming the sheets list. Dynamic view and proof
     * results carry only the URI, so for them the id's own value is not read.
     */
    @Override
    public LinkResolver.Result resolveLocal() {
        if (m_id.getType().equals("workapp")) {
            return new LinkResolver.WorkAppLink(m_id.getStringId(), m_uri);
        }
        else if(m_id.getType().equals("workapp_preview")) {
            return new WorkAppPreviewLink(m_id.getStringId(), m_uri);
        }
        else if(m_id.getType().equals("notification")) {
            return new LinkResolver.NotificationLink(m_id.getNumericId());
        }
        else if(m_id.getType().equals("sheet")) {
            return new LinkResolver.SheetLink(m_id.getNumericId(), m_uri);
        }
        else if(m_id.getType().equals("report")) {
            return new LinkResolver.ReportLink(m_id.getNumericId(), m_uri);
        }
        else if(m_id.getType().equals("sight")) {
            return new LinkResolver.DashboardLink(m_id.getNumericId());
        }
        else if(m_id.getType().equals("dynamic_view")) {
            return new LinkResolver.DynamicViewLink(m_uri);
        }
        else if(m_id.getType().equals("proof")) {
            return new LinkResolver.ProofLink(m_uri);
        }
        else if(m_id.getType().equals("template")) {
            return new LinkResolver.UserTemplateLink(m_id.getNumericId());
        }
        else if(m_id.getType().equals("workspace")) {
            return new LinkResolver.WorkspaceLink(m_id.getNumericId(), m_uri);
        }
        else if(m_id.getType().equals("collection")) {
            return new LinkResolver.CollectionLink(m_id.getStringId());
        }
        else if(m_id.getType().equals("folder")) {
            return new LinkResolver.FolderLink(m_id.getNumericId());
        }
        else if(m_id.getType().equals("sheets")) {
            return new LinkResolver.HomeAction("sheets");
        }
        else if(m_id.getType().equals("reports")) {
            return new LinkResolver.HomeAction("reports");
        }
        else if(m_id.getType().equals("dashboards")) {
            return new LinkResolver.HomeAction("dashboards");
        }
        else if(m_id.getType().equals("workspaces")) {
            return new LinkResolver.HomeAction("workspaces");
        }
        else if(m_id.getType().equals("folders")) {
            return new LinkResolver.HomeAction("folders");
        }
        else if(m_id.getType().equals("new_item")) {
            return new LinkResolver.HomeAction("new_item");
        }
        else if(m_id.getType().equals("all_items")) {
            return new LinkResolver.HomeAction("all_items");
        }
        else if(m_id.getType().equals("workapps")) {
            return new LinkResolver.HomeAction("workapps");
        }
        else if(m_id.getType().equals("notifications")) {
            return new LinkResolver.HomeAction("notifications");
        }
        else if(m_id.getType().equals("recents")) {
            return new LinkResolver.HomeAction("recents");
        }
        else if(m_id.getType().equals("favorites")) {
            return new LinkResolver.HomeAction("favorites");
        }
        else if(m_id.getType().equals("search")) {
            return new LinkResolver.HomeAction("search");
        }
        else if(m_id.getType().equals("unsupported_filter")) {
            return new LinkResolver.HomeAction("unsupported_filter");
        }
        else if(m_id.getType().equals("unsupported_item")) {
            return new LinkResolver.HomeAction("unsupported_item");
        }
        else if(m_id.getType().equals(CytefenItemId.HOME.getType())) {
            return new LinkResolver.HomeAction();
        }
        else if(m_id.getType().equals("offline")) {
            return new LinkResolver.HomeAction("offline");
        }else {
            return null;
        }
    }

    /**
     * Nothing is fetched for a direct link; the returned future is already complete with a null
     * result.
     */
    @Override
    public CallbackFuture<LinkResolver.Result> resolveRemote(Session session) {
        return new ImmediateFuture<>(null);
    }

    /**
     * The server region is not compared, which keeps equals consistent with hashCode below.
     */
    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        }
        if(other instanceof DirectLaunchLink) {
            DirectLaunchLink link = (DirectLaunchLink) other;
            // m_uri may be null, hence Objects.equals; m_id is dereferenced, so it must be
            // non-null.
            return m_id.equals(link.m_id) && Objects.equals(m_uri, link.m_uri);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_uri);
    }

    @Override
    public ServerRegion getServerRegion() {
        return m_serverRegion;
    }

    @Override
    public CytefenItemId getId() {
        return m_id;
    }
}
