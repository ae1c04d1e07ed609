/*
 * Wraps a fixed list of contacts and groups as entries and answers constraint searches over them
 * in memory, with no blocking work. Each constructor builds the entry list once, and getContacts
 * later filters it by matching the query against each entry's name and email through the supplied
 * CollatedSearch.
 */
package com.cytefen.android.contacts.model;

import com.cytefen.android.text.CollatedSearch;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.ContactListOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PreferredContactsProvider implements IConstraintContactProvider {

    /**
     * Set once by a constructor; a null source yields an empty immutable list, otherwise an
     * ArrayList with one entry per source item in iteration order.
     */
    public final List<Entry> m_contacts;

    public PreferredContactsProvider(Collection<Contact> contacts) {
        if (contacts == null) {
            m_contacts = Collections.emptyList();
        } else {
            m_contacts = new ArrayList<>(contacts.size());
            for (Contact contact : contacts) {
                m_contacts.add(new Entry(contact));
            }
        }
    }

    public PreferredContactsProvider(final ContactListOptions contacts) {
        if (contacts == null) {
            m_contacts = Collections.emptyList();
        } else {
            // The anonymous handler collects entries in its result field, which is read back from
            // the value forEach returns; groups arrive as their ID string and contacts as Contact
            // objects.
            m_contacts = contacts.forEach(new ContactListOptions.Handler() {
                public List<Entry> result = new ArrayList<>(contacts.size());

                @Override
                public void handle(String groupId) {
                    result.add(new Entry(groupId));
                }

                @Override
                public void handle(Contact contact) {
                    result.add(new Entry(contact));
                }

            }).result;

        }
    }

    @Override
    public List<ContactInfo> getContacts(CollatedSearch collatedSearch, CharSequence constraint) {

        // A null or empty constraint means no filtering, so every entry is returned with null
        // match results.
        String queryString = constraint != null ? constraint.toString() : null;

        List<ContactInfo> matchingContacts = new ArrayList<>();
        for (Entry contact : m_contacts) {
            if (StringUtil.isEmpty(queryString)) {
                matchingContacts.add(new ContactInfo(contact.name, contact.email, 0, contact.imageId(), null, null));
                continue;
            }
            // Both fields are searched so the ContactInfo can carry where the query matched; an
            // entry matching only by email, for example, gets a null name result and a non-null
            // email result.
            CollatedSearch.Result nameMatchResult = collatedSearch.findFirst(StringUtil.makeNonNull(contact.name), queryString);
            CollatedSearch.Result emailMatchResult = collatedSearch.findFirst(StringUtil.makeNonNull(contact.email), queryString);
            if (nameMatchResult == null && emailMatchResult == null) {
                continue;
            }
            matchingContacts.add(new ContactInfo(contact.name, contact.email, 0, contact.imageId(), nameMatchResult, emailMatchResult));
        }
        return matchingContacts;
    }


    @Override
    public boolean isNonBlocking() {
        return true;
    }

    public final static class Entry {
        public final String name; // either person's name or group name, always non null
        public final String email; // person's e-mail, null if the contact is a group
        public final Contact.Avatar avatar;

        /**
         * Group entry: the given string becomes the name, with no email or avatar.
         */
        public Entry(String name) {
            this.name = name;
            email = null;
            avatar = null;
        }

        public Entry(Contact contact) {
            name = contact.getName();
            email = contact.getEmail();
            avatar = contact.createAvatar(2);
        }

        /**
         * Null whenever there is no avatar, which is always the case for group entries.
         */
        public String imageId() {
            return avatar != null ? avatar.imageId : null;
        }
    }
}
