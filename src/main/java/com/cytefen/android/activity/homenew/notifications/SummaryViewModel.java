/*
 * Wraps one NotificationSummary for display. It builds the user list view model, falling back to a
 * single placeholder person with a resource-supplied name when the summary has no users. It also
 * precomputes the timestamp text and a combined timestamp-with-users string. Status is held as a
 * local copy that markAsRead can advance. Equality and hashing use only the summary id, which lets
 * list indexOf calls match instances from different loads.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.content.res.Resources;

import com.cytefen.android.activity.notifications.details.NotificationUserListViewModel;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.contacts.model.Person;

import java.text.Collator;
import java.util.Collections;

public final class SummaryViewModel {
    private final NotificationSummary m_summary;

    private final NotificationUserListViewModel m_userListViewModel;
    private final CharSequence m_relativeTimestamp;
    private final CharSequence m_relativeTimestampWithChangedBy;
    /**
     * Copied from the summary once. markAsRead changes only this copy, not the summary.
     */
    private NotificationSummary.Status m_status;

    public SummaryViewModel(NotificationSummary summary, Resources resources, Collator collator) {
        this.m_summary = summary;
        m_status = summary.getStatus();

        // NotificationUserListViewModel throws on an empty list, so a singleton placeholder person
        // keeps construction valid.
        if (m_summary.getUsers() == null || m_summary.getUsers().isEmpty()) {
            final String userName = resources.getString(2131822321);
            m_userListViewModel = new NotificationUserListViewModel(
                resources,
                Collections.singletonList(Person.createSingleUser("", userName)),
                collator);
        } else {
            m_userListViewModel = new NotificationUserListViewModel(
                resources,
                m_summary.getUsers(),
                collator);
        }

        m_relativeTimestamp = m_summary.getFormattedCreationDate(false);

        // Built once here, so later changes to the summary's users or date are not reflected.
        m_relativeTimestampWithChangedBy = resources.getString(
            2131821733,
            m_relativeTimestamp,
            m_userListViewModel.getDisplayName()
        );
    }

    public long getId() {
        return m_summary.getId();
    }

    public String getMessage() {
        return m_summary.getMessage();
    }

    public NotificationSummary.Status getStatus() {
        return m_status;
    }

    public String getSubject() {
        return m_summary.getSubject();
    }

    public NotificationSummary getSummary() {
        return m_summary;
    }

    public NotificationUserListViewModel getUserListViewModel() {
        return m_userListViewModel;
    }

    public CharSequence getRelativeTimestamp() {
        return m_relativeTimestamp;
    }

    public CharSequence getRelativeTimestampWithChangedBy() {
        return m_relativeTimestampWithChangedBy;
    }

    /**
     * Equality by id only, so two instances built from different loads of the same notification
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o
               || (o instanceof SummaryViewModel && ((SummaryViewModel) o).getId() == getId());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, consistent with
        // equals.
        final long id = getId();
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Only moves status forward: any status declared before Read becomes Read, while Read and
     * later ones stay unchanged. This relies on the enum's declaration order.
     */
    void markAsRead() {
        if (m_status.ordinal() < NotificationSummary.Status.Read.ordinal()) {
            m_status = NotificationSummary.Status.Read;
        }
    }
}
