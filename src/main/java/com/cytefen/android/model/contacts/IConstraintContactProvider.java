package com.cytefen.android.model.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.text.CollatedSearch;

import java.util.List;

/** An interface for a provider of contacts that are constrained by using {@link CollatedSearch}. */
interface IConstraintContactProvider {
    /**
     * Returns the contacts using the given constraint and the given {@link CollatedSearch}.
     * @param collatedSearch The collated search to match the contact name or email against the
     *                       given constraint.
     * @param constraint The constraint to match the contact.
     * @return A list of contacts.
     */
    @NonNull
    List<ContactInfo> getContacts(@NonNull CollatedSearch collatedSearch, @Nullable CharSequence constraint);

    /**
     * Provides information as to whether {@link #getContacts(CollatedSearch, CharSequence)}
     * completes quickly enough to be called synchronously.
     * @return True if {@link #getContacts(CollatedSearch, CharSequence)} may be called
     * synchronously, false if an async call should be used.
     */
    boolean isNonBlocking();
}
