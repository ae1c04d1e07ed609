/*
 * Reads the fields shared by all notification targets from a notificationTarget map: the object's
 * id, name, type and URL, plus optional parent details. Content classes build one first and then
 * read its getters, while RequestTargetWrapper and ReminderNotificationContent choose between
 * object and parent fields from the type strings. Every field is final and set once in the
 * constructor.
 */
package com.cytefen.android.model.notifications;

import android.text.TextUtils;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.net.URI;

/**
 * Notification target wrapper. Contains data that is common to both single row and multi-row
 * definitions.
 */
public final class NotificationTarget {
    public final long m_parentObjectId;
    public final String m_parentObjectType;
    public final String m_parentObjectName;
    public final long m_objectId;
    public final String m_objectName;
    public final String m_objectType;
    public final String m_objectUrl;
    /**
     * True only when objectUrl is non-empty and its host begins with "workapps".
     */
    public final boolean m_isWorkApp;

    public String getObjectType() {
        return m_objectType;
    }

    public long getObjectId() {
        return m_objectId;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public long getParentObjectId() {
        return m_parentObjectId;
    }

    public String getParentObjectType() {
        return m_parentObjectType;
    }

    public String getParentObjectName() {
        return m_parentObjectName;
    }

    public String getObjectUrl() {
        return m_objectUrl;
    }

    public boolean getIsWorkApp() {
        return m_isWorkApp;
    }

    public NotificationTarget(StructuredObject structuredObject, long token) throws IOException {
        // A missing parentObjectId defaults to 0, which means no parent; parent type and name then
        // stay null and are not read at all.
        m_parentObjectId = JsonUtil.parseLongValue("parent object id", structuredObject,
                structuredObject.getMapFieldValueToken(token, "parentObjectId"), 0L);
        if (m_parentObjectId != 0) {
            m_parentObjectType = JsonUtil.parseStringValue("parent object type", structuredObject,
                    structuredObject.getMapFieldValueToken(token, "parentObjectType"), null);
            m_parentObjectName = JsonUtil.parseStringValue("parent object name", structuredObject,
                    structuredObject.getMapFieldValueToken(token, "parentObjectName"), null);
        } else {
            m_parentObjectType = null;
            m_parentObjectName = null;
        }

        // Unlike the other target fields, objectId is parsed without a default.
        m_objectId = JsonUtil.parseLongValue("object id", structuredObject,
                structuredObject.getMapFieldValueToken(token, "objectId"));
        // Name, type and URL default to null when absent; RequestTargetWrapper.create rejects a
        // null type and ShareNotificationContent rejects a null name themselves.
        m_objectName = JsonUtil.parseStringValue("object name", structuredObject,
                structuredObject.getMapFieldValueToken(token, "objectName"), null);
        m_objectType = JsonUtil.parseStringValue("object type", structuredObject,
                structuredObject.getMapFieldValueToken(token, "objectType"), null);
        m_objectUrl = JsonUtil.parseStringValue("object url", structuredObject,
                structuredObject.getMapFieldValueToken(token, "objectUrl"), null);

        // Depends on m_objectUrl, so it is assigned last.
        m_isWorkApp = !TextUtils.isEmpty(m_objectUrl) && URI.create(m_objectUrl).getHost().startsWith("workapps");
    }
}
