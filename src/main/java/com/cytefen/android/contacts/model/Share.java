/*
 * Holds one share of an item with a person or group, built from a Bean that is filled from JSON
 * and then converted. Bean.load reads the person, share ID, scope and access-level string; the
 * constructor turns the access-level string into an AccessLevel and the scope into an item-scope
 * flag. The access level and the both-scopes flag stay mutable after construction, and the
 * synchronized accessors guard reads and writes of them.
 */
package com.cytefen.android.contacts.model;

import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.Recyclable;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class Share {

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

    public synchronized void setAccessLevel(AccessLevel accessLevel) {
        m_accessLevel = accessLevel;
    }

    public synchronized void setUserSharedAtBothScopes(boolean isShared) {
        m_isUserSharedAtBothScopes = isShared;
    }

    public final Person m_person;
    public final String m_shareId;
    public AccessLevel m_accessLevel;
    public final boolean m_isItemScopeShare;

    /**
     * Whether the user is shared at both the item scope and the user scope.
     */
    public boolean m_isUserSharedAtBothScopes;

    /**
     * Expects the bean's person, accessLevel and scope to be set, as Bean.load does; the
     * access-level string must be one of the names getAccessLevel accepts, or a RuntimeException
     * is thrown here.
     */
    public Share(Bean share) {
        m_person = getPerson(share);
        m_accessLevel = getAccessLevel(Assume.notNull(share.accessLevel));
        m_isItemScopeShare = isItemScope(share);
        m_shareId = share.shareId;
    }

    public final Person getPerson(Bean share) {
        return Assume.notNull(share.person);
    }

    /**
     * True only for an exact match with "ITEM"; "item" or any other scope gives false.
     */
    public final boolean isItemScope(Bean share) {
        return API_SCOPE_ITEM.equals(Assume.notNull(share.scope));
    }

    /**
     * Inverse of getAccessLevel(String): for example, EditorCanShare maps to "EDITOR_SHARE" and
     * back.
     */
    public static String getAccessLevelName(AccessLevel level) {
        switch (Assume.notNull(level)) {
            case Viewer:
                return "VIEWER";
            case Commenter:
                return "COMMENTER";
            case Editor:
                return "EDITOR";
            case EditorCanShare:
                return "EDITOR_SHARE";
            case Admin:
                return "ADMIN";
            case Owner:
                return "OWNER";
        }
        throw new RuntimeException("invalid access level");
    }

    /**
     * Switching on a null String throws NullPointerException, so level must be non-null; any
     * unlisted name throws RuntimeException.
     */
    public static AccessLevel getAccessLevel(String level) {
        switch (level) {
            case "VIEWER":
                return AccessLevel.Viewer;
            case "COMMENTER":
                return AccessLevel.Commenter;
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

    private static final String API_SCOPE_ITEM = "ITEM";

    public static final class Bean implements Recyclable, Cloneable {
        public Person person;
        public String shareId;
        public String scope;
        public String accessLevel;

        /**
         * Clears the references a reused bean holds; load assigns all four fields again before the
         * bean is used.
         */
        @Override
        public void recycle() {
            person = null;
            accessLevel = null;
            scope = null;
        }

        @Deprecated
        public void load(StructuredObject json, long offset) throws IOException {

            // Passing "groupId" makes the person a group only when that field is present, which
            // leaves "id" free to carry the share ID read below.
            person = Person.load(json, offset, "groupId");

            long shareIdToken = json.getMapFieldValueToken(offset, "id");
            // Share ID and scope fall back to null when their fields are absent; the access level
            // is parsed without a default.
            shareId = JsonUtil.parseStringValue("id", json, shareIdToken, null);

            long scopeToken = json.getMapFieldValueToken(offset, "scope");
            scope = JsonUtil.parseStringValue("scope", json, scopeToken, null);

            long accessLevelToken = json.getMapFieldValueToken(offset, "accessLevel");
            accessLevel = JsonUtil.parseStringValue("access level", json, accessLevelToken);
        }

    }
}
