package com.cytefen.android.activity.sheet;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.R;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.location.LocationController;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.view.card.SubtaskListView;
import com.cytefen.android.activity.sheet.view.card.SubtaskListViewController;
import com.cytefen.android.activity.sheet.viewmodel.CardEditorDataSource;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.widgets.MultiLineActionBarTitle;
import java.util.Set;
import kotlin.jvm.functions.Function0;

/**
 * The "Grid" screen for Cytefen, showing the 2-d grid view of a sheet or
 * report.
 */
public final class GridActivity extends ObjectInfoActivity<Grid> {

    public GridViewModel m_viewModel;
    public SessionIntentProvider m_sessionIntentProvider;
    public RowEditorControllerFactory m_rowEditorControllerFactory;
    public BitmapCacheImpl m_bitmapCache;
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;
    public GridProvider m_gridProvider;

    public View m_loadingProgress;
    public View m_gridBackground;

    public boolean m_initialModeHadBeenSet;
    public NotificationPopup m_notificationPopup;
    public GridViewMode m_currentMode;
    public GridViewMode m_prevMode;

    public IntentOptions m_intentOptions;

    /**
     * This reads the grid at call time, so listeners built with it always see the current object
     * rather than one captured when they were created.
     */
    public final Function0<Grid> m_getGridFunction = new Function0<Grid>() {
        @Override
        public Grid invoke() {
            return getObject();
        }
    };

    /**
     * This field initializer runs after the superclass constructor, so it sees
     * m_viewControllerHost as the superclass left it.
     */
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this,
            m_viewControllerHost);

    public final void switchToMode(GridViewMode mode, GridEventSheetChanges eventSheetChanges) {
        // The previous mode has to be captured before m_currentMode is overwritten, because the
        // KMM engine check below compares the two.
        m_prevMode = m_currentMode;
        m_currentMode = mode;

        m_loadingProgress.setVisibility(View.GONE);

        // The background view is shown only for Gantt and Calendar, and hidden for every other
        // mode.
        m_gridBackground.setVisibility(
            (mode == GridViewMode.Gantt || mode == GridViewMode.Calendar)
                ? View.VISIBLE : View.GONE);

        dismissActivePopupWindow();
        dismissActionMode();

        Grid grid = getObject();
        // A null mode is stored on the grid as Grid. No branch of the dispatch below matches null,
        // though, so the active controller stays as it was.
        if (m_currentMode != null) {
            grid.setCurrentViewMode(m_currentMode);
        } else {
            grid.setCurrentViewMode(GridViewMode.Grid);
        }

        // Switch the sheet engine when only one of the two view modes is KMM-enabled
        if (m_prevMode != m_currentMode && getSession().isKMMSheetEngineEnabled()) {

            Set<GridViewMode> activeSheetViews = getSession().getKmmEnabledSheetViews();
            boolean containsPrevView = activeSheetViews.contains(m_prevMode);
            boolean containsCurrentView = activeSheetViews.contains(m_currentMode);

            // The XOR is true only when exactly one of the old and new modes is in the KMM-enabled
            // set. The engine is overridden only on such a crossing, and the argument is true when
            // the mode being left was the KMM one. Moving between two KMM modes, or between two
            // non-KMM modes, keeps the current engine.
            if (containsPrevView ^ containsCurrentView) {
                grid.overrideSheetEngineWrapper(containsPrevView);
                // This runs before the view controller switch below, so the new controller is
                // built against the view model after the engine change.
                refreshViewModel();
            }
        }

        // Add to this any time a new view mode is added.
        if (mode == GridViewMode.Grid) {
            // For a mode not listed here, no controller switch happens. The grid is still saved
            // and the mode flag is still set below.
            m_viewControllerSwitcher.switchToGrid();
        } else if (mode == GridViewMode.List) {
            m_viewControllerSwitcher.switchToList();
        } else if (mode == GridViewMode.Gantt) {
            m_viewControllerSwitcher.switchToGantt();
        } else if (mode == GridViewMode.Calendar) {
            m_viewControllerSwitcher.switchToCalendar();
        } else if (mode == GridViewMode.Card) {
            m_viewControllerSwitcher.switchToCard();
        } else if (mode == GridViewMode.Mobile) {
            m_viewControllerSwitcher.switchToMobileView(eventSheetChanges);
        }

        grid.save();

        // This is set only after a mode has been applied, and nothing here clears it again.
        m_initialModeHadBeenSet = true;

        reportMetricsScreen();

        displayTitleIfInPortrait();

        startAndStopGridEventsCoordinatorIfNeeded(mode);
    }

    public final void setLastViewMode(int gridViewModeIntValue) {
        Grid grid = getObject();
        grid.setLastViewMode(gridViewModeIntValue);
        // The current data reloads the last view mode from the grid after it is stored, so it sees
        // the new value.
        m_viewModel.getCurrentData().loadLastViewMode(grid);
    }

    public final void dismissActionMode() {
        m_actionModeProvider.dismissActionMode();
    }

    public void showAddCardEditor(AddCardParams addCardParams, final int titleId) {
        dismissActivePopupWindow();
        dismissActionMode();

        GridViewModel gridViewModel = m_viewModel;

        GridRowEditorControllerListener listener = new GridRowEditorControllerListener(
            this,
            m_bitmapCache,
            m_viewControllerSwitcher,
            m_viewModel,
            m_viewControllerSwitcher.m_commonUiController,
            m_cellHyperlinkVisitor,
            m_getGridFunction) {
            @Override
            public int getActionBarTitleFormat() {
                return titleId;
            }

            @Override
            public void postSaveMetric() {
                MetricsEvents.makeUIAction(Action.CARD_NEW).report();
            }
        };
        CardEditorDataSource cardEditorDataSource = new CardEditorDataSource(gridViewModel.getCurrentData());
        // This shares the persistence key with the other row editors, so an add-card editor
        // restores as an ordinary row editor.
        RowEditorController controller = m_rowEditorControllerFactory.create(getSession(),
            "ROW_EDITOR_PERSISTENCE_ID",
            listener,
            cardEditorDataSource,
            getMenuInflater(),
            addCardParams);

        // If the controller did not initialize, popups and action mode have already been
        // dismissed, but nothing replaces them.
        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    public void showSheetSummary() {
        dismissActivePopupWindow();
        dismissActionMode();

        // This requires the current data to be sheet data; any other data type makes the cast
        // throw ClassCastException.
        SheetViewModel.SheetData gridData = (SheetViewModel.SheetData)m_viewModel.getCurrentData();
        if (!gridData.hasSheetSummary()) {
            return;
        }

        RowEditorController.DataSource dataSource = m_viewModel.createSheetSummaryDataSource();
        // The summary editor uses its own persistence key so restoreRowEditor can tell it apart
        // from a row editor.
        RowEditorController controller = m_rowEditorControllerFactory.create(getSession(),
                "SHEET_SUMMARY_PERSISTENCE_ID",
                new SheetSummaryRowEditListener(),
                dataSource,
                Long.valueOf(0L),
                getMenuInflater());

        if (!controller.isInitialized()) {
            return;
        }
        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    public void showCardEditor(final long inRowId, final boolean isSubTask) {
        dismissActivePopupWindow();
        dismissActionMode();

        final GridViewModel gridViewModel = m_viewModel;
        final RowEditorController.DataSource dataSource = new CardEditorDataSource(gridViewModel.getCurrentData(), inRowId);

        // This returns silently, before any listener or controller is built, when the row cannot
        // be shown.
        if (!RowEditorController.canDisplayRow(inRowId, dataSource)) {
            return;
        }

        GridRowEditorControllerListener listener = new GridRowEditorControllerListener(
            this,
            m_bitmapCache,
            m_viewControllerSwitcher,
            m_viewModel,
            m_viewControllerSwitcher.m_commonUiController,
            m_cellHyperlinkVisitor,
            m_getGridFunction) {
            @Override
            public int getActionBarTitleFormat() {
                // The title is looked up each time it is requested, so it follows the row's
                // current editability. A row that is missing or read-only gets the view title
                // instead of the edit title.
                final GridRow gridRow = dataSource.getRow(dataSource.getRowViewModelIndexFromRowId(inRowId));
                int editorTitleRes;
                if (gridRow != null && gridRow.isEditable()) {
                    editorTitleRes = isSubTask ? R.string.edit_subtask_title : R.string.edit_card_title;
                } else {
                    editorTitleRes = isSubTask ? R.string.view_subtask_title : R.string.view_card_title;
                }
                return editorTitleRes;
            }

            @Override
            public void postSaveMetric() {
                MetricsEvents.makeUIAction(Action.CARD_EDIT).report();
            }
        };

        RowEditorController controller = m_rowEditorControllerFactory.create(getSession(),
            "ROW_EDITOR_PERSISTENCE_ID",
            listener,
            dataSource,
            Long.valueOf(inRowId),
            getMenuInflater());

        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    public void showCardSubtaskList(final SubtaskListView.SubtaskInfoProvider subtaskInfoProvider, int rowIndex, int columnIndex) {
        // Subtask lists are only one level deep, so a request made while a list is already showing
        // is ignored.
        if (m_viewControllerSwitcher.getActiveController() instanceof SubtaskListViewController) {
            // Ignore request to show SubtaskListView if it is already showing, i.e. only support one level deep.
            return;
        }

        dismissActivePopupWindow();
        dismissActionMode();

        final SubtaskListViewController controller = new SubtaskListViewController(
            m_viewModel, subtaskInfoProvider, createSubtaskListViewControllerListener(), rowIndex, columnIndex);

        m_viewControllerSwitcher.installSubtaskListView(controller);
    }

    public void showRowEditor(boolean createNewRow, Long existingRowId) {

        dismissActivePopupWindow();
        dismissActionMode();

        RowEditorController.DataSource dataSource = m_viewModel.createRowEditorDataSource();

        // if trying to edit an existing row, make sure we're OK to view it
        if (existingRowId != null && !RowEditorController.canDisplayRow(existingRowId, dataSource)) {
            return;
        }

        RowEditorController controller;
        GridRowEditorControllerListener listener = newGridEditorControllerListener();
        if (createNewRow) {
            controller = m_rowEditorControllerFactory.create(getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                listener,
                dataSource,
                getMenuInflater());
        } else {
            controller = m_rowEditorControllerFactory.create(getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                listener,
                dataSource,
                existingRowId,
                getMenuInflater());
        }

        if (!controller.isInitialized()) {
            return;
        }
        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    public void showBarcodeCapture(BarcodeCaptureController.Listener listener) {
        dismissActivePopupWindow();
        dismissActionMode();

        BarcodeCaptureController controller = new BarcodeCaptureController(listener);
        m_viewControllerSwitcher.installBarcodeCapture(controller);
    }

    public void showSelectLocation(LocationController.LocationResultListener listener) {
        dismissActivePopupWindow();
        dismissActionMode();

        LocationController controller = new LocationController(listener);
        m_viewControllerSwitcher.installLocationController(controller);
    }

    /**
     * A saved row editor bundle is checked before a sheet summary bundle, so the row editor wins
     * if both are present. Returns null when neither was saved, when the controller fails to
     * initialize, or when it refuses the saved state. In each of those cases nothing is installed.
     */
    public final @Nullable RowEditorController restoreRowEditor(Bundle savedInstanceState) {
        final RowEditorController.DataSource dataSource;
        String key;
        GridRowEditorControllerListener listener;
        final GridViewModel gridViewModel = m_viewModel;

        if (savedInstanceState.getBundle("ROW_EDITOR_PERSISTENCE_ID") != null) {
            key = "ROW_EDITOR_PERSISTENCE_ID";
            listener = newGridEditorControllerListener();
            dataSource = gridViewModel.createRowEditorDataSource();
        } else if (savedInstanceState.getBundle("SHEET_SUMMARY_PERSISTENCE_ID") != null) {
            key = "SHEET_SUMMARY_PERSISTENCE_ID";
            listener = new SheetSummaryRowEditListener();
            dataSource = gridViewModel.createSheetSummaryDataSource();
        } else {
            return null;
        }

        // This cannot be null, because the key was only chosen after its bundle was found non-null
        // above.
        Bundle savedEditorStateBundle = Assume.notNull(savedInstanceState.getBundle(key));

        // No row id is passed, because the row being edited comes back from the saved editor
        // bundle.
        RowEditorController controller = m_rowEditorControllerFactory.create(getSession(),
            key,
            listener,
            dataSource,
            null,
            getMenuInflater());

        if (!controller.isInitialized()) {
            return null;
        }

        if (!controller.canRestoreInstanceState(savedEditorStateBundle)) {
            return null;
        }

        m_viewControllerSwitcher.installRowEditor(controller, savedEditorStateBundle);
        return controller;
    }

    public final BarcodeCaptureController.Listener createBarcodeControllerListener(final ControllerResultReceiver controllerResultReceiver) {
        return new BarcodeCaptureController.Listener() {
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                controllerResultReceiver.receive(barcode);
            }

            @Override
            public void onCancel() {
                controllerResultReceiver.cancel();
            }

            @Override
            public void finish() {
                // The capture controller removes itself when it finishes. The capture and cancel
                // callbacks only forward to the receiver.
                Assume.notNull(m_viewControllerSwitcher).uninstallBarcodeCapture();
            }
        };
    }

    public final LocationController.LocationResultListener createLocationControllerListener(final ControllerResultReceiver resultReceiver, final LocationProvider locationProvider) {
        return new LocationController.LocationResultListener() {
            @Override
            public void onLocationSelected(LocationData location) {
                resultReceiver.receive(location);
            }

            @Override
            public void onCancel() {
                resultReceiver.cancel();
            }

            @Override
            public void finish() {
                Assume.notNull(m_viewControllerSwitcher).uninstallLocationController();
            }

            @Override
            public @Nullable LatLng getInitialLocation() {
                return locationProvider.getLocation();
            }
        };
    }

    public final SubtaskListViewController.Listener createSubtaskListViewControllerListener() {
        return new SubtaskListViewController.Listener() {
            @Override
            public void onFinish() {
                m_viewControllerSwitcher.uninstallSubtaskListView();
            }
        };
    }

    /**
     * Updates the action bar from the state of the active view controller.
     */
    public final void invalidateActionBar() {
        if (m_viewControllerSwitcher.getActiveController() != null) {
            updateActionBar(m_viewControllerSwitcher.getActiveController().onActionBarUpdate());
        }
    }

    public final void updateActionBar(@Nullable ActionBarState activeState) {
        ActionBar actionBar = Assume.notNull(getSupportActionBar());
        // With no controller state, the action bar falls back to showing only the up arrow, with
        // no title and no logo.
        if (activeState == null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            return;
        }

        // The views are compared by reference. The custom view is only replaced when a different
        // one is requested, so an unchanged state does not reattach it.
        if (activeState.getCustomView() != actionBar.getCustomView()) {
            // Layout params are used only when both the view and its params are present.
            if (activeState.getCustomView() == null || activeState.getCustomViewLayoutParams() == null) {
                actionBar.setCustomView(activeState.getCustomView());
            } else {
                actionBar.setCustomView(activeState.getCustomView(), activeState.getCustomViewLayoutParams());
            }
        }

        actionBar.setDisplayShowCustomEnabled(activeState.isShowCustomViewEnabled());
        if (activeState.isShowHomeEnabled()) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(activeState.getIcon());
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        actionBar.setDisplayUseLogoEnabled(activeState.isShowLogoEnabled());
        actionBar.setDisplayShowTitleEnabled(activeState.isShowTitleEnabled());
        actionBar.setDisplayHomeAsUpEnabled(activeState.isShowUpEnabled());
        if (activeState.isMultilineTitle()) {
            MultiLineActionBarTitle.createActionBarTitleView(this, actionBar, null)
                .setTitle(activeState.getTitle());
        } else {
            actionBar.setTitle(activeState.getTitle());
        }
    }

    public final boolean isSelectionEditable(GridSelection selection) {
        GridStateMachine.GridProvider.Editability editability
                = m_gridProvider.getEditability(selection);

        // A selection with no editability information counts as not editable.
        return (editability != null) && editability.isEditable();
    }

    public final boolean isSelectionCommentable(GridSelection selection) {
        // A view-only grid is never commentable, whatever the selection.
        return !m_gridProvider.isGridViewOnly() && m_gridProvider.isSelectionCommentable(selection);
    }

    public final boolean rowHasProof(GridSelection selection) {
        // Here selection.y is the row index. The result is false when there is no view model or
        // when the row is not a GridRow.
        RowViewModel rowViewModel = m_viewModel == null ? null : m_viewModel.getCurrentData().getRow(selection.y);
        if (!(rowViewModel instanceof GridRow)) {
            return false;
        }
        return ((GridRow) rowViewModel).rowHasProof();
    }

    public final void showNotificationPopup(final CharSequence message) {
        // At most one notification popup is kept; the previous one is dismissed before a new one
        // is shown.
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
        }

        m_notificationPopup = NotificationPopup.newInstance(this, message);
        m_notificationPopup.show(this);
    }

    public void startBarcodeScanner(ControllerResultReceiver controllerReceiver) {
        showBarcodeCapture(createBarcodeControllerListener(controllerReceiver));
    }

    public void startLocationPicker(ControllerResultReceiver controllerReceiver,
            LocationProvider locationProvider) {
        showSelectLocation(createLocationControllerListener(controllerReceiver, locationProvider));
    }

    /**
     * Returns null when there is no intent or no row_id extra. An extra that is present but not a
     * long reads as 0.
     */
    public final Long getStartupRowIdFromIntent(Intent intent) {
        Long rowId = null;
        if (intent != null && intent.hasExtra("row_id")) {
            rowId = intent.getLongExtra("row_id", 0L);
        }
        return rowId;
    }

    public final boolean shouldForceReloadAtStartup(Intent intent) {
        // A missing intent or a missing extra both mean a forced reload, since the extra defaults
        // to true.
        return intent == null || intent.getBooleanExtra("STARTUP_FORCE_RELOAD_EXTRA", true);
    }

    public final void initViewModel(@Nullable Bundle savedInstanceState, final boolean forceRefresh, final Long startupRowId) {
        // A view mode from the intent is applied to the grid before any refresh, and it resets the
        // sheet engine override to false.
        final GridViewMode initialViewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();
        if (initialViewMode != null) {
            Grid grid = getObject();
            grid.setCurrentViewMode(initialViewMode);
            grid.overrideSheetEngineWrapper(false);
        }

        m_viewModel.setListener(m_gridViewModelListener);

        // After a configuration change the listener is still reattached, but no refresh is
        // started; the existing data is reused. When there is no saved state, the code below
        // requires m_intentOptions to be set.
        if (savedInstanceState != null) {
            return;
        }

        if (m_intentOptions.hasComment()) {
            final long commentId = m_intentOptions.getCommentId();
            final long discussionId = m_intentOptions.getDiscussionId();
            final long rowId = m_intentOptions.getRowId();

            m_viewModel.refreshGrid(
                this,
                null,
                forceRefresh,
                startupRowId,
                new GridViewModel.RefreshGridListener() {
                    @Override
                    public void onShowProgress() {
                        m_gridViewModelListener.onShowLoadProgress();
                    }

                    @Override
                    public void onClearProgress() {
                        m_gridViewModelListener.onClearLoadProgress();
                    }

                    @Override
                    public void onSuccess() {
                        // A row id of 0 means the comment opens the discussion list for the whole
                        // sheet rather than for one row. That path casts the view model to
                        // SheetViewModel.
                        if (rowId != 0) {
                            GridRow row = m_viewModel.getCurrentData().getGridRowById(rowId);
                            if (row == null) {
                                // If the commented row is gone after the refresh, the error alert
                                // closes this activity when dismissed.
                                errorAlert(getString(R.string.error_generic_row_not_found), () -> GridActivity.this.finish());
                                return;
                            }

                            final Locator<Row> locator = row.getLocator(m_viewModel);
                            CommentThreadListActivity.Companion.startForResultForRow(getActivity(),
                                locator, 1, discussionId, commentId);
                        } else {
                            final Locator<SheetGrid> locator = ((SheetViewModel)m_viewModel).getLocator();
                            CommentThreadListActivity.Companion.startForResultForAll(getActivity(),
                                locator, 1, discussionId, commentId);
                        }
                    }

                    @Override
                    public void onGridNotFound() {
                        m_gridViewModelListener.onGridNotFound();
                    }

                    @Override
                    public void onFailure(Throwable apiError) {
                        m_gridViewModelListener.onFailure(apiError);
                    }

                    @Override
                    public void onRoadBlockScreenNeeded() {
                        launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
                    }

                    @Override
                    public void onMfaOtpScreenNeeded() {
                        launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
                    }
                });

        } else {
            m_viewModel.refreshGrid(this, null, forceRefresh, startupRowId);
        }
    }

    /**
     * Hands the item id and the required auth type to the SSO/MFA screen. This activity is then
     * finished, so the grid is not left open behind it.
     */
    public void launchSsoMfaScreen(SsoMfaActivity.AuthType authType) {
        CytefenItemId cytefenItemId = getObject().getLocator().getLast();

        Bundle sheetBundle = new Bundle();
        sheetBundle.putParcelable("sso_mfa_cytefen_item_id", cytefenItemId);
        sheetBundle.putSerializable("open_sso_or_mfa_page", authType);

        startActivity(m_sessionIntentProvider.getSsoMfaActivityIntent(this, sheetBundle));
        finish();
    }

    private void launchRequestAccessScreen(){
        CytefenItemId cytefenItemId = getObject().getLocator().getLast();
        String itemType = getObject().getLocator().getLast().getType().toUpperCase();

        Bundle gridBundle = new Bundle();
        gridBundle.putString(String.valueOf(Label.ASSET) , itemType);
        gridBundle.putString(String.valueOf(Label.SHEET_ID), String.valueOf(cytefenItemId));

        startActivity(m_sessionIntentProvider.getRequestAccessActivityIntent(this, gridBundle));
        finish();
    }

    /**
     * Only sheet view models support filters; for any other view model this does nothing.
     */
    public final void setActiveFilter(long filterId) {
        if (m_viewModel instanceof SheetViewModel) {
            ((SheetViewModel)m_viewModel).setActiveFilter(this, filterId);
        }
    }

}
