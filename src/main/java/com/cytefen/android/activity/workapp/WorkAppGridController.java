/*
 * Hosts one spreadsheet-like grid, either a sheet or a report, inside a parent activity as a
 * ViewController. It builds a GridViewModel for the grid and loads it, then uses the start intent
 * or the remembered last mode to pick a root view: grid, list, Gantt, calendar or card board. The
 * inner ViewControllerSwitcher keeps a back stack with that root view at the bottom and overlays
 * above it, such as the row editor, sort panel, barcode scanner, location picker and subtask list.
 * View-model events arrive through one listener and are passed to whichever controller is on top;
 * menu, key, touch, permission and activity-result calls are routed the same way. Call order
 * matters: onCreate builds the switcher and caches, createView finds the views, and onStart
 * creates and loads the view model. Any saved state is replayed only after its own reload
 * finishes, and activity results are queued until then.
 */
package com.cytefen.android.activity.workapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.barcode.ui.LinkPromptDialog;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.DialogTracker;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.activity.base.CytefenActivityBase;
import com.cytefen.android.activity.discussion.CommentThreadActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.location.LocationController;
import com.cytefen.android.activity.location.LocationData;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.search.SearchSuggestionListAdapter;
import com.cytefen.android.activity.search.SearchView;
import com.cytefen.android.activity.send.LicenseRequestControllerKt;
import com.cytefen.android.activity.sheet.ActionItem;
import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.CellHyperlinkVisitor;
import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.ControllerResultReceiver;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridBehavior;
import com.cytefen.android.activity.sheet.GridProvider;
import com.cytefen.android.activity.sheet.GridRowEditorControllerListener;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.activity.sheet.ReportBehavior;
import com.cytefen.android.activity.sheet.SheetBehavior;
import com.cytefen.android.activity.sheet.SortController;
import com.cytefen.android.activity.sheet.ToolbarAdapter;
import com.cytefen.android.activity.sheet.ViewControllerSwitcherBase;
import com.cytefen.android.activity.sheet.WorkAppsExpandedToolbarAdapter;
import com.cytefen.android.activity.sheet.WorkAppsReadOnlyExpandedToolbarAdapter;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.view.ListController;
import com.cytefen.android.activity.sheet.view.calendar.CalendarController;
import com.cytefen.android.activity.sheet.view.card.BoardController;
import com.cytefen.android.activity.sheet.view.card.CardViewBehaviorSettings;
import com.cytefen.android.activity.sheet.view.card.SubtaskListView;
import com.cytefen.android.activity.sheet.view.card.SubtaskListViewController;
import com.cytefen.android.activity.sheet.view.gantt.GanttController;
import com.cytefen.android.activity.sheet.view.grid.GridCellMeasureFactory;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.FilterListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.activity.sheet.viewmodel.WorkAppCardEditorDataSource;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.MetricsTiming;
import com.cytefen.android.metrics.MetricsTimings;
import com.cytefen.android.metrics.TimingName;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.Attachment;
import com.cytefen.android.model.CommentThread;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locatable;
import com.cytefen.android.model.OldColumnsEditor;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions;
import com.cytefen.android.service.AppIndexingUpdate;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.MenuUtil;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.widgets.FloatingMessage;
import com.cytefen.android.widgets.overflowmenu.OverflowMenu;
import com.cytefen.android.widgets.overflowmenu.OverflowMenuItem;
import com.cytefen.android.widgets.overflowmenu.OverflowMenuListAdapter;
import com.cytefen.android.widgets.overflowmenu.OverflowMenuNumberSpan;
import com.cytefen.android.widgets.overflowmenu.OverflowMenuPopup;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import gnu.trove.TIntCollection;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Implements GridActivity.WithActionBarController by returning the toolbar found in createView.
 * The Callback passed to the constructor supplies everything that must happen on the host side:
 * closing, search, drawer opening and installing a toolbar as the support action bar.
 */
class WorkAppGridController implements ViewController, ViewControllerWithMenu, ViewControllerWithPermissions, ViewControllerWithExtras, PersistentViewController, GridActivity.WithActionBarController {
    /**
     * Maps toolbar actions that may need a license upgrade to the metrics label handed to the
     * license-request workflow. Actions missing from this map never start that workflow. The two
     * lock labels stored here are flipped to their unlock forms later, in
     * getLabelForToolbarActionItem, according to whether the row or column is already locked.
     */
    private static final Map<ActionItem, Label> s_licenseRequestLabelForToolbarActionMap = new HashMap<>();

    static {
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.CELL_TOOLBAR_SEND_ROW, Label.SEND_ROW);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.ROW_TOOLBAR_SEND_ROW, Label.SEND_ROW);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.CELL_TOOLBAR_LOCK_ROW, Label.LOCK_ROW);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.ROW_TOOLBAR_LOCK, Label.LOCK_ROW);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.CELL_TOOLBAR_UPDATE_REQUEST, Label.REQUEST_UPDATE);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.ROW_TOOLBAR_UPDATE_REQUEST, Label.REQUEST_UPDATE);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.COLUMN_TOOLBAR_HIDE, Label.HIDE_COLUMN);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.COLUMN_TOOLBAR_LOCK, Label.LOCK_COLUMN);
        s_licenseRequestLabelForToolbarActionMap.put(ActionItem.COLUMN_TOOLBAR_EDIT, Label.EDIT_COLUMNS);
    }

    /**
     * Deferred getters are handed to helpers built before the grid view model exists. Each call
     * runs the method reference again, so a view model created later in onStart is still seen by
     * GridProvider, CellHyperlinkVisitor and the row-editor listeners.
     */
    private final Function0<Grid> m_getGridFunction = this::getObject;
    private final Function0<GridViewModel> m_getGridViewModelFunction = this::getViewModel;
    /**
     * Answers editability questions for a selection by reading the grid and view model through the
     * two getters above; isSelectionEditable and the grid root controller both depend on it.
     */
    private final GridProvider m_gridProvider = new GridProvider(m_getGridFunction, m_getGridViewModelFunction);
    /**
     * One callback object is reused for every overflow popup. showOverflowPopup stores each
     * popup's own callback inside it, so a dismissal both clears m_listPopupWindow and still
     * reaches the popup's original callback.
     */
    private final OverflowMenuPopupCallback m_overflowMenuCallback = new OverflowMenuPopupCallback();
    /**
     * Holds activity results that arrive while saved state is still being restored. The list is
     * written into the saved bundle and replayed by restoreActivityResult once the restored grid
     * has reloaded, so a result is never delivered to a controller that does not exist yet.
     */
    private final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<>();

    private Grid m_grid;
    private Session m_session;
    private ViewControllerHost m_host;
    private ViewControllerSwitcher m_viewControllerSwitcher;
    private Handler m_handler;
    private CytefenActivity m_owner;
    private ViewGroup m_rootView;
    private GridViewModel m_viewModel;
    /**
     * Receives every view-model event. Each handler first does the work owned by this controller,
     * such as the loading overlay, rebuilding the menu or dismissing the action mode, and then
     * forwards the event to m_gridViewModelController. That field is non-null only while the top
     * of the back stack implements GridActivity.GridViewModelController, so controllers hidden
     * under an overlay are not called.
     */
    private final GridViewModel.Listener m_gridViewModelListener = new GridViewModel.Listener() {
        @Override
        public void onShowLoadProgress() {
            showLoadProgress();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onShowLoadProgress();
            }
        }

        @Override
        public void onClearLoadProgress() {
            clearLoadProgress();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onClearLoadProgress();
            }
        }

        @Override
        public void onClearSortProgress() {
            // When sorting finishes, the active dialog (the warning or progress) and any selection
            // action mode are closed before the top controller hears about it, so no toolbar from
            // before the reorder stays on screen.
            getHost().dismissActiveDialog();
            dismissActionMode();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onClearSortProgress();
            }
        }

        @Override
        public void dismissSort() {
            // The switcher pops the sort panel only if it is currently on top; otherwise the call
            // does nothing.
            m_viewControllerSwitcher.dismissSort();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.dismissSort();
            }
        }

        @Override
        public void sortStarted() {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.sortStarted();
            }
        }

        @Override
        public void onDataChanged(boolean wasRefreshOfNewData, long changeId) {
            // All data-change handling, including overlay checks, start-intent options and the
            // choice of view mode, lives in handleDataChanged.
            handleDataChanged(wasRefreshOfNewData, changeId);
        }

        @Override
        public void onGridNotFound() {
            showNotFoundMessage();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onGridNotFound();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Load failures are not handled here; the host decides what to show or whether to
            // close.
            m_hostCallback.loadFailure(error);
        }

        @Override
        public void onRowVisibilityChanged() {
            // The options menu depends on which rows are visible, so it is rebuilt. The current
            // data is told that row expansion changed before the top controller redraws from it.
            getHost().invalidateOptionsMenu();
            GridViewModelData currentData = m_viewModel.getCurrentData();
            currentData.rowExpansionStateChanged();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onRowVisibilityChanged();
            }
        }

        @Override
        public void onFilteringChanged() {
            // A filter change also changes row visibility, so the top controller receives both
            // onRowVisibilityChanged and onFilteringChanged.
            dismissActionMode();
            getHost().invalidateOptionsMenu();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onRowVisibilityChanged();
                m_gridViewModelController.onFilteringChanged();
            }
            // Runs the one-shot action that handleDataChanged queues when the start intent named a
            // filter, then clears it so later filter changes do not repeat the alert.
            if (m_postFilteringChangedAction != null) {
                m_postFilteringChangedAction.run();
            }
            m_postFilteringChangedAction = null;
        }

        @Override
        public void onCutRowIndexChanged() {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onCutRowIndexChanged();
            }
        }

        @Override
        public void onDropRowIndexChanged(int oldDropRowIndex, int currentDropRowIndex) {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onDropRowIndexChanged(oldDropRowIndex, currentDropRowIndex);
            }
        }

        @Override
        public void onRowChanged(int viewModelIndex) {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onRowChanged(viewModelIndex);
            }
        }
    };
    /**
     * Passed to the root view controllers so they can start an action mode through the host. It
     * remembers only the most recent mode it started, which lets dismissActionMode finish that
     * mode and forget it; further dismiss calls then return early.
     */
    private final ActionModeProvider m_actionModeProvider = new ActionModeProvider() {
        private ActionMode m_actionMode;

        @Override
        public ActionMode startSupportActionMode(ActionMode.Callback actionModeCallback) {
            m_actionMode = getHost().startActionMode(actionModeCallback);
            return m_actionMode;
        }

        @Override
        public void dismissActionMode() {
            if (m_actionMode == null) {
                return;
            }
            m_actionMode.finish();
            m_actionMode = null;
        }
    };
    /**
     * The start intent is kept for its extras: row id and force-reload flag in onStart, and
     * alertRowNowViewable removes row_id from it.
     */
    private final Intent m_startIntent;
    private final Callback m_hostCallback;
    private final WorkAppData.Brand m_brand;
    /**
     * The bitmap-cache request generation recorded at pause. The stop handler drops cached bitmaps
     * up to this generation and keeps those requested after the pause.
     */
    private int m_lastBitmapRequestGeneration;
    private GridActivity.FloatingMessageController m_floatingMessageController;
    /**
     * Both fields are refreshed by updateActiveController after each push or pop. They hold the
     * top controller cast to the matching interface, or null when the top does not implement it.
     */
    private GridActivity.GridViewModelController m_gridViewModelController;
    private OverflowMenuPopup m_listPopupWindow;
    private MenuSearchController m_menuSearchController;
    /**
     * Stays true until the first full load has stopped its timing in initViewMode.
     * onRestoreInstanceState sets it to false, so load traces and the full-load timing are
     * reported only for a fresh open, not for a restore.
     */
    private boolean m_firstTimeLoadingGrid = true;
    private boolean m_queueActivityResults;
    /**
     * Parsed once from the start intent. handleDataChanged consumes it the first time a root view
     * is showing and then sets it to null, so the requested row, filter, discussion or attachment
     * is applied once.
     */
    private IntentOptions m_intentOptions;
    private GridViewMode m_currentMode;
    /**
     * Set by switchToMode. Until then reportMetricsScreen reports nothing, because no mode has
     * been shown yet.
     */
    private boolean m_initialModeHadBeenSet;
    private BitmapCache m_bitmapCache;
    private NotificationPopup m_notificationPopup;
    private final CallbackFactory m_callbackFactory;
    /**
     * Tracks the asynchronous add-checkbox-column request made from the card board. It has its own
     * handler-backed callback factory and the CancelOnReset option.
     */
    private final PendingModelCall m_commitCall;
    /**
     * The one-shot follow-up queued by handleDataChanged and run by onFilteringChanged.
     */
    private Runnable m_postFilteringChangedAction;
    private TextView m_loadingText;
    private ViewControllerHost m_viewControllerHost;
    /**
     * Saved state stored by onRestoreInstanceState and used in onStart once the view model exists.
     * It stays set afterwards, but onStart reads it only while m_viewModel is still null.
     */
    private Bundle m_savedInstanceState;
    private View m_loadingProgress;
    /**
     * True while a sliding overlay presenter is animating; dispatchTouchEvent checks it.
     */
    private boolean m_disableTouchEvents;
    private Toolbar m_toolbar;
    private GridViewSettings m_gridViewSettings;
    private View m_gridBackground;
    private CellHyperlinkVisitor m_cellHyperlinkVisitor;

    /**
     * The constructor only stores its inputs and builds helpers bound to a handler, so it needs no
     * activity; views, the switcher and caches are created in onCreate. The no-argument Handler
     * binds to the looper of the constructing thread, so the object must be created on a looper
     * thread such as the main thread.
     */
    WorkAppGridController(Grid grid, Session session, Intent startIntent, WorkAppData.Brand brand, Callback hostCallback) {
        m_grid = grid;
        m_session = session;
        m_handler = new Handler();
        m_callbackFactory = new CallbackFactory.FromHandler(m_handler);
        m_intentOptions = new IntentOptions(startIntent);
        m_startIntent = startIntent;
        m_hostCallback = hostCallback;
        m_brand = brand;
        // The commit call gets its own Handler and callback factory rather than reusing
        // m_callbackFactory.
        m_commitCall = new PendingModelCall(
                new CallbackFactory.FromHandler(new Handler()), EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    /**
     * Nested means any controller above the root view on the switcher's back stack, such as a row
     * editor, sort panel or scanner. It asserts that onCreate has already run.
     */
    public boolean isNestedControllerOpened() {
        Assume.notNull(m_viewControllerSwitcher);
        return m_viewControllerSwitcher.openedNestedControllers();
    }

    @Override
    public void reportMetricsScreen() {
        // A null mode or a call before the first switchToMode reports nothing. Each of the five
        // modes maps to its own sheet screen, even when the grid is a report.
        if (m_initialModeHadBeenSet && m_currentMode != null) {
            switch (m_currentMode) {
                case Grid:
                    MetricsScreen.SHEET_GRID.report();
                    break;
                case List:
                    MetricsScreen.SHEET_LIST.report();
                    break;
                case Gantt:
                    MetricsScreen.SHEET_GANTT.report();
                    break;
                case Calendar:
                    MetricsScreen.SHEET_CALENDAR.report();
                    break;
                case Card:
                    MetricsScreen.SHEET_CARD.report();
                    break;
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return m_toolbar;
    }

    @Override
    public boolean onPermissionsGranted(int requestCode, Bundle savedState) {
        // Permission callbacks go to the switcher, which passes them on to its controllers; before
        // onCreate a grant reports false and the other callbacks do nothing.
        return m_viewControllerSwitcher == null ?
                false : m_viewControllerSwitcher.onPermissionsGranted(requestCode, savedState);
    }

    @Override
    public void onPermissionsDenied(int requestCode, Bundle savedState) {
        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onPermissionsDenied(requestCode, savedState);
        }
    }

    @Override
    public void onPermissionsTooManyRequests(int requestCode, Bundle savedState) {
        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onPermissionsTooManyRequests(requestCode, savedState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return m_viewControllerSwitcher != null && m_viewControllerSwitcher.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a sliding presenter animates, touches are not passed to the switcher, so a tap
        // cannot reach a view that is still moving. The method returns false.
        if (m_disableTouchEvents) {
            return false;
        }

        // Before onCreate there is no switcher, and the event is reported as consumed.
        return m_viewControllerSwitcher != null ? m_viewControllerSwitcher.dispatchTouchEvent(ev) : true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The root view hears about the configuration change first. Then any popup window is
        // dismissed, because its anchor may have moved. Last, the switcher passes the change on to
        // its controllers.
        if (m_rootView != null) {
            m_rootView.dispatchConfigurationChanged(configuration);
        }

        if (m_host != null) {
            m_host.dismissActivePopupWindow();
        }

        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(CytefenActivity cytefenActivity, ViewControllerHost viewControllerHost) {
        // Sets up everything that needs the activity but not the view model: the host wrapper, the
        // switcher, a bitmap cache sized by the display metrics, grid view settings taken from the
        // theme, and the hyperlink visitor. The lifecycle observer added here is removed in
        // onDestroy.
        m_owner = cytefenActivity;
        m_host = viewControllerHost;
        // Child controllers receive ViewControllerHostImpl instead of the real host, so action
        // modes they start are tracked here while every other call passes straight through.
        m_viewControllerHost = new ViewControllerHostImpl();
        m_viewControllerSwitcher = new ViewControllerSwitcher(cytefenActivity, m_viewControllerHost);

        m_bitmapCache = new BitmapCache(getSession(), getResources().getDisplayMetrics());
        m_gridViewSettings = new GridViewSettings(getTheme(), getResources());

        m_cellHyperlinkVisitor = new CellHyperlinkVisitor(
                getContext(),
                ((CytefenActivityBase) m_owner.getActivity()).getExternalUriLauncher(),
                m_getGridFunction);
        getActivity().getLifecycle().addObserver(m_lifecycleObserver);
    }

    @Override
    public View createView(ViewGroup container) {
        // Inflates without attaching to the container; the caller adds the returned view. The
        // views looked up here are used later by the loading overlay, the toolbar code and every
        // presenter, so createView must run before any view-model event arrives.
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View result = inflater.inflate(R.layout.activity_grid, container, false);

        Assume.notNull(result);
        m_rootView = result.findViewById(R.id.root);
        m_loadingProgress = result.findViewById(R.id.loading_progress);
        m_loadingText = m_loadingProgress.findViewById(R.id.loading_text);
        m_toolbar = result.findViewById(R.id.toolbar);
        m_gridBackground = result.findViewById(R.id.grid_background);

        return result;
    }

    /**
     * Only sheets have a search controller; for reports or before the menu exists this does
     * nothing.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (m_menuSearchController != null) {
            m_menuSearchController.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onStart() {
        // The view model is created and loaded only on the first start. Later starts just refresh
        // the action bar. With saved state, initViewModel skips its load and restoreInstanceState
        // runs its own reload that keeps the saved scroll row.
        initToolbar();
        if (m_viewModel == null) {
            createViewModel();
            initViewModel(m_savedInstanceState, shouldForceReloadAtStartup(m_startIntent), getStartupRowIdFromIntent(m_startIntent));
            if (m_savedInstanceState != null) {
                restoreInstanceState(m_savedInstanceState);
            }
        }
        getHost().invalidateActionBar();
    }

    /**
     * Returns null rather than 0 when the extra is missing, so the first load is not pinned to any
     * row.
     */
    private Long getStartupRowIdFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("row_id")) {
            return null;
        }

        return intent.getLongExtra("row_id", 0L);
    }

    /**
     * A missing intent or a missing extra both mean a forced reload; only an explicit false skips
     * it.
     */
    private boolean shouldForceReloadAtStartup(Intent intent) {
        return intent == null || intent.getBooleanExtra("STARTUP_FORCE_RELOAD_EXTRA", true);
    }

    private void setSupportActionBar(Toolbar toolbar) {
        m_hostCallback.setSupportActionBar(toolbar);
    }

    /**
     * The listener is attached before the refresh starts, so no progress or data event from that
     * first load is missed.
     */
    private void initViewModel(Bundle savedInstanceState, boolean startupForceReload, Long rowId) {
        m_viewModel.setListener(m_gridViewModelListener);
        if (savedInstanceState == null) {
            m_viewModel.refreshGrid(getActivity(), null /*callback*/, startupForceReload, rowId);
        }
    }

    @Override
    public void onDestroyPreAnimation() {}

    @Override
    public void onDestroy(boolean rotating) {
        // The grid's edit lock is released only when the screen is really going away, not when it
        // is recreated for rotation.
        if (!rotating) {
            AppController.getInstance().gridEditUnlock(getObject());
        }
        getActivity().getLifecycle().removeObserver(m_lifecycleObserver);
        // Only the top controller gets onDestroy here. When there is none, rotating is forced to
        // false, so the view model below abandons its edits even during rotation.
        ViewController childController = m_viewControllerSwitcher.getActiveController();
        if (childController != null) {
            childController.onDestroy(rotating);
        } else {
            rotating = false;
        }
        // The view model is destroyed first. Pending edits are abandoned unless rotating, and the
        // current row operation is then preserved with the activity.
        if (m_viewModel != null) {
            m_viewModel.destroy();
            if (!rotating) {
                m_viewModel.abandonEditsAndExitEditMode();
            }
            m_viewModel.preserveCurrentRowOperation(getActivity());
        }

        // The search adapter and bitmap cache are closed and the fields cleared, so later
        // lifecycle callbacks see null and skip them.
        if (m_menuSearchController != null) {
            m_menuSearchController.destroy();
            m_menuSearchController = null;
        }

        if (m_bitmapCache != null) {
            m_bitmapCache.close();
            m_bitmapCache = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return m_viewControllerSwitcher != null && m_viewControllerSwitcher.onBackPressed();
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // When the active controller has no action-bar state of its own, a default with the up
        // button shown and no title or logo is used. Before onCreate the result is null.
        if (m_viewControllerSwitcher != null) {
            ActionBarState actionBarControllerState = m_viewControllerSwitcher.onActionBarUpdate();
            if (actionBarControllerState == null) {
                ActionBarState.Builder builder = new ActionBarState.Builder();
                builder.showUpEnabled(true);
                builder.showTitleEnabled(false);
                builder.showLogoEnabled(false);
                return builder.create();
            }
            return actionBarControllerState;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a restore is in progress, results are only queued, in arrival order, and
        // restoreActivityResult replays them later. Otherwise popups are closed and the result is
        // handled at once.
        if (m_queueActivityResults) {
            m_activityResultQueue.add(new ActivityResult(requestCode, resultCode, data));
        } else {
            getHost().dismissActivePopupWindow();
            processActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The queue is always written, even when empty, because startQueueingActivityResults
        // requires the list to exist. The view model and bitmap cache are used without null
        // checks, so onStart and onCreate must have run before a save.
        outState.putParcelableArrayList("pending_activity_results", m_activityResultQueue);
        GridViewModel.OptimizationProvider optimizationProvider = m_viewModel.getOptimizationProvider();
        if (optimizationProvider != null) {
            // The id of the topmost visible row is saved so the restore can reload the grid pinned
            // to that row. It is written only when an optimization provider exists and reports a
            // row.
            Long eid = optimizationProvider.getTopmostVisibleGridRowId();
            if (eid != null) {
                outState.putLong("topmost_visible_grid_row_id", eid);
            }
        }

        m_bitmapCache.saveInstanceState(outState);
        m_viewControllerSwitcher.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only stores the bundle; the real restore runs from onStart once the view model exists.
        // Clearing m_firstTimeLoadingGrid keeps load traces and the full-load timing from being
        // reported for a recreated screen.
        m_firstTimeLoadingGrid = false;
        m_savedInstanceState = savedInstanceState;
    }

    private void restoreInstanceState(final Bundle savedInstanceState) {
        // Order matters: the switcher gets the bundle so the next root controller can pick up its
        // saved state, and queueing starts before any reload so results arriving during the
        // restore wait.
        m_viewControllerSwitcher.setSavedState(savedInstanceState);
        startQueueingActivityResults(savedInstanceState);

        GridViewModel viewModel = m_viewModel;
        viewModel.restoreEditContext();
        // restoreCommitOperation returning false means there was no interrupted commit to resume,
        // and the restore finishes at once with no forced refresh. When it returns true, the
        // listener finishes the restore after the commit completes or fails.
        if (!viewModel.restoreCommitOperation(getActivity(), new GridViewModel.RestorationListener() {

            @Override
            public void showRestorationProgress() {
                showLoadProgress();
            }

            @Override
            public void clearRestorationProgress() {
                clearLoadProgress();
            }

            @Override
            public void onRestorationComplete(final boolean needRefresh) {
                // After a resumed commit ends, leftover edit state is dropped before the grid
                // reloads.
                m_viewModel.abandonEditsAndExitEditMode();
                onFinishRestoreInstanceState(savedInstanceState, needRefresh);
            }

            @Override
            public void onRestorationError() {
                final Grid object = getObject();
                // On a failed commit the grid is refreshed only when its editor is neither editing
                // nor committing; otherwise the reload keeps cached data.
                final boolean needRefresh = !object.getEditor().isEditingOrCommitting();
                onFinishRestoreInstanceState(savedInstanceState, needRefresh);
            }
        })) {
            onFinishRestoreInstanceState(savedInstanceState, false /*needRefresh*/);
        }
    }

    private void onFinishRestoreInstanceState(final Bundle savedInstanceState, final boolean needRefresh) {
        // Bundle.getLong gives 0 when no topmost row was saved. Everything in the listener waits
        // for the reload: first the bitmap cache, then the row editor if the saved child
        // controller class says one was open, and last the queued activity results, so they reach
        // the restored controllers.
        restoreGrid(needRefresh, savedInstanceState.getLong("topmost_visible_grid_row_id"), new RestoreGridListener() {
            @Override
            public void onGridRestored() {
                m_bitmapCache.restoreInstanceState(savedInstanceState);

                Class childControllerClass =
                        (Class) savedInstanceState.getSerializable("CHILD_CONTROLLER_CLASS");
                if (childControllerClass == RowEditorController.class) {
                    RowEditorController rowEditorController = restoreRowEditor(savedInstanceState);
                    Assume.resultDoesntMatter(rowEditorController);
                }

                restoreActivityResult();
            }
        });
    }

    /**
     * Builds the standard editor listener shared by showRowEditor and the restored row editor,
     * with the view model, switcher and common UI controller as they are at call time.
     */
    private GridRowEditorControllerListener newGridEditorControllerListener() {
        return new GridRowEditorControllerListener(
                getActivity(),
                m_bitmapCache,
                m_viewControllerSwitcher,
                m_viewModel,
                m_viewControllerSwitcher.m_commonUiController,
                m_cellHyperlinkVisitor,
                m_getGridFunction);
    }

    /**
     * Which editor was saved is decided by which bundle key is present: the regular row editor
     * with a row data source, or the sheet-summary editor with a summary data source. Returns
     * null, installing nothing, when neither key exists, the controller does not initialize or it
     * cannot use the saved bundle. Otherwise it is pushed over the root with that bundle.
     */
    private RowEditorController restoreRowEditor(Bundle savedInstanceState) {
        GridViewModel listener = m_viewModel;

        String persistenceId;
        GridRowEditorControllerListener controllerListener;
        RowEditorController.DataSource dataSource;
        if (savedInstanceState.getBundle("ROW_EDITOR_PERSISTENCE_ID") != null) {
            persistenceId = "ROW_EDITOR_PERSISTENCE_ID";
            controllerListener = newGridEditorControllerListener();
            dataSource = listener.createWorkAppRowEditorDataSource();
        } else if (savedInstanceState.getBundle("SHEET_SUMMARY_PERSISTENCE_ID") != null) {
            persistenceId = "SHEET_SUMMARY_PERSISTENCE_ID";
            controllerListener = new SheetSummaryRowEditListener();
            dataSource = listener.createSheetSummaryDataSource();
        } else {
            return null;
        }

        Bundle rowEditorState = savedInstanceState.getBundle(persistenceId);
        Assume.notNull(rowEditorState);
        RowEditorController controller = new RowEditorController(
                getSession(), persistenceId, controllerListener, dataSource, null, getMenuInflater());

        if (!controller.isInitialized()) {
            return null;
        }

        if (!controller.canRestoreInstanceState(rowEditorState)) {
            return null;
        }

        m_viewControllerSwitcher.installRowEditor(controller, rowEditorState);
        return controller;
    }

    /**
     * Reloads the grid pinned to rowId. Only success reaches the caller's listener. A missing grid
     * goes to the host's not-found handler and any failure closes the screen, so the restore never
     * continues on a failed load.
     */
    private void restoreGrid(boolean refresh, Long rowId, final RestoreGridListener listener) {
        m_viewModel.refreshGrid(getActivity(), null, refresh, rowId, new GridViewModel.RefreshGridListener() {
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
            public void onFailure(Throwable error) {
                finish();
            }
        });
    }

    private void restoreActivityResult() {
        // The queue is copied before stopQueueingActivityResults clears it. Queueing stops first,
        // so any result that arrives during the replay is handled directly instead of being added
        // to a list that is no longer read.
        Iterable<ActivityResult> queue = new ArrayList<>(m_activityResultQueue);
        stopQueueingActivityResults();
        for (ActivityResult result : queue) {
            processActivityResult(result.requestCode, result.resultCode, result.intent);
        }
    }

    private void startQueueingActivityResults(Bundle savedInstanceState) {
        // The saved list is put at index 0, ahead of any result that already arrived in this
        // process, so the original order is kept.
        ArrayList<ActivityResult> pendingResults = savedInstanceState.getParcelableArrayList("pending_activity_results");
        Assume.notNull(pendingResults);
        m_activityResultQueue.addAll(0, pendingResults);
        m_queueActivityResults = true;
    }

    private void stopQueueingActivityResults() {
        m_queueActivityResults = false;
        m_activityResultQueue.clear();
    }

    private void processActivityResult(int requestCode, int resultCode, Intent data) {
        // The top controller always sees the result first. Afterwards, for request codes 601 and
        // 602, which the sheet menu uses for the all-comments list and the attachment list, result
        // codes 4 and 3 refresh the grid, 2 reloads the data with an UNKNOWN timing label, and
        // anything else does nothing more.
        m_viewControllerSwitcher.onActivityResult(requestCode, resultCode, data);
        final List<Integer> onFinishCodes = Arrays.asList(601, 602);
        if (onFinishCodes.contains(requestCode)) {
            if (resultCode == 4) {
                refreshViewModel();
            } else if (resultCode == 3) {
                refreshViewModel();
            } else if (resultCode == 2) {
                reloadViewModel(MetricsTimings.createViewModelLoad(Label.UNKNOWN));
            }
        }
    }

    /**
     * refreshViewModel asks the view model to refresh the grid, while reloadViewModel calls
     * reloadData and carries a metrics timing for the reload.
     */
    private void refreshViewModel() {
        m_viewModel.refreshGrid(getActivity());
    }

    private void reloadViewModel(MetricsTiming metricsTiming) {
        m_viewModel.reloadData(getActivity(), metricsTiming);
    }

    /**
     * Returns true when the license-required workflow started for this user; the caller must then
     * skip its own action. On false the caller goes on as normal. The workflow gets two lambdas so
     * it can push its own screens onto this switcher and pop them again.
     */
    private boolean handleLicenseRequest(Label reason) {
        Session session = AppController.getInstance().getModel().getSession();
        boolean shouldStartLicense = LicenseRequestControllerKt.shouldStartLicenseRequestWorkflowForUser(session);
        boolean handled = true;
        if (shouldStartLicense) {
            LicenseRequestControllerKt.startLicenseRequiredWorkflow(
                    getActivity(),
                    m_viewControllerHost,
                    session,
                    reason,
                    true,
                    () -> uninstallChildController(),
                    childController -> installChildController(childController));
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Slides the child in over the content container. When the presenter refreshes accessory
     * views, the child's toolbar becomes the action bar and the action bar is rebuilt. Returns
     * Unit because the license workflow calls it as a Kotlin function.
     */
    private Unit installChildController(ViewController childController) {
        ViewControllerSwitcherBase.ViewPresenter presenter = new
                ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(
                m_rootView.findViewById(R.id.content_container), m_installControllerAnimationListener
        ) {
            @Override
            public void invalidateAccessoryViews() {
                m_viewControllerSwitcher.setupToolbar(childController, false);
                configureActionBar();
            }
        };
        m_viewControllerSwitcher.addOnTop(childController, presenter);
        return Unit.INSTANCE;
    }

    /**
     * Pops whatever is on top and so depends on the workflow's own screen being the top entry.
     */
    private Unit uninstallChildController() {
        m_viewControllerSwitcher.removeTop();
        return Unit.INSTANCE;
    }

    /**
     * Only one notification popup is kept: the previous one is dismissed before the new one is
     * shown, and the lifecycle observer dismisses it on stop.
     */
    private void showNotificationPopup(CharSequence message) {
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
        }

        m_notificationPopup = NotificationPopup.newInstance(getContext(), message);
        m_notificationPopup.show(getActivity());
    }

    private void showCardSubtaskList(SubtaskListView.SubtaskInfoProvider subtaskInfoProvider,
            int recyclerTouchedX, int recyclerTouchedY) {
        // Opening the subtask list while one is already on top does nothing, so two lists never
        // stack.
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        if (activeController instanceof SubtaskListViewController) {
            return;
        }

        // Popups and the action mode are closed first; the list removes itself later through the
        // listener's onFinish.
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        final SubtaskListViewController listController = new SubtaskListViewController(
                m_viewModel, subtaskInfoProvider, createSubtaskListViewControllerListener(),
                recyclerTouchedX, recyclerTouchedY);
        m_viewControllerSwitcher.installSubtaskListView(listController);
    }

    private SubtaskListViewController.Listener createSubtaskListViewControllerListener() {
        return new SubtaskListViewController.Listener() {
            @Override
            public void onFinish() {
                m_viewControllerSwitcher.uninstallSubtaskListView();
            }
        };
    }

    /**
     * Builds a card data source for rowId and returns without showing anything when canDisplayRow
     * rejects the row, or later when the controller does not initialize.
     */
    private void showCardEditor(long rowId, boolean isSubtask) {
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        final GridViewModel viewModel = m_viewModel;
        final RowEditorController.DataSource dataSource = new WorkAppCardEditorDataSource(viewModel.getCurrentData(), rowId);

        if (!RowEditorController.canDisplayRow(rowId, dataSource)) {
            return;
        }

        GridRowEditorControllerListener controllerListener = new GridRowEditorControllerListener(
                m_owner,
                m_bitmapCache,
                m_viewControllerSwitcher,
                m_viewModel,
                m_viewControllerSwitcher.m_commonUiController,
                m_cellHyperlinkVisitor,
                m_getGridFunction) {
            @Override
            public int getActionBarTitleFormat() {
                // The row is looked up again on every call instead of being captured, so the title
                // reflects the row's editability at that moment. Editable rows get the edit format
                // and others the view format, each in a card or subtask form according to the
                // flag.
                GridRow row = dataSource.getRow(dataSource.getRowViewModelIndexFromRowId(rowId));
                if (row != null && row.isEditable()) {
                    return isSubtask?
                            R.string.edit_subtask_format : R.string.edit_card_format;
                } else {
                    return isSubtask?
                            R.string.view_subtask_format : R.string.view_card_format;
                }
            }

            @Override
            public void postScreenMetric() {
                MetricsReporter.getInstance().reportScreen(MetricsScreen.CARD_EDIT);
            }

            @Override
            public void postSaveMetric() {
                MetricsEvents.makeUIAction(Action.CARD_EDIT).report();
            }
        };
        final RowEditorController controller = new RowEditorController(
                getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                controllerListener, dataSource, rowId, getMenuInflater());

        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    /**
     * Opens an editor for a new card built from params instead of a row id. The title depends only
     * on whether a subtask is being added, and the screen and save metrics are the new-card ones.
     */
    private void showAddCardEditor(AddCardParams params, boolean isAddingSubtask) {
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        final GridViewModel viewModel = m_viewModel;
        GridRowEditorControllerListener controllerListener = new GridRowEditorControllerListener(
                m_owner,
                m_bitmapCache,
                m_viewControllerSwitcher,
                m_viewModel,
                m_viewControllerSwitcher.m_commonUiController,
                m_cellHyperlinkVisitor,
                m_getGridFunction) {
            @Override
            public int getActionBarTitleFormat() {
                return isAddingSubtask ? R.string.card_add_subtask : R.string.card_add;
            }

            @Override
            public void postScreenMetric() {
                MetricsReporter.getInstance().reportScreen(MetricsScreen.CARD_NEW);
            }

            @Override
            public void postSaveMetric() {
                MetricsEvents.makeUIAction(Action.CARD_NEW).report();
            }
        };
        final RowEditorController controller = new RowEditorController(
                getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                controllerListener,
                new WorkAppCardEditorDataSource(viewModel.getCurrentData()),
                getMenuInflater(), params);

        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    /**
     * With newRow true an empty editor opens and rowId is not passed to it; otherwise the editor
     * opens for rowId. The canDisplayRow check runs only when a row id was given.
     */
    private void showRowEditor(boolean newRow, Long rowId) {
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        final GridViewModel viewModel = m_viewModel;
        RowEditorController.DataSource dataSource = viewModel.createWorkAppRowEditorDataSource();

        if (rowId != null) {
            if (!RowEditorController.canDisplayRow(rowId, dataSource)) {
                return;
            }
        }

        GridRowEditorControllerListener controllerListener = newGridEditorControllerListener();

        RowEditorController controller;
        if (newRow) {
            controller = new RowEditorController(getSession(),
                    "ROW_EDITOR_PERSISTENCE_ID", controllerListener, dataSource, getMenuInflater());
        } else {
            controller = new RowEditorController(getSession(),
                    "ROW_EDITOR_PERSISTENCE_ID", controllerListener, dataSource, rowId, getMenuInflater());
        }

        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    private boolean rowHasProof(GridSelection selection) {
        // selection.y is used as the row's view-model index. The result is false when there is no
        // view model yet or the row there is not a GridRow.
        final RowViewModel rowViewModel = m_viewModel == null ? null : m_viewModel.getCurrentData().getRow(selection.y);
        if (!(rowViewModel instanceof GridRow)) {
            return false;
        }
        return ((GridRow)rowViewModel).rowHasProof();
    }

    private boolean isSelectionEditable(GridSelection selection) {
        // A null editability from the provider counts as not editable.
        GridStateMachine.GridProvider.Editability editability = m_gridProvider.getEditability(selection);
        return editability != null && editability.isEditable();
    }

    /**
     * Asserts that onCreate has already set the host.
     */
    private ViewControllerHost getHost() {
        Assume.notNull(m_host);
        return m_host;
    }

    private void dismissActionMode() {
        m_actionModeProvider.dismissActionMode();
    }

    private Grid getObject() {
        return m_grid;
    }

    private void createViewModel() {
        // The visitor picks SheetViewModel or ReportViewModel by grid type. Only sheets start the
        // sheet load-complete trace, and only on the first load.
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                if (m_firstTimeLoadingGrid) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.SHEET_LOAD_UI_COMPLETE);
                }
                m_viewModel = new SheetViewModel(
                        sheetGrid,
                        getTheme(),
                        getResources(),
                        getGridViewSettings(),
                        m_callbackFactory,
                        m_bitmapCache);
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                m_viewModel = new ReportViewModel(
                        reportGrid,
                        getTheme(),
                        getResources(),
                        getGridViewSettings(),
                        m_callbackFactory,
                        m_bitmapCache);
            }
        });

        // Both kinds of grid start the UI-available trace named by the view model on the first
        // load. The measure factory is set after construction because it needs the view model's
        // own display and bitmap caches.
        if (m_firstTimeLoadingGrid) {
            FirebaseReporter.INSTANCE.startTrace(m_viewModel.getGridUiAvailableMetricsLabel());
        }
        m_viewModel.setCellDrawMeasureFactory(new GridCellMeasureFactory(getContext(),
                m_viewModel.getDisplayCache(), m_viewModel.getBitmapCache(), getGridViewSettings()));
    }

    private Resources.Theme getTheme() {
        Assume.notNull(m_owner);
        return m_owner.getActivity().getTheme();
    }

    private Resources getResources() {
        Assume.notNull(m_owner);
        return m_owner.getActivity().getResources();
    }

    private GridViewModel getViewModel() {
        return m_viewModel;
    }

    private GridViewSettings getGridViewSettings() {
        Assume.notNull(m_gridViewSettings);
        return m_gridViewSettings;
    }

    private Context getContext() {
        Assume.notNull(m_owner);
        return m_owner.getActivity();
    }

    private Session getSession() {
        return m_session;
    }

    private MenuInflater getMenuInflater() {
        Assume.notNull(m_owner);
        return m_owner.getActivity().getMenuInflater();
    }

    /**
     * The owner's activity is cast to CytefenActivityBase; the host activity must be that type.
     */
    private CytefenActivityBase getActivity() {
        Assume.notNull(m_owner);
        return (CytefenActivityBase) m_owner.getActivity();
    }

    private void configureActionBar() {
        getHost().invalidateActionBar();
    }

    private void handleDataChanged(boolean isNewData, final long rowId) {
        // While a row editor, subtask list or sort panel is on top, only the controllers below it
        // reload. Intent handling and mode selection wait until a root view is on top again.
        final ViewController currenController = m_viewControllerSwitcher.getActiveController();
        if (currenController instanceof RowEditorController ||
                currenController instanceof SubtaskListViewController ||
                currenController instanceof SortController) {

            m_viewControllerSwitcher.reloadDataForNonTopControllers();
            return;
        }

        final GridViewModelData data = m_viewModel.getCurrentData();

        // The start intent asked for a row that is no longer in the data. The user is warned and
        // the screen closes when the alert is dismissed.
        if (m_intentOptions != null && !m_intentOptions.initRow(data)) {
            // Warn the user and close the controller
            String message = getResources().getString(R.string.object_not_found_other_user);
            getHost().errorAlert(message, () -> finish());
            return;
        }

        if (m_intentOptions != null) {
            // A discussion id wins over an attachment id when both are present, and each is
            // launched only while the intent options are still unconsumed.
            if (m_intentOptions.hasDiscussionId()) {
                launchCommentThreadOnStart(m_intentOptions.getDiscussionId());
            } else if (m_intentOptions.hasAttachmentId()) {
                launchAttachmentOnStart(m_intentOptions.getAttachmentId());
            }
        }

        // The desired mode is read before the options are cleared below, so the view mode from the
        // intent survives into initViewMode.
        GridViewMode desiredViewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();
        if (m_intentOptions != null) {
            if (m_intentOptions.hasFilterId()) {
                // When the intent names a filter, a check is queued for onFilteringChanged. If the
                // requested row is then hidden by that filter, the user is told, and this method
                // runs again with no intent options left, which only reselects the current mode.
                final long restoredFiltersRowId = m_intentOptions.m_rowId;
                m_postFilteringChangedAction = () -> {
                    GridRow row = data.getGridRowById(restoredFiltersRowId);
                    if (row == null || !row.isHiddenByFilter()) {
                        return;
                    }
                    alertRowNowViewable(row.getViewModelIndex());
                    handleDataChanged(false /*refreshOfNewData*/, 0 /*rowId*/);
                };
                setActiveFilter(m_intentOptions.getFilterId());
            }

            // There are three outcomes for the requested row. If it is hidden by a filter, an
            // alert is shown. If it is a child of a collapsed parent and the resolved mode
            // collapses rows (grid or list), an alert with the row's index is shown. Otherwise the
            // options go to the switcher for the next root controller that is created.
            GridRow row = m_intentOptions.getGridRow();
            if (row != null && row.isHiddenByFilter()) {
                alertRowNowViewable(row.getViewModelIndex());
            } else if ( row != null && row.isChildOfCollapsedParent() && viewModeSupportsCollapsing(validateViewMode(desiredViewMode, data))) {
                String message = String.format(getResources().getString(R.string.selected_row_is_child_of_collapsed_parent), row.getViewModelIndex());
                getHost().errorAlert(message, null);
            } else {
                m_viewControllerSwitcher.setStartIntentOptions(m_intentOptions);
            }

            // Cleared so later data changes do not reapply the start options.
            m_intentOptions = null;
        }

        // A root controller that listens for data changes is told before initViewMode. If the mode
        // did not change, the switch methods only reload that same controller.
        if (currenController instanceof GridActivity.GridViewModelController) {
            ((GridActivity.GridViewModelController) currenController).onDataChanged(isNewData, rowId);
        }

        initViewMode(desiredViewMode);
    }

    private void alertRowNowViewable(int viewModelIndex) {
        // The row_id extra is removed from the start intent, so a later startup load is not pinned
        // to this row again.
        String message = String.format(getResources().getString(R.string.selected_row_is_now_viewable), viewModelIndex);
        m_startIntent.removeExtra("row_id");
        getHost().errorAlert(message, null);
    }

    private void launchCommentThreadOnStart(long discussionId) {
        // Returns without doing anything when the grid has no thread with that id. Request code
        // 605 is only passed on to the top controller, because processActivityResult acts on just
        // 601 and 602.
        CommentThread thread = m_grid.getCommentThread(discussionId);
        if (thread == null) {
            return;
        }

        CommentThreadActivity.Companion.startForResult(
                getActivity(), thread.getLocator(), 605);
    }

    private void launchAttachmentOnStart(long attachmentId) {
        // Missing attachments are skipped silently. Request code 606 is not among the codes that
        // processActivityResult refreshes on.
        Attachment attachment = m_grid.getAttachment(attachmentId);
        if (attachment == null) {
            return;
        }

        OpenAttachmentActivity.startForResult(
                getActivity(),
                attachment.getLocator(),
                attachment.getInfo(),
                false,
                606,
                ApptentiveEngagement.ATTACHMENT_VIEWED);
    }

    /**
     * Only grid and list show collapsed parent rows, so only they need the collapsed-child
     * warning.
     */
    private boolean viewModeSupportsCollapsing(GridViewMode viewMode) {
        return viewMode == GridViewMode.Grid || viewMode == GridViewMode.List;
    }

    /**
     * A general row-operation listener for card moves and deletes. A delayed progress dialog with
     * the given message is shown and dismissed only when a message id was supplied. A missing row
     * shows an alert that refreshes the grid when dismissed, success and failure are silent, and
     * onInvalidSibling returns true.
     */
    private final class BasicRowOperationListener implements SheetViewModel.RowOperationListener {
        private final Integer m_progressMessageResId;

        BasicRowOperationListener(Integer progressMessageResId) {
            m_progressMessageResId = progressMessageResId;
        }

        @Override
        public void onRowNotFound(int rowViewModelIndex) {
            // The alert formats the row's view-model index into the message; the refresh runs
            // after the user dismisses it.
            String message = String.format(getContext().getString(R.string.row_not_found), rowViewModelIndex);
            m_host.errorAlert(message, () -> refreshViewModel());
        }

        @Override
        public void onShowProgress(int rowViewModelIndex) {
            if (m_progressMessageResId != null) {
                m_host.showDelayedProgress(getContext().getString(m_progressMessageResId), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (m_progressMessageResId != null) {
                m_host.dismissActiveDialog();
            }
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public boolean onInvalidSibling() {
            return true;
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * Receives the columns editor that the view model opens while adding a column, so the caller
     * can close it when the request clears its progress. closeEditor does nothing if no editor was
     * ever set.
     */
    private static class CloseColumnsEditorCallbackImpl implements SheetViewModel.CloseColumnsEditorCallback {
        private OldColumnsEditor m_editor;

        @Override
        public void setEditor(OldColumnsEditor editor) {
            m_editor = editor;
        }

        void closeEditor() {
            if (m_editor != null) {
                m_editor.close();
            }
        }
    }

    private void initViewMode(GridViewMode desiredViewMode) {
        getHost().invalidateOptionsMenu();

        // Records the grid's home locator and name with app indexing on every mode initialization,
        // not only the first one.
        AppIndexingUpdate.recordAccess(getSession(), getObject().getHomeObjectLocator(), getObject().getName());

        try {
            GridViewModelData data = m_viewModel.getCurrentData();
            // The wanted mode is checked against what the data allows before switching.
            m_currentMode = validateViewMode(desiredViewMode, data);
            switchToMode(m_currentMode);

            if (m_firstTimeLoadingGrid) {
                // The full-load timing is normalized by cell count, counting a header row and a
                // header column. For example, 10 rows and 4 columns give (1 + 10) * (1 + 4) = 55
                // cells.
                long totalCellCount = (1 + data.getAllRowsCount()) * (1 + data.getColumnCount());
                getObject().accept(new Grid.Visitor() {
                    @Override
                    public void visit(SheetGrid sheetGrid) {
                        // The timing label says whether a sheet or a report was loaded before the
                        // timing is stopped and reported.
                        getSession().getTimings().setLabel(TimingName.FULL_ITEM_LOAD, Label.SHEET);
                    }

                    @Override
                    public void visit(ReportGrid reportGrid) {
                        getSession().getTimings().setLabel(TimingName.FULL_ITEM_LOAD, Label.REPORT);
                    }
                });
                getSession().getTimings().stopAndReportWithNormalizedTiming(TimingName.FULL_ITEM_LOAD, totalCellCount);
                m_firstTimeLoadingGrid = false;
            }
        } catch (OutOfMemoryError ooe) {
            String message = getResources().getString(R.string.oom_error_on_grid_open);
            getHost().errorAlert(message, () -> WorkAppGridController.this.finish());
        }
    }

    /**
     * Grid and list are always allowed. Gantt and calendar need the feature enabled in the data,
     * and card needs it enabled on the grid; otherwise the stored last mode is used. A null wish
     * also uses the last mode. For example, a start intent asking for Calendar on data without a
     * calendar opens the last mode instead.
     */
    private GridViewMode validateViewMode(GridViewMode desiredViewMode, GridViewModelData data) {
        if (desiredViewMode == null) {
            return getLastViewModeFromViewModel();
        }

        switch (desiredViewMode) {
            case Grid:
                return GridViewMode.Grid;
            case List:
                return GridViewMode.List;
            case Gantt:
                if (data.isGanttEnabled()) {
                    return GridViewMode.Gantt;
                } else {
                    return getLastViewModeFromViewModel();
                }
            case Calendar:
                if (data.isCalendarEnabled()) {
                    return GridViewMode.Calendar;
                }  else {
                    return getLastViewModeFromViewModel();
                }
            case Card:
                if (getObject().isCardViewEnabled()) {
                    return GridViewMode.Card;
                }  else {
                    return getLastViewModeFromViewModel();
                }
        }

        return getLastViewModeFromViewModel();
    }

    private GridViewMode getLastViewModeFromViewModel() {
        // The stored codes match those the switcher writes: 0 grid, 1 list, 2 Gantt, 3 calendar, 4
        // card. Gantt and calendar fall back to grid when no longer enabled, unknown codes give
        // grid, and card is returned without checking whether card view is enabled.
        switch (m_viewModel.getCurrentData().getLastViewMode()) {
            case 1:
                return GridViewMode.List;
            case 2:
                return m_viewModel.getCurrentData().isGanttEnabled() ? GridViewMode.Gantt : GridViewMode.Grid;
            case 3:
                return m_viewModel.getCurrentData().isCalendarEnabled() ? GridViewMode.Calendar : GridViewMode.Grid;
            case 4:
                return GridViewMode.Card;
            default:
                return GridViewMode.Grid;
        }
    }

    private void setActiveFilter(long activeFilterId) {
        // Only sheet view models support an active filter; for a report the filter id from the
        // intent is ignored.
        if (m_viewModel instanceof SheetViewModel) {
            SheetViewModel sheetViewModel = (SheetViewModel) m_viewModel;
            sheetViewModel.setActiveFilter(getActivity(), activeFilterId);
        }
    }

    private void switchToMode(GridViewMode targetViewMode) {
        // The loading overlay is hidden and the background is shown only behind Gantt and
        // calendar. Popups and the action mode are closed before the switcher replaces or reloads
        // the root.
        m_currentMode = targetViewMode;
        m_loadingProgress.setVisibility(View.GONE);
        m_gridBackground.setVisibility(targetViewMode == GridViewMode.Gantt || targetViewMode == GridViewMode.Calendar ? View.VISIBLE : View.GONE);
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        if (targetViewMode == GridViewMode.Grid) {
            m_viewControllerSwitcher.switchToGrid();
        } else if (targetViewMode == GridViewMode.Gantt) {
            m_viewControllerSwitcher.switchToGantt();
        } else if (targetViewMode == GridViewMode.Calendar) {
            m_viewControllerSwitcher.switchToCalendar();
        } else if (targetViewMode == GridViewMode.Card) {
            m_viewControllerSwitcher.switchToCard();
        } else if (targetViewMode == GridViewMode.List) {
            m_viewControllerSwitcher.switchToList();
        } else {
            // A null mode reaches this exception.
            throw new IllegalStateException();
        }

        // The grid is saved after the switcher has recorded the new last view mode on it.
        getObject().save();
        m_initialModeHadBeenSet = true;
        reportMetricsScreen();
    }
// Menu
    private class MenuSearchController {
        /**
         * The menu item is kept because both the search view and collapsing it are reached through
         * it after the menu is inflated.
         */
        private MenuItem m_searchMenuItem;
        private SearchView m_searchView;
        private SearchSuggestionListAdapter m_searchAdapter;

        /**
         * Wires the search item of a freshly inflated sheet menu: the suggestion adapter, hiding
         * and restoring the other items, and the search view with a barcode button. A new one is
         * built each time the sheet menu is created, after the old one is destroyed. It casts
         * m_grid to SheetGrid, so it is built only for sheets.
         */
        MenuSearchController(SheetViewModel viewModel, final Menu menu) {
            // Tapping a suggestion puts that column name into the search field, starts a search
            // scoped to the sheet's active filter and collapses the search item.
            m_searchAdapter = new SearchSuggestionListAdapter(getActivity(), columnName -> {
                ((SearchView) m_searchMenuItem.getActionView()).setQuery(columnName, false);
                m_hostCallback.triggerSearch(columnName, ((SheetGrid) m_grid).getActiveFilterId());

                m_searchMenuItem.collapseActionView();
            });

            m_searchMenuItem = menu.findItem(R.id.menu_search);
            m_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                // Remembers which items this expansion hid, so collapsing restores only those and
                // leaves hidden any item that was already hidden before. The Trove int set is
                // sized to the menu at construction.
                private final TIntCollection m_visibleItemIds = new TIntHashSet(menu.size());

                @Override
                public boolean onMenuItemActionExpand(MenuItem expandedItem) {
                    // Hide all items except for search
                    m_visibleItemIds.clear();
                    final int size = menu.size();
                    for (int i = 0; i < size; i++) {
                        final MenuItem item = menu.getItem(i);
                        if (item != expandedItem && item.isVisible()) {
                            item.setVisible(false);
                            m_visibleItemIds.add(item.getItemId());
                        }
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem collapsedItem) {
                    final int size = menu.size();
                    for (int i = 0; i < size; i++) {
                        final MenuItem item = menu.getItem(i);
                        if (item != collapsedItem && m_visibleItemIds.contains(item.getItemId())) {
                            item.setVisible(true);
                        }
                    }
                    return true;
                }
            });

            m_searchView = (SearchView) m_searchMenuItem.getActionView();
            // The hint, which includes the grid name, is tinted light gray across its whole
            // length.
            Spannable spannable = new SpannableString(getActivity().getString(R.string.search_hint, m_viewModel.getCurrentData().getGridName()));
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.sm_lightergray)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The last argument is what the search view's barcode button calls to open the
            // scanner.
            m_searchView.init(true, spannable, m_searchAdapter, getActivity().getComponentName(), () -> showBarcodeCapture());
        }

        private void showBarcodeCapture() {
            // A successful scan becomes a search or link prompt. The listener's finish pops the
            // scanner and expects it to be on top.
            WorkAppGridController.this.showBarcodeCapture(new BarcodeCaptureController.Listener() {
                @Override
                public void onCaptureSucceeded(Barcode barcode) {
                    handleBarcodeQuery(barcode);
                }

                @Override
                public void finish() {
                    getViewControllerSwitcher().uninstallBarcodeCapture();
                }
            });
        }

        private void handleBarcodeQuery(Barcode barcode) {
            // A scanned URL gets a prompt that can still search for the text; any other value is
            // searched at once. Both go through the current m_menuSearchController, which becomes
            // null after destroy or when a report menu is built.
            if (UriUtil.isValidUrl(barcode.rawValue)) {
                showLinkPrompt(barcode.rawValue);
            } else if (m_menuSearchController != null){
                m_menuSearchController.onSearch(barcode.rawValue);
            }
        }

        private void showLinkPrompt(String url) {
            new LinkPromptDialog(getActivity(), () -> {
                if (m_menuSearchController != null){
                    m_menuSearchController.onSearch(url);
                }
            }, UriUtil.getUriWithHttpScheme(url), m_viewModel.getCurrentData().getGridName()).show();
        }

        void onWindowFocusChanged(boolean hasFocus) {
            // When the window gets focus back while the visible search field still holds focus,
            // the keyboard is reopened. Posting to the focused view runs showSoftInput after the
            // focus change has been processed.
            if (hasFocus && m_searchView != null && m_searchView.hasFocus() && m_searchView.getVisibility() == View.VISIBLE) {
                final View view = m_searchView.findFocus();
                if (view != null) {
                    view.post(() -> {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(view, 0);
                        }
                    });
                }
            }
        }

        /**
         * Does the same as a suggestion tap, with free text: it fills the field, searches within
         * the active filter and collapses the item.
         */
        void onSearch(String query) {
            ((SearchView) m_searchMenuItem.getActionView()).setQuery(query, false);
            m_hostCallback.triggerSearch(query, ((SheetGrid) m_grid).getActiveFilterId());

            m_searchMenuItem.collapseActionView();
        }

        boolean collapseSearchView() {
            // Returns true only when an expanded search field was actually collapsed, so callers
            // such as the board can tell whether anything happened.
            if (m_searchMenuItem.isActionViewExpanded()) {
                m_searchMenuItem.collapseActionView();
                return true;
            }

            return false;
        }

        void destroy() {
            // The adapter is closed once; later calls find it null and do nothing.
            if (m_searchAdapter != null) {
                m_searchAdapter.close();
                m_searchAdapter = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // When the switcher reports that its active controller has built the menu, nothing else is
        // inflated.
        if (m_viewControllerSwitcher.onCreateOptionsMenu(menu)) {
            return true;
        }

        GridViewModelData data = m_viewModel.getCurrentData();
        // Empty data gets an empty menu, so no sheet or report action shows before rows exist.
        if (data.isEmpty()) {
            menu.clear();
            return true;
        }

        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                getActivity().getMenuInflater().inflate(R.menu.workapps_sheet, menu);
                if (m_menuSearchController != null) {
                    m_menuSearchController.destroy();
                }
                // Sheets rebuild the search controller for the new menu after destroying the old
                // one. Reports clear it, so later search and focus calls skip it.
                m_menuSearchController = new MenuSearchController((SheetViewModel) m_viewModel, menu);
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                getActivity().getMenuInflater().inflate(R.menu.workapps_report, menu);
                m_menuSearchController = null;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the menu is shown whatever the switcher did.
        m_viewControllerSwitcher.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // Every selection is logged and closes popups and the action mode before the switcher's
        // controllers get the first chance to handle it.
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(itemId)).report();

        getHost().dismissActivePopupWindow();
        dismissActionMode();

        if (m_viewControllerSwitcher.onOptionsItemSelected(menuItem)) {
            return true;
        }

        switch (itemId) {
            // Mode items and refresh are shared by sheets and reports. Selecting the mode already
            // shown does nothing in switchModeFromMenu.
            case R.id.menu_grid:
                switchModeFromMenu(GridViewMode.Grid);
                return true;
            case R.id.menu_name_list:
                switchModeFromMenu(GridViewMode.List);
                return true;
            case R.id.menu_gantt:
                switchModeFromMenu(GridViewMode.Gantt);
                return true;
            case R.id.menu_calendar:
                switchModeFromMenu(GridViewMode.Calendar);
                return true;
            case R.id.menu_card:
                switchModeFromMenu(GridViewMode.Card);
                return true;
            case R.id.menu_refresh:
                refreshViewModel();
                return true;
        }

        // Any case not explicitly referenced above falls through to this logic.
        return getObject().accept(new Grid.Visitor() {
            // The anonymous visitor stores the handler's answer in a field, and accept returns the
            // visitor, so result can be read right after the call.
            boolean result;
            @Override
            public void visit(SheetGrid sheetGrid) {
                result = onMenuItemSelectedForSheet(itemId);
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                result = onMenuItemSelectedForReport(itemId);
            }
        }).result;
    }

    /**
     * Reports handle only the overflow button; every other id returns false.
     */
    private boolean onMenuItemSelectedForReport(int itemId) {
        switch (itemId) {
            case R.id.menu_overflow: {
                return showOverflowMenuForReport();
            }
        }

        return false;
    }

    private boolean showOverflowMenuForReport() {
        // The favorite check mark reflects the grid found by locating the view model's locator in
        // the session. Clicks and checks are routed through the activity's onOptionsItemSelected,
        // and the popup closes only when that call reports it handled the item.
        View anchor = getActivity().findViewById(R.id.menu_overflow);
        MenuInflater inflater = new MenuInflater(getActivity());
        OverflowMenu menu = new OverflowMenu(getActivity());
        inflater.inflate(R.menu.activity_report_overflow, menu);

        MenuItem menuToggleFavorite = menu.findItem(R.id.menu_report_favorite);
        Assume.notNull(menuToggleFavorite);
        Locatable locatable = getSession().locate(m_viewModel.getLocator());
        Assume.notNull(locatable);
        menuToggleFavorite.setChecked(((Grid)locatable).isFavorite());

        View header = createOverflowHeader();
        View footer = createOverflowFooter();

        final OverflowMenuListAdapter menuAdapter =
                new OverflowMenuListAdapter(getActivity(), menu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
                    @Override
                    public void onItemClicked(OverflowMenuItem item) {
                        if (getActivity().onOptionsItemSelected(item)) {
                            dismissOverflowMenu();
                        }
                    }

                    @Override
                    public void onItemChecked(OverflowMenuItem item, boolean checked) {
                        if (getActivity().onOptionsItemSelected(item)) {
                            dismissOverflowMenu();
                        }
                    }
                });
        menuAdapter.setHeader(header);
        menuAdapter.setFooter(footer);

        final OverflowMenuPopup listPopupWindow = new OverflowMenuPopup(getActivity(), anchor, menuAdapter);

        showOverflowPopup(listPopupWindow);

        return true;
    }

    private boolean onMenuItemSelectedForSheet(int itemId) {
        // Assumes the sheet branch of the visitor, so the cast to SheetViewModel holds.
        SheetViewModel viewModel = (SheetViewModel) m_viewModel;

        switch (itemId) {
            case R.id.menu_overflow:
                showOverflowMenuForSheet();
                return true;

            case R.id.menu_sort: {
                onSort(viewModel);
                return true;
            }

            case R.id.menu_row_add: {
                onAddNewRowAtEnd();
                return true;
            }

            case R.id.menu_proofs: {
                ProofListActivity.Companion.startActivity(getActivity(), viewModel.getLocator());
                return true;
            }

            // Request codes 601 and 602 are the ones processActivityResult watches, so returning
            // from the comment or attachment list can refresh or reload the grid.
            case R.id.menu_multi_comments: {
                CommentThreadListActivity.Companion.startForResultForAll(
                        getActivity(), viewModel.getLocator(), 601);
                return true;
            }

            case R.id.menu_attachment: {
                AttachmentListActivity.startForResult(getActivity(), viewModel.getLocator(), 602);
                return true;
            }
        }

        return false;
    }

    private void onSort(SheetViewModel viewModel) {
        // Sorting is blocked while filtering is on. Otherwise the sort panel is pushed, and its
        // own sort callback goes through warnSort.
        if (!verifyNoFilterForSorting()) {
            return;
        }

        m_viewControllerSwitcher.installSortController(viewModel);
    }

    private void warnSort(
            final SheetViewModel viewModel, final List<SortViewModel.SortCriterion> criteria, final boolean isQuickSort) {
        // Each sort, full or quick, needs confirmation. Both buttons log their choice and dismiss
        // the dialog through the host, and only continue runs the sort.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.sort_sheet_warning_title)
            .setMessage(HtmlUtil.fromHtml(getActivity().getString(R.string.sort_sheet_warning_message)))
            .setPositiveButton(R.string.sort_sheet_warning_continue, (dialog1, which) -> {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CONFIRM_TAPPED));
                getHost().dismissActiveDialog();
                doSort(viewModel, criteria, isQuickSort);
            })
            .setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CANCEL_TAPPED));
                getHost().dismissActiveDialog();
            }).create();

        getHost().showDialog(dialog);
    }

    private void doSort(SheetViewModel viewModel, List<SortViewModel.SortCriterion> criteria, boolean isQuickSort) {
        viewModel.sortGrid(getActivity(), criteria);
    }

    /**
     * The quick-sort click is logged before the filter check, so blocked attempts are counted too.
     * A single criterion is built from the column at sortColumnVmIndex and the direction.
     */
    private void onQuickSort(SheetViewModel viewModel, int sortColumnVmIndex, boolean isAscending) {
        GridViewModelData data = viewModel.getCurrentData();
        ColumnViewModel sortColumn = data.getColumn(sortColumnVmIndex);
        Label label = isAscending ? Label.SORT_ASCENDING : Label.SORT_DESCENDING;
        MetricsEvents.makeContextMenuClick(Action.QUICK_SORT, label).report();

        if (!verifyNoFilterForSorting()) {
            return;
        }

        warnSort(viewModel, Collections.singletonList(new SortViewModel.SortCriterion(sortColumn, isAscending)), /* isQuickSort */ true);
    }

    private boolean verifyNoFilterForSorting() {
        // With filtering on, an OK-only dialog explains why sorting is unavailable, and false
        // stops the caller.
        if (!m_viewModel.getCurrentData().isFilteringEnabled()) {
            return true;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_active_filter_title)
                .setMessage(R.string.sort_active_filter_message)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> getHost().dismissActiveDialog()).create();

        getHost().showDialog(dialog);
        return false;
    }

    private void onAddNewRowAtEnd() {
        // Opens an empty editor for a new row; rowId stays null.
        showRowEditor(true, null);
    }

    private View createOverflowFooter() {
        View overflow = View.inflate(getContext(), R.layout.overflow_menu_footer, null);
        TextView lastUpdated = overflow.findViewById(R.id.footer_text);
        // Date and time of the last refresh are formatted with the device's locale formats and
        // placed into the footer string.
        String date = DateFormat.getDateFormat(getContext()).format(m_viewModel.getLastRefreshedDate());
        String time = DateFormat.getTimeFormat(getContext()).format(m_viewModel.getLastRefreshedDate());
        lastUpdated.setText(getResources().getString(R.string.activity_overflow_footer, date, time));
        return overflow;
    }

    private View createOverflowHeader() {
        View result = View.inflate(getContext(), R.layout.appspaces_overflow_menu_header, null);
        // Uses the brand color when one is set; otherwise the fallback constant is used as the
        // header row background.
        int headerColor = m_brand.getBrandColor() == null ? 0xffffff : m_brand.getBrandColor();
        result.findViewById(R.id.overflow_menu_header_name_row).setBackgroundColor(headerColor);

        TextView title = result.findViewById(R.id.application_title);
        title.setText(m_viewModel.getCurrentData().getGridName());

        TextView notice = result.findViewById(R.id.read_only_notice);
        // A read-only notice appears only when the data is not editable.
        final boolean isEditable = m_viewModel.getCurrentData().isEditable();
        if (!isEditable) {
            notice.setVisibility(View.VISIBLE);
            notice.setText(R.string.appspaces_read_only_notice);
        } else {
            notice.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Colors the first place where the count's digits appear in the formatted string. For example,
     * count 12 in "Comments (12)" gives start 10 and end 12, so only "12" gets the number span
     * with the impact-blue color and left margin.
     */
    private Spannable createCountSpan(int count, String fullString) {
        Spannable spannable = new SpannableString(fullString);
        String number = String.valueOf(count);
        int start = fullString.indexOf(number);
        int end = start + number.length();

        // Colorize the count
        Resources resources = getResources();
        int numberColor = resources.getColor(R.color.sm_impactblue, getTheme());
        int leftMargin = resources.getDimensionPixelSize(R.dimen.overflow_number_left_margin);
        spannable.setSpan(new OverflowMenuNumberSpan(numberColor, leftMargin, 0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void showOverflowMenuForSheet() {
        View anchor = getActivity().findViewById(R.id.menu_overflow);
        // The cast assumes a sheet, since this is reached only from the sheet handler.
        SheetViewModel.SheetData sheetData = (SheetViewModel.SheetData) m_viewModel.getCurrentData();
        MenuInflater inflater = new MenuInflater(getContext());
        OverflowMenu menu = new OverflowMenu(getContext());
        inflater.inflate(R.menu.workapps_sheet_overflow, menu);

        MenuItem menuCommentThreads = menu.findItem(R.id.menu_multi_comments);
        Assume.notNull(menuCommentThreads);
        MenuItem menuAttachments = menu.findItem(R.id.menu_attachment);
        Assume.notNull(menuAttachments);
        MenuItem menuProofs = menu.findItem(R.id.menu_proofs);
        Assume.notNull(menuProofs);
        // Proofs are listed only when there is at least one. Filters are listed only when the
        // sheet has filters and the view is neither Gantt nor calendar. Adding a row stays visible
        // but is disabled for read-only data.
        menuProofs.setVisible(sheetData.getProofCount() > 0);
        boolean isGantt = m_currentMode == GridViewMode.Gantt;
        boolean isKalendar = m_currentMode == GridViewMode.Calendar;
        MenuItem filterItem = menu.findItem(R.id.menu_filter);
        Assume.notNull(filterItem);
        filterItem.setVisible(sheetData.containsFilters() && !isGantt && !isKalendar);
        MenuItem rowAddItem = menu.findItem(R.id.menu_row_add);
        Assume.notNull(rowAddItem);
        rowAddItem.setEnabled(sheetData.isEditable());

        int count;
        // The three counts are formatted into their titles with the digits colored, and each item
        // gets a spoken description without the count.
        count = sheetData.getCommentThreadCount();
        menuCommentThreads.setTitle(createCountSpan(count,
                getResources().getString(R.string.overflow_comment_count, count)));
        MenuUtil.setContentDescription(menuCommentThreads,
                getResources().getString(R.string.comment_contents_description));

        count = sheetData.getAttachmentCount();
        menuAttachments.setTitle(createCountSpan(count,
                getResources().getString(R.string.overflow_attachment_count, count)));
        MenuUtil.setContentDescription(menuAttachments,
                getResources().getString(R.string.overflow_pivot_bar_attachments));

        count = sheetData.getProofCount();
        menuProofs.setTitle(createCountSpan(count,
                getResources().getString(R.string.overflow_proof_count, count)));
        MenuUtil.setContentDescription(menuProofs,
                getResources().getString(R.string.overflow_pivot_bar_proofs));

        View header = createOverflowHeader();
        View footer = createOverflowFooter();

        final OverflowMenuListAdapter menuAdapter =
                new OverflowMenuListAdapter(getActivity(),
                        menu.getVisibleItems(),
                        new OverflowMenuListAdapter.Callback() {
                    @Override
                    public void onItemClicked(OverflowMenuItem item) {
                        if (getActivity().onOptionsItemSelected(item)) {
                            dismissOverflowMenu();
                        }
                    }

                    @Override
                    public void onItemChecked(OverflowMenuItem item, boolean checked) {
                        if (getActivity().onOptionsItemSelected(item)) {
                            dismissOverflowMenu();
                        }
                    }
                });
        menuAdapter.setHeader(header);
        menuAdapter.setFooter(footer);

        final OverflowMenuPopup listPopupWindow = new OverflowMenuPopup(getActivity(), anchor, menuAdapter);

        showOverflowPopup(listPopupWindow);
    }

    private void showOverflowPopup(OverflowMenuPopup listPopupWindow) {
        // Only one overflow popup exists at a time. The old one is dismissed, and the new one's
        // callback is wrapped so its dismissal clears the field.
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
        }

        m_listPopupWindow = listPopupWindow;

        m_overflowMenuCallback.wrappedCallback = m_listPopupWindow.getCallback();
        m_listPopupWindow.setCallback(m_overflowMenuCallback);
        m_listPopupWindow.show();
    }

    private void dismissOverflowMenu() {
        // Clears the field right away, in addition to the dismiss callback doing the same.
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
            m_listPopupWindow = null;
        }
    }

    /**
     * Clears the popup reference on every dismissal, including outside taps, then chains to the
     * popup's original callback if it had one.
     */
    private final class OverflowMenuPopupCallback implements OverflowMenuPopup.Callback {
        OverflowMenuPopup.Callback wrappedCallback;

        @Override
        public void onDismiss() {
            m_listPopupWindow = null;
            if (wrappedCallback != null) {
                wrappedCallback.onDismiss();
            }
        }
    }

    private void switchModeFromMenu(GridViewMode targetViewMode) {
        // Choosing the mode already shown does nothing and does not report a view toggle.
        if (targetViewMode != m_currentMode ) {
            getHost().dismissActivePopupWindow();
            dismissActionMode();
            switchToMode(targetViewMode);
            ApptentiveEngagement.SHEET_VIEW_TOGGLED.report();
        }
    }

    private FloatingMessage getFloatingMessage() {
        // Looked up in the root view on each call rather than cached.
        return (FloatingMessage) m_rootView.findViewById(R.id.floating_message);
    }

    private ViewControllerSwitcher getViewControllerSwitcher() {
        Assume.notNull(m_viewControllerSwitcher);
        return m_viewControllerSwitcher;
    }

    /**
     * Used by cell editors through the common UI controller. The scanned value or a cancel goes to
     * the receiver, and finish pops the scanner.
     */
    private void startBarcodeScanner(final ControllerResultReceiver receiver) {
        BarcodeCaptureController.Listener controllerListener =
                createBarcodeControllerListener(receiver);
        showBarcodeCapture(controllerListener);
    }

    @Override
    public String getPersistenceId() {
        // This key is the persistence id for this controller.
        return "work_apps_grid_controller";
    }


    private void showBarcodeCapture(BarcodeCaptureController.Listener listener) {
        // Popups and the action mode are closed before the scanner slides over the main area.
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        final BarcodeCaptureController controller =
                new BarcodeCaptureController(listener);
        m_viewControllerSwitcher.installBarcodeCapture(controller);
    }

    private BarcodeCaptureController.Listener createBarcodeControllerListener(
            final ControllerResultReceiver receiver) {

        return new BarcodeCaptureController.Listener() {
            // The listener forwards the scan or the cancel to the receiver. Its finish pops the
            // scanner and throws if the scanner is not on top.
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                receiver.receive(barcode);
            }

            @Override
            public void onCancel() {
                receiver.cancel();
            }

            @Override
            public void finish() {
                Assume.notNull(m_viewControllerSwitcher);
                m_viewControllerSwitcher.uninstallBarcodeCapture();
            }
        };
    }

    private void showLoadProgress() {
        // An overlay that shows its own progress handles it instead. Otherwise the loading overlay
        // appears with the loading text, the long-load timer starts, and popups and the action
        // mode close because the grid is about to change.
        ViewController controller = m_viewControllerSwitcher.getActiveController();
        if (controller instanceof GridActivity.ShowProgressController) {
            ((GridActivity.ShowProgressController) controller).showLoadProgress();
            return;
        }
        m_loadingText.setText(R.string.loading);
        m_loadingProgress.setVisibility(View.VISIBLE);
        m_longLoadTimer.start();

        getHost().dismissActivePopupWindow();
        dismissActionMode();
    }

    private void clearLoadProgress() {
        ViewController controller = m_viewControllerSwitcher.getActiveController();
        if (controller instanceof GridActivity.ShowProgressController) {
            ((GridActivity.ShowProgressController) controller).clearLoadProgress();
            return;
        }
        // Besides hiding the overlay and cancelling the timer, this also hides the toolbar view
        // from this layout.
        m_toolbar.setVisibility(View.GONE);
        m_loadingProgress.setVisibility(View.GONE);
        m_longLoadTimer.cancel();
    }

    /**
     * If loading goes on for 8 seconds without cancel, the text changes to the long-load message.
     * The ticks every second do nothing.
     */
    private final CountDownTimer m_longLoadTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            m_loadingText.setText(R.string.long_load);
        }
    };

    /**
     * Pause records the bitmap request generation, and stop drops cached bitmaps up to it. Bitmaps
     * requested between pause and stop are kept. Stop also dismisses the notification popup.
     */
    private final LifecycleObserver m_lifecycleObserver =  new DefaultLifecycleObserver() {
        @Override
        public void onStop(LifecycleOwner lifecycleOwner) {
            if (m_notificationPopup != null) {
                m_notificationPopup.dismiss();
                m_notificationPopup = null;
            }

            // Remove unused Bitmaps from memory
            if (m_bitmapCache != null) {
                m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
            }
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            if (m_bitmapCache != null) {
                m_lastBitmapRequestGeneration = m_bitmapCache.getRequestGeneration();
            }
        }
    };

    private void showNotFoundMessage() {
        m_hostCallback.objectNotFound();
    }

    /**
     * The mode code is written to the grid and then loaded back into the current data, because
     * getLastViewModeFromViewModel reads it from the data.
     */
    private void setLastViewMode(int lastViewMode) {
        Grid object = getObject();
        object.setLastViewMode(lastViewMode);
        m_viewModel.getCurrentData().loadLastViewMode(object);
    }

    private void finish() {
        // Closing is left to the host callback.
        m_hostCallback.close();
    }

    private void initToolbar() {}

    /**
     * Each root controller gets its own factory. create picks SheetBehavior or ReportBehavior by
     * grid type, sets the current metrics screen and grid id, and casts m_viewModel to the class
     * that createViewModel chose for the same grid type.
     */
    private class BehaviorFactoryImpl implements GridActivity.BehaviorFactory {
        @Override
        public GridBehavior create() {
            class BehaviorVisitor implements Grid.Visitor {
                GridBehavior behavior;
                @Override
                public void visit(SheetGrid sheetGrid) {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.SHEET_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("sheet", sheetGrid.getEngineSheet().getSheetId());
                    behavior = new SheetBehavior(getActivity(), ((SheetViewModel) m_viewModel),
                            new GridBehaviorDelegateImpl(), true, m_hostCallback::triggerDrawerOpen, m_callbackFactory);
                }

                @Override
                public void visit(ReportGrid reportGrid) {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.REPORT_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("report", reportGrid.getEngineSheet().getSheetId());
                    behavior = new ReportBehavior(getActivity(), ((ReportViewModel) m_viewModel),
                            new GridBehaviorDelegateImpl(), true, m_hostCallback::triggerDrawerOpen, m_callbackFactory);
                }
            }
            return getObject().accept(new BehaviorVisitor()).behavior;
        }
    }

    /**
     * Passes every call to the real host except action modes. The callback is wrapped so a null
     * callback still lets the mode be created and prepared, while item clicks then go unhandled.
     * The mode is tracked and cleared on destroy, so cancelActionMode finishes only a live mode.
     */
    private class ViewControllerHostImpl implements ViewControllerHost {
        private ActionMode m_actionMode;

        @Override
        public void invalidateOptionsMenu() {
            WorkAppGridController.this.getHost().invalidateOptionsMenu();
        }

        @Override
        public void invalidateActionBar() {
            WorkAppGridController.this.getHost().invalidateActionBar();
        }

        @Override
        public ActionMode startActionMode(final ActionMode.Callback callback) {
            m_actionMode = WorkAppGridController.this.getHost().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return callback == null || callback.onCreateActionMode(mode, menu);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return callback == null || callback.onPrepareActionMode(mode, menu);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return callback != null && callback.onActionItemClicked(mode, item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (callback != null) {
                        callback.onDestroyActionMode(mode);
                    }
                    // Cleared when the mode is destroyed by any means, so a later cancelActionMode
                    // does not finish a mode that has already ended.
                    ViewControllerHostImpl.this.m_actionMode = null;
                }
            });
            return m_actionMode;
        }

        @Override
        public void cancelActionMode() {
            if (m_actionMode != null) {
                m_actionMode.finish();
            }
        }

        @Override
        public void notificationAlert(CharSequence message) {
            WorkAppGridController.this.getHost().notificationAlert(message);
        }

        @Override
        public void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener listener) {
            WorkAppGridController.this.getHost().errorAlert(message, listener);
        }

        @Override
        public Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            return WorkAppGridController.this.getHost().showProgress(message, cancelListener);
        }

        @Override
        public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            WorkAppGridController.this.getHost().showDelayedProgress(message, cancelListener);
        }

        @Override
        public void showDialog(Dialog dialog) {
            WorkAppGridController.this.getHost().showDialog(dialog);
        }

        @Override
        public void dismissDialog(Dialog dialog) {
            WorkAppGridController.this.getHost().dismissDialog(dialog);
        }

        @Override
        public void dismissActiveDialog() {
            WorkAppGridController.this.getHost().dismissActiveDialog();
        }

        @Override
        public boolean obtainPermissions(int requestCode, Bundle savedState) {
            return WorkAppGridController.this.getHost().obtainPermissions(requestCode, savedState);
        }

        @Override
        public void showPopupWindow(PopupWindow popupWindow, View anchor, int xOffset, int yOffset, int gravity) {
            WorkAppGridController.this.getHost().showPopupWindow(popupWindow, anchor, xOffset, yOffset, gravity);
        }

        @Override
        public void dismissActivePopupWindow() {
            WorkAppGridController.this.getHost().dismissActivePopupWindow();
        }
    }

    /**
     * Adds to the base back stack: after each push or pop it refreshes the top-controller fields,
     * builds root controllers with per-mode saved state, and installs overlays with sliding
     * presenters that block touches while they animate.
     */
    class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        /**
         * Shared by root controllers and row editors for filter choice, scanner and location
         * pickers, new-row editing, and license checks.
         */
        private final CommonUiController m_commonUiController = new CommonUiController() {
            @Override
            public void showFilterDialog(SheetViewModel viewModel, GridActivity.FilterDialogCallback callback) {
                showFilterDialogImpl(viewModel, callback);
            }

            // The filter dialog is a single-choice list. A tap only moves the adapter's selection;
            // OK with an unchanged selection does nothing, and otherwise the callback gets the
            // chosen filter id. Each row can also open the filter editor activity with request
            // code 604. Back cancels, but outside taps do not.
            private void showFilterDialogImpl(
                    final SheetViewModel viewModel, final GridActivity.FilterDialogCallback callback) {
                SheetViewModel.SheetData data = viewModel.getCurrentData();
                final FilterListAdapter adapter = new FilterListAdapter(WorkAppGridController.this.getActivity(), data, (view, filterId) -> {
                    // start the filter activity
                    FilterActivity.startForResult(WorkAppGridController.this.getActivity(), viewModel.getLocator(), filterId, 604);
                });
                // The selection at open time is captured so OK can tell whether the user changed
                // it.
                final int currentSelection = adapter.getActiveIndex();

                AlertDialog.Builder ad = new AlertDialog.Builder(WorkAppGridController.this.getActivity());
                ad.setSingleChoiceItems(adapter, adapter.getActiveIndex(), (dialog, which) -> {
                    // Remember which item the user selected
                    adapter.setActiveIndex(which);
                });
                ad.setTitle(WorkAppGridController.this.getActivity().getString(R.string.select_filter));
                ad.setCancelable(true);
                ad.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (currentSelection == adapter.getActiveIndex()) {
                        // no selection change, dismiss dialog
                        return;
                    }
                    final long filterId = adapter.getItemId(adapter.getActiveIndex());
                    callback.onFilterSelected(filterId);
                });
                ad.setNegativeButton(android.R.string.cancel, null);
                final AlertDialog ed = ad.create();
                ed.setCanceledOnTouchOutside(false);
                WorkAppGridController.this.getHost().showDialog(ed);
            }

            @Override
            public boolean isPopupWindowActive() {
                return m_hostCallback.isPopupWindowActive();
            }

            @Override
            public void dismissActionMode() {
                WorkAppGridController.this.dismissActionMode();
            }

            @Override
            public void startBarcodeScanner(final ControllerResultReceiver receiver) {
                WorkAppGridController.this.startBarcodeScanner(receiver);
            }

            @Override
            public void startLocationPicker(final ControllerResultReceiver receiver,
                                             final LocationProvider provider) {
                final LocationController.LocationResultListener controllerListener =
                        createLocationControllerListener(receiver, provider);
                showSelectLocation(controllerListener);
            }

            void showSelectLocation(
                    final LocationController.LocationResultListener listener) {
                WorkAppGridController.this.getHost().dismissActivePopupWindow();
                dismissActionMode();

                final LocationController controller =
                        new LocationController(listener);

                m_viewControllerSwitcher.installLocationController(controller);
            }

            private LocationController.LocationResultListener createLocationControllerListener(
                    final ControllerResultReceiver receiver,
                    final LocationProvider provider) {

                return new LocationController.LocationResultListener() {
                    @Override
                    public void onLocationSelected(LocationData locationData) {
                        receiver.receive(locationData);
                    }

                    @Override
                    public void onCancel() {
                        receiver.cancel();
                    }

                    @Override
                    public void finish() {
                        // Pops the picker and throws if it is not on top.
                        Assume.notNull(m_viewControllerSwitcher);
                        m_viewControllerSwitcher.uninstallLocationController();
                    }

                    @Override
                    public LatLng getInitialLocation() {
                        return provider.getLocation();
                    }
                };
            }

            @Override
            public void showRowEditorForNewRow() {
                WorkAppGridController.this.showRowEditor(true, null);
            }

            @Override
            public void restoreActivityResult() {
                WorkAppGridController.this.restoreActivityResult();
            }

            @Override
            public void showNotFoundMessage() {
                WorkAppGridController.this.showNotFoundMessage();
            }

            @Override
            public boolean handleLicenseRequest(ActionItem actionItem, GridSelection selection) {
                GridViewModelData data = m_viewModel.getCurrentData();
                Label reason = getLabelForToolbarActionItem(actionItem, data, selection);
                return reason == null ?
                        false : WorkAppGridController.this.handleLicenseRequest(reason);
            }

            // Lock labels follow current state: CELL_TOOLBAR_LOCK_ROW on a locked row gives
            // UNLOCK_ROW, and COLUMN_TOOLBAR_LOCK on a locked column gives UNLOCK_COLUMN.
            // selection.y indexes the row and selection.x the column; the row must be a GridRow
            // for the cast.
            private Label getLabelForToolbarActionItem(
                    ActionItem actionItem,
                    GridViewModelData data,
                    GridSelection selection) {
                Label result = s_licenseRequestLabelForToolbarActionMap.get(actionItem);

                if (result == null) {
                    return null;
                }

                if (result == Label.LOCK_ROW) {
                    boolean rowIsLocked = ((GridRow) data.getRow(selection.y)).isLocked();
                    result = rowIsLocked ? Label.UNLOCK_ROW : Label.LOCK_ROW;
                } else if (result == Label.LOCK_COLUMN) {
                    boolean columnIsLocked = data.getColumn(selection.x).isLocked();
                    result = columnIsLocked ? Label.UNLOCK_COLUMN : Label.LOCK_COLUMN;
                }

                return result;
            }
        };

        /**
         * The restored bundle is used only by the first persistent root controller built after a
         * restore and then cleared.
         */
        private Bundle m_pendingSaveState;
        /**
         * Start-intent options set by handleDataChanged and taken by the next root controller that
         * is built; a root that is only reloaded leaves them in place.
         */
        private IntentOptions m_pendingStartIntentOptions;
        /**
         * Saved state of root controllers switched away from, keyed by persistence id, so
         * returning to a mode restores its state.
         */
        private final Map<String, Bundle> m_savedRootControllerState = new HashMap<>();
        /**
         * The toolbar currently installed as the support action bar by setupToolbar.
         */
        private Toolbar m_controllerToolbar;

        ViewControllerSwitcher(CytefenActivity activity, ViewControllerHost host) {
            super(activity, host);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the top controller receives results.
            final ViewController activeController = getActiveController();
            if (activeController != null) {
                activeController.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void switchTo(ViewController viewController, ViewPresenter viewPresenter) {
            // Each push and pop below refreshes the cached top-controller fields, so view-model
            // events follow the new top.
            super.switchTo(viewController, viewPresenter);

            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController viewController, ViewPresenter viewPresenter) {
            super.addOnTop(viewController, viewPresenter);

            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController viewController, ViewPresenter viewPresenter, Bundle state) {
            super.addOnTop(viewController, viewPresenter, state);

            updateActiveController();
        }

        @Override
        public ViewController removeTop() {
            ViewController result = super.removeTop();

            updateActiveController();

            return result;
        }

        @Override
        public void clearAll() {
            while (super.removeTop() != null);
        }

        private void updateActiveController() {
            // A field becomes null when the new top does not implement its interface, so
            // view-model events and floating messages do not reach controllers covered by an
            // overlay.
            ViewController activeController = m_viewControllerSwitcher.getActiveController();

            if (activeController instanceof GridActivity.FloatingMessageController) {
                m_floatingMessageController = (GridActivity.FloatingMessageController) activeController;
            } else {
                m_floatingMessageController = null;
            }

            if (activeController instanceof GridActivity.GridViewModelController) {
                m_gridViewModelController = (GridActivity.GridViewModelController) activeController;
            } else {
                m_gridViewModelController = null;
            }

        }

        /**
         * If Gantt is already the root on top it only reloads. Otherwise the pending start options
         * supply the row for the new root, the root is replaced, and last view mode code 2 is
         * stored.
         */
        void switchToGantt() {
            ViewController controller = getActiveController();
            if (controller instanceof GanttController) {
                ((GanttController) controller).reloadData();
                return;
            }

            IntentOptions startIntentOptions = getStartIntentAndClear();
            GridRow gridRow = startIntentOptions == null ? null : startIntentOptions.getGridRow();

            Assume.notNull(m_viewModel);
            final GridViewModel viewModel = m_viewModel;
            switchRootController(new GanttController(
                    viewModel,
                    m_actionModeProvider,
                    WorkAppGridController.this.getContext(),
                    gridRow,
                    new BehaviorFactoryImpl())
            );

            m_currentMode = GridViewMode.Gantt;
            setLastViewMode(2);
        }

        /**
         * Same pattern as Gantt, with stored code 0. The grid root gets more parts than the
         * others: session, lifecycle, common UI, bitmap cache, GridProvider and the hyperlink
         * visitor.
         */
        void switchToGrid() {
            ViewController controller = getActiveController();
            if (controller instanceof GridController) {
                ((GridController) controller).reloadData();
                return;
            }

            IntentOptions startIntentOptions = getStartIntentAndClear();
            GridRow gridRow = startIntentOptions == null ? null : startIntentOptions.getGridRow();

            final Grid grid = getObject();
            Assume.notNull(m_viewModel);
            final GridViewModel viewModel = m_viewModel;
            switchRootController(new GridController(
                    grid,
                    viewModel,
                    m_actionModeProvider,
                    WorkAppGridController.this.getContext(),
                    getSession(),
                    WorkAppGridController.this.getActivity().getLifecycle(),
                    m_commonUiController,
                    m_bitmapCache,
                    m_gridProvider,
                    m_cellHyperlinkVisitor,
                    gridRow,
                    null,
                    new BehaviorFactoryImpl())
            );

            m_currentMode = GridViewMode.Grid;
            setLastViewMode(0);
        }

        /**
         * Same pattern, storing code 1; the list root also gets the common UI controller.
         */
        public void switchToList() {
            ViewController controller = getActiveController();
            if (controller instanceof ListController) {
                ((ListController) controller).reloadData();
                return;
            }

            IntentOptions startIntentOptions = getStartIntentAndClear();
            GridRow gridRow = startIntentOptions == null ? null : startIntentOptions.getGridRow();

            Assume.notNull(m_viewModel);
            final GridViewModel viewModel = m_viewModel;
            switchRootController(new ListController(
                    viewModel,
                    m_actionModeProvider,
                    WorkAppGridController.this.getContext(),
                    gridRow,
                    m_commonUiController,
                    new BehaviorFactoryImpl())
            );

            m_currentMode = GridViewMode.List;
            setLastViewMode(1);
        }

        /**
         * A board or subtask list already on top is refreshed in place. Otherwise the start
         * options give a row id only when initRow found the row, a card level of -1 when the extra
         * was missing, and a lane column id of 0 when missing. The toolbar adapter is chosen by
         * editability when the board is built.
         */
        void switchToCard() {
            ViewController controller = getActiveController();
            if (controller instanceof BoardController) {
                ((BoardController)controller).reloadData();
                return;
            } else if (controller instanceof SubtaskListViewController) {
                ((SubtaskListViewController)controller).notifyItemsChanged();
                return;
            }

            IntentOptions options = getStartIntentAndClear();
            Long rowId =
                    options == null || !options.hasRow() ?
                            null : options.getRowId();
            Integer cardLevel = options == null ? null : options.getCardLevel();
            Long cardViewByColumnId = options == null ?
                    null : options.getCardViewByColumnId();

            ToolbarAdapter adapter =
                    m_viewModel.getCurrentData().isEditable() ?
                            new WorkAppsExpandedToolbarAdapter() :
                            new WorkAppsReadOnlyExpandedToolbarAdapter();

            Assume.notNull(m_viewModel);
            final GridViewModel viewModel = m_viewModel;
            switchRootController(new BoardController(
                    viewModel,
                    WorkAppGridController.this.getContext(),
                    m_bitmapCache,
                    ((CytefenActivityBase) m_owner.getActivity()).getExternalUriLauncher(),
                    rowId,
                    cardLevel,
                    cardViewByColumnId,
                    new CardViewBehaviorSettings(true, true, false),
                    adapter,
                    m_commonUiController,
                    new BoardController.BoardHost() {
                        // Assumes a sheet view model. The move is passed on with the caller's
                        // listener.
                        @Override
                        public void onCardMoved(int rowViewModelIndex, int destinationLaneIndex,
                                                int destinationRowIndex,
                                                SheetViewModel.RowOperationListener rowOperationListener) {
                            ((SheetViewModel)m_viewModel).moveCard(
                                    m_activity, rowViewModelIndex,
                                    destinationLaneIndex, destinationRowIndex,
                                    rowOperationListener);
                        }

                        @Override
                        public void onCardDragStarted() {

                        }

                        @Override
                        public void onCardDragEnded() {

                        }

                        @Override
                        public void openAddCardDialog(AddCardParams params, boolean isAddingSubtask) {
                            showAddCardEditor(params, isAddingSubtask);
                        }

                        // Opens the editor only while the board or subtask list is on top, so a
                        // tap arriving under another overlay is ignored.
                        @Override
                        public void openCardEditDialog(long cardId, boolean isSubtask) {
                            ViewController filterController = getActiveController();
                            if ((filterController instanceof BoardController) ||
                                    (filterController instanceof SubtaskListViewController)) {
                                showCardEditor(cardId, isSubtask);
                            }
                        }

                        @Override
                        public void onSendCardLink(int cardRowViewModelIndex) {

                        }

                        @Override
                        public void openSendCardScreen(int cardRowViewModelIndex) {

                        }

                        @Override
                        public void openRequestUpdateScreen(int cardRowViewModelIndex) {

                        }

                        // Subtasks get a title and a subtask tip; cards get only the card tip. The
                        // negative button has no listener and only closes the dialog, while the
                        // positive button deletes.
                        @Override
                        public void openDeleteCardDialog(final int rowId, final int columnId,
                                                         final boolean isSubtask,
                                                         final Runnable onDeleted) {
                            String title = null;
                            String message;
                            if (isSubtask) {
                                message = WorkAppGridController.this.getActivity().getString(R.string.workapps_subtask_delete_tip);
                                title = WorkAppGridController.this.getActivity().getString(R.string.delete_subtask_title);
                            } else {
                                message = WorkAppGridController.this.getActivity().getString(R.string.workapps_card_delete_tip);
                            }

                            ViewControllerHost host = m_host;
                            androidx.appcompat.app.AlertDialog.Builder builder =
                                    new androidx.appcompat.app.AlertDialog.Builder(WorkAppGridController.this.getActivity());
                            builder.setNegativeButton(WorkAppGridController.this.getActivity().getString(R.string.learn_more), null);
                            builder.setPositiveButton(WorkAppGridController.this.getActivity().getString(R.string.btn_delete),
                                    (dialog, which) -> deleteCard(rowId, onDeleted));
                            builder.setTitle(title);
                            builder.setMessage(message);
                            host.showDialog(builder.create());
                        }

                        // onDeleted runs right after deleteRow returns and the metric is logged,
                        // without waiting for the operation listener. The listener shows a
                        // deleting progress message.
                        private void deleteCard(int cardRowViewModelIndex, Runnable onDeleted) {
                            SheetViewModel.RowOperationListener deleteRowOpListener =
                                    createRowOperationListener(R.string.progress_dialog_message_deleting);
                            ((SheetViewModel)m_viewModel).deleteRow(
                                    m_activity, cardRowViewModelIndex, deleteRowOpListener);
                            MetricsEvents.makeUIAction(Action.CARD_DELETE).report();

                            onDeleted.run();
                        }

                        private SheetViewModel.RowOperationListener createRowOperationListener(
                                Integer progressMessageResId) {
                            return new BasicRowOperationListener(progressMessageResId);
                        }

                        // The license check comes first and returns when the workflow started. For
                        // a sheet it shows delayed progress, picks a unique title, starts
                        // addCheckboxColumn and tracks the future in m_commitCall. Other view
                        // models do nothing.
                        @Override
                        public void addSubtaskCheckboxColumn(
                                BoardController.SubtaskCheckboxAddedListener listener) {
                            if (WorkAppGridController.this.handleLicenseRequest(Label.ADD_SUBTASK_CHECK_BOX_FIELD)) {
                                return;
                            }

                            GridViewModel viewModel = m_viewModel;
                            if (viewModel instanceof SheetViewModel) {
                                String message = WorkAppGridController.this.getContext().getString(R.string.add_subtask_checkbox_progress_message_adding);
                                m_host.showDelayedProgress(message, null);
                                String newColumnTitle = getUniqueTitle(viewModel.getCurrentData(), WorkAppGridController.this.getResources().getString(R.string.default_subtask_checkbox_title));
                                final CloseColumnsEditorCallbackImpl closeEditorCallback = new CloseColumnsEditorCallbackImpl();
                                CallbackFuture future = (
                                        (SheetViewModel)viewModel)
                                        .addCheckboxColumn(newColumnTitle, closeEditorCallback);
                                m_commitCall.setCurrent(future, new DefaultCallback<Object>(m_owner, future) {
                                    @Override
                                    protected void clearProgress() {
                                        ViewControllerSwitcher.this.m_host.dismissActiveDialog();
                                        closeEditorCallback.closeEditor();
                                    }

                                    @Override
                                    protected void onSuccess(Object result) {
                                        final GridViewModel.RefreshGridListener refreshGridListener = new GridViewModel.RefreshGridListener() {
                                            @Override
                                            public void onShowProgress() {
                                                WorkAppGridController.this.showLoadProgress();
                                            }

                                            @Override
                                            public void onClearProgress() {
                                                WorkAppGridController.this.clearLoadProgress();
                                            }

                                            @Override
                                            public void onSuccess() {
                                                listener.onSubtaskCheckboxAdded();
                                            }

                                            @Override
                                            public void onGridNotFound() {
                                                WorkAppGridController.this.showNotFoundMessage();
                                            }

                                            @Override
                                            public void onFailure(Throwable error) {
                                                WorkAppGridController.this.finish();
                                            }
                                        };
                                        WorkAppGridController.this.m_viewModel.refreshGrid(
                                                ViewControllerSwitcher.this.m_activity,
                                                null /*callback*/,
                                                false,
                                                null,
                                                refreshGridListener);
                                    }

                                    @Override
                                    protected boolean onObjectNotFound() {
                                        // A grid missing on the server shows an alert, and true
                                        // marks the case as handled.
                                        ViewControllerSwitcher.this.m_host.errorAlert(WorkAppGridController.this.getContext().getString(R.string.error_object_not_found), null);
                                        return true;
                                    }
                                });
                            }
                        }

                        // Scans the titles. On a clash it tries "base (n)" with the next n and
                        // restarts the scan, since column = -1 becomes 0 after the loop increment.
                        // For example, with columns "Done" and "Done (1)", "Done" clashes, "Done
                        // (1)" clashes, and "Done (2)" is returned. Locale.US keeps the digits
                        // ASCII.
                        private String getUniqueTitle(GridViewModelData data, String siblingTitle) {
                            int colCount = data.getColumnCount();
                            int postfix = 1;
                            String newTitle = siblingTitle;

                            for (int column = 0; column < colCount; column++) {
                                if (newTitle.equals(data.getColumn(column).getTitle())) {
                                    // Title taken: try the next postfix and rescan all columns
                                    newTitle = String.format(Locale.US, "%s (%d)", siblingTitle, postfix);
                                    column = -1;
                                    postfix++;
                                }
                            }

                            return newTitle;
                        }

                        @Override
                        public void updateCardLane(LaneSpec laneSpec, GridViewModel.RefreshGridListener listener) {
                            // Lane and sheet settings changes are applied to the view model, which
                            // reports through the board's refresh listener.
                            m_viewModel.applyCardLaneToViewModel(laneSpec, listener);
                        }

                        @Override
                        public void updateSheetSettings(
                                UpdateCardSettingsParams requestBody,
                                GridViewModel.RefreshGridListener listener) {
                            m_viewModel.applyCardSettingsToViewModel(requestBody, listener);
                        }

                        @Override
                        public void openCardSubtaskListView(SubtaskListView.SubtaskInfoProvider subtaskInfoProvider, int recyclerTouchedX, int recyclerTouchedY) {
                            showCardSubtaskList(subtaskInfoProvider, recyclerTouchedX, recyclerTouchedY);
                        }

                        @Override
                        public void onInvalidConfiguration() {
                            // An invalid lane setup shows an alert, and dismissing it switches the
                            // root to the grid.
                            m_host.errorAlert(WorkAppGridController.this.getContext().getString(R.string.card_view_invalid_lane_configuration_message), () -> switchToGrid());
                        }

                        @Override
                        public boolean collapseSearchView() {
                            return m_menuSearchController != null && m_menuSearchController.collapseSearchView();
                        }

                        @Override
                        public boolean checkIfUserActionValid() {
                            // Board actions are allowed only while the board itself is on top, not
                            // while an overlay covers it.
                            ViewController activeController = getActiveController();
                            return activeController instanceof BoardController;
                        }
                    })
            );

            m_currentMode = GridViewMode.Card;
            setLastViewMode(4);
        }

        /**
         * One-shot: the pending bundle is cleared even when it held nothing for this controller.
         */
        private Bundle getSaveStateAndClearPending(PersistentViewController controller) {
            Bundle result = getControllerSaveState(m_pendingSaveState, controller);
            m_pendingSaveState = null;
            return result;
        }

        private Bundle getControllerSaveState(Bundle parentState, PersistentViewController controller) {
            return parentState != null
                    ? parentState.getBundle(controller.getPersistenceId())
                    : null;
        }

        /**
         * The new controller's toolbar becomes the support action bar. The old toolbar is detached
         * and its listeners cleared only when a root is installed; for overlays it is left in
         * place.
         */
        private void setupToolbar(ViewController controller, boolean isRoot) {
            // Remove configuration of old controller
            final Toolbar oldControllerToolbar = m_controllerToolbar;
            m_controllerToolbar = null;

            // Add the configured controller toolbar to the view
            if (controller instanceof GridActivity.WithActionBarController) {
                final Toolbar toolbar = ((GridActivity.WithActionBarController) controller).getToolbar();
                WorkAppGridController.this.setSupportActionBar(toolbar);
                m_controllerToolbar = toolbar;
            }

            // When a root controller is installed, detach the previous controller's toolbar.
            if (oldControllerToolbar != null && isRoot) {
                final ViewGroup parent = (ViewGroup) oldControllerToolbar.getParent();
                if (parent != null) {
                    parent.removeView(oldControllerToolbar);
                }

                oldControllerToolbar.setNavigationOnClickListener(null);
                oldControllerToolbar.setOnMenuItemClickListener(null);
            }
        }

        /**
         * Same pattern as Gantt, storing code 3 for calendar.
         */
        void switchToCalendar() {
            ViewController controller = getActiveController();
            if (controller instanceof CalendarController) {
                ((CalendarController) controller).reloadData();
                return;
            }

            IntentOptions startIntentOptions = getStartIntentAndClear();
            GridRow gridRow = startIntentOptions == null ? null : startIntentOptions.getGridRow();

            Assume.notNull(m_viewModel);
            final GridViewModel viewModel = m_viewModel;
            switchRootController(new CalendarController(
                    viewModel,
                    m_actionModeProvider,
                    WorkAppGridController.this.getContext(),
                    gridRow,
                    new BehaviorFactoryImpl())
            );

            m_currentMode = GridViewMode.Calendar;
            setLastViewMode(3);
        }

        /**
         * The editor slides over the main area while touches are blocked. A saved bundle is
         * applied only after the controller has been pushed.
         */
        void installRowEditor(final RowEditorController controller, Bundle savedState) {
            final View mainArea = m_rootView.findViewById(R.id.main_area);
            Assume.notNull(mainArea);
            ViewPresenter presenter = new RegenerativeSlidingViewPresenter((ViewGroup) mainArea, m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    m_viewControllerSwitcher.setupToolbar(controller, false);
                    configureActionBar();
                }
            };
            addOnTop(controller, presenter);

            if (savedState != null) {
                controller.onRestoreInstanceState(savedState);
            }
        }

        void installBarcodeCapture(final BarcodeCaptureController controller) {
            ViewPresenter presenter = new RegenerativeSlidingViewPresenter((ViewGroup) m_rootView.findViewById(R.id.main_area), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    KeyboardUtil.hideKeyboardFromView(m_rootView);
                    m_viewControllerSwitcher.setupToolbar(controller, false);
                    configureActionBar();
                }
            };
            addOnTop(controller, presenter);
        }

        /**
         * Throws unless the scanner is on top; the subtask and sort removals below return quietly
         * instead.
         */
        void uninstallBarcodeCapture() {
            ViewController activeController = getActiveController();

            if (!(activeController instanceof BarcodeCaptureController)) {
                throw new IllegalStateException();
            }

            removeTop();
        }

        void installLocationController(LocationController controller) {
            ViewPresenter presenter = new RegenerativeSlidingViewPresenter((ViewGroup) m_rootView.findViewById(R.id.main_area), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    KeyboardUtil.hideKeyboardFromView(m_rootView);
                    m_viewControllerSwitcher.setupToolbar(controller, false);
                    configureActionBar();
                }
            };
            addOnTop(controller, presenter);
        }

        void uninstallLocationController() {
            ViewController activeController = getActiveController();

            if (!(activeController instanceof LocationController)) {
                throw new IllegalStateException();
            }

            removeTop();
        }

        /**
         * The subtask list slides over the main area; its toolbar is set up when the presenter
         * refreshes accessory views.
         */
        void installSubtaskListView(final ViewController controller) {
            final ViewPresenter presenter = new RegenerativeSlidingViewPresenter(
                    (ViewGroup) m_rootView.findViewById(R.id.main_area),
                    m_installControllerAnimationListener) {

                @Override
                public void invalidateAccessoryViews() {
                    setupToolbar(controller, false);
                    configureActionBar();
                }
            };

            addOnTop(controller, presenter);
        }

        void uninstallSubtaskListView() {
            ViewController activeController = getActiveController();
            if (!(activeController instanceof SubtaskListViewController)) {
                // nothing to uninstall.
                return;
            }

            removeTop();
        }

        /**
         * The sort panel is built from the current columns. Its presenter gets no animation
         * listener, so touches are not blocked while it slides. The activity's menu is invalidated
         * after the push.
         */
        void installSortController(final SheetViewModel viewModel) {
            final ViewControllerSwitcher switcher = getViewControllerSwitcher();
            final List<ColumnViewModel> columns = m_viewModel.getCurrentData().getColumns();

            final ViewController sortController =
                    new SortController(columns, new SortController.Listener() {
                        @Override
                        public void onSort(List<SortViewModel.SortCriterion> criteria) {
                            warnSort(viewModel, criteria, false);
                        }

                        @Override
                        public void onDismiss() {
                            dismissSort();
                        }
                    });

            final ViewPresenter presenter = new RegenerativeSlidingViewPresenter(
                    (ViewGroup) m_rootView.findViewById(R.id.main_area),
                    null) {

                @Override
                public void invalidateAccessoryViews() {
                    setupToolbar(sortController, false);
                    configureActionBar();
                }
            };

            switcher.addOnTop(sortController, presenter);
            WorkAppGridController.this.getActivity().invalidateOptionsMenu();
        }

        void dismissSort() {
            ViewController activeController = getActiveController();
            if (!(activeController instanceof SortController)) {
                // nothing to uninstall.
                return;
            }

            removeTop();
        }

        /**
         * Skips the first entry the back stack iterator returns and reloads every later entry that
         * is Reloadable. Stacks of zero or one entries return at once.
         */
        void reloadDataForNonTopControllers() {
            if (m_backStack.size() <= 1) {
                return;
            }

            final Iterator<ControllerRecord> it = m_backStack.iterator();
            it.next();
            while (it.hasNext()) {
                final ViewController viewController = it.next().controller;
                if (viewController instanceof Reloadable) {
                    ((Reloadable) viewController).reloadData();
                }
            }
        }

        /**
         * Stores the restored bundle for the first root controller built afterwards.
         */
        void setSavedState(Bundle savedInstanceState) {
            m_pendingSaveState = savedInstanceState;
        }

        void setStartIntentOptions(IntentOptions intentOptions) {
            m_pendingStartIntentOptions = intentOptions;
        }

        private IntentOptions getStartIntentAndClear() {
            IntentOptions result = m_pendingStartIntentOptions;
            m_pendingStartIntentOptions = null;
            return result;
        }

        /**
         * These five types are the mode roots; only they have their state stored when the root is
         * switched.
         */
        private boolean isRootController(ViewController controller) {
            return controller instanceof GridController ||
                    controller instanceof ListController ||
                    controller instanceof GanttController ||
                    controller instanceof CalendarController ||
                    controller instanceof BoardController;
        }

        /**
         * The new root's state comes first from the state stored when leaving that mode, and
         * otherwise from the pending restored bundle. The current root's state is stored under its
         * id before removeTop pops it. For example, grid to card to grid brings back the grid's
         * stored bundle.
         */
        private void switchRootController(final ViewController viewController) {
            Bundle savedState = null;
            if (viewController instanceof PersistentViewController) {
                PersistentViewController persistentController = (PersistentViewController)viewController;
                savedState = m_savedRootControllerState.remove(persistentController.getPersistenceId());
                if (savedState == null) {
                    savedState = getSaveStateAndClearPending(persistentController);
                }
            }

            final ViewController currentController = getActiveController();
            if (isRootController(currentController) && currentController instanceof PersistentViewController) {
                Bundle bundle = new Bundle();
                PersistentViewController controller = (PersistentViewController)currentController;
                controller.onSaveInstanceState(bundle);
                m_savedRootControllerState.put(controller.getPersistenceId(), bundle);
            }

            removeTop();

            // Roots appear without a slide in the content container, and installing one detaches
            // the previous root's toolbar.
            ViewPresenter presenter = new RegenerativeViewPresenter((ViewGroup) m_rootView.findViewById(R.id.content_container)) {
                @Override
                public void invalidateAccessoryViews() {
                    m_viewControllerSwitcher.setupToolbar(viewController, true);
                    configureActionBar();
                }
            };
            addOnTop(viewController, presenter, savedState);
        }

        boolean openedNestedControllers() {
            return m_backStack.size() > 1;
        }
    }

    /**
     * Shared by sliding overlays: touches stay blocked from the start of the animation until its
     * end.
     */
    private final ViewControllerSwitcherBase.PresenterAnimationListener m_installControllerAnimationListener =
            new ViewControllerSwitcherBase.PresenterAnimationListener() {
                @Override
                public void onAnimationStart() {
                    m_disableTouchEvents = true;
                }

                @Override
                public void onAnimationEnd() {
                    m_disableTouchEvents = false;
                }
            };

    /**
     * Connects grid behaviors to this controller for row editing, quick sort, editability and
     * proof checks, popups, floating messages and the license workflow.
     * isConversationsAvailableFor returns false for every selection.
     */
    private class GridBehaviorDelegateImpl implements GridBehavior.GridBehaviorDelegate {
        @Override
        public boolean isConversationsAvailableFor(GridSelection selection) {
            return false;
        }

        @Override
        public void showRowEditor(boolean newRow, Long rowId) {
            WorkAppGridController.this.showRowEditor(newRow, rowId);
        }

        @Override
        public void onEditColumns(SheetViewModel sheetViewModel) {

        }

        @Override
        public void onQuickSort(SheetViewModel viewModel, int columnIndex, boolean isAscending) {
            WorkAppGridController.this.onQuickSort(viewModel, columnIndex, isAscending);
        }

        @Override
        public void onUpdateRequest(int rowViewModelIndex) {

        }

        @Override
        public void onSendRowLink(int rowViewModelIndex) {

        }

        @Override
        public void onSend(int rowViewModelIndex) {

        }

        @Override
        public boolean isSelectionEditable(GridSelection selection) {
            return WorkAppGridController.this.isSelectionEditable(selection);
        }

        @Override
        public boolean rowHasProof(GridSelection selection) {
            return WorkAppGridController.this.rowHasProof(selection);
        }

        @Override
        public void showNotificationPopup(CharSequence message) {
            WorkAppGridController.this.showNotificationPopup(message);
        }

        @Override
        public FloatingMessage getFloatingMessage() {
            return WorkAppGridController.this.getFloatingMessage();
        }

        @Override
        public GridViewMode getCurrentModeTemp() {
            return m_currentMode;
        }

        @Override
        public void collapseSearchView() {
            if (m_menuSearchController != null) {
                m_menuSearchController.collapseSearchView();
            }
        }


        @Override
        public void showDialog(Dialog dialog) {
            WorkAppGridController.this.getHost().showDialog(dialog);
        }

        @Override
        public boolean handleLicenseRequest(Label reason) {
            return WorkAppGridController.this.handleLicenseRequest(reason);
        }
    }

    /**
     * Read once from the start intent. Missing long extras read as 0, which the has and init
     * checks treat as not requested; the card level defaults to -1 and the view mode to null.
     */
    private static final class IntentOptions {
        private final long m_filterId;
        private final long m_discussionId;
        private final long m_attachmentId;
        private final GridViewMode m_viewMode;
        private final int m_cardLevel;
        private final long m_cardViewByColumnId;

        private GridRow m_gridRow;
        private boolean m_hasRow;

        private long m_rowId;

        private IntentOptions(Intent startIntent) {
            startIntent.getLongExtra("summary_field_id", 0);
            m_rowId = startIntent.getLongExtra("row_id", 0);
            m_filterId = startIntent.getLongExtra("filter_id", 0);
            m_viewMode = (GridViewMode) startIntent.getSerializableExtra("view_mode");
            m_cardLevel = startIntent.getIntExtra("card_view_level", -1);
            m_cardViewByColumnId = startIntent.getLongExtra("card_view_by_column", 0);
            m_discussionId = startIntent.getLongExtra("discussion_id", 0);
            m_attachmentId = startIntent.getLongExtra("attachment_id", 0);
        }

        /**
         * Returns true when no row was requested (id 0) or the row exists, and false only when a
         * requested row is missing, which handleDataChanged turns into an alert that closes the
         * screen. hasRow becomes true only when the row is found.
         */
        boolean initRow(GridViewModelData data) {
            m_hasRow = false;
            if (m_rowId == 0) {
                return true; // Row not requested.
            }
            m_gridRow = data.getGridRowById(m_rowId);
            if (m_gridRow == null) {
                return false; // Row was not found.
            }
            data.getRowIndexByRowId(m_rowId);
            m_hasRow = true;
            return true;
        }

        GridRow getGridRow() {
            return m_gridRow;
        }

        boolean hasRow() {
            return m_hasRow;
        }

        boolean hasFilterId() {
            return m_filterId != 0;
        }

        boolean hasDiscussionId() {
            return m_discussionId != 0;
        }

        boolean hasAttachmentId() {
            return m_attachmentId != 0;
        }

        long getRowId() {
            return m_rowId;
        }

        long getFilterId() {
            return m_filterId;
        }

        long getDiscussionId() {
            return m_discussionId;
        }

        long getAttachmentId() {
            return m_attachmentId;
        }

        GridViewMode getViewMode() {
            return m_viewMode;
        }

        int getCardLevel() {
            return m_cardLevel;
        }

        long getCardViewByColumnId() {
            return m_cardViewByColumnId;
        }
    }

    /**
     * Host-side operations this controller needs: closing, load failure, drawer, search with an
     * optional active filter, not-found, popup state and installing a support toolbar.
     */
    interface Callback {
        void close();
        void loadFailure(Throwable error);
        void triggerDrawerOpen();
        void triggerSearch(String query, Long activeFilterId);
        void objectNotFound();
        boolean isPopupWindowActive();
        void setSupportActionBar (Toolbar toolbar);
    }

    /**
     * Editor listener for the sheet-summary row editor, built only during restore with the same
     * parts as the regular one but its own title.
     */
    private class SheetSummaryRowEditListener extends GridRowEditorControllerListener {
        SheetSummaryRowEditListener() {
            super(m_owner,
                    m_bitmapCache,
                    m_viewControllerSwitcher,
                    m_viewModel,
                    m_viewControllerSwitcher.m_commonUiController,
                    m_cellHyperlinkVisitor, m_getGridFunction);
        }

        @Override
        public int getActionBarTitleFormat() {
            return R.string.sheet_summary_row_editor_format;
        }

        @Override
        public void postScreenMetric() {

        }

        /**
         * On each view-model update a fresh summary data source is built and passed to the editor.
         * The wrapper is registered with the view model and saved with the original listener.
         */
        @Override
        public void addUpdateListener(final RowEditorController.UpdateListener listener) {
            final GridViewModel.UpdateListener wrappedListener = new GridViewModel.UpdateListener() {
                @Override
                public void onUpdated() {
                    RowEditorController.DataSource dataSource = m_viewModel.createSheetSummaryDataSource();
                    listener.onUpdated(dataSource);
                }
            };
            m_viewModel.addUpdateListener(wrappedListener);
            saveUpdateListener(listener, wrappedListener);
        }
    }

    /**
     * Called only after the restore reload succeeds.
     */
    private interface RestoreGridListener {
        void onGridRestored();
    }
}
