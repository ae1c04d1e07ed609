/*
 * Holds the subscription id and the current subscribed flag read from a subscriptionDetails map;
 * ApprovalsNotificationContent builds it only when that map is present. Both values go through the
 * parse helpers without a default argument, unlike the optional fields elsewhere in this package.
 */
package com.cytefen.android.model.notifications;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * POJO representation of the JSON-serialized approval subscription details.
 */
public final class ApprovalsSubscriptionDetails {
    public final long m_subscriptionId;
    public final boolean m_currentlySubscribed;

    public long getSubscriptionId() {
        return m_subscriptionId;
    }

    public boolean isCurrentlySubscribed() {
        return m_currentlySubscribed;
    }

    /**
     * The token is the subscriptionDetails map itself, and both keys are looked up directly under
     * it.
     */
    public ApprovalsSubscriptionDetails(StructuredObject structuredObject, long token) throws IOException {
        m_subscriptionId = JsonUtil.parseLongValue("subscription id", structuredObject,
                structuredObject.getMapFieldValueToken(token, "subscriptionId"));
        m_currentlySubscribed = JsonUtil.parseBooleanValue("currently subscribed", structuredObject,
                structuredObject.getMapFieldValueToken(token, "currentlySubscribed"));
    }
}
