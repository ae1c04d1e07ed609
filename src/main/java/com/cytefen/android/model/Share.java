/*
 * Immutable record of one share entry: the person or group, a share id, whether the share applies
 * at item scope, and an access level that package code can change. Share.Bean is the mutable parse
 * target filled from a StructuredObject map. The Share constructor checks the bean and converts
 * its access level text to AccessLevel. getAccessLevel and getAccessLevelName convert between the
 * server strings and the enum in both directions.
 */
package com.cytefen.android.model;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class Share {
    static final class Bean implements RemoteBean {
        public Person person;
        public String accessLevel;
        public String scope;
        public String shareId;

        public void load(StructuredObject data, long valueToken) throws IOException {
            long fieldToken;
            // Passing "groupId" stops the share's own "id" field from being read as a group id.
            person = Person.load(data, valueToken, "groupId");
            fieldToken = data.getMapFieldValueToken(valueToken, "id");
            shareId = JsonUtil.parseStringValue("id", data, fieldToken, null);
            fieldToken = data.getMapFieldValueToken(valueToken, "scope");
            scope = JsonUtil.parseStringValue("scope", data, fieldToken, null);
            fieldToken = data.getMapFieldValueToken(valueToken, "accessLevel");
            // Unlike the share id and scope, the access level is parsed with no default.
            accessLevel = JsonUtil.parseStringValue("access level", data, fieldToken);
        }

        @Override
        public void recycle() {
            accessLevel = null;
            scope = null;
            person = null;
        }

        @Override
        public Bean makeCopy() {
            try {
                // clone() copies field references, so the copy shares the same Person object.
                return (Bean) clone();
            } catch(CloneNotSupportedException ex) {
                // never should be called
                throw new Error("clone() not supported in Cloneable", ex);
            }
        }
    }

    private final Person m_person;
    private final String m_shareId;
    private final boolean m_isItemScopeShare;
    private AccessLevel m_accessLevel;

    public synchronized Person getPerson() {
        return m_person;
    }

    public synchronized AccessLevel getAccessLevel() {
        return m_accessLevel;
    }

    public synchronized String getShareId() {
        return m_shareId;
    }

    public synchronized boolean isItemScopeShare() {
        return m_isItemScopeShare;
    }

    synchronized void setAccessLevel(AccessLevel value) {
        m_accessLevel = value;
    }

    public synchronized void setUserSharedAtBothScopes(boolean isShared) {
    }

    /**
     * Person, access level and scope are each checked with Assume.notNull before use; the share id
     * may be null.
     */
    Share(final Bean bean) {
        m_person = getPerson(bean);
        String accessLevel = bean.accessLevel;
        Assume.notNull(accessLevel);
        m_accessLevel = getAccessLevel(accessLevel);
        m_isItemScopeShare = isItemScope(bean);
        m_shareId = bean.shareId;
    }

    private Person getPerson(final Bean serializer) {
        Person person = serializer.person;
        Assume.notNull(person);
        return person;
    }

    private boolean isItemScope(final Bean serializer) {
        String scope = serializer.scope;
        Assume.notNull(scope);
        // Only the exact text "ITEM" counts as item scope; any other value does not.
        return ("ITEM".equals(scope));
    }

    static String getAccessLevelName(AccessLevel value) {
        Assume.notNull(value);
        switch (value) {
            case Viewer:
                return "VIEWER";
            case Editor:
                return "EDITOR";
            case EditorCanShare:
                return "EDITOR_SHARE";
            case Admin:
                return "ADMIN";
            case Owner:
                return "OWNER";
            default:
                throw new RuntimeException("invalid access level");
        }
    }

    /**
     * Inverse of getAccessLevelName; for example, "EDITOR_SHARE" maps to EditorCanShare. Any other
     * string throws RuntimeException, and a null string makes the switch throw
     * NullPointerException.
     */
    static AccessLevel getAccessLevel(final String value) {
        switch (value) {
            case "VIEWER":
                return AccessLevel.Viewer;
            case "EDITOR":
                return AccessLevel.Editor;
            case "EDITOR_SHARE":
                return AccessLevel.EditorCanShare;
            case "ADMIN":
                return AccessLevel.Admin;
            case "OWNER":
                return AccessLevel.Owner;
        }
        throw new RuntimeException("invalid access level");
    }
}
