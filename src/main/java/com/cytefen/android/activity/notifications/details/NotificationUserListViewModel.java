/*
 * Wraps a non-empty list of people as user view models sorted by display name, and builds one
 * summary label for the whole group. The label's form depends on how many people there are, and
 * the sort fixes which name comes first.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.contacts.model.Person;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Container for a list of users who are involved in a notification
 */
public final class NotificationUserListViewModel {
    public final String m_displayName;
    public final ArrayList<NotificationUserViewModel> m_users;

    public NotificationUserListViewModel(Resources resources, List<Person> persons, final Collator collator) {
        m_users = new ArrayList<>(persons.size());

        for (Person person : persons) {
            m_users.add(new NotificationUserViewModel(resources, person));
        }

        // The collator gives locale-aware ordering, and the first sorted name is the one the label
        // uses.
        Collections.sort(m_users, new Comparator<NotificationUserViewModel>() {
            @Override
            public int compare(NotificationUserViewModel user1, NotificationUserViewModel user2) {
                return collator.compare(user1.getDisplayName(), user2.getDisplayName());
            }
        });

        if (m_users.size() == 1) {
            m_displayName = m_users.get(0).getDisplayName();
        } else if (m_users.size() == 2) {
            // For two people, both names go into the two-person format string.
            m_displayName = resources.getString(R.string.notification_summary_list_2_people, m_users.get(0).getDisplayName(), m_users.get(1).getDisplayName());
        } else if (m_users.size() > 2) {
            // For more than two people, the first name is followed by a count of the others, and
            // that count also picks the plural form: four people give the first name plus "3".
            int remaining = m_users.size() - 1;
            m_displayName = resources.getQuantityString(R.plurals.notification_summary_list_3_and_more_people, remaining, m_users.get(0).getDisplayName(), remaining);
        } else {
            // An empty list is rejected only after the empty sort, so no label is ever built for
            // nobody.
            throw new IllegalArgumentException("persons array should not be empty");
        }
    }

    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up here.
     */
    public ArrayList<NotificationUserViewModel> getUsers() {
        return m_users;
    }

    public NotificationUserViewModel getSingleUser() {
        // Throws unless the list holds exactly one user.
        if (m_users.size() != 1) {
            throw new IllegalStateException();
        }

        return m_users.get(0);
    }
}
