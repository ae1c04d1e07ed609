package com.cytefen.android.activity.sheet;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LifecycleOwnerKt;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.view.card.SubtaskListViewController;
import com.cytefen.android.activity.sheet.view.grid.GridCellMeasureFactory;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.GridEventsConnectionProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinator;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinatorListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.GridViewModeUtil;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings("AbbreviationAsWordInName")
public final class GridActivity extends ObjectInfoActivity<Grid> {

    public AccountInfoRepository accountInfoRepository;
    public GridEventsConnectionProvider gridEventsConnectionProvider;
    public GridEventsCoordinator gridEventsCoordinator;
    public SsoMfaActivity.AuthType m_authTypeSsoMfa;
    public BitmapCacheImpl m_bitmapCache;
    public ConversationsRepository m_conversationsRepository;
    public GridViewMode m_currentMode;
    /**
     * When true, dispatchTouchEvent drops every touch.
     */
    public boolean m_disableTouchEvents;
    public EnvironmentSettingsProvider m_environmentSettingsProvider;
    /**
     * Gates first-load metrics, traces and cached counts. Cleared once the first mode switch
     * completes.
     */
    public boolean m_firstTimeLoadingGrid;
    public HomeRepository m_homeRepository;
    public IntentOptions m_intentOptions;
    public boolean m_isFromSsoMfa;
    public GridViewMode m_prevMode;
    public ViewGroup m_rootView;
    public SessionIntentProvider m_sessionIntentProvider;
    public TextView m_toolbarTitle;
    public GridViewModel m_viewModel;
    /**
     * Set by the grid events coordinator when the sheet must be refreshed by hand.
     */
    public boolean refreshRequired;

    @NonNull
    public final CoroutineScope m_coroutineScope = LifecycleOwnerKt.getLifecycleScope(GridActivity.this);

    // While restoring, activity results are queued and processed in order once the
    // restore has finished.
    public boolean m_queueActivityResults;

    @NonNull
    public final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<>();

    @NonNull
    public final CallbackFactory m_callbackFactory = new CallbackFactory.FromHandler(m_handler);

    @NonNull
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);

    /**
     * Runs on every data change. When a row editor, subtask list or sort controller is on top,
     * only the controllers beneath it are told to reload, so the open session is left alone.
     * Otherwise intent options, view mode and the top controller are brought up to date.
     */
    public final void handleDataChanged(boolean gridFullyRebuilt, long buildTimeMillis, @Nullable GridEventSheetChanges sheetChanges) {
        // Reported once, on the first load after arriving through SSO/MFA. m_firstTimeLoadingGrid
        // is only cleared in initViewMode, after the first mode switch succeeds.
        if (m_isFromSsoMfa && m_firstTimeLoadingGrid && !(m_authTypeSsoMfa == null)) {
            Map<Label, Object> additionalPropsMap = new HashMap<>();
            additionalPropsMap.put(Label.ASSET, getObject().getLocator().getLast().getType().toUpperCase());
            additionalPropsMap.put(Label.ROLE, getObject().getAccessLevel());
            additionalPropsMap.put(Label.TYPE, m_authTypeSsoMfa.name());

            MetricsEvents.makeUIAction(Action.EXTERNAL_COLLABORATOR_ASSET_VIEWED, additionalPropsMap).report();
        }

        ViewController topVc = m_viewControllerSwitcher.getActiveController();
        if (topVc instanceof RowEditorController
            || topVc instanceof SubtaskListViewController
            || topVc instanceof SortController) {
            // Case 1:  RowEditor is on top of this GridActivity.  We don't want to
            // disrupt the editing session, so instead we'll just "prime" the
            // controllers below the top so that they can reload when they become visible again.
            m_viewControllerSwitcher.reloadDataForNonTopControllers();
        } else {
            // Case 2:  No RowEditor, this is just a normal page. Go ahead and
            // process any special logic that needs to occur.
            GridViewModelData currentData = Assume.notNull(m_viewModel).getCurrentData();

            // Update model
            final CytefenItemId itemId = m_viewModel.getLocator().getLast();
            final String name = currentData.getGridName();
            final boolean isFavorite = m_viewModel.isFavorite();

            // Values are read into finals on this thread first, so the background task doesn't
            // touch the view model.
            Dispatcher.async(() -> m_homeRepository.blockingUpdateLocalItem(itemId, name, isFavorite, null));

            // If we didn't find the starting row, inform the user and abort.
            if (m_intentOptions != null && !m_intentOptions.initRow(currentData)) {
                // Returning here leaves m_intentOptions set, and the activity finishes once the
                // alert is dismissed.
                errorAlert(getString(R.string.error_generic_row_not_found), this::finish);
                return;
            }

            // Use the view mode from the intent options, if any.
            GridViewMode startViewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();

            if (m_intentOptions != null) {
                if (m_intentOptions.hasFilterId()) {
                    setActiveFilter(m_intentOptions.getFilterId());
                }
                GridRow gridRow = m_intentOptions.getGridRow();
                if (gridRow != null && gridRow.isHiddenByFilter()) {
                    // Tell the user the requested row is hidden by a filter.
                    final String errorFilteredRowNotViewable = getString(R.string.error_filtered_row_not_viewable);
                    String message = String.format(errorFilteredRowNotViewable, gridRow.getViewModelIndex());
                    // Drops the row id from the intent so later reads of it no longer point at the
                    // hidden row.
                    getIntent().removeExtra("row_id");
                    errorAlert(message, null);
                } else if (gridRow != null && gridRow.isChildOfCollapsedParent() && viewModeSupportsCollapsing(validateViewMode(startViewMode, currentData))) {
                    final String errorCollapsedRowNotViewable = getString(R.string.error_collapsed_row_not_viewable);
                    String message = String.format(errorCollapsedRowNotViewable, gridRow.getViewModelIndex());
                    errorAlert(message, null);
                } else {
                    // Let the switcher open the intended row once the grid has loaded.
                    m_viewControllerSwitcher.setStartIntentOptions(m_intentOptions);
                }
                // once we've initialized the grid to the expected data, we'll want the
                // model to respond to regular model updates, so clear that out now.
                m_intentOptions = null;
            }

            // The top controller sees the new data before initViewMode switches modes.
            if (topVc instanceof GridViewModelController) {
                GridViewModelController controller = (GridViewModelController) topVc;
                controller.onDataChanged(gridFullyRebuilt, buildTimeMillis, sheetChanges);
            }

            initViewMode(startViewMode, sheetChanges);
        }
    }

    /**
     * Picks the view mode for the current data, switches to it and starts or stops grid events to
     * match. An OutOfMemoryError finishes the activity. If that happens before the first-load
     * block ends, m_firstTimeLoadingGrid stays true.
     */
    public void initViewMode(GridViewMode startViewMode, @Nullable GridEventSheetChanges sheetChanges) {
        invalidateOptionsMenu();

        // Switch to the right mode now that the grid data is available.
        try {
            GridViewModelData currentData = m_viewModel.getCurrentData();

            // The old mode is kept before it is overwritten.
            m_prevMode = m_currentMode;
            m_currentMode = validateViewMode(startViewMode, currentData);
            switchToMode(m_currentMode, sheetChanges);
            startAndStopGridEventsCoordinatorIfNeeded(m_currentMode);

            if (m_firstTimeLoadingGrid) {
                currentData.getAllRowsCount();
                currentData.getColumnCount();
                long numFormulaCells = currentData.getTotalNumberFormulas();
                long numCrossSheetReferenceCells = currentData.getTotalNumberInboundCellLinks();

                // The counts are cached only on first load, so later reloads keep the first-load
                // numbers.
                m_viewModel.setGridFirstLoadCachedData(new GridViewModel.GridFirstLoadCachedData(numFormulaCells, numCrossSheetReferenceCells));

                getObject().accept(new Grid.Visitor() {
                    @Override
                    public void visit(@NonNull SheetGrid grid) {
                    }

                    @Override
                    public void visit(@NonNull ReportGrid grid) {
                    }
                });

                m_firstTimeLoadingGrid = false;
            }

        } catch (OutOfMemoryError ignored) {
            errorAlert(getString(R.string.error_out_of_memory), this::finish);
        }
    }

    /**
     * Combines the requested mode, the last mode saved with the grid and the device default with
     * the grid's per-mode enabled flags. startViewMode may be null.
     */
    public final GridViewMode validateViewMode(GridViewMode startViewMode, GridViewModelData currentData) {
        GridViewMode mode = GridViewModeUtil.computeGridViewMode(
            startViewMode,
            currentData.getLastViewMode(),
            GridViewModeUtil.computeDefaultGridViewMode(this),
            currentData.isGanttEnabled(),
            currentData.isCalendarEnabled(),
            currentData.isCardViewEnabled(),
            currentData.isMobileViewEnabled(),
            currentData.isListViewEnabled()
        );
        return mode;
    }

    /**
     * Only Grid and List can hide rows under collapsed parents.
     */
    public final boolean viewModeSupportsCollapsing(GridViewMode mode) {
        return mode == GridViewMode.Grid || mode == GridViewMode.List;
    }

    public interface RestoreGridListener {
        void onGridRestored();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (m_rootView != null) {
            m_rootView.dispatchConfigurationChanged(newConfig);
        }
        dismissActivePopupWindow();
        m_viewControllerSwitcher.onConfigurationChanged(newConfig);
        displayTitleIfInPortrait();
    }

    // Shows the grid name in the toolbar in portrait and hides it in landscape.
    private void displayTitleIfInPortrait() {
        // With no view model or data, the title is hidden and an exception is reported rather than
        // thrown.
        if (m_viewModel != null && m_viewModel.getCurrentData() != null) {
            m_toolbarTitle.setText(m_viewModel.getCurrentData().getGridName());
            if (ScreenUtil.isLandscape(getApplicationContext())) {
                m_toolbarTitle.setVisibility(View.GONE);
            } else {
                m_toolbarTitle.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (m_toolbarTitle != null) {
            m_toolbarTitle.setVisibility(View.GONE);
        }
        MetricsReporter.getInstance().reportException(new IllegalStateException(), "null view model in displayTitleIfInPortrait");
    }

    @Override
    public void onPermissionsGranted(PermissionDescriptor permission, Bundle requestInfo) {
        m_viewControllerSwitcher.onPermissionsGranted(permission, requestInfo);
    }

    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle requestInfo) {
        m_viewControllerSwitcher.onPermissionsDenied(permission, requestInfo);
        // The switcher sees the denial before the base class handles it.
        super.onPermissionsDenied(permission, requestInfo);
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle requestInfo) {
        m_viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo);
        super.onPermissionsTooManyRequests(permission, requestInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The switcher gets the key first. The base class only sees keys it didn't consume.
        return m_viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled, touches reach neither the switcher nor any view.
        if (m_disableTouchEvents) {
            return false;
        }
        return m_viewControllerSwitcher.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    public void configureActionBar(boolean dismissActionBar) {
        ActionBar bar = Assume.notNull(getSupportActionBar());
        if (dismissActionBar) {
            bar.hide();
        } else {
            bar.show();
        }
        // Up navigation stays enabled even while the bar is hidden.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
    }

    public final void createViewModel() {
        // A SheetGrid gets a SheetViewModel and a ReportGrid gets a ReportViewModel. Both are set
        // synchronously, so m_viewModel is non-null after accept.
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(@NonNull SheetGrid grid) {
                if (m_firstTimeLoadingGrid) {
                    // Load traces are only started on the first load, not on rebuilds.
                    FirebaseReporter.INSTANCE.startTrace(UILabel.SHEET_LOAD_UI_COMPLETE);
                }

                // The conversations repository is only passed when unread conversations are enabled.
                ConversationsRepository repository = grid.getSession().isUnreadConversationsEnabled() ? m_conversationsRepository : null;
                m_viewModel = new SheetViewModel(grid, getTheme(), getResources(), getGridViewSettings(), m_callbackFactory, m_bitmapCache, repository, m_homeRepository, m_environmentSettingsProvider, accountInfoRepository.isContinuousSaveEnabledForSheet(grid.getCurrentViewMode()), m_coroutineScope);
            }

            @Override
            public void visit(@NonNull ReportGrid grid) {
                m_viewModel = new ReportViewModel(grid, getTheme(), getResources(), getGridViewSettings(), m_callbackFactory, m_bitmapCache, m_homeRepository, m_environmentSettingsProvider, accountInfoRepository.isContinuousSaveEnabledForSheet(grid.getCurrentViewMode()));
            }
        });

        if (m_firstTimeLoadingGrid) {
            FirebaseReporter.INSTANCE.startTrace(m_viewModel.getGridUiAvailableMetricsLabel());
        }
        // We've recreated the viewmodel, so recreate the measure factory too.
        m_viewModel.setCellDrawMeasureFactory(new GridCellMeasureFactory(this, m_viewModel.getDisplayCache(), m_viewModel.getBitmapCache(), getGridViewSettings()));
    }

    /**
     * Order matters. The switcher gets its state first, then results start queueing, then edits
     * are restored. Grid restore and the queued results only run once any pending commit has been
     * dealt with.
     */
    private void restoreInstanceState(@NonNull final Bundle savedInstanceState) {
        m_viewControllerSwitcher.setSavedState(savedInstanceState);

        // Hold activity results until the restore has finished.
        startQueueingActivityResults(savedInstanceState);

        // Restore the edit context, then any pending commit operation.
        final GridViewModel model = m_viewModel;
        model.restoreEditContext();

        // A false return means there is no commit to restore, so the grid is restored at once
        // without forcing a reload. Otherwise one of the listener callbacks finishes the restore.
        if (!model.restoreCommitOperation(this, new GridViewModel.RestorationListener() {
            @Override
            public void showRestorationProgress() {
                showLoadProgress();
            }

            @Override
            public void clearRestorationProgress() {
                clearLoadProgress();
            }

            @Override
            public void onRestorationComplete(boolean needsRefresh) {
                // this will cancel editing and clear the save in progress flag.
                m_viewModel.abandonEditsAndExitEditMode();
                onFinishRestoreInstanceState(savedInstanceState, needsRefresh);
            }

            @Override
            public void onRestorationError() {
                // Restoring the edits failed; force a reload unless the editor is still busy.
                boolean gridMightHaveStaleData = !getObject().getEditor().isEditingOrCommitting();
                onFinishRestoreInstanceState(savedInstanceState, gridMightHaveStaleData);
            }
        })) {
            onFinishRestoreInstanceState(savedInstanceState, false);
        }
    }

    public final void onFinishRestoreInstanceState(Bundle savedInstanceState, boolean gridMightHaveStaleData) {
        // Bundle.getLong returns 0 when the key is absent. That 0 is passed on as the measure
        // start row.
        restoreGrid(gridMightHaveStaleData, savedInstanceState.getLong("topmost_visible_grid_row_id"), () -> {
            m_bitmapCache.restoreInstanceState(savedInstanceState);

            // Check to see if the RowEditor was open. If so, return that bundle back to it.
            if ((Class<?>) (savedInstanceState.getSerializable("CHILD_CONTROLLER_CLASS")) == RowEditorController.class) {
                Assume.resultDoesntMatter(restoreRowEditor(savedInstanceState));
            }

            // Results run last, after the grid and any row editor are restored.
            restoreActivityResult();
        });
    }

    public final void restoreActivityResult() {
        // A copy is taken because stopQueueingActivityResults clears the queue. Iterating the live
        // list would process nothing. Results are handled with queueing already off.
        Iterable<ActivityResult> tempResult = new ArrayList<>(m_activityResultQueue);
        stopQueueingActivityResults();

        for (ActivityResult result : tempResult) {
            processActivityResult(result.requestCode, result.resultCode, result.intent);
        }
    }

    public final void startQueueingActivityResults(Bundle savedInstanceState) {
        ArrayList<ActivityResult> pendingActivityResults = savedInstanceState.getParcelableArrayList("pending_activity_results");
        // Saved results go in front of any that were queued since, keeping their original order.
        m_activityResultQueue.addAll(0, Assume.notNull(pendingActivityResults));
        m_queueActivityResults = true;
    }

    public final void stopQueueingActivityResults() {
        m_queueActivityResults = false;
        m_activityResultQueue.clear();
    }

    public final void processActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        m_viewControllerSwitcher.onActivityResult(requestCode, resultCode, data);
        // Filter-related request codes
        if (Arrays.asList(3, 1, 2, 4).contains(requestCode)) {
            if (resultCode == 4) {
                refreshViewModel();
            } else if (resultCode == 3) {
                refreshViewModel();
            } else if (resultCode == 2) {
                reloadViewModel(null, null);
            }
        }
    }

    /**
     * The listener runs only on success. Not-found shows a message, failure finishes the activity,
     * and SSO or MFA needs open the matching screen without calling the listener.
     */
    public final void restoreGrid(boolean force, @Nullable Long measureStartRowId, @NonNull final RestoreGridListener listener) {
        m_viewModel.refreshGrid(GridActivity.this, null, force, measureStartRowId, new GridViewModel.RefreshGridListener() {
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
                listener.onGridRestored();
            }

            @Override
            public void onGridNotFound() {
                showNotFoundMessage();
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) { finish(); }

            @Override
            public void onRoadBlockScreenNeeded() {
                launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
            }

            @Override
            public void onMfaOtpScreenNeeded() {
                launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
            }
        });
    }

    /**
     * Safe to call on every mode change. A coordinator exists only while continuous save is on for
     * the mode, and it is stopped and dropped when it isn't. Without a KMM engine or a provider no
     * coordinator is made, and the next call tries again.
     */
    public final void startAndStopGridEventsCoordinatorIfNeeded(GridViewMode viewMode) {
        // Grid events only run when continuous save is enabled for this view mode
        if (!accountInfoRepository.isContinuousSaveEnabledForSheet(viewMode)) {
            // Stop it if it's already started
            if (gridEventsCoordinator != null) {
                gridEventsCoordinator.stopEvents();
                gridEventsCoordinator = null;
            }
            return;
        }

        if (gridEventsCoordinator != null) {
            return;
        }

        SheetEngineWrapper sheetEngineWrapper = m_viewModel.getSheetEngineWrapper();
        if (sheetEngineWrapper instanceof KMMSheetEngineWrapper == false) {
            return;
        }

        GridEventsProvider gridEventsProvider = gridEventsConnectionProvider.createGridEventsProvider();
        if (gridEventsProvider == null) {
            return;
        }

        gridEventsCoordinator = new GridEventsCoordinator(sheetEngineWrapper.getSheetId(), m_viewModel.getKMMEngineSheet(), gridEventsProvider, new GridEventsCoordinatorListener() {
            @Override
            public boolean canUpdateSheet() {
                ViewController topVc = m_viewControllerSwitcher.getActiveController();
                if (topVc instanceof GridViewModelController) {
                    GridViewModelController controller = (GridViewModelController) topVc;
                    return controller.canUpdateSheet();
                } else {
                    return false;
                }
            }

            @Override
            public void didUpdateSheet(@Nullable GridEventSheetChanges sheetChanges) {
                // Ignores updates that arrive after the coordinator was stopped and set to null.
                if (gridEventsCoordinator != null) {
                    reloadViewModel(m_viewModel.getCurrentData(), sheetChanges);
                }
            }

            @Override
            public void onRefreshSheetRequired() {
                // The flag is set before the menu is invalidated, so the rebuilt menu sees it.
                refreshRequired = true;
                invalidateOptionsMenu();

                MetricsEvents.makeUIAction(Action.REFRESH_REQUIRED_UI_DISPLAYED).report();
            }
        });

        gridEventsCoordinator.startEventsIfNeeded();
    }

    private void gotoHome() {
        // As the task root, this activity has nothing below it, so home is started before
        // finishing.
        if (isTaskRoot()) {
            startActivity(m_sessionIntentProvider.getHomeAndHighlightIntent(this, Assume.notNull(getObject().getLocator().getLast())));
        }
        finish();
    }

    public final void switchToMode(GridViewMode mode) {
        // No sheet changes are passed on a plain mode switch.
        switchToMode(mode, null);
    }
}
