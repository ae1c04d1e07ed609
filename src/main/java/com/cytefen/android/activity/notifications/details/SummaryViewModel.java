/*
 * Prepares the header data for a detailed notification: the users behind it, its relative creation
 * time, and a "triggered by" string that combines the two. When the summary has no users, a single
 * Person named by the system_notifications_source string stands in, so m_userListViewModel is
 * always built from a non-empty list. Equality and hashing depend only on the summary id.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.res.Resources;

import com.cytefen.android.R;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.model.NotificationSummary;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

/**
 * ViewModel covering data in the summary portion of a detailed Notification. This component of the Notification
 * is usually displayed at the very top of the page.
 */
public final class SummaryViewModel
{
    public final NotificationSummary m_summary;
    public final CharSequence m_relativeTimestamp;
    public final NotificationUserListViewModel m_userListViewModel;
    public final CharSequence m_relativeTimestampWithChangedBy;

    public NotificationSummary.Status m_status;

    public SummaryViewModel(NotificationSummary summary, Resources resources, Collator collator)
    {
        m_summary = summary;
        // m_status is the one non-final field, seeded from the summary's status at construction.
        m_status = summary.getStatus();

        if (summary.getUsers() != null && !summary.getUsers().isEmpty())
        {
            m_userListViewModel = new NotificationUserListViewModel(resources, summary.getUsers(), collator);
        }
        else
        {
            String userName = resources.getString(R.string.system_notifications_source);
            // A singleton list holding one Person built from the localized source name gives the
            // user list view model something to show when there are no users.
            List<Person> userList = Collections.singletonList(Person.createSingleUser("", userName));
            m_userListViewModel = new NotificationUserListViewModel(resources, userList, collator);
        }

        m_relativeTimestamp = summary.getFormattedCreationDate(false);
        // The user list's display name is read after the list is built in either branch, so both
        // paths yield the same triggered-by format.
        m_relativeTimestampWithChangedBy = resources.getString(R.string.notification_summary_triggered_by, m_relativeTimestamp, m_userListViewModel.getDisplayName());
    }

    public long getId()
    {
        return m_summary.getId();
    }

    public NotificationSummary getSummary()
    {
        return m_summary;
    }

    public NotificationUserListViewModel getUserListViewModel()
    {
        return m_userListViewModel;
    }

    public CharSequence getRelativeTimestamp()
    {
        return m_relativeTimestamp;
    }

    @Override
    public boolean equals(Object otherObject)
    {
        // Two instances are equal when their summary ids match, even if they wrap different
        // NotificationSummary objects.
        return this == otherObject || (otherObject instanceof SummaryViewModel && ((SummaryViewModel) otherObject).getId() == getId());
    }

    @Override
    public int hashCode()
    {
        long id = getId();
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same formula as
        // Long.hashCode, so equal ids give equal hashes. For example, id 0x100000001 gives 1 ^ 1 =
        // 0.
        return (int) (id ^ (id >>> 32));
    }
}
