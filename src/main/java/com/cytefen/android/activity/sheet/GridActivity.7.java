package com.cytefen.android.activity.sheet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleRegistry;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.sheet.view.ListController;
import com.cytefen.android.activity.sheet.view.calendar.CalendarController;
import com.cytefen.android.activity.sheet.view.card.BoardController;
import com.cytefen.android.activity.sheet.view.card.CardViewBehaviorSettings;
import com.cytefen.android.activity.sheet.view.card.SubtaskListView;
import com.cytefen.android.activity.sheet.view.card.SubtaskListViewController;
import com.cytefen.android.activity.sheet.view.gantt.GanttController;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.legacymvc.ActionBarTitle;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.OldColumnsEditor;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import java.util.EnumSet;
import java.util.Locale;

public final class GridActivity extends ObjectInfoActivity<Grid> {
    /**
     * Model calls committed here report back through a Handler on the main looper. The call is
     * created with the CancelOnReset option.
     */
    public final PendingModelCall m_commitCall = new PendingModelCall(
            new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())),
            EnumSet.of(PendingModelCall.Option.CancelOnReset));
    public GridControllerFactory m_gridControllerFactory;
    public GridProvider m_gridProvider;
    public BitmapCacheImpl m_bitmapCache;
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;
    public GridViewModel m_viewModel;
    public GridViewMode m_currentMode;

    public MenuSearchController m_menuSearchController;

    /**
     * Receives the columns editor opened while adding a column, so that it can be closed when
     * progress is cleared.
     */
    public static class CloseColumnsEditorCallbackImpl implements SheetViewModel.CloseColumnsEditorCallback {
        public OldColumnsEditor m_editor;

        @Override
        public void setEditor(OldColumnsEditor editor) {
            m_editor = editor;
        }

        /**
         * Does nothing when setEditor was never called.
         */
        public void closeEditor() {
            if (m_editor != null) {
                m_editor.close();
            }
        }
    }

    /**
     * Switches the root controller between the grid, list, Gantt, calendar and card views. It also
     * keeps the action bar tied to the active controller.
     */
    public class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        /**
         * Saved state waiting to be restored.
         * Use getSaveStateAndClearPending to read per-ViewController save bundle and clear pending.
         */
        public Bundle m_pendingSaveState;
        public Toolbar m_controllerToolbar;

        public void switchToList() {
            // If a list is already active it is reloaded in place. The start options and the
            // stored view mode are left untouched.
            ViewController currentController = getActiveController();
            if (currentController instanceof ListController) {
                ((ListController) currentController).reloadData();
            } else {
                // Start options are taken only when a new controller is built, so a reload never
                // reapplies the starting selection.
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);
                ListController controller = new ListController(viewModel,
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        startingSelection,
                        m_commonUiController,
                        new BehaviorFactoryImpl());
                // The mode is recorded before switchRootController runs.
                m_currentMode = GridViewMode.List;
                // Each view mode stores its own fixed code: Grid 0, List 1, Gantt 2, Calendar 3,
                // Card 4. These codes must stay distinct and consistent across the switch methods.
                GridActivity.this.setLastViewMode(1);
                switchRootController(controller);
            }
        }

        public void switchToGantt() {
            ViewController currentController = getActiveController();
            if (currentController instanceof GanttController) {
                ((GanttController) currentController).reloadData();
            } else {
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);
                GanttController controller = new GanttController(viewModel,
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        startingSelection,
                        new BehaviorFactoryImpl());
                m_currentMode = GridViewMode.Gantt;
                GridActivity.this.setLastViewMode(2);
                switchRootController(controller);
            }
        }

        public void switchToCalendar() {
            ViewController currentController = getActiveController();
            if (currentController instanceof CalendarController) {
                ((CalendarController) currentController).reloadData();
            } else {
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);
                CalendarController controller = new CalendarController(viewModel,
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        startingSelection,
                        new BehaviorFactoryImpl());
                m_currentMode = GridViewMode.Calendar;
                GridActivity.this.setLastViewMode(3);
                switchRootController(controller);
            }
        }

        public void switchToCard() {
            ViewController currentController = getActiveController();
            // An active board or subtask list is refreshed in place rather than rebuilt, so the
            // subtask list stays open.
            if (currentController instanceof BoardController) {
                ((BoardController) currentController).reloadData();
            } else if (currentController instanceof SubtaskListViewController) {
                ((SubtaskListViewController) currentController).notifyItemsChanged();
            } else {
                // Start options are read only when a new controller is built. The row id is used
                // only when the options carry a row, and both level and column id are null without
                // options.
                IntentOptions intentOptions = getStartIntentAndClear();
                Long rowId = intentOptions != null && intentOptions.hasRow() ? intentOptions.getRowId() : null;
                Integer level = intentOptions == null ? null : intentOptions.getCardLevel();
                Long columnId = intentOptions != null ? intentOptions.getCardViewByColumnId() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);

                BoardController controller = new BoardController(viewModel, GridActivity.this,
                        GridActivity.this.m_bitmapCache,
                        GridActivity.this.getExternalUriLauncher(),
                        rowId,
                        level,
                        columnId,
                        new CardViewBehaviorSettings(false, false, true),
                        new CardViewExpandedToolbarAdapter(),
                        m_commonUiController,
                        new BoardController.BoardHost() {
                            @Override
                            public void updateCardLane(LaneSpec laneSpec, GridViewModel.RefreshGridListener refreshGridListener) {
                                m_viewModel.applyCardLaneToViewModel(laneSpec, refreshGridListener);
                            }

                            // Shows the warning and passes switchToGrid as the follow-up, so an
                            // unusable board configuration falls back to the grid view.
                            @Override
                            public void onInvalidConfiguration() {
                                errorAlert(getString(R.string.sheet_change_cannot_display_warn),
                                        () -> switchToGrid());
                            }

                            @Override
                            public boolean collapseSearchView() {
                                // Returns false when no search controller exists. Otherwise it
                                // reports whether the search view was collapsed.
                                return m_menuSearchController != null && m_menuSearchController.collapseSearchView();
                            }

                            @Override
                            public void onCardDragStarted() {
                            }

                            @Override
                            public void onCardDragEnded() {
                            }

                            // Card actions are accepted only while the board itself is the active
                            // controller. This returns false when a subtask list or another view
                            // has replaced it.
                            @Override
                            public boolean checkIfUserActionValid() {
                                ViewController activeController = getActiveController();
                                return activeController instanceof BoardController;

                            }

                            @Override
                            public void openRequestUpdateScreen(int rowIdx) {
                                onUpdateRequest(rowIdx);
                            }

                            @Override
                            public void openSendCardScreen(int rowIdx) {
                                onSend(rowIdx, true);
                            }

                            @Override
                            public void onSendCardLink(int rowIdx) {
                                onSendRowLink(rowIdx);
                            }

                            @Override
                            public void onCardMoved(int rowIdx, int targetLane, int position, SheetViewModel.RowOperationListener listener) {
                                ((SheetViewModel) m_viewModel).moveCard(GridActivity.this, rowIdx, targetLane, position, listener);
                            }

                            @Override
                            public void openAddCardDialog(AddCardParams addCardParams, boolean isSubtask) {
                                // The same editor is used for cards and subtasks; only the dialog
                                // title differs.
                                int titleId = isSubtask ? R.string.new_subtask_title : R.string.new_card_title;
                                showAddCardEditor(addCardParams, titleId);
                            }

                            @Override
                            public void openDeleteCardDialog(int rowIdx, int cardDataIndex, boolean isSubtaskCard, Runnable onOperationStarted, SheetViewModel.RowOperationListener listener) {
                                final String titleWarn;
                                final String confirmWarn;
                                if (isSubtaskCard) {
                                    titleWarn = getActivity().getString(R.string.delete_with_subtasks_warn);
                                    confirmWarn = getActivity().getString(R.string.delete_with_subtasks_warn_short);
                                } else {
                                    titleWarn = getActivity().getString(R.string.delete_card_prompt);
                                    confirmWarn = null;
                                }
                                AlertDialog dialog = new AlertDialog.Builder(GridActivity.this.getActivity())
                                        .setNegativeButton(getActivity().getString(R.string.dialog_cancel), null)
                                        .setPositiveButton(getActivity().getString(R.string.delete),
                                                (dialog1, which) -> deleteCard(cardDataIndex, onOperationStarted, listener))
                                        .setTitle(confirmWarn)
                                        .setMessage(titleWarn).create();
                                GridActivity.this.showDialog(dialog);
                            }

                            // Nothing happens once the activity is destroyed. In that case neither
                            // onOperationStarted nor the caller's listener is ever invoked.
                            // Otherwise the delete request is issued first, then the metric is
                            // reported, and only then is onOperationStarted run.
                            public final void deleteCard(int rowIdx, Runnable onOperationStarted, SheetViewModel.RowOperationListener listener) {
                                if (!isDestroyed()) {
                                    ((SheetViewModel) m_viewModel).deleteRow(GridActivity.this, rowIdx, new SheetViewModel.RowOperationListener() {
                                        @Override
                                        public void onShowProgress(int cardDataIndex) {
                                            showDelayedProgress(
                                                    getString(R.string.deleting_card),
                                                    null);
                                        }

                                        @Override
                                        public void onClearProgress() {
                                            dismissActiveDialog();
                                        }

                                        // The user sees the alert, which refreshes the view model
                                        // as its follow-up, and the caller is also told the
                                        // operation failed.
                                        @Override
                                        public void onRowNotFound(int rowId) {
                                            String msg = String.format(getString(R.string.error_row_not_found), rowId);
                                            errorAlert(msg,
                                                    () -> GridActivity.this.refreshViewModel());
                                            listener.onFailure();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            listener.onSuccess();
                                        }

                                        @Override
                                        public void onFailure() {
                                            listener.onFailure();
                                        }

                                        @Override
                                        public boolean onInvalidSibling() {
                                            return true;
                                        }
                                    });
                                    MetricsEvents.makeUIAction(Action.CARD_DELETE).report();
                                    onOperationStarted.run();
                                }
                            }

                            @Override
                            public void addSubtaskCheckboxColumn(final BoardController.SubtaskCheckboxAddedListener listener, final SheetViewModel.ColumnOperationListener columnOperationListener) {
                                // A true result means the license flow took over. The column is
                                // not added and neither listener is called.
                                if (handleLicenseRequest(Label.ADD_SUBTASK_CHECK_BOX_FIELD)) {
                                    return;
                                }

                                GridViewModel viewModel = GridActivity.this.m_viewModel;
                                // Only a SheetViewModel can add columns. For any other view model
                                // this is a no-op and no listener is notified.
                                if (viewModel instanceof SheetViewModel) {
                                    String status = getString(R.string.saving_your_data);
                                    showDelayedProgress(status, null);
                                    String columnTitle = getUniqueTitle(viewModel.getCurrentData(),
                                            getResources().getString(R.string.done_subtask_checkbox));
                                    final CloseColumnsEditorCallbackImpl callback = new CloseColumnsEditorCallbackImpl();
                                    CallbackFuture result = ((SheetViewModel) viewModel)
                                            .addCheckboxColumn(columnTitle, callback);
                                    // Results are delivered through m_commitCall, whose handler is
                                    // bound to the main looper, so these callbacks run on the UI
                                    // thread.
                                    GridActivity.this.m_commitCall.setCurrent(result,
                                            new DefaultCallback<Object>(GridActivity.this, result) {
                                                // Progress is cleared and the columns editor, if one
                                                // was handed back through the callback, is closed
                                                // together.
                                                @Override
                                                public void clearProgress() {
                                                    dismissActiveDialog();
                                                    callback.closeEditor();
                                                }

                                                @Override
                                                public boolean onObjectNotFound() {
                                                    columnOperationListener.onFailure();
                                                    errorAlert(getString(R.string.cannot_find_column), null);
                                                    return true;
                                                }

                                                @Override
                                                public void onFailure(Throwable ex) {
                                                    columnOperationListener.onFailure();
                                                }

                                                // Column success is reported right away. The subtask
                                                // checkbox listener fires only after the following
                                                // grid refresh succeeds, so the board sees the new
                                                // column only once the data is reloaded.
                                                @Override
                                                public void onSuccess(Object aObject) {
                                                    columnOperationListener.onSuccess();
                                                    GridViewModel.RefreshGridListener l = new GridViewModel.RefreshGridListener() {
                                                        @Override
                                                        public void onShowProgress() {
                                                            showLoadProgress();
                                                        }

                                                        @Override
                                                        public void onClearProgress() {
                                                            clearLoadProgress();
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            listener.onSubtaskCheckboxAdded();
                                                        }

                                                        @Override
                                                        public void onGridNotFound() {
                                                            showNotFoundMessage();
                                                        }

                                                        // A failed refresh after adding the column closes
                                                        // the whole activity.
                                                        @Override
                                                        public void onFailure(Throwable throwable) {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onRoadBlockScreenNeeded() {
                                                            launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
                                                        }

                                                        @Override
                                                        public void onMfaOtpScreenNeeded() {
                                                            launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
                                                        }
                                                    };
                                                    m_viewModel.refreshGrid(GridActivity.this, null, false, null, l);
                                                }

                                            });
                                }
                            }

                            // Builds a column title not used by any existing column. The scan
                            // restarts from the first column whenever the candidate matches,
                            // because a new suffix can collide with a column already passed.
                            // Example: with columns "Done" and "Done (1)" and base "Done", the
                            // first match yields "Done (1)", the rescan matches again and yields
                            // "Done (2)", which is returned. With no columns the base is returned
                            // as is. The counter only grows and the column count is finite, so the
                            // loop ends.
                            public final String getUniqueTitle(GridViewModelData currentData, String base) {
                                int numColumns = currentData.getColumnCount();
                                String uniqueTitle = base;
                                int count = 1;
                                Outer:
                                for (int i = 0; i < numColumns; i++) {
                                    if (uniqueTitle.equals(currentData.getColumn(i).getTitle())) {
                                        uniqueTitle = String.format(Locale.US, "%s (%d)", base, count++);
                                        // restart the scan from the first column with the new title
                                        i = -1;
                                        // With i at -1, the loop increment brings the scan back to
                                        // index 0.
                                        continue Outer;
                                    }
                                }
                                return uniqueTitle;
                            }

                            @Override
                            public void openCardEditDialog(long cardDataIndex, boolean isSubtask) {
                                // Edit requests are ignored unless a board or subtask list is
                                // active.
                                ViewController viewController = getActiveController();
                                if (viewController instanceof BoardController || viewController instanceof SubtaskListViewController) {
                                    showCardEditor(cardDataIndex, isSubtask);
                                }
                            }

                            @Override
                            public void openCardSubtaskListView(SubtaskListView.SubtaskInfoProvider infoProvider, int rowIndex, int laneIndex) {
                                showCardSubtaskList(infoProvider, rowIndex, laneIndex);
                            }

                            @Override
                            public void updateSheetSettings(UpdateCardSettingsParams params, GridViewModel.RefreshGridListener listener) {
                                m_viewModel.applyCardSettingsToViewModel(params, listener);
                            }
                        });
                m_currentMode = GridViewMode.Card;
                GridActivity.this.setLastViewMode(4);
                GridActivity.this.switchRootController(controller);
            }
        }

        public void switchToGrid() {
            ViewController currentController = getActiveController();
            if (currentController instanceof GridController) {
                ((GridController) currentController).reloadData();
            } else {
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridController controller = m_gridControllerFactory.create(
                        getObject(), Assume.notNull(GridActivity.this.m_viewModel),
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        getSession(),
                        (LifecycleRegistry) GridActivity.this.getLifecycle(),
                        GridActivity.this.m_commonUiController,
                        m_bitmapCache,
                        m_gridProvider,
                        GridActivity.this.m_cellHyperlinkVisitor,
                        startingSelection,
                        null,
                        new BehaviorFactoryImpl()
                );

                m_currentMode = GridViewMode.Grid;
                setLastViewMode(0);
                switchRootController(controller);
                // The sheet summary is opened only when the start options named a summary field,
                // and only after the grid is the root controller.
                if (intentOptions != null && intentOptions.getSummaryFieldId() != null) {
                    showSheetSummary();
                }
            }
        }

        /**
         * Returns the controller's part of the pending saved state and clears the pending state.
         */
        public final Bundle getSaveStateAndClearPending(PersistentViewController controller) {
            Bundle bundle = getControllerSaveState(m_pendingSaveState, controller);
            m_pendingSaveState = null;
            return bundle;
        }

        /**
         * Each controller's state is stored under its persistence id. This returns null when there
         * is no saved state or no entry for that id.
         */
        public final Bundle getControllerSaveState(Bundle savedState, PersistentViewController controller) {
            return savedState != null ? savedState.getBundle(controller.getPersistenceId()) : null;
        }

        /**
         * Installs the toolbar of the incoming controller as the support action bar. When the
         * controller has no toolbar, m_controllerToolbar stays null.
         */
        public final void setupToolbar(ViewController controller, boolean destroyOldController) {
            Toolbar oldToolbar = m_controllerToolbar;
            // Set this to null temporarily so that the getSupportActionBar commands cannot access a stale old toolbar!
            m_controllerToolbar = null;

            if (controller instanceof WithActionBarController) {
                final WithActionBarController data = (WithActionBarController) controller;
                Toolbar toolbar = data.getToolbar();
                setSupportActionBar(toolbar);
                m_controllerToolbar = toolbar;
            }

            // The title is set from the grid name. Without a view model or its data, the problem
            // is reported rather than thrown and the title text is left unchanged.
            if (controller instanceof ActionBarTitle) {
                TextView toolbarTextView = ((ActionBarTitle) controller).getToolbarTitle();

                if (m_viewModel != null && m_viewModel.getCurrentData() != null) {
                    toolbarTextView.setText(m_viewModel.getCurrentData().getGridName());
                } else {
                    MetricsReporter.getInstance().reportException(new IllegalStateException(),
                            "null view model in setting toolbar title");
                }
            }

            // The old toolbar is detached and its listeners cleared only when its controller is
            // being destroyed. Otherwise it is left in place so it can be shown again.
            if (oldToolbar != null && destroyOldController) {
                ViewGroup parent = (ViewGroup) oldToolbar.getParent();
                if (parent != null) {
                    parent.removeView(oldToolbar);
                }
                // Clearing the listeners keeps the detached toolbar from invoking handlers of the
                // old controller.
                oldToolbar.setNavigationOnClickListener(null);
                oldToolbar.setOnMenuItemClickListener(null);
            }
        }
    }
}
