/*
 * Builds the recents list from an iterable of display items and keeps the iteration order, since
 * no sort is applied. Items hidden by an active filter are dropped. Forms get no subtitle, while
 * every other kept item shows its location path from ViewModelUtils.buildPathString. No
 * alphabetical index is offered, and an empty result maps to either a filtered-out or a plain
 * recents empty state.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;

import com.cytefen.android.model.Form;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;
import com.cytefen.smsheet.IndexedCollator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of INewHomeViewModel for the "recents" screen.
 */
public final class NewHomeRecentsViewModel extends NewHomeBaseViewModel {

    private final ArrayList<NewHomeItem> m_items;
    private final String m_title;
    private final EmptyState m_emptyState;

    public NewHomeRecentsViewModel(final Iterable<HomeDisplayItem> recentsDb,
                                   final String title,
                                   final IndexedCollator collator,
                                   final Context context,
                                   final ViewModelFilter filter) {
        m_items = new ArrayList<>();
        for (HomeDisplayItem item : recentsDb) {
            if (!filter.isActive() || filter.isVisible(item)) {
                // Forms are listed without a path subtitle; every other kept item shows the
                // location built by buildPathString.
                if (item instanceof Form) {
                    m_items.add(new NewHomeDataItem(item, collator, null));
                } else {
                    m_items.add(new NewHomeDataItem(item, collator, ViewModelUtils.buildPathString(context, item)));
                }
            }
        }
        m_title = title;

        m_emptyState = createEmptyState(m_items, filter.isActive());
    }

    @Override
    public List<NewHomeItem> getItems() {
        return Collections.unmodifiableList(m_items);
    }

    @Override
    public String getTitle() {
        return m_title;
    }

    @Override
    public AlphabeticalIndex<NewHomeItem> getAlphabeticalIndex() {
        return null;
    }

    @Override
    public EmptyState getEmptyState() {
        return m_emptyState;
    }

    private static EmptyState createEmptyState(final Collection<NewHomeItem> items,
                                               final boolean isFiltering) {
        // Null means the list has rows. An empty list is attributed to the filter only when a
        // filter is active.
        if (!items.isEmpty()) {
            return null;
        }
        if (isFiltering) {
            return new EmptyState.EmptyFilteredOut();
        }
        return new EmptyState.EmptyRecents();
    }
}
