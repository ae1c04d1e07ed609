/*
 * Holds content for a notification kind that has no dedicated handling. Only the "actionUrl"
 * string is read from the token; it is parsed into an Android Uri that getActionUrl returns.
 */
package com.cytefen.android.model.notifications;

import android.net.Uri;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class UnsupportedNotificationContent extends NotificationContent {

    public final Uri m_actionUrl;

    public UnsupportedNotificationContent(StructuredObject externalObj, long token) throws IOException {
        m_actionUrl = Uri.parse(JsonUtil.parseStringValue("actionUrl", externalObj,
            externalObj.getMapFieldValueToken(token, "actionUrl")));
    }

    public Uri getActionUrl() {
        return m_actionUrl;
    }
}
