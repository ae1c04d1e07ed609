/*
 * Builds the "sent to" line for a notification's recipients. Each Person is wrapped in a
 * NotificationUserViewModel, the list is sorted by display name with the given Collator, and up to
 * MAX_SENT_TO_ENTRIES names are joined with a localized separator. The joined names go into a
 * single-count message, or into a plural message that also carries the number of names left out.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.contacts.model.Person;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * ViewModel covering a list of Recipients in a Notification.
 */
public class RecipientListViewModel
{
    private static final int MAX_SENT_TO_ENTRIES = 20;

    public final ArrayList<NotificationUserViewModel> m_users;
    public final String m_displayName;

    public RecipientListViewModel(final Resources resources, final Collection<Person> users, final Collator collator)
    {
        m_users = new ArrayList<>(users.size());
        for (Person user : users)
        {
            m_users.add(new NotificationUserViewModel(resources, user));
        }

        // The Collator gives locale-aware ordering, so the first 20 names shown are the first 20
        // in that order rather than in input order.
        Collections.sort(m_users, (user1, user2) -> collator.compare(user1.getDisplayName(), user2.getDisplayName()));

        StringBuilder stringBuilder = new StringBuilder();
        int userCount = m_users.size();
        int maxEntries = Math.min(MAX_SENT_TO_ENTRIES, userCount);
        // No separator is added after the last name. For an empty collection the loop does not
        // run, and an empty builder is passed to the message.
        for (int i = 0; i < maxEntries; i++)
        {
            NotificationUserViewModel userViewModel = m_users.get(i);
            stringBuilder.append(userViewModel.getDisplayName());

            // Add separators between the different users in the Notification.
            if (i != maxEntries - 1)
            {
                stringBuilder.append(resources.getString(R.string.sent_to_user_separator));
            }
        }

        // With 25 users, 20 names are joined and the plural string gets quantity 5 plus the
        // builder and 5 as format arguments. With exactly 20, the plain message is used.
        if (userCount <= MAX_SENT_TO_ENTRIES)
        {
            m_displayName = resources.getString(R.string.notification_sent_to_message, stringBuilder);
        }
        else
        {
            m_displayName = resources.getQuantityString(R.plurals.notification_sent_to_message_20_plus, userCount - MAX_SENT_TO_ENTRIES, stringBuilder, userCount - MAX_SENT_TO_ENTRIES);
        }
    }

    public String getDisplayName()
    {
        return m_displayName;
    }
}
