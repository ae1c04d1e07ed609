/*
 * Lists workspaces alphabetically from an iterable of home items and skips anything that is not a
 * Workspace. Without a filter, every workspace is listed with no subtitle. With a filter, a
 * workspace appears only if it holds matching leaves somewhere beneath it, and its subtitle gives
 * that count. The rows are sorted once with the shared comparator and exposed read-only, and no
 * alphabetical index is offered.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;

import com.cytefen.android.model.HomeItem;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;
import com.cytefen.smsheet.IndexedCollator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of INewHomeViewModel for a workspaces list.
 */
public class NewHomeWorkspacesViewModel extends NewHomeBaseViewModel {

    private final ArrayList<NewHomeItem> m_items;
    private final String m_title;
    private final EmptyState m_emptyState;

    /**
     * @param workspaces       a un-sorted list of workspaces.
     * @param title            a String title for this ViewModel
     * @param collator         collator to be used for the alphabetical ordering of the workspaces.
     * @param filter           the filter deciding which items are counted and shown
     */

    public NewHomeWorkspacesViewModel(final Iterable<HomeItem> workspaces,
                                      final String title,
                                      final IndexedCollator collator,
                                      final Context context,
                                      final ViewModelFilter filter) {
        m_items = new ArrayList<>();
        for (HomeItem item : workspaces) {
            // Items in the iterable that are not workspaces are skipped without error.
            if (item instanceof Workspace) {
                if (filter.isActive()) {
                    final int childCount = ViewModelUtils.childCount((Workspace) item, filter);
                    // For example, a workspace whose folders hold one matching report and one
                    // matching sheet gets the subtitle for 2, and a workspace with no matches is
                    // left out.
                    if (childCount != 0) {
                        m_items.add(new NewHomeDataItem(item, collator, ViewModelUtils.getChildCountSubtitle(context, childCount)));
                    }
                } else {
                    m_items.add(new NewHomeDataItem(item, collator, null));
                }
            }
        }
        Collections.sort(m_items, s_homeListComparator);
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
        // An empty list caused by an active filter gets the filtered-out state; otherwise the
        // folder empty state is used.
        if (!items.isEmpty()) {
            return null;
        }
        if (isFiltering) {
            return new EmptyState.EmptyFilteredOut();
        }
        return new EmptyState.EmptyFolder();
    }
}
