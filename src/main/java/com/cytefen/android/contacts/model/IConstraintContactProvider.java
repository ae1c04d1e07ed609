/*
 * Contract for sources that return contacts matching a constraint and report whether their query
 * is non-blocking.
 */
package com.cytefen.android.contacts.model;

import com.cytefen.android.text.CollatedSearch;

import java.util.List;

public interface IConstraintContactProvider {
    List<ContactInfo> getContacts(CollatedSearch search, CharSequence constraint);

    boolean isNonBlocking();
}
