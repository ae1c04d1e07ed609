package com.cytefen.android.activity.homenew.notifications.details.updaterequest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel;
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;

/**
 * This helper class is used to help style the sender and commentor user names for update request and approval notifications
 */
public class UpdateRequestAndApprovalsUserNameStyle {
    /** The constructed, stylized spannable object */
    private final SpannableString m_userName;

    /**
     * Stylizes a notification user and returns a SpannableString.
     * @param context the context
     * @param person the person to style
     */
    public UpdateRequestAndApprovalsUserNameStyle(Context context, NotificationUserViewModel person) {
        // System users get only a distinct text appearance and no link. Everyone else gets a
        // tappable mailto link.
        if (person.getPerson().isSystemUser()) {
            m_userName = new SpannableString(person.getDisplayName());
            // Spans cover the whole name, from 0 to its length. INCLUSIVE_EXCLUSIVE means text
            // inserted at the start joins the span and text appended at the end does not.
            m_userName.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_SystemUserName), 0, person.getDisplayName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            m_userName = new SpannableString(person.getDisplayName());
            Intent userApptIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + Uri.encode(person.getPerson().getEmail())));
            m_userName.setSpan(new ItemLinkSpan(userApptIntent, MetricsEvents.makeUIAction(Action.USER_TAPPED)), 0, person.getDisplayName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The appearance span is added after the link span over the same range, so both apply
            // to the full name.
            m_userName.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_UserName), 0, person.getDisplayName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Gets the spannable.
     * @return the spannable
     */
    public SpannableString getSpannableValue() {
        return m_userName;
    }
}
