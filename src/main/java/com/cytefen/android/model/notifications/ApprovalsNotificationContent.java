/*
 * Builds an approval notification from a parsed structured-object tree whose nodes are addressed
 * by long tokens, where a token of 0 means the field is absent. The target is read into a
 * NotificationTarget and wrapped by RequestTargetWrapper.create, which supplies the sheet id and
 * name getters. An optional details block supplies the recipients and the unsubscribe details.
 */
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
 * POJO representation of the JSON-serialized notification details.
 */
public final class ApprovalsNotificationContent extends NotificationContent {
    public final NotificationTarget m_target;
    public final RequestTargetWrapper m_requestTargetWrapper;
    public final Uri m_actionUrl;
    public final ApprovalsSubscriptionDetails m_requestUnsubscribe;
    public final List<Person> m_recipients;

    public List<Person> getRecipients() {
        return m_recipients;
    }

    public Uri getActionUrl() {
        return m_actionUrl;
    }

    public ApprovalsSubscriptionDetails getUnsubscribeDetails() {
        return m_requestUnsubscribe;
    }

    public long getSheetId() {
        return m_requestTargetWrapper.getSheetId();
    }

    public String getSheetName() {
        return m_requestTargetWrapper.getSheetName();
    }

    /**
     * Throws IOException when notificationTarget is missing, when its object type is neither
     * "sheet" nor "row", or when details exist without a notificationRecipients array.
     */
    public ApprovalsNotificationContent(StructuredObject structuredObject, long token) throws IOException {
        long objectToken = structuredObject.getMapFieldValueToken(token, "notificationTarget");
        if (objectToken == 0) {
            throw new IOException("missing notification target");
        }

        m_target = new NotificationTarget(structuredObject, objectToken);
        // Any target type other than "sheet" or "row" fails construction here, so getSheetId and
        // getSheetName always have a wrapper to delegate to.
        m_requestTargetWrapper = RequestTargetWrapper.create(m_target);

        m_actionUrl = Uri.parse(JsonUtil.parseStringValue("actionUrl", structuredObject,
                structuredObject.getMapFieldValueToken(token, "actionUrl")));

        // Without a details block the notification still loads, with no recipients and no
        // unsubscribe details; with one, the recipients array becomes mandatory.
        long detailsToken = structuredObject.getMapFieldValueToken(token, "details");
        if (detailsToken != 0) {
            long subscriptionDetailToken = structuredObject.getMapFieldValueToken(detailsToken, "subscriptionDetails");
            if (subscriptionDetailToken != 0) {
                m_requestUnsubscribe = new ApprovalsSubscriptionDetails(structuredObject, subscriptionDetailToken);
            } else {
                // subscriptionDetails is optional, so callers of getUnsubscribeDetails must handle
                // null.
                m_requestUnsubscribe = null;
            }

            long recipientsToken = structuredObject.getMapFieldValueToken(detailsToken, "notificationRecipients");
            if (recipientsToken == 0) {
                throw new IOException("missing notification recipients list");
            }
            int size = structuredObject.getArraySize(recipientsToken);
            List<Person> recipients = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Recipients keep array order, and an empty array yields an empty list rather than
                // an error.
                recipients.add(Person.load(structuredObject, structuredObject.getArrayElementValueToken(recipientsToken, i)));
            }
            // Wrapped read-only so callers of getRecipients cannot alter the parsed list.
            m_recipients = Collections.unmodifiableList(recipients);
        } else {
            m_recipients = Collections.emptyList();
            m_requestUnsubscribe = null;
        }
    }
}
