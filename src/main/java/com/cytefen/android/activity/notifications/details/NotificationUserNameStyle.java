/*
 * Makes a user's display name into styled text. System users get only a system-user text
 * appearance, and everyone else gets the name as a link that opens a mailto intent for their
 * email, with a tap metric. Each span covers the whole name.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;

/**
 * Builds a styled user name that contains embedded actionable spans for the notification center.
 */
public class NotificationUserNameStyle {
    public final SpannableString m_userName;

    public NotificationUserNameStyle(Context context, NotificationUserViewModel user) {
        if (user.getPerson().isSystemUser()) {
            m_userName = new SpannableString(user.getDisplayName());

            // INCLUSIVE_EXCLUSIVE means text inserted at the start of the name takes on the span,
            // but text appended at its end does not.
            m_userName.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_SystemUserName), 0,
                    user.getDisplayName().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            m_userName = new SpannableString(user.getDisplayName());

            // create a mailto intent and add the span
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(user.getPerson().getEmail())));
            // The link span is set before the appearance span, and the latter supplies the visible
            // style, since ItemLinkSpan adds none.
            m_userName.setSpan(new ItemLinkSpan(intent, MetricsEvents.makeUIAction(Action.USER_TAPPED)), 0,
                    user.getDisplayName().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // user name representative style
            m_userName.setSpan(new TextAppearanceSpan(context, R.style.NotificationCenter_TextAppearance_Details_UserName), 0,
                    user.getDisplayName().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public SpannableString getSpannableValue() {
        return m_userName;
    }
}
