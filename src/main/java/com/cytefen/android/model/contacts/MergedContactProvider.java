/*
 * Combines contacts from several providers into one deduplicated list, sorted for presentation.
 * Each factory pairs its providers with a minimum constraint length and a sort priority.
 * Query.perform advances a generation counter and cancels earlier async work. It then runs
 * non-blocking providers inline and the others on the Dispatcher async queue. Every loadResult
 * stores its provider's list under the lock on m_providerResults and drops results from older
 * generations. After perform has done its own merge, each later arrival merges again and notifies
 * the listener on the main thread.
 */
package com.cytefen.android.model.contacts;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.cytefen.android.apiclientprovider.service.ApiService;
import com.cytefen.android.model.ProfileImage;
import com.cytefen.android.model.Session;
import com.cytefen.android.text.CollatedSearch;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.StringUtil;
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

/**
 * A provider of merged contact data from multiple IConstraintContactProvider objects.
 */
public final class MergedContactProvider {
    /**
     * Orders by name, then email, then groupId with plain String.compareTo, which is
     * case-sensitive and not locale-aware. Entries that compare equal here are treated as
     * duplicates by loadEntries and mergeEntries.
     */
    private static final Comparator<ContactEntry> s_compareContactEntriesForMerging = (left, right) -> {
        int result = StringUtil.makeNonNull(left.name).compareTo(StringUtil.makeNonNull(right.name));
        if (result != 0) {
            return result;
        }

        result = StringUtil.makeNonNull(left.email).compareTo(StringUtil.makeNonNull(right.email));
        if (result != 0) {
            return result;
        }

        return Long.compare(left.groupId, right.groupId);
    };

    /**
     * Lower sortPriority comes first, then the earlier match position, then the locale collation
     * key, then the raw fields as tie-breakers so the order is fully deterministic.
     */
    private static final Comparator<ContactEntry> s_compareContactEntriesForPresentation = (left, right) -> {
        int result = Integer.compare(left.sortPriority, right.sortPriority);
        if (result != 0) {
            return result;
        }

        // For example, a name match at 0 sorts ahead of an email match at 3, and an entry with no
        // match uses Integer.MAX_VALUE, so it sorts last within its priority.
        result = Integer.compare(left.getEarliestMatch(), right.getEarliestMatch());
        if (result != 0) {
            return result;
        }

        result = left.collationKey.compareTo(right.collationKey);
        if (result != 0) {
            return result;
        }

        result = StringUtil.makeNonNull(left.name).compareTo(StringUtil.makeNonNull(right.name));
        if (result != 0) {
            return result;
        }

        result = StringUtil.makeNonNull(left.email).compareTo(StringUtil.makeNonNull(right.email));
        if (result != 0) {
            return result;
        }

        return Long.compare(left.groupId, right.groupId);
    };

    /**
     * The single provider has threshold 0, so it runs for every constraint, including null.
     */
    public static MergedContactProvider forSharedUserMention(ApiService apiService, long sheetId) {
        //noinspection resource
        ProviderInfo[] providers = new ProviderInfo[]{
                new ProviderInfo(new SharedUsersSearchProvider(apiService, sheetId), 0, 0)
        };

        return new MergedContactProvider(providers);
    }

    /**
     * All three providers share the threshold and priority 0, so array order decides which
     * provider's fields win on a duplicate. The server entry is merged first and sits on the left.
     */
    public static MergedContactProvider forSendShare(Context appContext, Session session, boolean excludeUserEmail, boolean includeShareableContacts, int searchThresholdLength) {
        //noinspection resource
        ProviderInfo[] providers = new ProviderInfo[]{
                new ProviderInfo(new ServerContactProvider(session, includeShareableContacts), searchThresholdLength, 0),
                new ProviderInfo(new DeviceContactProvider(appContext, session, excludeUserEmail), searchThresholdLength, 0),
                new ProviderInfo(new StoredContactProvider(session, excludeUserEmail), searchThresholdLength, 0)
        };

        return new MergedContactProvider(providers);
    }

    /**
     * A negative threshold means searching is off. Otherwise preferred contacts get priority 0 and
     * the search providers 1, so preferred entries are listed first.
     */
    public static MergedContactProvider forContactCell(Context appContext, Session session, ContactListOptions preferredContactList, int searchThresholdLength) {
        ProviderInfo[] providers;
        if (searchThresholdLength >= 0) {
            providers = new ProviderInfo[]{
                    // Minimum length for preferred contacts is always 0
                    new ProviderInfo(new PreferredContactsProvider(preferredContactList), 0, 0),
                    new ProviderInfo(new ServerContactProvider(session, false), searchThresholdLength, 1),
                    new ProviderInfo(new DeviceContactProvider(appContext, session, false), searchThresholdLength, 1),
                    new ProviderInfo(new StoredContactProvider(session, false), searchThresholdLength, 1)
            };
        } else {
            // Searching is disabled, so limit the results to the preferred users
            providers = new ProviderInfo[]{
                    // Minimum length for preferred contacts is always 0
                    new ProviderInfo(new PreferredContactsProvider(preferredContactList), 0, 0)
            };
        }

        return new MergedContactProvider(providers);
    }

    private final ProviderInfo[] m_providers;

    private MergedContactProvider(ProviderInfo[] providers) {
        m_providers = providers;
    }

    /**
     * Each Query has its own result state and generation but shares the provider instances with
     * every other query from this object.
     */
    public Query makeQuery(@Nullable ResultChangeListener changeListener) {
        return new Query(m_providers, changeListener);
    }

    /**
     * Builds the list sorted by the merge comparator using binary-search insertion. An entry equal
     * to one already present is dropped, so the first one kept wins. The collation key comes from
     * the name, or from the email when the name is empty.
     */
    private static List<ContactEntry> loadEntries(IConstraintContactProvider provider, @Nullable CharSequence constraint, int priority, Collator collator, CollatedSearch search) {
        List<ContactEntry> entries = new ArrayList<>();
        List<ContactInfo> result = provider.getContacts(search, constraint);
        for (ContactInfo contactInfo : result) {
            CollationKey collationKey = collator.getCollationKey(!StringUtil.isEmpty(contactInfo.name) ? contactInfo.name : contactInfo.email);
            ContactEntry entry = new ContactEntry(contactInfo.name, contactInfo.email, contactInfo.groupId, contactInfo.profileImage, contactInfo.imageId, priority, contactInfo.nameSearchResult, contactInfo.emailSearchResult, collationKey);
            int index = Collections.binarySearch(entries, entry, s_compareContactEntriesForMerging);
            if (index < 0) {
                // binarySearch returns -(insertionPoint) - 1 for a missing key, so -3 becomes
                // index 2.
                index = -(index + 1);
                entries.add(index, entry);
            }
        }
        return entries;
    }

    /**
     * Two-way merge of two lists that are both sorted by the merge comparator. The output keeps
     * that order, which lets merge() fold in any number of provider lists one after another.
     */
    private static List<ContactEntry> mergeEntries(List<ContactEntry> leftList, List<ContactEntry> rightList) {
        List<ContactEntry> list = new ArrayList<>();
        int leftSize = leftList.size();
        int rightSize = rightList.size();
        int iLeft = 0, iRight = 0;
        for (; iLeft < leftSize && iRight < rightSize; ) {
            ContactEntry leftValue = leftList.get(iLeft);
            ContactEntry rightValue = rightList.get(iRight);
            int compare = s_compareContactEntriesForMerging.compare(leftValue, rightValue);
            if (compare == 0) {
                // If the same entry is in both lists, then use the "name" from whichever of the
                // two entries has one
                String name;
                CollationKey collationKey;
                CollatedSearch.Result nameSearchResult;
                if (!StringUtil.isEmpty(leftValue.name)) {
                    name = leftValue.name;
                    collationKey = leftValue.collationKey;
                    nameSearchResult = leftValue.nameSearchResult;
                } else {
                    name = rightValue.name;
                    collationKey = rightValue.collationKey;
                    nameSearchResult = rightValue.nameSearchResult;
                }

                // The lower priority wins, so a preferred contact that the server also returns
                // keeps priority 0.
                int priority = Math.min(leftValue.sortPriority, rightValue.sortPriority);
                // Apart from the name fields, the left entry supplies the data. In merge() the
                // left side is the list accumulated from earlier providers.
                list.add(new ContactEntry(name, leftValue.email, leftValue.groupId, leftValue.profileImage, leftValue.imageId, priority, nameSearchResult, leftValue.emailSearchResult, collationKey));
                ++iLeft;
                ++iRight;
            } else if (compare < 0) {
                list.add(leftValue);
                ++iLeft;
            } else {
                list.add(rightValue);
                ++iRight;
            }
        }

        // Only one of these two tail loops can still have elements once the main loop ends.
        for (int i = iLeft; i < leftSize; ++i) {
            list.add(leftList.get(i));
        }

        for (int i = iRight; i < rightSize; ++i) {
            list.add(rightList.get(i));
        }

        return list;
    }

    /**
     * Specifies callbacks for a MergedContactProvider.
     */
    public interface ResultChangeListener {
        /**
         * Called when new results are available for the query.
         *
         * @param query The query whose results changed.
         */
        @MainThread
        void onResultChanged(Query query);
    }

    /**
     * Specifies query parameters for matching contacts.
     */
    public static final class Query {
        private final ProviderInfo[] m_providers;
        private final AtomicReference<ResultChangeListener> m_changeListener;
        /**
         * One slot per provider. Null means the provider was skipped or has no result yet. The
         * array also serves as the lock that guards the generation, the pending flag and the
         * slots.
         */
        private final List<ContactEntry>[] m_providerResults;
        /**
         * An AtomicReference lets getCurrent on the main thread see the list published by a worker
         * thread.
         */
        private final AtomicReference<List<ContactEntry>> m_merged;
        private final Future<?>[] m_pendingCalls;

        /**
         * Incremented by every perform and captured by each load, so a load started for an older
         * constraint is discarded.
         */
        private int m_queryGeneration;
        /**
         * True from the start of perform until its final merge. While set, loads only store their
         * result and do not merge or notify.
         */
        private boolean m_mergePending;
        /**
         * Read on every merge, so a change takes effect at the next merge and does not alter the
         * current list.
         */
        private boolean m_requireEmail;

        Query(ProviderInfo[] providers, @Nullable ResultChangeListener changeListener) {
            m_providers = providers;
            m_changeListener = new AtomicReference<>(changeListener);
            //noinspection unchecked
            m_providerResults = new List[providers.length];
            m_pendingCalls = new Future[m_providerResults.length];
            m_merged = new AtomicReference<>();
        }

        /**
         * Sets whether contacts without an email are dropped from the results.
         *
         * @param requireEmail Set this to true to keep only contacts that have an email.
         */
        public void setRequireEmail(boolean requireEmail) {
            this.m_requireEmail = requireEmail;
        }

        /**
         * Gets the merged contact information for the current query.
         *
         * @return The merged contact information for the current query.
         */
        @MainThread
        public List<? extends ContactInfo> getCurrent() {
            // Returns null until the first perform has merged.
            return m_merged.get();
        }

        /**
         * Removes the listener from the provider to receive a notification when the changes are
         * available.
         */
        @MainThread
        public void removeListener() {
            // Stops callbacks only. Pending async loads still run and still update the merged
            // list.
            m_changeListener.set(null);
        }

        /**
         * Cancels the pending async calls of all providers.
         */
        @MainThread
        public void cancelAsyncProcessing() {
            for (int i = 0, size = m_providers.length; i < size; ++i) {
                cancelExistingCall(i);
            }
        }

        /**
         * Runs the query with the given constraint against all applicable providers.
         *
         * @param constraint The constraint to match the contacts.
         */
        @MainThread
        public void perform(@Nullable CharSequence constraint) {
            // Bumping the generation under the lock makes in-flight loads of the previous query
            // see a mismatch and discard their results.
            synchronized (m_providerResults) {
                ++m_queryGeneration;
                m_mergePending = true;
            }

            // A null constraint counts as length 0, so only providers with threshold 0 run for it.
            int constraintLength = constraint != null ? constraint.length() : 0;
            List<ProviderInfo> providers = new ArrayList<>(m_providers.length);
            for (int i = 0, size = m_providers.length; i < size; ++i) {
                ProviderInfo iProviderInfo = m_providers[i];
                // For example, with threshold 2 the constraint "a" skips the provider, and its
                // slot gets a null placeholder.
                if (iProviderInfo.usageThreshold <= constraintLength) {
                    providers.add(iProviderInfo);
                } else {
                    providers.add(null); // Placeholder so the arrays stay aligned
                }
                // Any earlier call for this index is cancelled, whether or not the provider runs
                // this time.
                cancelExistingCall(i);
            }


            for (int i = 0, iSize = providers.size(); i < iSize; ++i) {
                // Captured per iteration so the async lambda compares against the generation of
                // this perform.
                int queryGeneration = m_queryGeneration;
                ProviderInfo providerInfo = providers.get(i);
                IConstraintContactProvider provider = providerInfo != null ? providerInfo.provider : null;
                int iPriority = providerInfo != null ? providerInfo.sortPriority : 0;
                // A skipped provider is loaded inline with a null provider, which writes null into
                // its slot and so clears the list left by the previous constraint.
                if (provider == null || provider.isNonBlocking()) {
                    loadResult(queryGeneration, i, provider, constraint, iPriority);
                } else {
                    final int iFinalI = i;
                    final IConstraintContactProvider iFinalProvider = provider;
                    final int iFinalPriority = iPriority;
                    // The Future is stored so the next perform or cancelAsyncProcessing can cancel
                    // it.
                    m_pendingCalls[i] = Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
                        loadResult(queryGeneration, iFinalI, iFinalProvider, constraint, iFinalPriority);
                    });
                }
            }

            // This merge picks up the inline results and any async ones that already finished.
            // perform itself does not call the listener.
            synchronized (m_providerResults) {
                merge();
            }
        }

        /**
         * Loads the results of the specified arguments.
         *
         * @param queryGeneration The generation of the query.
         * @param i The index of the provider.
         * @param provider The provider that collects the contacts.
         * @param constraint The constraint to match the contacts.
         * @param iPriority The priority level of the provider.
         */
        @AnyThread
        private void loadResult(int queryGeneration, int i, @Nullable IConstraintContactProvider provider, @Nullable CharSequence constraint, int iPriority) {
            // A fresh collator and search per call, so concurrent loads on worker threads never
            // share one. PRIMARY strength compares only base letters, so case and accent
            // differences are ignored.
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            CollatedSearch search = new CollatedSearch((RuleBasedCollator) collator);

            List<ContactEntry> result = null;
            if (provider != null) {
                // The provider runs outside the lock, so a slow query does not block other loads
                // or perform.
                result = loadEntries(provider, constraint, iPriority, collator, search);
            }

            synchronized (m_providerResults) {
                // A newer perform has started, so this result belongs to an outdated constraint
                // and is discarded.
                if (queryGeneration != m_queryGeneration) {
                    return;
                }

                m_providerResults[i] = result;
                // While perform is still pending, storing the result is enough, because perform's
                // own merge will include it.
                if (!m_mergePending) {
                    merge();
                    // The listener is read when the posted task runs, so removeListener before
                    // then suppresses the callback.
                    Dispatcher.main(() -> {
                        ResultChangeListener changeListener = m_changeListener.get();
                        if (changeListener != null) {
                            changeListener.onResultChanged(this);
                        }
                    });
                }
            }
        }

        /**
         * Merges the per-provider results into the list sorted for presentation.
         */
        @AnyThread
        private void merge() {
            // Lists are folded in provider order, so earlier providers always form the left side
            // in mergeEntries.
            List<ContactEntry> merged = null;
            for (List<ContactEntry> providerResult : m_providerResults) {
                if (providerResult == null) {
                    continue;
                }

                // The first list is copied so that later filtering and sorting never modify a
                // provider's stored result.
                merged = merged == null ? new ArrayList<>(providerResult) : mergeEntries(merged, providerResult);
            }

            if (merged == null) {
                merged = Collections.emptyList();
            } else if (m_requireEmail) {
                // Filters on empty email only when setRequireEmail has been turned on.
                CollectionsUtil.clear(merged, contact -> StringUtil.isEmpty(contact.email));
            }

            // The merge order only serves duplicate detection, so the combined list is re-sorted
            // for display.
            Collections.sort(merged, s_compareContactEntriesForPresentation);
            m_merged.set(merged);
            // Clearing the flag lets later async results merge and notify on their own.
            m_mergePending = false;
        }

        /**
         * Cancels the pending async call of the given provider, if any.
         *
         * @param providerIndex The index of the provider.
         */
        @AnyThread
        private void cancelExistingCall(int providerIndex) {
            Future<?> pendingCall = m_pendingCalls[providerIndex];
            if (pendingCall != null) {
                // cancel(true) may interrupt a load that is already running. Clearing the slot
                // makes a second cancel a no-op.
                pendingCall.cancel(true);
                m_pendingCalls[providerIndex] = null;
            }
        }
    }

    /**
     * usageThreshold is the minimum constraint length at which the provider runs, and a lower
     * sortPriority is listed first.
     */
    private static final class ProviderInfo {
        public final IConstraintContactProvider provider;
        public final int usageThreshold;
        public final int sortPriority;

        ProviderInfo(IConstraintContactProvider provider, int usageThreshold, int sortPriority) {
            this.provider = provider;
            this.usageThreshold = usageThreshold;
            this.sortPriority = sortPriority;
        }
    }

    /**
     * Adds the provider's priority and a collation key that is computed once in loadEntries, so
     * the presentation sort does not recompute it.
     */
    private static final class ContactEntry extends ContactInfo {
        public final int sortPriority;
        public final CollationKey collationKey;

        ContactEntry(@Nullable String name, @Nullable String email, long groupId, @Nullable ProfileImage profileImage, @Nullable String imageId, int sortPriority, @Nullable CollatedSearch.Result nameSearchResult, @Nullable CollatedSearch.Result emailSearchResult, CollationKey collationKey) {
            super(name, email, groupId, profileImage, imageId, nameSearchResult, emailSearchResult);
            this.sortPriority = sortPriority;
            this.collationKey = collationKey;
        }
    }
}
