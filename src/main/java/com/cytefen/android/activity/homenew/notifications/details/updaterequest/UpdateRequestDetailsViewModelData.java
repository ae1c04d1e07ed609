/*
 * Precomputes what the update request details view shows for one notification: a summary view
 * model, a sheet name span that opens the sheet in GridActivity, a styled sender name, and an
 * optional recipients message. Every value except the subscribed flag is fixed at construction.
 * That flag starts from the content's subscription details and is cleared by the controller after
 * a successful unsubscribe. The notification content is cast to UpdateRequestNotificationContent
 * without a check, so it must be of that type.
 */
package com.cytefen.android.activity.homenew.notifications.details.updaterequest;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;

import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.homenew.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.model.notifications.UpdateRequestSubscriptionDetails;

import java.text.Collator;

class UpdateRequestDetailsViewModelData implements ViewModelData {
    private final SummaryViewModel m_summaryViewModel;
    private final Notification m_notification;
    private final SpannableString m_clickableSheetName;
    private final UpdateRequestAndApprovalsUserNameStyle m_userName;
    private final UpdateRequestNotificationContent m_updateRequestContent;
    private final Intent m_sheetOpenIntent;
    private final String m_recipientsMessage;
    private boolean m_isSubscribed;

    UpdateRequestDetailsViewModelData(Context context, Notification notification, Collator collator) {
        // The summary uses the collator of the notification owner's session, while the recipient
        // list below uses the collator passed in.
        m_summaryViewModel = new SummaryViewModel(notification.getSummary(), context.getResources(), notification.getOwner().getSession().getCollator());
        m_notification = notification;

        final UpdateRequestNotificationContent reviewContent = (UpdateRequestNotificationContent) notification.getContent();
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(reviewContent.getSheetId()));
        // True only when subscription details exist and report a current subscription; without
        // details it starts false.
        m_isSubscribed = reviewContent.getSubscriptionDetails() != null && reviewContent.getSubscriptionDetails().isCurrentlySubscribed();
        m_clickableSheetName = new SpannableString(reviewContent.getSheetName());

        // A single ItemLinkSpan covers the whole sheet name, so a tap anywhere on it uses the
        // sheet open intent, carrying the OPENED_SHEET metric event and the notification
        // engagement event.
        final ItemLinkSpan linkSpan = new ItemLinkSpan(m_sheetOpenIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET), ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION);
        // The span runs from 0 to the name's length. SPAN_INCLUSIVE_EXCLUSIVE extends it over text
        // inserted at its start but not at its end.
        m_clickableSheetName.setSpan(linkSpan, 0, reviewContent.getSheetName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This depends on m_summaryViewModel being assigned first, since the sender is taken from
        // its user list.
        m_userName = new UpdateRequestAndApprovalsUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());
        m_updateRequestContent = reviewContent;

        // the recipients message is only built when there is more than one recipient
        if(m_updateRequestContent.getRecipients().size() > 1) {
            // For example, three recipients produce one combined display name, while one or zero
            // recipients leave the message null, which callers must handle.
            RecipientListViewModel recipientListViewModel = new RecipientListViewModel(context.getResources(), m_updateRequestContent.getRecipients(), collator);
            m_recipientsMessage = recipientListViewModel.getDisplayName();
        } else {
            m_recipientsMessage = null;
        }
    }

    public String getRecipientsMessage() {
        return m_recipientsMessage;
    }

    public SummaryViewModel getSummaryViewModel() {
        return m_summaryViewModel;
    }

    public Notification getNotification() {
        return m_notification;
    }

    public SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    public SpannableString getUserName() {
        return m_userName.getSpannableValue();
    }

    @Override
    public void destroy() {
        //no-op
    }

    /**
     * True whenever subscription details exist, whether or not the user is still subscribed;
     * isSubscribed gives the current state.
     */
    public boolean isSubscription() {
        return m_updateRequestContent.getSubscriptionDetails() != null;
    }

    public boolean isSubscribed() {
        return m_isSubscribed;
    }

    public boolean isRecurringUpdateRequest() {
        final UpdateRequestSubscriptionDetails subscriptionDetails = m_updateRequestContent.getSubscriptionDetails();
        // Null details count as not recurring.
        return subscriptionDetails != null && subscriptionDetails.isRecurring();
    }

    public void setSubscribed(boolean isSubscribed) {
        // This only changes local state and sends no request.
        m_isSubscribed=isSubscribed;
    }

    public UpdateRequestNotificationContent getUpdateRequestContent() {
        return m_updateRequestContent;
    }
}
