/*
 * Builds a share notification: the shared object taken from the target, the recipients, and the
 * access level granted. The constructor requires a target with a non-null name, maps its type
 * string to CytefenItemType, and reads recipients and access level from an optional details block.
 * Without details, recipients are empty and access defaults to Editor.
 */
package com.cytefen.android.model.notifications;

import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO representation of the JSON-serialized notification details.
 */
public final class ShareNotificationContent extends NotificationContent {
    public final NotificationTarget m_target;
    public final List<Person> m_recipients;
    public final AccessLevel m_accessLevel;
    /**
     * Null when the target type is absent or unsupported, while getObjectTypeString still returns
     * the raw string in those cases.
     */
    public final CytefenItemType m_objectType;

    public AccessLevel getAccessLevel() {
        return m_accessLevel;
    }

    public List<Person> getRecipients() {
        return m_recipients;
    }

    public long getObjectId() {
        return m_target.getObjectId();
    }

    public String getObjectName() {
        return Assume.notNull(m_target.getObjectName());
    }

    public String getObjectUrl() {
        return m_target.getObjectUrl();
    }

    public CytefenItemType getObjectType() {
        return m_objectType;
    }

    public String getObjectTypeString() {
        return m_target.getObjectType();
    }

    /**
     * Matching is case-insensitive after lowercasing, so "Sheet" and "SHEET" both give SHEET, and
     * "sight" maps to DASHBOARD. A null type returns null without a warning, while an unknown type
     * is logged before null is returned.
     */
    public final CytefenItemType parseObjectType() {
        String value = m_target.getObjectType();
        if (value == null) {
            return null;
        }

        switch (value.toLowerCase()) {
            case "sheet":
                return CytefenItemType.SHEET;
            case "sight":
                return CytefenItemType.DASHBOARD;
            case "report":
                return CytefenItemType.REPORT;
            case "workspace":
                return CytefenItemType.WORKSPACE;
            default:
                //that value is not handled here
                Logger.w(String.format("Unsupported share object type %s", value));
                return null;
        }
    }

    /**
     * Matches exact upper-case names only; any other value throws IllegalArgumentException, which
     * is unchecked and so passes through callers that declare only IOException.
     */
    public static AccessLevel parseAccessLevel(String value) {
        switch (value) {
            case "OWNER":
                return AccessLevel.Owner;
            case "ADMIN":
                return AccessLevel.Admin;
            case "VIEWER":
                return AccessLevel.Viewer;
            case "EDITOR":
                return AccessLevel.Editor;
            case "EDITOR_SHARE":
                return AccessLevel.EditorCanShare;
            case "COMMENTER":
                return AccessLevel.Commenter;
            default:
                throw new IllegalArgumentException("invalid access level");
        }
    }

    /**
     * The token is the details map. An explicit accessLevel takes precedence; otherwise readOnly
     * true gives Viewer and false gives Editor, and with neither field present the notification is
     * rejected with IOException.
     */
    public static AccessLevel calculateAccessLevel(StructuredObject structuredObject, long token) throws IOException {
        long accessLevelToken = structuredObject.getMapFieldValueToken(token, "accessLevel");
        if (accessLevelToken != 0) {
            return ShareNotificationContent.parseAccessLevel(
                    JsonUtil.parseStringValue("accessLevel", structuredObject, accessLevelToken));
        }

        //NOTE: readOnly is read from the "details" children.
        long readOnlyToken = structuredObject.getMapFieldValueToken(token, "readOnly");
        if (readOnlyToken != 0) {
            return structuredObject.getBoolean(readOnlyToken) ? AccessLevel.Viewer : AccessLevel.Editor;
        }

        throw new IOException("Missing access level");
    }

    public ShareNotificationContent(StructuredObject structuredObject, long token) throws IOException {
        long objectToken = structuredObject.getMapFieldValueToken(token, "notificationTarget");
        if (objectToken == 0) {
            throw new IOException("missing notification target");
        }

        m_target = new NotificationTarget(structuredObject, objectToken);
        // Checked here so that the Assume.notNull in getObjectName holds for every constructed
        // instance.
        if (m_target.getObjectName() == null) {
            throw new IOException("object name should not be null");
        }

        // Reads m_target, so it must run after m_target is assigned.
        m_objectType = parseObjectType();

        long detailsToken = structuredObject.getMapFieldValueToken(token, "details");
        if (detailsToken != 0) {
            long recipientsToken = structuredObject.getMapFieldValueToken(detailsToken, "notificationRecipients");
            if (recipientsToken == 0) {
                throw new IOException("missing notification recipients list");
            }
            int size = structuredObject.getArraySize(recipientsToken);
            List<Person> recipients = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                recipients.add(Person.load(structuredObject, structuredObject.getArrayElementValueToken(recipientsToken, i)));
            }
            // Wrapped read-only so callers of getRecipients cannot alter the parsed list.
            m_recipients = Collections.unmodifiableList(recipients);

            // Given the details token because both accessLevel and readOnly live under details.
            m_accessLevel = ShareNotificationContent.calculateAccessLevel(structuredObject, detailsToken);
        } else {
            m_recipients = Collections.emptyList();
            // Editor is assumed when no details are sent.
            m_accessLevel = AccessLevel.Editor;
        }
    }
}
