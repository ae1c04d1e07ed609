package com.cytefen.android.model.notifications;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * {@link com.cytefen.smsheet.StructuredObject} encapsulation of an update request subscription details.
 */

public final class UpdateRequestSubscriptionDetails {
    public final long m_subscriptionId;
    public final boolean m_isRecurring;
    public final boolean m_currentlySubscribed;

    /**
     * Gets the subscription id for this object.
     *
     * @return the subscription id
     */
    public long getSubscriptionId() {
        return m_subscriptionId;
    }

    /**
     * Gets if this object is recurring
     *
     * @return true if this is a recurring object otherwise false
     */
    public boolean isRecurring() {
        return m_isRecurring;
    }

    /**
     * Gets if the user for this notification is currently subscribed.
     *
     * @return true if user is currently subscribed
     */
    public boolean isCurrentlySubscribed() {
        return m_currentlySubscribed;
    }

    /**
     * Creates subscription details at the given root token
     *
     * @param notification structured object that contains the values to be used
     * @param root  token for the structured object
     * @throws IOException if an error occurs during the parsing of the Structured Object.
     */
    public UpdateRequestSubscriptionDetails(final StructuredObject notification, final long root) throws IOException {
        // recurrenceId is optional and only its presence is kept. Its parsed value is discarded,
        // and m_isRecurring is true whenever the field exists.
        long token = notification.getMapFieldValueToken(root, "recurrenceId");
        Long id = (token != 0L) ? JsonUtil.parseLongValue("recurrence id", notification, token) : null;
        m_isRecurring = id != null ? true : false;

        // Unlike recurrenceId, subscriptionId and currentlySubscribed are read without checking
        // the token for zero, so their absence is left to JsonUtil.
        token = notification.getMapFieldValueToken(root, "subscriptionId");
        m_subscriptionId = JsonUtil.parseLongValue("subscription id", notification, token);

        token = notification.getMapFieldValueToken(root, "currentlySubscribed");
        m_currentlySubscribed = JsonUtil.parseBooleanValue("currently subscribed", notification, token);
    }
}
