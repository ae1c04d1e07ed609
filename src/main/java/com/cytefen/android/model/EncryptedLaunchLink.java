/*
 * Holds an opaque link value that only the server can resolve. resolveLocal always returns null,
 * and resolveRemote sends the value in a ResolveLinkCall. That call's ResponseProcessor turns the
 * server's reply into a resolver result. The processor keeps the result in a field that onResolved
 * sets and getResult reads back.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.ServerRegion;
import com.cytefen.android.model.remote.requests.ResolveLinkCall;
import com.cytefen.smsheet.async.CallbackFuture;

public class EncryptedLaunchLink extends BaseLaunchLink {
    /**
     * Sent to the server as it is; the device never parses it.
     */
    public final String m_lx;
    public final ServerRegion m_serverRegion;

    public EncryptedLaunchLink(String linkValue, ServerRegion serverRegion) {
        m_lx = linkValue;
        m_serverRegion = serverRegion;
    }

    /**
     * Each request gets its own processor, built alongside the session's call context, so separate
     * resolutions never share a result field.
     */
    @Override
    public CallbackFuture<LinkResolver.Result> resolveRemote(Session session) {
        return session.remoteExecute(new ResolveLinkCall<>(
                session.getCallContext(), m_lx, new ResponseProcessor()));
    }

    @Override
    public LinkResolver.Result resolveLocal() {
        return null;
    }

    @Override
    public ServerRegion getServerRegion() {
        return m_serverRegion;
    }

    public static final class ResponseProcessor
            implements ResolveLinkCall.ResponseProcessor<LinkResolver.Result> {
        /**
         * Stays null until onResolved runs, and also stays null when the reply maps to no known
         * target.
         */
        public LinkResolver.Result m_result;

        @Override
        public void onResolved(
                String linkType, long id, String containerType, String permalink, String accessLevel) {
            m_result = makeResult(linkType, id, containerType, permalink, accessLevel);
        }

        /**
         * An OPEN_CONTAINER reply maps the container type to a matching link carrying the id,
         * permalink and access level. A HOME reply gives a license grant action for LICENSE_GRANT
         * and a plain home action otherwise, and any other link type gives null. For example,
         * OPEN_CONTAINER with "SHEET" and id 42 gives a SheetLink for 42.
         */
        public final LinkResolver.Result makeResult(
                String linkType, long id, String containerType, String permalink, String accessLevel) {
            if (linkType.equals("OPEN_CONTAINER")) {
                // A container link needs both a type and a non-zero id; without them there is
                // nothing to open.
                if (containerType == null || id == 0L) {
                    return null;
                }
                if (containerType.equals("REPORT")) {
                    return new LinkResolver.ReportLink(id, permalink, accessLevel);
                } else if (containerType.equals("SHEET")) {
                    return new LinkResolver.SheetLink(id, permalink, accessLevel);
                } else if (containerType.equals("WORKSPACE")) {
                    return new LinkResolver.WorkspaceLink(id, permalink, accessLevel);
                } else if (containerType.equals("SIGHT")) {
                    return new LinkResolver.DashboardLink(id, permalink, accessLevel);
                } else if (containerType.equals("TEMPLATE")) {
                    return new LinkResolver.UserTemplateLink(id, permalink, accessLevel);
                } else if (containerType.equals("FOLDER")) {
                    return new LinkResolver.FolderLink(id, permalink, accessLevel);
                } else if (containerType.equals("UNKNOWN")) {
                    return new LinkResolver.UnknownLink(id, permalink, accessLevel);
                } else {
                    return null;
                }
            } else if (linkType.equals("HOME")) {
                if (containerType.equals("LICENSE_GRANT")) {
                    return new LinkResolver.LicenseGrantAction(id, permalink, accessLevel);
                }
                return new LinkResolver.HomeAction();
            }
            return null;
        }

        @Override
        public LinkResolver.Result getResult() {
            return m_result;
        }
    }
}
