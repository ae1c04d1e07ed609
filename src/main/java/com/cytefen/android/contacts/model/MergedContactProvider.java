package com.cytefen.android.contacts.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.text.CollatedSearch;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.ContactListOptions;
import com.cytefen.smsheet.async.Dispatcher;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/// A contact provider that combines results from multiple providers.
///
/// Each contained provider can be constrained with a minimum constraint length, allowing it to be deactivated unless sufficient
/// context is provided by the user to execute a query.
///
/// Queries may call @ref perform repeatedly as the user's search changes. Results of asynchronous providers that arrive
/// after a call to perform are merged and reported to the change listener on the main thread. Listeners may call
/// @ref getCurrent during the callback to get the current result.
public final class MergedContactProvider {
    /**
     * Called on the main thread, only after an asynchronous result has been merged.
     */
    public interface ResultChangeListener {
        void onResultChanged(Query query);
    }

    /**
     * A contact tagged with its provider's sort priority and the collation key used for
     * presentation order.
     */
    public static final class ContactEntry extends ContactInfo {
        public final int sortPriority;
        public final CollationKey collationKey;

        public ContactEntry(String name, String email, long groupId, ProfileImage profileImage, String imageId, int sortPriority,
                CollatedSearch.Result nameResult, CollatedSearch.Result emailResult,
                CollationKey collationKey) {
            super(name, email, groupId, profileImage, imageId, nameResult, emailResult);
            this.sortPriority = sortPriority;
            this.collationKey = collationKey;
        }
    }

    /**
     * Identity used for de-duplication. Both loadEntries and mergeEntries assume lists sorted by
     * exactly this order. Plain String.compareTo makes names that differ only in case separate
     * entries.
     */
    public static final Comparator<ContactEntry> s_compareContactEntriesForMerging = (ContactEntry e1, ContactEntry e2) -> {
        int result = StringUtil.makeNonNull(e1.name).compareTo(StringUtil.makeNonNull(e2.name));
        if (result != 0)
            return result;
        result = StringUtil.makeNonNull(e1.email).compareTo(StringUtil.makeNonNull(e2.email));
        if (result != 0)
            return result;
        return Long.compare(e1.groupId, e2.groupId);
    };

    /**
     * Lower sortPriority first, then earlier match position. The exact-string and group id
     * tie-breakers make the order total.
     */
    public static final Comparator<ContactEntry> s_compareContactEntriesForPresentation = (ContactEntry e1, ContactEntry e2) -> {
        int result = Integer.compare(e1.sortPriority, e2.sortPriority);
        if (result != 0)
            return result;
        result = Integer.compare(e1.getEarliestMatch(), e2.getEarliestMatch());
        if (result != 0)
            return result;
        // By the collation key of the name, or of the email when there is no name.
        result = e1.collationKey.compareTo(e2.collationKey);
        if (result != 0)
            return result;
        result = StringUtil.makeNonNull(e1.name).compareTo(StringUtil.makeNonNull(e2.name));
        if (result != 0)
            return result;
        result = StringUtil.makeNonNull(e1.email).compareTo(StringUtil.makeNonNull(e2.email));
        if (result != 0)
            return result;

        return Long.compare(e1.groupId, e2.groupId);
    };

    /// A query over a contact provider.
    public static final class Query {
        public final ProviderInfo[] m_providers;
        public final List<ContactEntry>[] m_providerResults;
        public final Future<?>[] m_pendingCalls;
        public final AtomicReference<ResultChangeListener> m_changeListener;
        public final AtomicReference<List<ContactEntry>> m_merged;
        /**
         * m_queryGeneration, m_mergePending and the result slots are written under the
         * m_providerResults monitor.
         */
        public int m_queryGeneration;
        public boolean m_requireEmail;
        /**
         * True from the start of perform until its own merge runs. Async results arriving in
         * between are stored but left for that merge.
         */
        public boolean m_mergePending;

        public Query(ProviderInfo[] providers, @Nullable ResultChangeListener changeListener) {
            m_providers = providers;
            m_changeListener = new AtomicReference<>(changeListener);
            // One slot per provider, indexed like m_providers. A null slot holds no result and
            // merge skips it.
            m_providerResults = new List[m_providers.length];
            m_pendingCalls = new Future[m_providers.length];
            m_merged = new AtomicReference<>();
        }

        /// Sets whether to require contacts to have a non-empty email string.
        ///
        /// This is `false` by default.
        public void setRequireEmail(boolean requireEmail) {
            m_requireEmail = requireEmail;
        }

        /// Gets the most recently merged result, or null if no merge has happened yet.
        @Nullable
        public List<? extends ContactInfo> getCurrent() {
            return m_merged.get();
        }

        /// Removes the change listener. The given listener, if any, will no longer be called.
        ///
        /// This does not affect any operations dispatched, which will complete as normal.
        public void removeListener() {
            m_changeListener.set(null);
        }

        /// Cancels pending async operations.
        public void cancelAsyncProcessing() {
            final int providerCount = m_providers.length;
            for (int i = 0; i < providerCount; i++) {
                cancelExistingCall(i);
            }
        }

        /// Performs a query over the constituent providers based on the given constraint.
        ///
        /// Providers whose usage threshold exceeds the constraint length are skipped and any existing pending calls are
        /// cancelled. Results of asynchronous providers arriving later are merged and reported to the change listener.
        ///
        /// @param constraint The constraint context.
        public void perform(@Nullable CharSequence constraint) {
            // Bumping the generation first makes any in-flight load from an earlier perform
            // discard its result.
            synchronized (m_providerResults) {
                m_queryGeneration++;
                m_mergePending = true;
            }
            // A null constraint counts as length 0, so only providers with a threshold of 0 or
            // less run.
            final int constraintLength = constraint == null ? 0 : constraint.length();
            final List<ProviderInfo> providers = new ArrayList<>(m_providers.length);
            final int providerCount = m_providers.length;
            for (int i = 0; i < providerCount; i++) {
                ProviderInfo providerInfo = m_providers[i];
                // A skipped provider keeps a null placeholder so list indices still match the
                // result slots.
                if (providerInfo.usageThreshold <= constraintLength) {
                    providers.add(providerInfo);
                } else {
                    providers.add(null);
                }
                cancelExistingCall(i);
            }

            final int providerSize = providers.size();
            for (int i = 0; i < providerSize; i++) {
                // Captured per provider so the async task carries the generation it was started
                // for.
                final int currentQuery = m_queryGeneration;
                final ProviderInfo providerInfo = providers.get(i);
                final IConstraintContactProvider provider = providerInfo != null ? providerInfo.provider : null;
                final int sortPriority = providerInfo != null ? providerInfo.sortPriority : 0;
                // A skipped provider also goes through loadResult with a null provider, which
                // clears its slot synchronously so stale results are not merged.
                if (provider == null || provider.isNonBlocking()) {
                    // Load the result immediately; merging happens below.
                    loadResult(currentQuery, i, provider, constraint, sortPriority);
                } else {
                    // Load the result asynchronously.
                    final int providerIndex = i;
                    // The future is kept so a later perform or cancelAsyncProcessing can cancel
                    // it.
                    m_pendingCalls[i] = Dispatcher.getGlobal().getAsyncQueue().submit(() -> loadResult(currentQuery, providerIndex, provider, constraint, sortPriority));
                }
            }
            // Merges the synchronous results plus any async ones already stored, and clears
            // m_mergePending. No listener callback is posted for this merge.
            synchronized (m_providerResults) {
                merge();
            }
        }

        /**
         * Runs on the caller's thread for skipped or non-blocking providers and on the async queue
         * otherwise. Loading happens outside the lock; only the store and merge hold it.
         */
        public final void loadResult(int currentQuery, int providerIndex, IConstraintContactProvider provider, CharSequence constraint, int sortPriority) {
            // Each call gets its own collator, so concurrent loads share no collator state.
            // PRIMARY strength ignores differences such as case and accents in both matching and
            // the collation key.
            final Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            final CollatedSearch collation = new CollatedSearch((RuleBasedCollator) collator);
            final List<ContactEntry> entries = provider != null ? loadEntries(provider, constraint, sortPriority, collator, collation) : null;
            synchronized (m_providerResults) {
                if (currentQuery != m_queryGeneration) {
                    // The constraint and query have advanced, this result is obsolete.
                    return;
                }

                // Store results; merge them unless a merge is already pending
                m_providerResults[providerIndex] = entries;
                // While perform is still dispatching, its final merge will include this slot, so
                // no separate merge or callback is needed.
                if (!m_mergePending) {
                    merge();
                    Dispatcher.main(() -> {
                        // The listener is read when the callback runs, so removeListener also
                        // stops callbacks already posted.
                        final ResultChangeListener listener = m_changeListener.get();
                        if (listener != null)
                            listener.onResultChanged(this);
                    });
                }
            }
        }

        /**
         * The caller must hold the m_providerResults monitor. Folds the non-null slots into one
         * de-duplicated list, drops empty emails if required, sorts for presentation, and
         * publishes the result through m_merged.
         */
        public final void merge() {
            List<ContactEntry> merged = null;
            for (List<ContactEntry> entries : m_providerResults) {
                if (entries != null) {
                    if (merged == null)
                        merged = new ArrayList<>(entries);
                    else
                        merged = mergeEntries(merged, entries);
                }
            }
            if (merged == null) {
                merged = Collections.emptyList();
            } else if (m_requireEmail) {
                CollectionsUtil.clear(merged, entry -> StringUtil.isEmpty(entry.email));
            }
            merged.sort(s_compareContactEntriesForPresentation);
            m_merged.set(merged);
            m_mergePending = false;
        }

        public final void cancelExistingCall(int index) {
            if (null != m_pendingCalls[index]) {
                // cancel(true) may interrupt a running load. A load that finishes anyway is
                // dropped by the generation check.
                m_pendingCalls[index].cancel(true);
                m_pendingCalls[index] = null;
            }
        }
    }

    /**
     * usageThreshold is the minimum constraint length at which the provider runs. A lower
     * sortPriority is listed first.
     */
    public static final class ProviderInfo {
        public final IConstraintContactProvider provider;
        public final int usageThreshold;
        public final int sortPriority;

        public ProviderInfo(IConstraintContactProvider provider, int usageThreshold, int sortPriority) {
            this.provider = provider;
            this.usageThreshold = usageThreshold;
            this.sortPriority = sortPriority;
        }
    }

    public final ProviderInfo[] m_providers;

    /// Creates a provider for mentioning users, contact selection is based only on the shared users search.
    ///
    /// @param contactSearch Accessor for the contact search data
    /// @param sheetId The sheet whose shared users are searched
    public static MergedContactProvider forSharedUserMention(ContactsSearchRepository contactSearch, long sheetId) {
        ProviderInfo[] providers = {
                // the shared users provider
                new ProviderInfo(new SharedUsersSearchProvider(contactSearch, sheetId), 0, 0)
        };
        return new MergedContactProvider(providers);
    }

    /// Creates a provider for building the contact information needed to share items
    ///
    /// @param context The context
    /// @param contactSearch Accessor for the contact search data
    /// @param excludeSelf If set, the current user's email address is excluded.
    /// @param serverExcludeSelf Whether the server should exclude the current user's email address from the search.
    /// @param userSettingsProvider Accessor for user settings
    /// @param contactsRepository Accessor for locally stored contacts
    /// @param usageThreshold Constraint length used to enable individual providers
    public static MergedContactProvider forSendShare(Context context,
                                                     UserSettingsProvider userSettingsProvider,
                                                     ContactsRepository contactsRepository,
                                                     ContactsSearchRepository contactSearch,
                                                     boolean excludeSelf,
                                                     boolean serverExcludeSelf,
                                                     int usageThreshold) {
        // The providers for sending share items
        ProviderInfo[] providers = {
                // the server contacts provider
                new ProviderInfo(new ServerContactProvider(contactSearch, serverExcludeSelf), usageThreshold, 0),
                // the device contacts provider
                new ProviderInfo(new DeviceContactProvider(context, userSettingsProvider, excludeSelf), usageThreshold, 0),
                // locally stored contacts
                new ProviderInfo(new StoredContactProvider(contactsRepository, userSettingsProvider, excludeSelf), usageThreshold, 0)
        };
        return new MergedContactProvider(providers);
    }

    /// Creates a provider for building the contact information needed to view or edit a @ref ContactCell
    ///
    /// @param context The context
    /// @param contactSearch Accessor for the contact search data
    /// @param userSettingsProvider Accessor for user settings
    /// @param contactsRepository Accessor for locally stored contacts
    /// @param preferredContactOptions The preferred contact options to load
    /// @param additionalContactOptions Additional contacts to offer
    /// @param usageThreshold Constraint length used to enable individual providers, or a negative number if preferred contacts should be used exclusively.
    public static MergedContactProvider forContactCell(Context context,
                                                       UserSettingsProvider userSettingsProvider,
                                                       ContactsRepository contactsRepository,
                                                       ContactsSearchRepository contactSearch,
                                                       ContactListOptions preferredContactOptions,
                                                       List<Contact> additionalContactOptions,
                                                       int usageThreshold) {
        // A negative threshold keeps only the preferred providers.
        boolean preferredExclusive = usageThreshold < 0;
        ProviderInfo[] providers;
        if (preferredExclusive) {
            providers = new ProviderInfo[]{
                    new ProviderInfo(new PreferredContactsProvider(additionalContactOptions), 0, 0),
                    new ProviderInfo(new PreferredContactsProvider(preferredContactOptions), 0, 0)
            };
        } else {
            providers = new ProviderInfo[]{
                    new ProviderInfo(new PreferredContactsProvider(additionalContactOptions), 0, 0),
                    new ProviderInfo(new PreferredContactsProvider(preferredContactOptions), 0, 0),
                    // the server contacts provider
                    new ProviderInfo(new ServerContactProvider(contactSearch, false), usageThreshold, 0),
                    // the device contacts provider
                    new ProviderInfo(new DeviceContactProvider(context, userSettingsProvider, false), usageThreshold, 0),
                    // locally stored contacts
                    new ProviderInfo(new StoredContactProvider(contactsRepository, userSettingsProvider, false), usageThreshold, 0)
            };
        }
        return new MergedContactProvider(providers);
    }

    /// Creates a provider for building the contact information needed to view or edit a @ref ContactCell
    ///
    /// @param context The context
    /// @param contactSearch Accessor for the contact search data
    /// @param userSettingsProvider Accessor for user settings
    /// @param contactsRepository Accessor for locally stored contacts
    /// @param preferredContactOptions The preferred contact options to load
    /// @param usageThreshold Constraint length used to enable individual providers, or a negative number if preferred contacts should be used exclusively.
    public static MergedContactProvider forContactCell(Context context,
                                                       UserSettingsProvider userSettingsProvider,
                                                       ContactsRepository contactsRepository,
                                                       ContactsSearchRepository contactSearch,
                                                       ContactListOptions preferredContactOptions,
                                                       int usageThreshold) {
        boolean preferredExclusive = usageThreshold < 0;
        ProviderInfo[] providers;
        if (preferredExclusive) {
            providers = new ProviderInfo[]{
                    new ProviderInfo(new PreferredContactsProvider(preferredContactOptions), 0, 0)
            };
        } else {
            providers = new ProviderInfo[]{
                    new ProviderInfo(new PreferredContactsProvider(preferredContactOptions), 0, 0),
                    // the server contacts provider
                    new ProviderInfo(new ServerContactProvider(contactSearch, false), usageThreshold, 1),
                    // the device contacts provider
                    new ProviderInfo(new DeviceContactProvider(context, userSettingsProvider, false), usageThreshold, 1),
                    // locally stored contacts
                    new ProviderInfo(new StoredContactProvider(contactsRepository, userSettingsProvider, false), usageThreshold, 1)
            };
        }
        return new MergedContactProvider(providers);
    }

    public MergedContactProvider(ProviderInfo[] providers) {
        m_providers = providers;
    }

    /// Creates a query over these contact providers.
    ///
    /// See @ref Query for usage.
    public Query makeQuery(@Nullable ResultChangeListener changeListener) {
        return new Query(m_providers, changeListener);
    }

    /**
     * Returns the provider's contacts sorted by s_compareContactEntriesForMerging, with the first
     * occurrence of each name, email and group id kept and later duplicates dropped.
     */
    public static List<ContactEntry> loadEntries(IConstraintContactProvider provider, CharSequence constraint, int sortPriority, Collator collator, CollatedSearch collation) {
        List<ContactEntry> entries = new ArrayList<>();
        List<ContactInfo> contacts = provider.getContacts(collation, constraint);
        for (ContactInfo contact : contacts) {
            // The collation key falls back to the email when the name is null or empty.
            CollationKey collationKey = collator.getCollationKey(StringUtil.isEmpty(contact.name) ? contact.email : contact.name);
            ContactEntry entry = new ContactEntry(
                    contact.name,
                    contact.email,
                    contact.groupId,
                    contact.profileImage,
                    contact.imageId,
                    sortPriority,
                    contact.nameSearchResult,
                    contact.emailSearchResult,
                    collationKey);
            // A non-negative index means an equal entry is already present, so this one is
            // dropped. Otherwise inserting at -index - 1 keeps the list sorted.
            int index = Collections.binarySearch(entries, entry, s_compareContactEntriesForMerging);
            if (index < 0) {
                entries.add(-index - 1, entry);
            }
        }
        return entries;
    }

    /**
     * Both inputs must be sorted by s_compareContactEntriesForMerging and free of duplicates. The
     * result then is too, built in one pass over c1 + c2 entries.
     */
    public static List<ContactEntry> mergeEntries(List<ContactEntry> e1, List<ContactEntry> e2) {
        List<ContactEntry> result = new ArrayList<>();
        int c1 = e1.size();
        int c2 = e2.size();
        int i = 0, j = 0;
        while (i < c1 && j < c2) {
            ContactEntry entry1 = e1.get(i);
            ContactEntry entry2 = e2.get(j);
            int comparison = s_compareContactEntriesForMerging.compare(entry1, entry2);

            // The same contact appears in both lists. entry1's fields are kept, except that the
            // name, its collation key and its search result come from entry2 when entry1 has no
            // name.
            if (comparison == 0) {
                String name;
                CollationKey collationKey;
                CollatedSearch.Result nameResult;
                if (!StringUtil.isEmpty(entry1.name)) {
                    name = entry1.name;
                    collationKey = entry1.collationKey;
                    nameResult = entry1.nameSearchResult;
                } else {
                    name = entry2.name;
                    collationKey = entry2.collationKey;
                    nameResult = entry2.nameSearchResult;
                }
                // The better priority wins. Example: priorities 0 and 1 merge to 0.
                int sortPriority = Math.min(entry1.sortPriority, entry2.sortPriority);
                ContactEntry newEntry = new ContactEntry(
                        name,
                        entry1.email,
                        entry1.groupId,
                        entry1.profileImage,
                        entry1.imageId,
                        sortPriority,
                        nameResult,
                        entry1.emailSearchResult,
                        collationKey);
                result.add(newEntry);
                i++;
                j++;
            } else if (comparison < 0) {
                result.add(entry1);
                i++;
            } else {
                result.add(entry2);
                j++;
            }
        }
        // At most one of these two tails still has entries.
        while (i < c1) {
            result.add(e1.get(i));
            i++;
        }
        while (j < c2) {
            result.add(e2.get(j));
            j++;
        }
        return result;
    }
}
