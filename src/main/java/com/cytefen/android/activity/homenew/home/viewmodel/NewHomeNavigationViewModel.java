/*
 * Turns the direct children of one home container into a sorted list of rows for the browse
 * screen. A visitor handles each child in turn: folders and leaf items become data rows at once,
 * subject to the filter. Workspaces and work apps are only collected, so each kind can later be
 * folded into a single group row. Attachments and proofs get no row, and a Home child throws.
 * After the loop, the group rows and an optional beta row are added, everything is sorted with the
 * shared comparator, an alphabetical index is built, and an empty state is chosen for the case of
 * no rows.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;

import com.cytefen.android.AppFeatureManager;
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

/**
 * Implementation of INewHomeViewModel for the primary "browse" view that is displayed for most navigation in the
 * home screen.
 */
public final class NewHomeNavigationViewModel extends NewHomeBaseViewModel {

    /**
     * Holds the rows for the container's children plus any group and beta rows. Only the
     * constructor and the helpers it calls add to it, and getItems exposes it read-only.
     */
    private final ArrayList<NewHomeItem> m_items;
    private final AlphabeticalIndex<NewHomeItem> m_alphabeticalIndex;
    /**
     * True only when there are more than 40 rows spread over more than one non-empty index
     * section. It decides whether getAlphabeticalIndex exposes the index.
     */
    private final boolean m_shouldShowAlphabeticalIndex;
    private final String m_title;
    private final EmptyState m_emptyState;

    public NewHomeNavigationViewModel(final HomeContainer homeObject,
                                      final IndexedCollator collator,
                                      final Context context,
                                      final ViewModelFilter filter) {
        m_items = new ArrayList<>();

        final Collection<Workspace> visitedWorkspaces = new ArrayList<>();
        final Collection<WorkAppHomeItem> visitedWorkApps = new ArrayList<>();

        // Visits one child at a time. The visit methods mutate m_items and the two collections
        // declared above, so this must run before sorting and before the index is built.
        final HomeDisplayItem.Visitor processor = new HomeDisplayItem.Visitor() {

            @Override
            public void visit(Home home) {
                // A Home cannot appear as a child, so reaching one is treated as an illegal state.
                throw new IllegalStateException();
            }

            @Override
            public void visit(Folder folder) {
                addItem(visitContainer(folder));
            }

            @Override
            public void visit(Workspace workspace) {
                visitedWorkspaces.add(workspace);
            }

            @Override
            public void visit(Sheet sheet) {
                addItem(visitLeaf(sheet));
            }

            @Override
            public void visit(Report report) {
                addItem(visitLeaf(report));
            }

            @Override
            public void visit(UserTemplate template) {
                addItem(visitLeaf(template));
            }

            @Override
            public void visit(DashboardItem sight) {
                addItem(visitLeaf(sight));
            }

            @Override
            public void visit(Form form) {
                addItem(visitLeaf(form));
            }

            @Override
            public void visit(AttachmentItem file) {

            }

            @Override
            public void visit(WorkAppHomeItem workApp) {
                visitedWorkApps.add(workApp);
            }

            @Override
            public void visit(ProofItem file) {

            }

            // visitLeaf and visitContainer return null for items the filter hides, and that null
            // is dropped here.
            void addItem(final NewHomeDataItem item) {
                if (item == null) {
                    return;
                }
                m_items.add(item);
            }

            private NewHomeDataItem visitLeaf(HomeLeafItem leafItem) {
                // With no active filter every leaf is listed; otherwise only leaves whose type bit
                // is set in the filter are listed.
                if (filter.isActive() && !filter.isVisible(leafItem)) {
                    return null;
                }
                return new NewHomeDataItem(leafItem, collator, null);
            }

            private NewHomeDataItem visitContainer(HomeContainer containerItem) {
                // Under a filter, a folder is listed only if it holds at least one matching leaf
                // at any depth, and its subtitle shows that count. For example, a folder with two
                // matching sheets inside a subfolder gets the subtitle for 2.
                if (filter.isActive()) {
                    final int childCount = ViewModelUtils.childCount(containerItem, filter);
                    if (childCount == 0) {
                        return null;
                    }
                    return new NewHomeDataItem(containerItem, collator, ViewModelUtils.getChildCountSubtitle(context, childCount));
                }
                return new NewHomeDataItem(containerItem, collator, null);
            }
        };

        for (HomeItem item : homeObject.getChildren()) {
            item.accept(processor);
        }

        // The group rows are added before sorting so they are ordered together with the other
        // rows.
        wrapUpWorkspacesToGroup(collator, context, filter, visitedWorkspaces);
        wrapUpWorkAppsToGroup(collator, context, visitedWorkApps);

        // The beta row is added only for a top-level container (one with no parent), only with the
        // feature flag on, and only when forms are visible or no filter is active.
        if (AppFeatureManager.INSTANCE.isSupported("BetaHamburgerMenu") && homeObject.getParent() == null && (!filter.isActive() || filter.isFormsVisible())) {
            m_items.add(new NewHomeBetaReportFormItem(collator));
        }

        Collections.sort(m_items, s_homeListComparator);

        m_alphabeticalIndex = new AlphabeticalIndex<>(m_items, collator, new NewHomeAlphabeticalIndexProvider());
        // For example, 41 rows that all fall into one index section give a non-empty count of 1,
        // so no index is shown.
        m_shouldShowAlphabeticalIndex = m_items.size() > 40 && m_alphabeticalIndex.getNonEmptyCount() > 1;

        m_title = homeObject.getName();

        // A top-level container is one whose parent is null. The Workspace check chooses between
        // the workspace and folder empty states.
        m_emptyState = createEmptyState(m_items, filter.isActive(), homeObject.getParent() == null, homeObject instanceof Workspace);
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
        // Returns null when the size rule in the constructor was not met, so no index is offered.
        if (!m_shouldShowAlphabeticalIndex) {
            return null;
        }
        return m_alphabeticalIndex;
    }

    @Override
    public EmptyState getEmptyState() {
        return m_emptyState;
    }

    private void wrapUpWorkspacesToGroup(IndexedCollator collator, Context context, ViewModelFilter filter, Collection<Workspace> workspaces) {
        // All workspaces collapse into one group row, labelled from a string resource. Under a
        // filter the row appears only when the workspaces together hold matching leaves. For
        // example, workspaces with 3 and 0 matches give one row with the subtitle for 3.
        if (!workspaces.isEmpty()) {
            if (filter.isActive()) {
                int matchingChildCount = 0;
                for (Workspace workspace : workspaces) {
                    matchingChildCount += ViewModelUtils.childCount(workspace, filter);
                }
                if (matchingChildCount > 0) {
                    NewHomeWorkspacesItem item = new NewHomeWorkspacesItem(context.getString(2131821649), collator,
                            ViewModelUtils.getChildCountSubtitle(context, matchingChildCount));
                    m_items.add(item);
                }
            } else {
                NewHomeWorkspacesItem item = new NewHomeWorkspacesItem(context.getString(2131821649), collator,
                        null);
                m_items.add(item);
            }
        }
    }

    private void wrapUpWorkAppsToGroup(IndexedCollator collator, Context context, Collection<WorkAppHomeItem> workApps) {
        // Work apps also collapse into a single group row, added whenever at least one was seen;
        // the filter is not consulted here.
        if (!workApps.isEmpty()) {
            NewHomeWorkAppsItem workAppsItem = new NewHomeWorkAppsItem(context.getString(2131821648), collator,
                    null);
            m_items.add(workAppsItem);
        }
    }

    private static EmptyState createEmptyState(final Collection<NewHomeItem> items,
                                               final boolean isFiltering,
                                               final boolean isTopLevel,
                                               final boolean isWorkspace) {
        // The checks run in order, so filtering takes precedence over top level, and top level
        // over workspace. A null result means the list has rows.
        if (!items.isEmpty()) {
            return null;
        }
        if (isFiltering) {
            return new EmptyState.EmptyFilteredOut();
        }
        if (isTopLevel) {
            return new EmptyState.EmptyHome();
        }
        if (isWorkspace) {
            return new EmptyState.EmptyWorkspace();
        }
        return new EmptyState.EmptyFolder();
    }

}
