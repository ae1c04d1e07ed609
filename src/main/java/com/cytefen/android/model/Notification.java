/*
 * Holds one notification's id and, once loaded, its parsed summary and type-specific content.
 * load(boolean) hands the notification to its owning Notifications, whose response processor calls
 * load(StructuredObject, long) with the server JSON. That method parses the summary and then picks
 * a content class by the summary's type, with Basic notifications further split by subtype and
 * template. Summary and content are replaced together under the object's lock, and the
 * synchronized getters read them under the same lock.
 */
package com.cytefen.android.model;

import androidx.annotation.WorkerThread;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.notifications.AccessRequestNotificationContent;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;
import com.cytefen.android.model.notifications.BasicNotificationContent;
import com.cytefen.android.model.notifications.LicenseRequestNotificationContent;
import com.cytefen.android.model.notifications.NotificationContent;
import com.cytefen.android.model.notifications.ReminderNotificationContent;
import com.cytefen.android.model.notifications.ShareNotificationContent;
import com.cytefen.android.model.notifications.SheetChangeNotificationContent;
import com.cytefen.android.model.notifications.UnsupportedNotificationContent;
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.IOException;

public final class Notification implements Locatable {
    public final Notifications m_owner;
    public final long m_id;
    public NotificationContent m_content;
    public NotificationSummary m_summary;

    public Notification(Notifications owner, long id) {
        m_owner = owner;
        m_id = id;
    }

    public Notifications getOwner() {
        return m_owner;
    }

    public long getId() {
        return m_id;
    }

    public CallbackFuture<?> load(boolean forceRefresh) {
        return m_owner.loadNotification(this, forceRefresh);
    }

    public void load(StructuredObject json, long notificationToken) throws IOException {
        synchronized (this) {
            // The summary is stored before the switch because getBasicNotificationContent reads
            // m_summary to choose a subtype; assigning it afterwards would make every Basic
            // notification unsupported.
            NotificationSummary summary = m_summary = new NotificationSummary(json, notificationToken);
            switch (summary.getType()) {
                case SheetChange:
                    m_content = new SheetChangeNotificationContent(json, notificationToken);
                    break;

                case Approvals:
                    m_content = new ApprovalsNotificationContent(json, notificationToken);
                    break;

                case UpdateRequest:
                    m_content = new UpdateRequestNotificationContent(json, notificationToken);
                    break;

                case Share:
                    m_content = new ShareNotificationContent(json, notificationToken);
                    break;

                case Reminder:
                    m_content = new ReminderNotificationContent(json, notificationToken);
                    break;

                case Basic:
                    m_content = getBasicNotificationContent(json, notificationToken);
                    break;

                // Unsupported and any type without its own case get placeholder content rather
                // than an error.
                default:
                    m_content = new UnsupportedNotificationContent(json, notificationToken);
                    break;
            }
        }
    }

    public synchronized NotificationSummary getSummary() {
        return m_summary;
    }

    public synchronized NotificationContent getContent() {
        return m_content;
    }

    @WorkerThread
    public final NotificationContent getBasicNotificationContent(StructuredObject json, long notificationToken) throws IOException {
        // Guards direct calls made before a Basic summary is stored; when reached from load, the
        // summary is always set and of type Basic.
        if (m_summary == null || m_summary.getType() != NotificationSummary.Type.Basic) {
            Logger.d("Attempt to get Basic NotificationContent from a null or non-basic notification");
            return new UnsupportedNotificationContent(json, notificationToken);
        }

        NotificationSummary.SubType basicType = m_summary.getSubType();
        // A missing or unrecognised subtype parses to null, so such Basic notifications get plain
        // basic content.
        if (basicType == null) {
            return new BasicNotificationContent(json, notificationToken);
        }

        switch (basicType) {
            case Dynamic:
                NotificationSummary.Template template = m_summary.getTemplate();
                // The template is never null here: Template.parse returns Basic for a missing or
                // unknown path, and the JSON constructor uses Basic when there are no details.
                switch (template) {
                    case AccessRequest:
                        return new AccessRequestNotificationContent(json, notificationToken);
                    default:
                        // add additional cases here.
                        // default falls through so that new dynamic templates in the future will display
                        return new BasicNotificationContent(json, notificationToken);
                }

            case LicenseRequest:
            case JoinOrgRequest:
                return new LicenseRequestNotificationContent(json, notificationToken);
        }
        // Message, ConversationSubscription, AtMention and ProofRequest subtypes reach this line
        // and get basic content.
        return new BasicNotificationContent(json, notificationToken);
    }
}
