/*
 * Builds a recipient label from a collection of people: it sorts them by display name using the
 * given collator, lists at most twenty names, and adds a pluralized count of any others.
 */
package com.cytefen.android.activity.homenew.notifications.details;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel;
import com.cytefen.android.contacts.model.Person;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RecipientListViewModel {
    private final ArrayList<NotificationUserViewModel> m_users;

    private final String m_displayName;

    public RecipientListViewModel(Resources resources,
                                  Collection<Person> users,
                                  final Collator collator) {
        m_users = new ArrayList<>(users.size());
        for (Person person : users) {
            m_users.add(new NotificationUserViewModel(resources, person));
        }
        // Sorting happens before the preview is cut, so the twenty names shown are the first
        // twenty in collator order.
        Collections.sort(m_users, (lhs, rhs) -> collator.compare(lhs.getDisplayName(), rhs.getDisplayName()));

        // Make a human readable list of the first 20 people in the list:
        StringBuilder builder = new StringBuilder();
        int total = m_users.size();
        int previewSize = Math.min(20, total);
        for (int i = 0; i < previewSize; i++) {
            builder.append(m_users.get(i).getDisplayName());
            // The delimiter goes only between names, never after the last one shown.
            if (i != previewSize - 1) {
                builder.append(resources.getString(R.string.notification_center_details_map_delim));
            }
        }

        // An empty collection gives an empty name list inside the recipients label.
        if (total <= 20) {
            m_displayName = resources.getString(R.string.notification_center_details_recipients_label, builder);
        } else {
            // Example: 25 people give 20 joined names and remaining 5, passed both as the plural
            // quantity and as a format argument.
            int remaining = total - 20;
            m_displayName = resources.getQuantityString(
                    R.plurals.notification_sent_to_message_20_plus,
                    remaining,
                    builder,
                    remaining);
        }
    }

    public String getDisplayName() {
        return m_displayName;
    }
}
