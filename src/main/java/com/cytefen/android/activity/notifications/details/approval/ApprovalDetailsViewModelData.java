package com.cytefen.android.activity.notifications.details.approval;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;

import com.cytefen.android.activity.notifications.details.ItemLinkSpan;
import com.cytefen.android.activity.notifications.details.NotificationUserNameStyle;
import com.cytefen.android.activity.notifications.details.RecipientListViewModel;
import com.cytefen.android.activity.notifications.details.SummaryViewModel;
import com.cytefen.android.activity.notifications.details.ViewModelData;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;

import java.text.Collator;

/**
 * ViewModel containing data for laying out an ApprovalNotificationView.
 */
public class ApprovalDetailsViewModelData implements ViewModelData
{
    public final SummaryViewModel m_summaryViewModel;
    public final Notification m_notification;

    // Intent to launch the sheet the Approval was started in
    public final Intent m_sheetOpenIntent;

    // Notification can be unsubscribed
    public boolean m_isSubscribed;

    // String with metrics and click handler baked in
    public final SpannableString m_clickableSheetName;

    /**
     * Styled name of the single user from the summary's user list.
     */
    public final NotificationUserNameStyle m_userName;

    // Part of the Notification where Recipient data lives
    public final ApprovalsNotificationContent m_notificationContent;

    // Text listing the recipients of this Approval, or null if there is at most one
    public final String m_recipientsMessage;

    @Override
    public void destroy()
    {
        // no-op
    }

    public ApprovalDetailsViewModelData(Context context, Notification notificationIn, Collator collator)
    {
        NotificationSummary summary = notificationIn.getSummary();
        // The summary list sorts with the session's collator, while the recipients below use the
        // collator passed in.
        m_summaryViewModel = new SummaryViewModel(summary, context.getResources(), notificationIn.getOwner().getSession().getCollator());

        m_notification = notificationIn;

        // The notification must carry ApprovalsNotificationContent, or this cast throws
        // ClassCastException.
        ApprovalsNotificationContent notificationContent = (ApprovalsNotificationContent) m_notification.getContent();

        // Load Intent to load the sheet the approval request belongs to
        m_sheetOpenIntent = GridActivity.getStartIntent(context, SheetGrid.getLocator(notificationContent.getSheetId()));

        // Load unsubscribe details
        m_isSubscribed = notificationContent.getUnsubscribeDetails() != null && notificationContent.getUnsubscribeDetails().isCurrentlySubscribed();

        // Autolink the sheet name and add click handling for metrics
        m_clickableSheetName = new SpannableString(notificationContent.getSheetName());
        // The span covers the whole sheet name, from 0 to its length.
        m_clickableSheetName.setSpan(new ItemLinkSpan(m_sheetOpenIntent, ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, notificationContent.getSheetName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Style the user name
        m_userName = new NotificationUserNameStyle(context, m_summaryViewModel.getUserListViewModel().getSingleUser());

        // Load the extra recipient metadata
        m_notificationContent = notificationContent;
        // Recipient text is built only for two or more recipients. With one or none it stays null.
        if (m_notificationContent.getRecipients().size() > 1)
        {
            RecipientListViewModel recipientListModel = new RecipientListViewModel(context.getResources(), m_notificationContent.getRecipients(), collator);
            m_recipientsMessage = recipientListModel.getDisplayName();
        }
        else
        {
            m_recipientsMessage = null;
        }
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
     * @return True if this Approval has unsubscribe details
     */
    public boolean isRecurrent()
    {
        // True whenever unsubscribe details exist, whether or not the user is still subscribed.
        return m_notificationContent.getUnsubscribeDetails() != null;
    }

    public boolean isSubscribed()
    {
        return m_isSubscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        // The controller clears this after a successful unsubscribe so the menu item is hidden.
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
