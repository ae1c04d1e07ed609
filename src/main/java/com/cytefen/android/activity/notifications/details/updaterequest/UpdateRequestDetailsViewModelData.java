/*
 * Builds, once per loaded notification, everything the update-request view displays: a summary
 * model, the sender's styled name, the sheet name as a link that opens the sheet, the recipients
 * text and a subscribed flag. All derived values are computed in the constructor. Only the
 * subscribed flag changes afterwards, through setSubscribed, which the controller calls after a
 * successful unsubscribe.
 */
package com.cytefen.android.activity.notifications.details.updaterequest;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import com.cytefen.android.activity.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.notifications.details.NotificationUserNameStyle;
import com.cytefen.android.activity.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.notifications.details.SummaryViewModel;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.model.notifications.UpdateRequestSubscriptionDetails;

import java.text.Collator;

public class UpdateRequestDetailsViewModelData implements ViewModelData
{
    public final Notification m_notification;
    public final UpdateRequestNotificationContent m_updateRequestContent;
    public final NotificationUserNameStyle m_userName;
    public final SpannableString m_clickableSheetName;
    public final Intent m_sheetOpenIntent;
    public final SummaryViewModel m_summaryViewModel;
    public final String m_recipientsMessage;
    public boolean m_isSubscribed;

    /**
     * The collator argument feeds the recipients list, while the summary model takes its collator
     * from the session of the notification's owner.
     */
    public UpdateRequestDetailsViewModelData(Context context, Notification notification, Collator collator)
    {
        m_summaryViewModel = new SummaryViewModel(notification.getSummary(), context.getResources(), notification.getOwner().getSession().getCollator());
        m_notification = notification;

        // The cast requires the notification to carry update-request content.
        UpdateRequestNotificationContent content = (UpdateRequestNotificationContent) notification.getContent();
        // Built once, this intent opens the sheet grid for this sheet id and is shared with the
        // link span below.
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(content.getSheetId()));
        // Subscribed only when subscription details exist and report a current subscription; a
        // one-off request starts unsubscribed.
        m_isSubscribed = content.getSubscriptionDetails() != null && content.getSubscriptionDetails().isCurrentlySubscribed();

        // The whole sheet name becomes one link: for an 8-character name the span covers 0 to 8.
        // INCLUSIVE_EXCLUSIVE means text inserted at the start would join the span, but text
        // appended at the end would not.
        m_clickableSheetName = new SpannableString(content.getSheetName());
        m_clickableSheetName.setSpan(new ItemLinkSpan(m_sheetOpenIntent, ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, content.getSheetName().length(),
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        // The styled name uses the summary's single user, the same user the view shows in the face
        // image.
        m_userName = new NotificationUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());

        m_updateRequestContent = content;

        // A recipients line is built only for two or more recipients. With 3, the display name
        // comes from RecipientListViewModel; with 1 or 0 it stays null and the view hides the
        // line.
        if (m_updateRequestContent.getRecipients().size() > 1)
        {
            RecipientListViewModel recipientListViewModel = new RecipientListViewModel(
                    context.getResources(), m_updateRequestContent.getRecipients(), collator);
            m_recipientsMessage = recipientListViewModel.getDisplayName();
        }
        else
        {
            m_recipientsMessage = null;
        }
    }

    /**
     * Returns a message which lists the recipients of the update request. If that list contains at most one
     * recipient, this method returns null.
     */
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

    public SpannableString getUserName()
    {
        return m_userName.getSpannableValue();
    }

    /**
     * True for any request with subscription details, whether or not the user is still subscribed;
     * isSubscribed tracks the current state.
     */
    public boolean isSubscription()
    {
        return m_updateRequestContent.getSubscriptionDetails() != null;
    }

    public boolean isSubscribed()
    {
        return m_isSubscribed;
    }

    /**
     * Without subscription details, this returns false.
     */
    public boolean isRecurringUpdateRequest()
    {
        UpdateRequestSubscriptionDetails subscriptionDetails = m_updateRequestContent.getSubscriptionDetails();
        return subscriptionDetails != null && subscriptionDetails.isRecurring();
    }

    /**
     * After construction, only the unsubscribe callback changes this flag.
     */
    public void setSubscribed(boolean subscribed)
    {
        m_isSubscribed = subscribed;
    }

    /**
     * Nothing to release, because the fields hold only in-memory values.
     */
    @Override
    public void destroy()
    {

    }

    public UpdateRequestNotificationContent getUpdateRequestContent()
    {
        return m_updateRequestContent;
    }
}
