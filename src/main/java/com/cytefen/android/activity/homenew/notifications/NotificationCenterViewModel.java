/*
 * Builds the notification center's list state from loaded summary data. Each summary becomes a
 * SummaryViewModel, kept in data order, in an id lookup map, and, when it belongs to the Request
 * tab, in a separate request list. A mutable filter flag picks which of the two lists is visible,
 * and that choice drives item lookup and empty-state text. findDifference compares this model with
 * an earlier loaded one to count items that appeared ahead of the previous top item in each list.
 * The no-argument constructor yields an empty, unloaded model that findDifference refuses to diff
 * against.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.content.res.Resources;

import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

final class NotificationCenterViewModel {

    /**
     * Every summary, in the order the data iterates.
     */
    private final List<SummaryViewModel> m_items;
    /**
     * Id lookup over the same instances. On a duplicate id, put replaces the earlier entry while
     * both stay in m_items.
     */
    private final TLongObjectMap<SummaryViewModel> m_itemsById;
    /**
     * Subset of m_items whose tab is Request. These are the same instances, not copies.
     */
    private final List<SummaryViewModel> m_requestItems;

    /**
     * False only for the no-argument placeholder. findDifference returns null when the old model
     * is not loaded.
     */
    private final boolean m_isLoaded;
    private boolean m_filterByRequests;

    /**
     * Empty placeholder used before any data arrives. The filter flag stays false.
     */
    NotificationCenterViewModel() {
        m_items = new ArrayList<>();
        m_itemsById = new TLongObjectHashMap<>();
        m_requestItems = new ArrayList<>();

        m_isLoaded = false;
    }

    NotificationCenterViewModel(
        Notifications.Data data,
        Resources resources,
        Collator collator,
        boolean filterByRequest) {

        m_items = new ArrayList<>(data.size());
        m_itemsById = new TLongObjectHashMap<>(data.size());
        m_requestItems = new ArrayList<>();

        SummaryViewModel currentSummary;
        for (NotificationSummary summary : data) {
            currentSummary = new SummaryViewModel(summary, resources, collator);
            m_itemsById.put(currentSummary.getId(), currentSummary);
            m_items.add(currentSummary);

            // A summary lands in both lists when it is a request, so request items are counted
            // again inside m_items.
            if (summary.m_tab == NotificationSummary.Tab.Request) {
                m_requestItems.add(currentSummary);
            }
        }

        data.getRequestCount();
        m_filterByRequests = filterByRequest;

        m_isLoaded = true;
    }

    public boolean isLoaded() {
        return m_isLoaded;
    }

    /**
     * Returns the internal list itself. Which one depends on the filter at call time, so indexes
     * from findNotificationInViewModel are only valid while the filter is unchanged.
     */
    public List<SummaryViewModel> getItems() {
        return m_filterByRequests ? m_requestItems : m_items;
    }

    public SummaryViewModel getItemById(long id) {
        return m_itemsById.get(id);
    }

    public int findNotificationInViewModel(Notification notification) {
        return notification != null
               ? findNotificationInViewModel(notification.getId())
               : -1;
    }

    /**
     * Linear scan of the visible list only. It returns -1 when the id is absent there, even if it
     * exists in the other list.
     */
    public int findNotificationInViewModel(long notificationId) {
        List<SummaryViewModel> visibleItems = getItems();
        int visibleItemSize = visibleItems.size();
        for (int i = 0; i < visibleItemSize; ++i) {
            if (visibleItems.get(i).getId() == notificationId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Switches the visible list without rebuilding anything.
     */
    public void setFilterByRequests(boolean filterByRequests) {
        this.m_filterByRequests = filterByRequests;
    }

    public int getEmptyStatePrimaryText() {
        return 2131821670;
    }

    public int getEmptyStateSecondaryText() {
        return m_filterByRequests
               ? 2131821672
               : 2131821671;
    }

    /**
     * Returns null when there is no distinct loaded baseline. Example: if the full list gained 3
     * items on top, 2 of them requests, the result is 2 request and 3 - 2 = 1 non-request. When
     * the full list's top is unchanged but requests gained 2, 0 - 2 is clamped to 0.
     */
    ViewModelDiff findDifference(NotificationCenterViewModel oldViewModel) {

        if (this == oldViewModel || oldViewModel == null || !oldViewModel.isLoaded()) {
            return null;
        }

        int requestsNewCount =
            findDifference(oldViewModel, oldViewModel.m_requestItems, m_requestItems);

        int nonRequestsNewCount =
            findDifference(oldViewModel, oldViewModel.m_items, m_items);

        nonRequestsNewCount = Math.max(0, nonRequestsNewCount - requestsNewCount);

        return new ViewModelDiff(requestsNewCount, nonRequestsNewCount);
    }

    /**
     * Counts new-list items that sit before the first old item still present. Example: old ids
     * [5,4,3] and new [7,6,4,3]: 5 is gone, 4 is at index 2, so the result is 2. Matching tops
     * give 0, and if no old item survives, the whole new size is returned.
     */
    private int findDifference(
        NotificationCenterViewModel oldViewModel,
        List<SummaryViewModel> oldItems,
        List<SummaryViewModel> newItems) {

        if (newItems.isEmpty()) {
            return 0;
        }

        if (oldItems.isEmpty()) {
            return newItems.size();
        }

        if (oldItems.get(0).getId() != newItems.get(0).getId()) {
            long oldTopItemId = oldItems.get(0).getId();
            SummaryViewModel oldTopItem = oldViewModel.getItemById(oldTopItemId);
            // items compare by id, so this finds the old top item's position in the new list
            int index = newItems.indexOf(oldTopItem);
            // When the old top item is gone, the first old item still listed marks the boundary.
            for (int i = 1; index < 0 && i < oldItems.size(); ++i) {
                index = newItems.indexOf(oldItems.get(i));
            }
            // No old item survives, so every visible new item counts as new.
            return index >= 0 ? index : newItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Immutable pair of counts returned by findDifference.
     */
    static class ViewModelDiff {
        private final int m_requestsNewItemsCount;
        private final int m_nonRequestsNewItemsCount;

        ViewModelDiff(int requestsNewItemsCount, int nonRequestsNewItemsCount) {
            this.m_requestsNewItemsCount = requestsNewItemsCount;
            this.m_nonRequestsNewItemsCount = nonRequestsNewItemsCount;
        }

        int getRequestsNewItemsCount() {
            return m_requestsNewItemsCount;
        }

        int getNonRequestsNewItemsCount() {
            return m_nonRequestsNewItemsCount;
        }
    }
}
