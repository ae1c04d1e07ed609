/*
 * Turns a non-empty list of people into user view models sorted by display name with the given
 * Collator. It also builds one label for the group: the single name, two names through a format
 * string, or the first sorted name plus a plural count of the rest.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.model.Person;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NotificationUserListViewModel {
    private final ArrayList<NotificationUserViewModel> m_users;
    private final String m_displayName;

    /**
     * The sort happens before the label is built, so the collator's locale-aware order decides
     * which name is shown first.
     */
    NotificationUserListViewModel(Resources resources, List<Person> users, final Collator collator) {

        m_users = new ArrayList<>(users.size());
        for (Person p : users) {
            m_users.add(new NotificationUserViewModel(resources, p));
        }

        Collections.sort(m_users, new Comparator<NotificationUserViewModel>() {
            @Override
            public int compare(NotificationUserViewModel lhs, NotificationUserViewModel rhs) {
                return collator.compare(lhs.getDisplayName(), rhs.getDisplayName());
            }
        });

        if (m_users.size() == 1) {
            m_displayName = m_users.get(0).getDisplayName();
        } else if (m_users.size() == 2) {
            m_displayName = resources.getString(
                2131821732,
                m_users.get(0).getDisplayName(),
                m_users.get(1).getDisplayName());
        } else if (m_users.size() > 2) {
            // Example: sorted users [Ana, Ben, Cy, Dee] give quantity 3 with arguments "Ana" and
            // 3. The count excludes the named first user.
            m_displayName = resources.getQuantityString(
                R.plurals.notification_summary_list_3_and_more_people,
                m_users.size() - 1,
                m_users.get(0).getDisplayName(),
                m_users.size() - 1);
        } else {
            // An empty list is rejected, so callers must supply at least one person.
            throw new IllegalArgumentException("persons array should not be empty");
        }
    }

    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Exposes the internal sorted list, not a copy.
     */
    public ArrayList<NotificationUserViewModel> getUsers() {
        return m_users;
    }

    /**
     * Valid only for exactly one user. Any other size throws.
     */
    public NotificationUserViewModel getSingleUser() {
        if (m_users.size() != 1) {
            throw new IllegalStateException();
        }

        return m_users.get(0);
    }
}
