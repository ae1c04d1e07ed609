/*
 * Picks the details controller class that fits a notification's type and, for Basic notifications,
 * its subtype and template. Each branch passes only the repositories and launcher that its
 * controller takes. Any case that no branch names falls back to a generic controller:
 * UnsupportedDetailsController for types and BasicDetailsController for subtypes.
 */
package com.cytefen.android.activity.notifications.details;

import com.cytefen.android.activity.notifications.details.accessrequest.AccessRequestDetailsController;
import com.cytefen.android.activity.notifications.details.approval.ApprovalDetailsController;
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController;
import com.cytefen.android.activity.notifications.details.basic.conversationsubscription.ConversationSubscriptionDetailsController;
import com.cytefen.android.activity.notifications.details.licenserequest.LicenseRequestDetailsController;
import com.cytefen.android.activity.notifications.details.reminder.ReminderDetailsController;
import com.cytefen.android.activity.notifications.details.sharing.SharingInvitationDetailsController;
import com.cytefen.android.activity.notifications.details.sheetchange.SheetChangeDetailsController;
import com.cytefen.android.activity.notifications.details.unsupported.UnsupportedDetailsController;
import com.cytefen.android.activity.notifications.details.updaterequest.UpdateRequestDetailsController;
import com.cytefen.android.framework.util.ExternalUriLauncher;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepository;

/**
 * Creates the details controller matching a notification's type
 */
public final class DetailsControllerFactory {

    public static DetailsController createController(
            AccountInfoRepository accountInfoRepository,
            LicenseRequestsRepository licenseRequestsRepository,
            Notifications model,
            NotificationSummary item,
            DetailsController.Listener listener,
            ExternalUriLauncher externalUriLauncher) {

        // Switching on an enum throws NullPointerException if getType returns null, so the type
        // must be set. Every type not listed here goes to UnsupportedDetailsController.
        switch (item.getType()) {
            case SheetChange:
                // This is the only controller given the account info repository.
                return new SheetChangeDetailsController(accountInfoRepository, model, item, listener, externalUriLauncher);

            case Approvals:
                return new ApprovalDetailsController(model, item, listener);

            case UpdateRequest:
                return new UpdateRequestDetailsController(model, item, listener);

            case Share:
                return new SharingInvitationDetailsController(model, item, listener);

            case Reminder:
                return new ReminderDetailsController(model, item, listener, externalUriLauncher);

            case Basic:
                return createBasicController(licenseRequestsRepository, model, item, listener);

            default:
                return new UnsupportedDetailsController(model, item, listener);
        }
    }

    public static DetailsController createBasicController(
            LicenseRequestsRepository licenseRequestsRepository,
            Notifications model,
            NotificationSummary item,
            DetailsController.Listener listener) {

        // A null subtype is checked first, because switching on null would throw.
        NotificationSummary.SubType subType = item.getSubType();

        if (subType == null) {
            return new BasicDetailsController(model, item, listener);
        }

        switch (subType) {
            case LicenseRequest:
            // License and join-organisation requests share one controller, and only this one gets
            // the licence requests repository.
            case JoinOrgRequest:
                return new LicenseRequestDetailsController(licenseRequestsRepository, model, item, listener);

            case ConversationSubscription:
                return new ConversationSubscriptionDetailsController(model, item, listener);

            case Dynamic:
                // Dynamic items are split by template, and the template must be non-null for the
                // same reason as the type above. Any template other than AccessRequest leaves both
                // switches and reaches the Basic fallback below.
                switch (item.getTemplate()) {
                    case AccessRequest:
                        return new AccessRequestDetailsController(model, item, listener);
                }
        }

        // This fallback covers subtypes not listed above and Dynamic items with other templates.
        return new BasicDetailsController(model, item, listener);
    }
}
