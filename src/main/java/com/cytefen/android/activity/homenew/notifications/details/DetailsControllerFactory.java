/*
 * Picks the concrete details controller for a notification summary by its type and, for basic
 * notifications, by its subtype. A type or subtype with no match gets the unsupported controller,
 * so every path returns a new non-null controller. Only the sheet-change and reminder controllers
 * receive the URI launcher; the others take just the notifications, item and listener.
 */
package com.cytefen.android.activity.homenew.notifications.details;

import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.activity.homenew.notifications.details.approval.ApprovalDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.automationmentions.AutomationMentionsNotificationDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.licenserequest.LicenseRequestDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.proofrequest.ProofRequestDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.reminder.ReminderDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.sharing.SharingInvitationDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.sheetchange.SheetChangeDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.unsupported.UnsupportedDetailsController;
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestDetailsController;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;

public final class DetailsControllerFactory {
    /**
     * Each call builds a new controller; for example, a Basic item with subtype JoinOrgRequest
     * gets the license request controller, and a Basic item with any other unmatched subtype gets
     * the unsupported one.
     */
    public static DetailsController createController(final Notifications notifications,
                                                     final NotificationSummary item,
                                                     final DetailsController.Listener listener,
                                                     final ExternalUriLauncher uriLauncher) {

        // A switch on an enum throws NullPointerException when the value is null, so a summary
        // must have a type.
        switch (item.getType()) {
            // Automation mentions, license and join requests and proof requests are basic
            // notifications told apart by their subtype.
            case Basic:
                // The comparisons use ==, so a null subtype matches nothing and falls through to
                // the unsupported controller.
                final NotificationSummary.SubType subType = item.getSubType();
                if (subType == NotificationSummary.SubType.AtMention) {
                    return new AutomationMentionsNotificationDetailsController(notifications, item, listener);
                }
                // License requests and join-organization requests share one controller.
                if (subType == NotificationSummary.SubType.LicenseRequest || subType == NotificationSummary.SubType.JoinOrgRequest) {
                    return new LicenseRequestDetailsController(notifications, item, listener);
                }
                if (subType == NotificationSummary.SubType.ProofRequest) {
                    return new ProofRequestDetailsController(notifications, item, listener);
                }
                return new UnsupportedDetailsController(notifications, item, listener);
            case UpdateRequest:
                return new UpdateRequestDetailsController(notifications, item, listener);
            case Share:
                return new SharingInvitationDetailsController(notifications, item, listener);
            case SheetChange:
                return new SheetChangeDetailsController(notifications, item, listener, uriLauncher);
            case Reminder:
                return new ReminderDetailsController(notifications, item, listener, uriLauncher);
            case Approvals:
                return new ApprovalDetailsController(notifications, item, listener);
            // Any type without its own case here, such as an unmatched enum value, is shown with
            // the unsupported controller.
            default:
                return new UnsupportedDetailsController(notifications, item, listener);
        }
    }
}
