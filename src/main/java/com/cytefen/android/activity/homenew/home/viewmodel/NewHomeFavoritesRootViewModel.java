/*
 * Builds the favorites screen's rows from the given root items in one constructor pass. A visitor
 * over model types turns folders and workspaces into container rows and sheets, reports,
 * templates, dashboards and forms into leaf rows. It drops attachments, proofs and work apps, and
 * applies the filter when active. The rows are then sorted, indexed alphabetically and checked for
 * an empty state; none of this is recomputed later.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;

import com.cytefen.android.model.AttachmentItem;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Folder;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.HomeContainer;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.model.HomeItem;
import com.cytefen.android.model.HomeLeafItem;
import com.cytefen.android.model.ProofItem;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.WorkAppHomeItem;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;
import com.cytefen.smsheet.IndexedCollator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewHomeFavoritesRootViewModel extends NewHomeBaseViewModel
{
    private final ArrayList<NewHomeItem> m_items = new ArrayList<>();
    private final AlphabeticalIndex<NewHomeItem> m_alphabeticalIndex;
    private final boolean m_shouldShowAlphabeticalIndex;
    private final EmptyState m_emptyState;

    public NewHomeFavoritesRootViewModel(Iterable<HomeItem> rootHomeItems, final IndexedCollator collator, 
                                         final Context context, final ViewModelFilter filter)
    {
        HomeDisplayItem.Visitor visitor = new HomeDisplayItem.Visitor()
        {
            @Override
            public void visit(Home home)
            {
                // A Home among the roots throws IllegalStateException and aborts construction.
                throw new IllegalStateException();
            }

            @Override
            public void visit(Folder folder)
            {
                addItem(visitContainer(folder));
            }

            @Override
            public void visit(Workspace workspace)
            {
                addItem(visitContainer(workspace));
            }

            @Override
            public void visit(Sheet sheet)
            {
                addItem(visitLeaf(sheet));
            }

            @Override
            public void visit(Report report)
            {
                addItem(visitLeaf(report));
            }

            @Override
            public void visit(UserTemplate userTemplate)
            {
                addItem(visitLeaf(userTemplate));
            }

            @Override
            public void visit(DashboardItem dashboard)
            {
                addItem(visitLeaf(dashboard));
            }

            @Override
            public void visit(Form form)
            {
                addItem(visitLeaf(form));
            }

            void addItem(NewHomeDataItem newItem)
            {
                if (newItem == null)
                {
                    return;
                }
                m_items.add(newItem);
            }

            private NewHomeDataItem visitLeaf(HomeLeafItem item)
            {
                // With an active filter, a leaf the filter hides yields null, which addItem skips;
                // either way the subtitle is the item's path.
                if (filter.isActive())
                {
                    if (!filter.isVisible(item))
                    {
                        return null;
                    }
                    return new NewHomeDataItem(item, collator, ViewModelUtils.buildPathString(context, item));
                }
                else
                {
                    return new NewHomeDataItem(item, collator, ViewModelUtils.buildPathString(context, item));
                }
            }

            private NewHomeDataItem visitContainer(HomeContainer container)
            {
                // Under an active filter a container shows how many children pass the filter
                // instead of its path, and is left out when that count is 0.
                if (filter.isActive())
                {
                    int count = ViewModelUtils.childCount(container, filter);
                    if (count == 0)
                    {
                        return null;
                    }
                    return new NewHomeDataItem(container, collator,
                            ViewModelUtils.getChildCountSubtitle(context, count));
                }
                else
                {
                    return new NewHomeDataItem(container, collator, ViewModelUtils.buildPathString(context, container));
                }
            }

            // Attachments, proofs and work apps add no row on this screen.
            @Override
            public void visit(AttachmentItem attachmentItem)
            {
                // Do nothing
            }

            @Override
            public void visit(ProofItem proofItem)
            {
                // Do nothing
            }

            @Override
            public void visit(WorkAppHomeItem workAppHomeItem)
            {
                // Do nothing
            }
        };

        // Only the roots themselves become rows; children are looked at only to count them for a
        // container's subtitle.
        for (HomeItem hi : rootHomeItems)
        {
            hi.accept(visitor);
        }

        // Rows are sorted before the AlphabeticalIndex is built from the same list, by the
        // grouping numbers the index provider also reports.
        Collections.sort(m_items, s_homeListComparator);

        m_alphabeticalIndex = new AlphabeticalIndex<>(m_items, collator, new NewHomeAlphabeticalIndexProvider());
        // The index is shown only for more than 40 rows with a getNonEmptyCount above 1; for
        // example 41 rows with a count of 1 show none.
        m_shouldShowAlphabeticalIndex = m_items.size() > 40 && m_alphabeticalIndex.getNonEmptyCount() > 1;
        m_emptyState = createEmptyState(m_items, filter.isActive());
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public List<NewHomeItem> getItems()
    {
        return m_items;
    }

    @Override
    public AlphabeticalIndex<NewHomeItem> getAlphabeticalIndex()
    {
        // Callers get null when the index is not to be shown, even though it is always built.
        return m_shouldShowAlphabeticalIndex ? m_alphabeticalIndex : null;
    }

    /**
     * A non-null result means show an empty screen: with no rows, an active filter gives
     * EmptyFilteredOut and otherwise EmptyFavorites; any rows give null.
     */
    private static EmptyState createEmptyState(final Collection<NewHomeItem> emptyContainerItems, boolean hasFilter)
    {
        if (!emptyContainerItems.isEmpty())
        {
            return null;
        }

        if (hasFilter)
        {
            return new EmptyState.EmptyFilteredOut();
        }
        else
        {
            return new EmptyState.EmptyFavorites();
        }
    }

    @Override
    public EmptyState getEmptyState()
    {
        return m_emptyState;
    }
}
