/*
 * Precomputes everything the approval view shows once the full notification is loaded. The
 * constructor casts the content to ApprovalsNotificationContent, so it only fits approval
 * notifications. It builds an intent that opens the sheet, attaches that intent as a tappable span
 * over the sheet name, styles the sender's name, and composes a recipients line when there is more
 * than one recipient. The subscribed flag is the only mutable state: it starts from the
 * unsubscribe details and is set to false by the controller after a successful unsubscribe.
 */
package com.cytefen.android.activity.homenew.notifications.details.approval;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;

import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.homenew.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData;
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestAndApprovalsUserNameStyle;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;

import java.text.Collator;

class ApprovalDetailsViewModelData implements ViewModelData
{
    private final SpannableString m_clickableSheetName;
    private final SummaryViewModel m_summaryViewModel;
    private final Intent m_sheetOpenIntent;
    private final Notification m_notification;
    private final ApprovalsNotificationContent m_notificationContent;
    private final UpdateRequestAndApprovalsUserNameStyle m_userName;
    private final String m_recipientsMessage;

    private boolean m_isSubscribed;

    ApprovalDetailsViewModelData(Context context, Notification notification, Collator collator)
    {
        // The summary is sorted with the collator from the notification owner's session, while the
        // recipients line below uses the collator passed in.
        m_summaryViewModel = new SummaryViewModel(
            notification.getSummary(),
            context.getResources(),
            notification.getOwner().getSession().getCollator());
        m_notification = notification;
        ApprovalsNotificationContent notificationContent = (ApprovalsNotificationContent) notification.getContent();
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(notificationContent.getSheetId()));
        // A notification without unsubscribe details starts as not subscribed.
        m_isSubscribed = notificationContent.getUnsubscribeDetails() != null
            && notificationContent.getUnsubscribeDetails().isCurrentlySubscribed();

        m_clickableSheetName = new SpannableString(notificationContent.getSheetName());
        // The span covers the whole name; for "Budget" it runs from 0 to 6. A tap opens the sheet
        // and records the opened-sheet action and engagement event.
        m_clickableSheetName.setSpan(
            new ItemLinkSpan(m_sheetOpenIntent, MetricsEvents.makeUIAction(Action.OPENED_SHEET), ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION),
            0,
            notificationContent.getSheetName().length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // This takes the summary's single user, so it relies on the summary naming exactly one
        // sender.
        m_userName = new UpdateRequestAndApprovalsUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());
        m_notificationContent = notificationContent;

        // With one recipient or none the message stays null, and the view hides the recipients
        // line; with two or more it holds the joined display name.
        if (m_notificationContent.getRecipients().size() > 1)
        {
            m_recipientsMessage = new RecipientListViewModel(context.getResources(), m_notificationContent.getRecipients(), collator)
                .getDisplayName();
        }
        else
        {
            m_recipientsMessage = null;
        }
    }

    @Override
    public void destroy()
    {
    }

    public String getRecipientsMessage()
    {
        return m_recipientsMessage;
    }

    public SummaryViewModel getSummaryViewModel()
    {
        return m_summaryViewModel;
    }

    public Notification getNotification()
    {
        return m_notification;
    }

    public SpannableString getClickableSheetName()
    {
        return m_clickableSheetName;
    }

    /**
     * Recurrence depends only on whether unsubscribe details exist, not on the current subscribed
     * state, so the link stays visible after unsubscribing and switches to its unsubscribed text.
     */
    public boolean isRecurrent()
    {
        return m_notificationContent.getUnsubscribeDetails() != null;
    }

    public boolean isSubscribed()
    {
        return m_isSubscribed;
    }

    /**
     * This only changes the local flag; the server call is made by the controller before it calls
     * this.
     */
    public void setSubscribed(boolean subscribed)
    {
        m_isSubscribed = subscribed;
    }

    public SpannableString getUserName()
    {
        return m_userName.getSpannableValue();
    }

    public ApprovalsNotificationContent getNotificationContent()
    {
        return m_notificationContent;
    }
}
