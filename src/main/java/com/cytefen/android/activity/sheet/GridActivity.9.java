package com.cytefen.android.activity.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.search.SearchSuggestionAdapter;
import com.cytefen.android.activity.search.SearchView;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.OldColumnsEditor;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.smsheet.async.CallbackFactory;

import gnu.trove.TIntCollection;
import gnu.trove.set.hash.TIntHashSet;

public final class GridActivity extends ObjectInfoActivity<Grid>
{
    public GridViewMode m_currentMode;
    public MenuSearchController m_menuSearchController;
    public SearchHistoryRepository m_searchHistoryRepository;
    public SessionIntentProvider m_sessionIntentProvider;
    public GridViewModel m_viewModel;
    /**
     * Built once per activity from the inherited handler, so every callback created through it is
     * delivered on that handler.
     */
    public final CallbackFactory m_callbackFactory = new CallbackFactory.FromHandler(m_handler);

    /**
     * The active view controller is read from this switcher when deciding where the row editor
     * opens.
     */
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);

    /**
     * Holds the most recent editor passed to setEditor; closeEditor does nothing until one has
     * been set.
     */
    public static class CloseColumnsEditorCallbackImpl implements SheetViewModel.CloseColumnsEditorCallback
    {
        public OldColumnsEditor m_editor;

        @Override
        public void setEditor(OldColumnsEditor gridEditColumns)
        {
            m_editor = gridEditColumns;
        }

        public void closeEditor()
        {
            if (null != m_editor)
            {
                m_editor.close();
            }
        }
    }

    public static final class IntentOptions
    {
        public final long m_filterId;
        public final GridViewMode m_viewMode;
        public final int m_cardLevel;
        public final long m_cardViewByColumnId;
        public long m_rowId;
        public long m_summaryFieldId;
        public GridRow m_gridRow;
        public boolean m_hasRow;
        public int m_rowIndex;

        public long m_commentId;
        public long m_discussionId;

        /**
         * Every id extra defaults to 0, which the accessors below treat as absent. The card level
         * defaults to -1 instead.
         */
        public IntentOptions(final Intent intent)
        {
            m_summaryFieldId = intent.getLongExtra("summary_field_id", 0);
            m_rowId = intent.getLongExtra("row_id", 0L);
            m_filterId = intent.getLongExtra("filter_id", 0L);
            // This is null when the intent has no view mode extra, so callers of getViewMode must
            // allow for null.
            m_viewMode = (GridViewMode) intent.getSerializableExtra("view_mode");
            m_cardLevel = intent.getIntExtra("card_view_level", -1);
            m_cardViewByColumnId = intent.getLongExtra("card_view_by_column", 0L);

            m_commentId = intent.getLongExtra("comment_id", 0L);
            m_discussionId = intent.getLongExtra("discussion_id", 0L);
        }

        /**
         * Returns false only when a row id was given but the data has no such row. When no row id
         * was given it returns true and leaves hasRow false.
         */
        public boolean initRow(@NonNull final GridViewModelData gridData)
        {
            // Reset first so a repeated call never reports a row left over from an earlier grid.
            m_hasRow = false;
            if (m_rowId == 0L)
            {
                return true;
            }

            m_gridRow = gridData.getGridRowById(m_rowId);
            if (null == m_gridRow)
            {
                // Row Id could not be resolved, bail out.
                return false;
            }
            // The index is looked up only after the row has resolved, so m_rowIndex is meaningful
            // only while m_hasRow is true.
            m_rowIndex = gridData.getRowIndexByRowId(m_rowId);
            m_hasRow = true;
            return true;
        }

        /**
         * Also drops the summary field id, so getSummaryFieldId returns null afterwards. The
         * filter, view mode and card settings are final and are kept.
         */
        public void clearRow()
        {
            m_summaryFieldId = 0L;
            m_rowId = 0L;
            m_hasRow = false;
            m_gridRow = null;
            m_rowIndex = 0;
        }

        public GridRow getGridRow()
        {
            return m_gridRow;
        }

        public boolean hasRow()
        {
            return m_hasRow;
        }

        public boolean hasFilterId()
        {
            return m_filterId != 0L;
        }

        public long getRowId()
        {
            return m_rowId;
        }

        @Nullable
        public Long getSummaryFieldId()
        {
            // A stored 0 is returned as null, so callers can test for presence without knowing the
            // sentinel.
            return m_summaryFieldId == 0L ? null : m_summaryFieldId;
        }

        public long getFilterId()
        {
            return m_filterId;
        }

        public GridViewMode getViewMode()
        {
            return m_viewMode;
        }

        public int getCardLevel()
        {
            return m_cardLevel;
        }

        public long getCardViewByColumnId()
        {
            return m_cardViewByColumnId;
        }

        /**
         * Presence is decided by the discussion id alone; a comment id with a zero discussion id
         * counts as no comment.
         */
        public boolean hasComment()
        {
            return m_discussionId != 0L;
        }

        public long getCommentId()
        {
            return m_commentId;
        }

        public long getDiscussionId()
        {
            return m_discussionId;
        }

        public void clearComment()
        {
            m_commentId = 0L;
            m_discussionId = 0L;
        }
    }

    /**
     * Every listener method has a no-op default, so an implementation overrides only the events it
     * handles. canUpdateSheet defaults to false.
     */
    public interface GridViewModelController extends GridViewModel.Listener
    {
        @Override
        default void clearPendingCommentsAndAttachments()
        {
            // no-op
        }

        @Override
        default void onCutRowIndexChanged()
        {
            // no-op
        }

        @Override
        default void onDropRowIndexChanged(int oldValue, int newValue)
        {
            // no-op
        }

        @Override
        default void onGridNotFound()
        {
            // no-op
        }

        @Override
        default void onRowVisibilityChanged()
        {
            // no-op
        }

        @Override
        default void onFilteringChanged()
        {
            // no-op
        }

        @Override
        default void onDataChanged(boolean reloaded, long viewVersionBeforeUpdate, GridEventSheetChanges changes)
        {
            // no-op
        }

        @Override
        default void onRowChanged(int rowIdx)
        {
            // no-op
        }

        @Override
        default void onFailure(Throwable ex)
        {
            // no-op
        }

        default boolean canUpdateSheet()
        {
            return false;
        }

        @Override
        default void markHomeAsStale()
        {
            // no-op
        }

        @Override
        default void sortStarted()
        {
            // no-op
        }

        @Override
        default void dismissSort()
        {
            // no-op
        }

        @Override
        default void onShowLoadProgress()
        {
            // no-op
        }

        @Override
        default void onClearLoadProgress()
        {
            // no-op
        }

        @Override
        default void onClearSortProgress()
        {
            // no-op
        }
    }

    public class GridBehaviorDelegateImpl implements GridBehavior.GridBehaviorDelegate
    {
        @Override
        public void showRowEditor(boolean isInsertDirectionBelow, Long rowId)
        {
            // Opens the editor through the active grid controller when there is one. Otherwise the
            // activity opens it.
            final ViewController vc = m_viewControllerSwitcher.getActiveController();
            if (vc instanceof GridController)
            {
                ((GridController) vc).showRowEditor(isInsertDirectionBelow, rowId);
            }
            else
            {
                GridActivity.this.showRowEditor(isInsertDirectionBelow, rowId);
            }
        }

        @Override
        public boolean isSelectionEditable(GridSelection selection)
        {
            return GridActivity.this.isSelectionEditable(selection);
        }

        @Override
        public boolean isSelectionCommentable(GridSelection selection)
        {
            return GridActivity.this.isSelectionCommentable(selection);
        }

        @Override
        public boolean isAttachmentsAvailable()
        {
            // The view model may still be unset here, in which case attachments are reported as
            // unavailable.
            return m_viewModel != null && m_viewModel.getCurrentData().isAttachmentsEnabled();
        }

        @Override
        public boolean isConversationsAvailableFor(GridSelection selection)
        {
            // Returns true for every selection, including an empty one.
            return true;
        }

        @Override
        public boolean rowHasProof(GridSelection selection)
        {
            return GridActivity.this.rowHasProof(selection);
        }

        @Override
        public void showNotificationPopup(CharSequence message)
        {
            GridActivity.this.showNotificationPopup(message);
        }

        @Override
        public void onSendRowLink(int rowIndex)
        {
            GridActivity.this.onSendRowLink(rowIndex);
        }

        @Override
        public FloatingMessage getFloatingMessage()
        {
            return GridActivity.this.getFloatingMessage();
        }

        @Override
        public GridViewMode getCurrentModeTemp()
        {
            return m_currentMode;
        }

        @Override
        public void onSend(int rowIndex)
        {
            GridActivity.this.onSend(rowIndex, false);
        }

        @Override
        public void onUpdateRequest(int rowIndex)
        {
            GridActivity.this.onUpdateRequest(rowIndex);
        }

        @Override
        public void collapseSearchView()
        {
            if (m_menuSearchController != null)
            {
                m_menuSearchController.collapseSearchView();
            }
        }

        @Override
        public void showDialog(Dialog dialog)
        {
            GridActivity.this.showDialog(dialog);
        }

        @Override
        public void onQuickSort(SheetViewModel viewModel, int sortIndex, boolean isReverse)
        {
            GridActivity.this.onQuickSort(viewModel, sortIndex, isReverse);
        }

        @Override
        public void onEditColumns(SheetViewModel viewModel)
        {
            GridActivity.this.onEditColumns(viewModel);
        }

        @Override
        public boolean handleLicenseRequest(Label source)
        {
            return GridActivity.this.handleLicenseRequest(source);
        }
    }

    public interface BehaviorFactory
    {
        GridBehavior create();
    }

    public class BehaviorFactoryImpl implements BehaviorFactory
    {
        @Override
        public GridBehavior create()
        {
            // Each visit records the current screen and grid in metrics before it builds the
            // behavior. The cast requires m_viewModel to match the grid type: a sheet needs a
            // SheetViewModel and a report needs a ReportViewModel.
            final class BehaviorVisitor implements Grid.Visitor
            {
                public GridBehavior behavior;

                @Override
                public void visit(final SheetGrid gridData)
                {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.SHEET_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("sheet", gridData.getSheetEngineWrapper().getSheetId());
                    behavior = new SheetBehavior(GridActivity.this, (SheetViewModel) m_viewModel, new GridBehaviorDelegateImpl(), false, null, m_callbackFactory);
                }

                @Override
                public void visit(final ReportGrid gridData)
                {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.REPORT_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("report", gridData.getSheetEngineWrapper().getSheetId());
                    behavior = new ReportBehavior(GridActivity.this, (ReportViewModel) m_viewModel, new GridBehaviorDelegateImpl(), false, null, m_callbackFactory);
                }
            }

            // Returns whatever behavior the matching visit assigned.
            return getObject().accept(new BehaviorVisitor()).behavior;
        }
    }

    public final class MenuSearchController
    {
        public SearchSuggestionAdapter m_searchAdapter;
        public MenuItem m_searchMenuItem;
        public SearchView m_searchView;
        public final SheetViewModel m_sheetViewModel;

        public MenuSearchController(final SheetViewModel viewModel, final Menu menu)
        {
            m_sheetViewModel = viewModel;
            // A chosen suggestion does the same as onSearch. It fills in the query without
            // submitting it, starts a search scoped to the last locator entry, then collapses the
            // search item.
            m_searchAdapter = new SearchSuggestionAdapter(GridActivity.this, m_searchHistoryRepository, term ->
            {
                ((SearchView) m_searchMenuItem.getActionView()).setQuery(term, false);

                final CytefenItemId locator = m_sheetViewModel.getLocator().getLast();
                startActivity(m_sessionIntentProvider.getStartIntentForSearch(getActivity(), locator, term));

                m_searchMenuItem.collapseActionView();
            });

            m_searchMenuItem = menu.findItem(R.id.menu_search);
            m_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
            {
                // Holds the ids hidden on expand, so that collapse brings back only those items.
                // Items that were already hidden before the search opened stay hidden.
                public final TIntCollection m_visibleItemIds = new TIntHashSet(menu.size());

                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    // Cleared on every expand so ids from an earlier expansion are not restored
                    // twice.
                    m_visibleItemIds.clear();

                    // change menu items visibility
                    for (int i = 0; i < menu.size(); i++)
                    {
                        final MenuItem menuItem = menu.getItem(i);
                        // The search item itself stays visible, and items that are already hidden
                        // are not recorded.
                        if (menuItem != item && menuItem.isVisible())
                        {
                            menuItem.setVisible(false);
                            m_visibleItemIds.add(menuItem.getItemId());
                        }
                    }

                    return true; // Return true to expand the action view
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    // change menu items visibility
                    for (int i = 0; i < menu.size(); i++)
                    {
                        final MenuItem menuItem = menu.getItem(i);
                        if (menuItem != item && m_visibleItemIds.contains(menuItem.getItemId()))
                        {
                            menuItem.setVisible(true);
                        }
                    }

                    return true; // Return true to collapse the action view
                }
            });

            m_searchView = (SearchView) m_searchMenuItem.getActionView();
            // The hint names the current grid and is tinted light gray across its whole length,
            // from 0 to hint.length().
            final SpannableString hint = new SpannableString(getActivity().getString(R.string.search_sheet_hint,
                m_viewModel.getCurrentData().getGridName()));
            hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.sm_lightergray)), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_searchView.init(true, hint, m_searchAdapter, getActivity().getComponentName(), () -> showBarcodeCapture());
        }

        public void onWindowFocusChanged(final boolean hasFocus)
        {
            // Show the soft keyboard for the focused search view once the window focus callbacks have run.
            if (hasFocus && m_searchView != null && m_searchView.hasFocus() && m_searchView.getVisibility() == View.VISIBLE)
            {
                final View view = m_searchView.findFocus();
                if (view != null)
                {
                    view.post(() ->
                    {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The service lookup can return null, in which case no keyboard is shown.
                        if (imm != null)
                        {
                            imm.showSoftInput(view, 0);
                        }
                    });
                }
            }
        }

        public void onSearch(String query)
        {
            ((SearchView) m_searchMenuItem.getActionView()).setQuery(query, false);

            final CytefenItemId locator = m_sheetViewModel.getLocator().getLast();
            startActivity(m_sessionIntentProvider.getStartIntentForSearch(getActivity(), locator, query));

            m_searchMenuItem.collapseActionView();
        }

        /**
         * Returns true only when an expanded search view was actually collapsed, so the caller
         * knows whether anything happened.
         */
        public boolean collapseSearchView()
        {
            if (m_searchMenuItem.isActionViewExpanded())
            {
                m_searchMenuItem.collapseActionView();
                return true;
            }
            return false;
        }

        /**
         * The adapter is nulled after closing, so a second destroy call does nothing.
         */
        public void destroy()
        {
            if (m_searchAdapter != null)
            {
                m_searchAdapter.close();
                m_searchAdapter = null;
            }
        }
    }

    public interface InflationListener
    {
        void onInflated(boolean success);
    }

    public interface FilterDialogCallback
    {
        void onFilterSelected(long filterId);
    }

    public interface BottomSheetDialogListener
    {
        void onOpened();

        void onClosed();

        /**
         * This means the 'Back' key was pressed while the dialog drawer was open.
         */
        void onBackPressed();
    }

    public interface EditorDataSource
    {
        CellEditor getCellEditor();
    }

    public interface FloatingMessageController
    {
        void showActiveMessageWithTimeout(int timeFull, int timeCollapsed);
    }
}
