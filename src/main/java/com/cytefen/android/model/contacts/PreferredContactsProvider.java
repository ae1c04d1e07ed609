/*
 * Serves an in-memory list that is built once at construction from ContactListOptions. Each option
 * is either a bare name or a Contact with a name, an email and an avatar. With a null or empty
 * constraint every entry is returned without match information. Otherwise only entries whose name
 * or email matches through CollatedSearch are returned. It reports itself as non-blocking, so
 * MergedContactProvider calls it inline on the main thread.
 */
package com.cytefen.android.model.contacts;

import androidx.annotation.Nullable;

import com.cytefen.android.text.CollatedSearch;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.ContactListOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides contacts from the given ContactListOptions.
 */
final class PreferredContactsProvider implements IConstraintContactProvider {
    private final List<Entry> m_contacts;

    /**
     * Creates an instance of {@link  PreferredContactsProvider}.
     * @param contacts The list of preferred contacts of {@link ContactListOptions}.
     */
    /* package */ PreferredContactsProvider(@Nullable ContactListOptions contacts) {
        // Without options the provider returns nothing for any constraint.
        if (contacts == null) {
            m_contacts = Collections.emptyList();
        } else {
            List<Entry> result = new ArrayList<>(contacts.size());
            // The handler receives each option as either a name or a Contact and appends entries
            // in list order.
            ContactListOptions.Handler o = new ContactListOptions.Handler() {
                @Override
                public void handle(String name) {
                    result.add(new Entry(name));
                }

                @Override
                public void handle(Contact contact) {
                    result.add(new Entry(contact));
                }
            };
            contacts.forEach(o);
            m_contacts = result;
        }
    }

    @Override
    public boolean isNonBlocking() {
        // It only scans an in-memory list, so synchronous calls are allowed.
        return true;
    }

    @Override
    public List<ContactInfo> getContacts(CollatedSearch search, @Nullable CharSequence constraint) {
        String constraintString = constraint != null ? constraint.toString() : null;
        List<ContactInfo> contacts = new ArrayList<>();
        for (Entry entry : m_contacts) {
            CollatedSearch.Result nameSearchResult = null;
            CollatedSearch.Result emailSearchResult = null;
            // Covers both null and empty. The null match results give these entries
            // Integer.MAX_VALUE as their earliest match, so they sort after matched contacts of
            // equal priority.
            if (StringUtil.isEmpty(constraintString)) {
                // With no constraint, all entries should be included
                contacts.add(new ContactInfo(entry.name, entry.email, 0, entry.imageId(), null, null));
            } else {
                // makeNonNull lets name-only entries, whose email is null, still be searched on
                // their name.
                nameSearchResult = search.findFirst(StringUtil.makeNonNull(entry.name), constraintString);
                emailSearchResult = search.findFirst(StringUtil.makeNonNull(entry.email), constraintString);
                // An entry is kept if either field matches, and both match positions are carried
                // along for sorting.
                if (nameSearchResult != null || emailSearchResult != null) {
                    contacts.add(new ContactInfo(entry.name, entry.email, 0, entry.imageId(), nameSearchResult, emailSearchResult));
                }
            }
        }
        return contacts;
    }

    private static final class Entry {
        public final String name;
        public final String email;
        @Nullable public final Contact.Avatar avatar;

        /**
         * A name-only entry has no email and no avatar, so a query that requires an email drops
         * it.
         */
        Entry(String name) {
            this.name = name;
            this.email = null;
            this.avatar = null;
        }

        Entry(Contact contact) {
            this.name = contact.getName();
            this.email = contact.getEmail();
            this.avatar = contact.createAvatar(2);
        }

        @Nullable
        public String imageId() {
            // Yields null when the contact had no avatar.
            return this.avatar != null ? this.avatar.imageId : null;
        }
    }
}
