package com.cytefen.android.model.notifications;

import android.net.Uri;

import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notification content for update request notifications.
 */
@SuppressWarnings("WeakerAccess")
public final class UpdateRequestNotificationContent extends NotificationContent {
    public final NotificationTarget m_target;
    public final RequestTargetWrapper m_requestTargetWrapper;
    public final Uri m_actionUrl;
    public final List<Person> m_recipients;
    public final UpdateRequestSubscriptionDetails m_requestUnsubscribe;

    /**
     * Creates update request notification content in the given Structured Object at the given root token
     *
     * @param notification structured object that contains the values to be used
     * @param root token for the structured object
     * @throws IOException If an error occurs during the parsing of the Structured Object.
     */
    public UpdateRequestNotificationContent(final StructuredObject notification, final long root) throws IOException {
        // A zero token means the field is absent. Without a notificationTarget the content cannot
        // be built, so the constructor throws IOException instead of leaving fields unset.
        long token = notification.getMapFieldValueToken(root, "notificationTarget");
        if (token != 0L) {
            m_target = new NotificationTarget(notification, token);

            // The wrapper is built from the target, and getSheetId and getSheetName always
            // delegate to it.
            m_requestTargetWrapper = RequestTargetWrapper.create(m_target);

            token = notification.getMapFieldValueToken(root, "actionUrl");
            // actionUrl is read whenever a target exists, whether or not details are present.
            m_actionUrl = Uri.parse(JsonUtil.parseStringValue("actionUrl", notification, token));

            // The details map is optional. When it is absent, recipients are empty and there are
            // no subscription details. When it is present, the recipients list becomes mandatory.
            long detailsToken = notification.getMapFieldValueToken(root, "details");
            if (detailsToken != 0L) {
                long unsubscribeToken = notification.getMapFieldValueToken(detailsToken,
                        "subscriptionDetails");

                // subscriptionDetails is optional inside details, so getSubscriptionDetails may
                // return null.
                if (unsubscribeToken != 0L) {
                    m_requestUnsubscribe = new UpdateRequestSubscriptionDetails(notification, unsubscribeToken);
                } else {
                    m_requestUnsubscribe = null;
                }

                token = notification.getMapFieldValueToken(detailsToken, "notificationRecipients");
                if (token != 0L) {
                    int size = notification.getArraySize(token);
                    // The list is presized to the array length and later wrapped as unmodifiable,
                    // so getRecipients callers cannot change it.
                    List<Person> recipients = new ArrayList<>(size);

                    for (int i = 0; i < size; i++) {
                        long person = notification.getArrayElementValueToken(token, i);
                        recipients.add(Person.load(notification, person));
                    }

                    m_recipients = Collections.unmodifiableList(recipients);
                } else {
                    throw new IOException("missing notification recipients list");
                }
            } else {
                // An empty list rather than null, so callers of getRecipients never need a null
                // check.
                m_recipients = Collections.emptyList();
                m_requestUnsubscribe = null;
            }
        } else {
            throw new IOException("missing notification target");
        }
    }

    /**
     * @return unmodifiable list of {@link Person} objects that are recipients of this notification
     */
    public List<Person> getRecipients() {
        return m_recipients;
    }

    /**
     * @return action {@link Uri} of this notification
     */
    public Uri getActionUrl() {
        return m_actionUrl;
    }

    /**
     * @return {@link UpdateRequestSubscriptionDetails} object for this update
     */
    public UpdateRequestSubscriptionDetails getSubscriptionDetails() {
        return m_requestUnsubscribe;
    }

    /**
     * @return sheet id of the request target
     */
    public long getSheetId() {
        return m_requestTargetWrapper.getSheetId();
    }

    /**
     * @return sheet name of the request target
     */
    public String getSheetName() {
        return m_requestTargetWrapper.getSheetName();
    }
}
