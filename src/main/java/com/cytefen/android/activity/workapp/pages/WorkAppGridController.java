/*
 * Hosts one work-app page that shows a sheet or report grid. It builds the matching view model in
 * onCreate, starts loading it in onStart, and picks a root controller for the view mode (grid,
 * list, Gantt, calendar, card, mobile or list action) once data arrives. The inner
 * ViewControllerSwitcher keeps a stack with the view-mode controller at the bottom and sliding
 * overlays above it, such as row editors, sort, barcode and location pickers; most input, menu,
 * permission and result calls go to whichever one is on top. View model events reach
 * handleDataChanged, which applies the start-intent options (row, filter, discussion, attachment,
 * view mode), clears them, and then calls initViewMode. After recreation, onRestoreInstanceState
 * only keeps the bundle; onStart restores commit state and the grid while holding back activity
 * results, then replays those results in arrival order.
 */
package com.cytefen.android.activity.workapp.pages;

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
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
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
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.attachment.OpenAttachmentActivity;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.discussion.CommentThreadActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.location.LocationController;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.search.SearchSuggestionAdapter;
import com.cytefen.android.activity.search.SearchView;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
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
import com.cytefen.android.activity.sheet.ReportBehavior;
import com.cytefen.android.activity.sheet.SheetBehavior;
import com.cytefen.android.activity.sheet.SortController;
import com.cytefen.android.activity.sheet.ToolbarAdapter;
import com.cytefen.android.activity.sheet.WorkAppMobileViewExpandedToolbarAdapter;
import com.cytefen.android.activity.sheet.WorkAppReadOnlyMobileViewExpandedToolbarAdapter;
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
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewController;
import com.cytefen.android.activity.sheet.view.listaction.ListActionViewControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.FilterListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ListActionObjectSheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.activity.sheet.viewmodel.WorkAppCardEditorDataSource;
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.barcode.ui.LinkPromptDialog;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.Attachment;
import com.cytefen.android.model.CommentThread;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.OldColumnsEditor;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.MenuUtil;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.android.ux.overflowmenu.OverflowMenu;
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem;
import com.cytefen.android.ux.overflowmenu.OverflowMenuListAdapter;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import gnu.trove.TIntCollection;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class WorkAppGridController
        implements ViewController, ViewControllerWithMenu, ViewControllerWithPermissions,
        ViewControllerWithExtras, PersistentViewController, WorkAppsTopLevelController, WithActionBarController {

    /**
     * Maps toolbar actions that need a licence upgrade to the metric label given to the
     * licence-request workflow. An action missing from this map gives a null label in
     * getLabelForToolbarActionItem, so handleLicenseRequest there returns false and the toolbar
     * action goes ahead.
     */
    private static final Map<ActionItem, Label> s_licenseRequestLabelForToolbarActionMap = new HashMap<>();

    static {
        // The cell-toolbar and row-toolbar versions of each action map to the same label, so both
        // entry points start the workflow with one label. The lock labels are switched to their
        // unlock forms later when the row or column is already locked.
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
     * The grid model this page shows. It is fixed for the controller's lifetime and is read
     * through getObject and m_getGridFunction, so collaborators never keep a separate copy.
     */
    private final Grid m_grid;
    private final Session m_session;
    private final LocalSettingsRepository m_localSettingsRepository;
    private final HomeRepository m_homeRepository;
    private final EnvironmentSettingsProvider m_environmentSettingsProvider;
    private final AsyncConversationsRepository m_asyncConversationsRepository;
    /**
     * Main-looper handler behind m_callbackFactory. That factory is passed to every view model and
     * behavior this controller creates.
     */
    private final Handler m_handler;
    private final CallbackFactory m_callbackFactory;
    /**
     * Page host that receives close, not-found, load-failure, search, drawer and
     * support-action-bar requests; finish and showNotFoundMessage only delegate to it.
     */
    private final Callback m_hostCallback;
    private final ListActionViewRepository m_listActionViewRepository;
    /**
     * Passed to ListActionObjectSheetViewModel and the list-action controller; the grid, card and
     * mobile paths do not read it.
     */
    private final boolean m_isPreview;
    /**
     * Its content type decides two things: a sheet uses ListActionObjectSheetViewModel instead of
     * SheetViewModel, and the sheet menu items are turned off in onOptionsItemSelected.
     */
    private final WorkAppData.Page m_page;
    private final WorkAppData.Manifest m_manifest;
    /**
     * Taken from the manifest in the constructor, so a null manifest fails there. Its colour fills
     * the brand line in the overflow header.
     */
    private final WorkAppData.Brand m_brand;
    private final LicenseRequestControllerFactory m_licenseRequestControllerFactory;
    private final MobileViewControllerFactory m_mobileViewControllerFactory;
    private final ListActionViewControllerFactory m_listActionViewControllerFactory;
    private final RowEditorControllerFactory m_rowEditorControllerFactory;
    /**
     * Holds the in-flight save started by addSubtaskCheckboxColumn. It has its own main-looper
     * callback factory and the CancelOnReset option.
     */
    private final PendingModelCall m_commitCall;
    /**
     * Called with the manifest in switchToCard; its result is used for both of the first two card
     * behavior flags.
     */
    private final IsUnproxiedSheetsApiEnabledUseCase m_isWorkAppsConvergenceEnabled;
    private final GridControllerFactory m_gridControllerFactory;
    /**
     * Together with m_authTypeSsoMfa, this makes createViewModel report one external-collaborator
     * metric on the first load. The metric fires only when this flag is true and the auth type is
     * non-null.
     */
    private final boolean m_isFromSsoMfa;
    private final String m_authTypeSsoMfa;

    private BitmapCacheImpl m_bitmapCache;
    private Toolbar m_toolbar;
    /**
     * Kept after parsing because later steps read its extras directly: the force-reload flag,
     * row_id, comment_id and discussion_id. alertRowNowViewable removes row_id from it.
     */
    private final Intent m_startIntent;
    /**
     * Parsed in the constructor. handleDataChanged consumes it and sets it to null once applied,
     * so the start row, filter and view mode are honoured on one data change only.
     */
    private IntentOptions m_intentOptions;
    /**
     * Set by switchToMode. Until then reportMetricsScreen reports nothing, even if m_currentMode
     * already has a value.
     */
    private boolean m_initialModeHadBeenSet;
    /**
     * The view mode most recently switched to. switchModeFromMenu compares against it to skip
     * no-op switches, and the overflow menu reads it to hide the filter item.
     */
    private GridViewMode m_currentMode;
    /**
     * Makes onStart run initViewModel and state restoration once per view model. createViewModel
     * resets it to false, so a freshly built model gets initialized on the next start.
     */
    private boolean m_isViewModelInitializationTriggered;
    private ViewGroup m_rootView;
    private OverflowMenuPopup m_listPopupWindow;
    private MenuSearchController m_menuSearchController;
    private CellHyperlinkVisitor m_cellHyperlinkVisitor;
    private View m_gridBackground;
    /**
     * True while a sliding overlay animates in, through m_installControllerAnimationListener.
     * While it is set, dispatchTouchEvent drops every event.
     */
    private boolean m_disableTouchEvents;
    private ViewControllerSwitcher m_viewControllerSwitcher;

    // when someone else starts up, we queue up our activity results so that we can apply them
    // only after all of the view controllers in the stack have been restored
    private final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<ActivityResult>();
    /**
     * When true, onActivityResult adds results to m_activityResultQueue instead of processing
     * them. It is set by startQueueingActivityResults and cleared only by
     * stopQueueingActivityResults.
     */
    private boolean m_queueActivityResults;

    /**
     * m_host is the outer host this controller was given. m_viewControllerHost wraps it for nested
     * controllers so action modes they start can be tracked.
     */
    private CytefenActivity m_owner;
    private ViewControllerHost m_host;
    private ViewControllerHost m_viewControllerHost;
    private View m_loadingProgress;
    private TextView m_loadingText;
    private NotificationPopup m_notificationPopup;
    private GridViewModel m_viewModel;
    private GridViewSettings m_gridViewSettings;
    /**
     * One-shot action that the view model listener runs after the next filtering change and then
     * clears. handleDataChanged uses it to check the start row once the intent's filter has been
     * applied.
     */
    private Runnable m_postFilteringChangedAction;

    // bitmap request generation seen on pause; cached bitmaps up to it are forgotten on stop
    private int m_lastBitmapRequestGeneration;

    /**
     * Cached casts of the active controller. updateActiveController refreshes them on every stack
     * change and sets them to null when the top controller lacks the interface, so the listener
     * forwards are skipped then.
     */
    private GridActivity.FloatingMessageController m_floatingMessageController;
    private GridActivity.GridViewModelController m_gridViewModelController;
    /**
     * True until initViewMode finishes its first-load block. onRestoreInstanceState sets it to
     * false, so a restored page skips that first-load handling.
     */
    private boolean m_firstTimeLoadingGrid = true;

    private WorkAppMetricReporter m_workAppMetricReporter;
    private SharedPreferencesManager m_sharedPreferencesManager;
    private SearchHistoryRepository m_searchHistoryRepository;
    private AccountInfoRepository m_accountInfoRepository;
    private final SessionIntentProvider m_sessionIntentProvider;
    /**
     * Bundle received in onRestoreInstanceState. It is applied in onStart, after initViewModel has
     * attached the listener.
     */
    private Bundle m_savedInstanceState;

    /**
     * Requires onCreate to have built the switcher. Returns true whenever anything is stacked
     * above the root view-mode controller.
     */
    public boolean isNestedControllerOpened() {
        return Assume.notNull(m_viewControllerSwitcher).openedNestedControllers();
    }

    @Override
    public Toolbar getToolbar() {
        return m_toolbar;
    }

    @Override
    public boolean onPermissionsGranted(PermissionDescriptor permission, Bundle requestInfo) {
        // Before onCreate there is no switcher, so a permission grant is reported as unhandled.
        return m_viewControllerSwitcher == null ? false : m_viewControllerSwitcher.onPermissionsGranted(permission, requestInfo);
    }

    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle requestInfo) {
        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onPermissionsDenied(permission, requestInfo);
        }
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle requestInfo) {
        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo);
        }
    }

    /**
     * Services the page host provides: search, drawer, close, not-found, load failure, popup
     * state, refresh success and toolbar installation. Each is called from this controller or its
     * nested listeners.
     */
    public interface Callback {
        void triggerSearch(String query, Long filterId);

        void triggerDrawerOpen();

        void close();

        void objectNotFound();

        void loadFailure(Throwable error);

        boolean isPopupWindowActive();

        void onGridRefreshSuccess();

        void setSupportActionBar(Toolbar toolbar);
    }

    /**
     * Builds a controller for one page from the per-page values; the constructor's other
     * dependencies are not part of this signature.
     */
    public interface WorkAppGridControllerFactory {
        WorkAppGridController create(
                Grid grid,
                WorkAppData.Page page,
                WorkAppData.Manifest manifest,
                Callback callback,
                ListActionViewRepository listActionViewRepository,
                boolean isPreview,
                WorkAppMetricReporter workAppMetricReporter,
                boolean isFromSsoMfa,
                String authTypeSsoMfa);
    }

    /**
     * Called by restoreGrid only when the refresh succeeds. Not-found and failure go to the host
     * instead.
     */
    public interface RestoreGridListener {
        void onGridRestored();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (m_viewControllerSwitcher != null) {
            return m_viewControllerSwitcher.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dropping events while an overlay slides in keeps taps from reaching views that are only
        // partly on screen; false tells the caller the event was not consumed.
        if (m_disableTouchEvents) {
            return false;
        }

        if (m_viewControllerSwitcher != null) {
            return m_viewControllerSwitcher.dispatchTouchEvent(ev);
        }

        // With no switcher yet, touches are still reported as consumed.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The root view hears about the configuration first, then any popup window is dismissed,
        // and only then do the nested controllers get the change.
        if (m_rootView != null) {
            m_rootView.dispatchConfigurationChanged(config);
        }

        if (m_host != null) {
            m_host.dismissActivePopupWindow();
        }

        if (m_viewControllerSwitcher != null) {
            m_viewControllerSwitcher.onConfigurationChanged(config);
        }
    }

    /**
     * createViewModel must come last, because it needs m_owner for the theme and resources, plus
     * m_bitmapCache and m_gridViewSettings. The owner's activity must be a CytefenActivityBase.
     */
    @Override
    public void onCreate(CytefenActivity activity, ViewControllerHost host) {
        m_owner = activity;
        m_host = host;
        // Nested controllers get ViewControllerHostImpl, which forwards every call to m_host.
        // m_host must therefore be set before the switcher is created.
        m_viewControllerHost = new ViewControllerHostImpl();
        m_viewControllerSwitcher = new ViewControllerSwitcher(activity, m_viewControllerHost);

        // The bitmap cache and view settings are created before the view model because its
        // constructors take both. The activity cast supplies the external URI launcher used by
        // hyperlink cells.
        m_bitmapCache = new BitmapCacheImpl(getSession(), getResources().getDisplayMetrics());
        m_gridViewSettings = new GridViewSettings(getTheme(), getResources());
        m_cellHyperlinkVisitor = new CellHyperlinkVisitor(
                getContext(),
                ((CytefenActivityBase) m_owner.getActivity()).getExternalUriLauncher(),
                m_getGridFunction
        );

        // Registers the pause and stop hooks that trim the bitmap cache. onDestroy removes the
        // observer again.
        getActivity().getLifecycle().addObserver(m_lifecycleObserver);

        createViewModel();
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflates without attaching, so the caller attaches the returned view. m_rootView is an
        // inner view that later holds the content and overlay containers and the floating message.
        View root = Assume.notNull(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_grid, parent, false));

        m_rootView = root.findViewById(R.id.grid_activity_root);
        m_loadingProgress = root.findViewById(R.id.loading_progress);
        // The loading text sits inside the progress view. The long-load timer rewrites this text
        // while the overlay is visible.
        m_loadingText = m_loadingProgress.findViewById(R.id.loading_text);
        m_toolbar = root.findViewById(R.id.root_toolbar);
        m_gridBackground = root.findViewById(R.id.grid_background);

        return root;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (m_menuSearchController != null) {
            m_menuSearchController.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onStart() {
        initToolbar();
        // Runs once per view model. On a fresh start it loads the grid; after recreation it
        // restores state. Later starts only refresh the action bar.
        if (!m_isViewModelInitializationTriggered) {
            // With a saved bundle, initViewModel only attaches the listener; restoreInstanceState
            // then drives the reload through restoreGrid.
            initViewModel(m_savedInstanceState, shouldForceReloadAtStartup(m_startIntent), getStartupRowIdFromIntent(m_startIntent));
            m_isViewModelInitializationTriggered = true;

            if (m_savedInstanceState != null) {
                restoreInstanceState(m_savedInstanceState);
            }
        }
        configureActionBar();
    }

    private Long getStartupRowIdFromIntent(Intent intent) {
        // Returns null instead of 0 when the extra is missing, so refreshGrid gets no row to
        // measure first. An intent with row_id 42 yields 42.
        return intent != null && intent.hasExtra("row_id") ? intent.getLongExtra("row_id", 0L) : null;
    }

    private boolean shouldForceReloadAtStartup(Intent i) {
        // Reloading is the default: with no intent, or no extra, this returns true. Only an
        // explicit false turns off forceReload.
        return i == null || i.getBooleanExtra("STARTUP_FORCE_RELOAD_EXTRA", true);
    }

    private void initToolbar() {
    }

    private void setSupportActionBar(Toolbar toolbar) {
        m_hostCallback.setSupportActionBar(toolbar);
    }

    private void initViewModel(Bundle savedInstanceState, boolean forceReload, Long measureStartRowId) {
        // The listener is attached before refreshing, so the progress and data-changed callbacks
        // that refresh triggers reach this controller.
        m_viewModel.setListener(m_gridViewModelListener);
        if (savedInstanceState == null) {
            m_viewModel.refreshGrid(getActivity(), null, forceReload, measureStartRowId, refreshGridListener);
        }
    }

    @Override
    public void onDestroyPreAnimation(){}

    @Override
    public void onDestroy(boolean isResumable) {
        // Only a final destroy releases the grid's edit lock; a resumable one keeps it for the
        // next instance.
        if (!isResumable) {
            AppController.getInstance().gridEditUnlock(getObject());
        }
        getActivity().getLifecycle().removeObserver(m_lifecycleObserver);

        // With no active controller there is nothing to resume. The destroy is then treated as
        // final, so the pending edits below are abandoned.
        if (m_viewControllerSwitcher.getActiveController() != null) {
            m_viewControllerSwitcher.getActiveController().onDestroy(isResumable);
        } else {
            isResumable = false;
        }

        // The current row operation is preserved in every case, before destroy() detaches it. Edits
        // are then abandoned only for a non-resumable destroy.
        if (m_viewModel != null) {
            m_viewModel.preserveCurrentRowOperation(getActivity());
            m_viewModel.destroy();
            if (!isResumable) {
                m_viewModel.abandonEditsAndExitEditMode();
            }
        }
        if (m_menuSearchController != null) {
            m_menuSearchController.destroy();
            m_menuSearchController = null;
        }
        // Closed last and set to null; the lifecycle hooks check for null, so a late pause or stop
        // after this point does nothing.
        if (m_bitmapCache != null) {
            m_bitmapCache.close();
            m_bitmapCache = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return m_viewControllerSwitcher != null ? m_viewControllerSwitcher.onBackPressed() : false;
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // Null before onCreate, when the switcher does not exist yet.
        if (m_viewControllerSwitcher == null) {
            return null;
        }
        ActionBarState state = m_viewControllerSwitcher.onActionBarUpdate();
        // Fallback when the active controller provides no state: up arrow on, title and logo off.
        if (state == null) {
            state = new ActionBarState.Builder()
                    .showUpEnabled(true)
                    .showTitleEnabled(false)
                    .showLogoEnabled(false)
                    .create();
        }
        return state;
    }

    public boolean shouldOverrideDefaultActionBarTitle() {
        // Only a row editor on top can override the title; it defers to its data source. Every
        // other controller keeps the default.
        ViewController top = m_viewControllerSwitcher.getActiveController();
        if (top instanceof RowEditorController) {
            RowEditorController rowEditor = (RowEditorController) top;
            return rowEditor.getDataSource().shouldOverrideActionBarBehavior();
        }
        return false;
    }

    @Override
    public void onActivityResult(int reqCode, int resultcode, Intent i) {
        // if we're still initializing, queue it up; we'll process it once our state are all restored
        if (m_queueActivityResults) {
            m_activityResultQueue.add(new ActivityResult(reqCode, resultcode, i));
            return;
        }

        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();

        // processActivityResult hands the result to the top controller before handling the
        // sheet-level request codes.
        processActivityResult(reqCode, resultcode, i);
    }

    @Override
    public String getPersistenceId() {
        // Key under which this controller's saved state is kept; it must stay stable across
        // releases of the app for restoration to find it.
        return "work_apps_grid_controller";
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // pending activity results
        b.putParcelableArrayList("pending_activity_results", m_activityResultQueue);

        // the topmost visible row of the current view model
        GridViewModel.OptimizationProvider oprov = m_viewModel.getOptimizationProvider();
        if (oprov != null) {
            // When no row is saved, onFinishRestoreInstanceState reads 0 through Bundle.getLong,
            // so restoreGrid receives 0 rather than null.
            Long topmostRow = oprov.getTopmostVisibleGridRowId();
            if (topmostRow != null) {
                b.putLong("topmost_visible_grid_row_id", topmostRow);
            }
        }

        // bitmap caches
        m_bitmapCache.saveInstanceState(b);

        // child controllers
        m_viewControllerSwitcher.onSaveInstanceState(b);
    }

    @Override
    public void onRestoreInstanceState(Bundle b) {
        // Only keeps the bundle for onStart and marks the page as already loaded, so initViewMode
        // skips its first-load block.
        m_firstTimeLoadingGrid = false;
        m_savedInstanceState = b;
    }

    private void restoreInstanceState(final Bundle b) {
        // start manually queuing activity results while we're restoring our state
        m_viewControllerSwitcher.setSavedState(b);
        // From here on, incoming activity results are held back until the grid and any row editor
        // are rebuilt.
        startQueueingActivityResults(b);
        GridViewModel vm = m_viewModel;

        // The edit context is restored before looking for a commit. A commit in progress then
        // continues through the listener below; otherwise the code goes straight on without a
        // reload.
        vm.restoreEditContext();
        if (!vm.restoreCommitOperation(getActivity(), new GridViewModel.RestorationListener() {
            @Override
            public void showRestorationProgress() {
                showLoadProgress();
            }

            @Override
            public void clearRestorationProgress() {
                clearLoadProgress();
            }

            @Override
            public void onRestorationComplete(boolean gridReloadRequired) {
                // Once the commit has been restored, edits are dropped and edit mode is left
                // before the grid is refreshed.
                m_viewModel.abandonEditsAndExitEditMode();
                onFinishRestoreInstanceState(b, gridReloadRequired);
            }

            @Override
            public void onRestorationError() {
                // restoration error; we won't try to reload the grid in case we have something unsaved
                boolean gridReloadRequired = !getObject().getEditor().isEditingOrCommitting();
                onFinishRestoreInstanceState(b, gridReloadRequired);
            }
        })) {
            // we didn't find an commit operations in progress
            onFinishRestoreInstanceState(b, false);
        }
    }

    private void onFinishRestoreInstanceState(final Bundle b, boolean gridReloadRequired) {
        // When the grid is back, bitmap state is restored, a row editor is rebuilt if one was on
        // top, and the held results are replayed. Replaying last lets the rebuilt editor receive
        // results meant for it.
        restoreGrid(gridReloadRequired, b.getLong("topmost_visible_grid_row_id"), new RestoreGridListener() {
            @Override
            public void onGridRestored() {
                m_bitmapCache.restoreInstanceState(b);

                // The class saved under this key decides whether a row editor is rebuilt; any
                // other class, or none, skips that step.
                Class<?> grandChildClass = (Class<?>) b.getSerializable("CHILD_CONTROLLER_CLASS");

                if (grandChildClass == RowEditorController.class) {
                    // The rebuilt editor, or null, is not needed here because installRowEditor has
                    // already put it on the stack.
                    Assume.resultDoesntMatter(restoreRowEditor(b));
                }

                // we've restored our state, so start processing the activity results, in the order that they came in
                restoreActivityResult();
            }
        });
    }

    private GridRowEditorControllerListener newGridEditorControllerListener() {
        // Shared wiring for normal row editors. It reads the switcher's common UI controller, so
        // the switcher must already exist.
        return new GridRowEditorControllerListener(
                getActivity(),
                m_bitmapCache,
                m_viewControllerSwitcher,
                m_viewModel,
                m_viewControllerSwitcher.m_commonUiController,
                m_cellHyperlinkVisitor,
                m_getGridFunction
        );
    }

    private RowEditorController restoreRowEditor(Bundle b)
    {
        GridViewModel vm = m_viewModel;
        GridRowEditorControllerListener listener;
        RowEditorController.DataSource dataSource;
        String persistenceId;

        // The bundle key present picks the kind of editor. The normal row-editor key is checked
        // first, so it wins if both are present; with neither, nothing is rebuilt.
        if (b.getBundle("ROW_EDITOR_PERSISTENCE_ID") != null)
        {
            // normal grid editing
            listener = newGridEditorControllerListener();
            dataSource = vm.createWorkAppRowEditorDataSource();
            persistenceId = "ROW_EDITOR_PERSISTENCE_ID";
        }
        else if (b.getBundle("SHEET_SUMMARY_PERSISTENCE_ID") != null)
        {
            // sheet summary editing
            listener = new SheetSummaryRowEditListener();
            dataSource = vm.createSheetSummaryDataSource();
            persistenceId = "SHEET_SUMMARY_PERSISTENCE_ID";
        }
        else
        {
            // not in row editing mode at the time we saved out
            return null;
        }

        // restore row editing
        Bundle rowEditorBundle = Assume.notNull(b.getBundle(persistenceId));

        // Unlike showCardEditor, no row id is passed here.
        final RowEditorController cntrl = m_rowEditorControllerFactory.create(
                getSession(),
                persistenceId,
                listener,
                dataSource,
                null,
                getMenuInflater());

        // verify its created properly
        if (!cntrl.isInitialized()) return null;
        // check if this row editor controller is valid and can restore state.
        if (!cntrl.canRestoreInstanceState(rowEditorBundle)) return null;

        // add it to the switcher
        m_viewControllerSwitcher.installRowEditor(cntrl, rowEditorBundle);

        return cntrl;
    }

    public final void restoreGrid(boolean reloadRequired, Long rowToMeasureFirst, final RestoreGridListener listener)
    {
        // Refresh failure closes the page, and not-found goes to the host, so the listener hears
        // only about success.
        m_viewModel.refreshGrid(getActivity(), null, reloadRequired, rowToMeasureFirst, new GridViewModel.RefreshGridListener()
        {
            @Override
            public void onShowProgress()
            {
                showLoadProgress();
            }

            @Override
            public void onClearProgress()
            {
                clearLoadProgress();
            }

            @Override
            public void onSuccess()
            {
                listener.onGridRestored();
            }

            @Override
            public void onGridNotFound()
            {
                showNotFoundMessage();
            }

            @Override
            public void onFailure(Throwable error)
            {
                finish();
            }
        });

    }

    private void restoreActivityResult() {
        // make a copy of the queue, and shutdown the queue, so if we start something up again, we don't try to process the results we're already processing
        Iterable<ActivityResult> activityResultsCopy = new ArrayList<ActivityResult>(m_activityResultQueue);
        stopQueueingActivityResults();

        // Results replay in arrival order: those saved before recreation first, because they were
        // inserted at the front, then those that came in during restoration.
        for (ActivityResult r : activityResultsCopy) {
            processActivityResult(r.requestCode, r.resultCode, r.intent);
        }
    }

    private void startQueueingActivityResults(Bundle b) {
        // onSaveInstanceState always writes this list; a bundle without it fails the notNull
        // check. Inserting at index 0 keeps saved results ahead of newer ones.
        ArrayList<ActivityResult> activityResults = b.getParcelableArrayList("pending_activity_results");
        m_activityResultQueue.addAll(0, Assume.notNull(activityResults));
        m_queueActivityResults = true;
    }

    private void stopQueueingActivityResults() {
        m_queueActivityResults = false;
        // Clearing the queue here is safe because restoreActivityResult has already copied it.
        m_activityResultQueue.clear();
    }

    private void processActivityResult(int reqCode, int resultcode, Intent data) {
        // The top controller always sees the result. Afterwards, request codes 601 and 602 (used
        // to launch the comment-thread and attachment lists) may also refresh the grid.
        m_viewControllerSwitcher.onActivityResult(reqCode, resultcode, data);

        // For example, the attachment list returning result 3 refreshes the grid, result 2 reloads
        // the data, and any other result code does nothing here.
        boolean isSheetLevelEdit = Arrays.asList(601, 602).contains(reqCode);

        if (isSheetLevelEdit) {
            if (resultcode == 4) {
                refreshViewModel();
            } else if (resultcode == 3) {
                refreshViewModel();
            } else if (resultcode == 2) {
                reloadViewModel();
            }
        }
    }

    private void refreshViewModel() {
        m_viewModel.refreshGrid(getActivity());
    }

    private void reloadViewModel() {
        m_viewModel.reloadData(getActivity());
    }

    private boolean handleLicenseRequest(final Label licenseAction) {
        // Restricted workflow if applicable
        Session session = AppController.getInstance().getModel().getSession();
        // False means the user needs no licence workflow, and the caller goes ahead with its
        // action. True means the workflow has taken over and the caller must stop.
        if (!LicenseRequestControllerKt.shouldStartLicenseRequestWorkflowForUser(session)) {
            return false;
        }

        // The workflow gets install and uninstall callbacks, so its screens slide over the grid
        // through this switcher.
        LicenseRequestControllerKt.startLicenseRequiredControllerWorkflow(
                m_licenseRequestControllerFactory,
                getActivity(),
                m_viewControllerHost,
                session,
                licenseAction,
                true,
                this::uninstallChildController,
                this::installChildController);
        return true;
    }

    /**
     * Returns Unit to fit a Kotlin function type. It uses the content container, unlike the other
     * overlays, which use the top container.
     */
    private Unit installChildController(ViewController vc) {
        m_viewControllerSwitcher.addOnTop(
                vc,
                new ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.content_container), m_installControllerAnimationListener) {
                    @Override
                    public void invalidateAccessoryViews() {
                        m_viewControllerSwitcher.setupToolbar(vc, false);
                        configureActionBar();
                    }
                });
        return Unit.INSTANCE;
    }

    private Unit uninstallChildController() {
        m_viewControllerSwitcher.removeTop();
        return Unit.INSTANCE;
    }

    private void showNotificationPopup(CharSequence text) {
        // Only one notification popup is shown at a time. The previous one is dismissed here, and
        // the stop hook dismisses the current one.
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
        }

        m_notificationPopup = NotificationPopup.newInstance(getContext(), text);
        m_notificationPopup.show(getActivity());
    }

    private void showCardSubtaskList(SubtaskListView.SubtaskInfoProvider provider, int laneIndex, int cardIndex) {
        // A second tap while the subtask list is already on top is ignored, so lists do not stack.
        if (m_viewControllerSwitcher.getActiveController() instanceof SubtaskListViewController) {
            return;
        }

        // we need to dismiss any open views
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        final SubtaskListViewController subtaskListViewController = new SubtaskListViewController(
                m_viewModel,
                provider,
                createSubtaskListViewControllerListener(),
                laneIndex,
                cardIndex
        );
        m_viewControllerSwitcher.installSubtaskListView(subtaskListViewController);
    }

    private SubtaskListViewController.Listener createSubtaskListViewControllerListener() {
        return new SubtaskListViewController.Listener() {
            @Override
            public void onFinish() {
                m_viewControllerSwitcher.uninstallSubtaskListView();
            }
        };
    }

    private void showCardEditor(final long gridRowId, boolean isSubtaskListView)
    {
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        // Built from the current data snapshot. canDisplayRow rejects row ids that no longer
        // appear in it.
        final RowEditorController.DataSource dataSource = new WorkAppCardEditorDataSource(
                m_viewModel.getCurrentData(),
                gridRowId);

        // the row may be out of date (row got deleted or something)
        if (!RowEditorController.canDisplayRow(gridRowId, dataSource)) {
            return;
        }

        // Default title when the row can be edited; getActionBarTitleFormat replaces it with a
        // view-only title otherwise.
        final int titleId = isSubtaskListView ? R.string.edit_subtask_title : R.string.edit_card_title;

        GridRowEditorControllerListener listener =
                new GridRowEditorControllerListener(
                        m_owner,
                        m_bitmapCache,
                        m_viewControllerSwitcher,
                        m_viewModel,
                        m_viewControllerSwitcher.m_commonUiController,
                        m_cellHyperlinkVisitor,
                        m_getGridFunction) {
                @Override
                public int getActionBarTitleFormat() {
                    // Checked each time the action bar asks for the title. A missing or read-only
                    // row shows the view title, for example view_card_title for a locked card.
                    final GridRow row = dataSource.getRow(dataSource.getRowViewModelIndexFromRowId(gridRowId));
                    if (row == null || !row.isEditable()) {
                        return isSubtaskListView ? R.string.view_subtask_title : R.string.view_card_title;
                    }
                    return titleId;
                }

                @Override
                public void postSaveMetric() {
                    // Reports a card edit rather than a plain row edit after saving.
                    MetricsEvents.makeUIAction(Action.CARD_EDIT).report();
                }
            };

        RowEditorController rowEditorController = m_rowEditorControllerFactory.create(
                getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                listener,
                dataSource,
                gridRowId,
                getMenuInflater());

        if (!rowEditorController.isInitialized()) return;

        m_viewControllerSwitcher.installRowEditor(rowEditorController, null);
    }

    /**
     * Opens the editor for a new card described by addCardParams. The title stays fixed because
     * there is no existing row whose editability could change it.
     */
    private void showAddCardEditor(final AddCardParams addCardParams, final int titleId) {
        // Dismiss any open views
        m_host.dismissActivePopupWindow();
        dismissActionMode();

        GridRowEditorControllerListener listener =
                new GridRowEditorControllerListener(
                        m_owner,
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

        RowEditorController rowEditorController = m_rowEditorControllerFactory.create(
                getSession(),
                "ROW_EDITOR_PERSISTENCE_ID",
                listener,
                new WorkAppCardEditorDataSource(
                    m_viewModel.getCurrentData()),
                    getMenuInflater(),
                    addCardParams);

        if (!rowEditorController.isInitialized()) return;

        m_viewControllerSwitcher.installRowEditor(rowEditorController, null);
    }

    private void showRowEditor(boolean isNewRow, Long gridRowId) {
        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        // A new data source is built on each call, so it reflects the latest view model data.
        RowEditorController.DataSource dataSource = m_viewModel.createWorkAppRowEditorDataSource();

        // the row may be out of date (row got deleted or something)
        if (gridRowId != null && !RowEditorController.canDisplayRow(gridRowId, dataSource)) {
            return;
        }
        RowEditorController rowEditorController;
        GridRowEditorControllerListener listener =  newGridEditorControllerListener();
        if (isNewRow) {
            rowEditorController = m_rowEditorControllerFactory.create(
                    getSession(),
                    "ROW_EDITOR_PERSISTENCE_ID",
                    listener,
                    dataSource,
                    getMenuInflater());
        } else {
            rowEditorController = m_rowEditorControllerFactory.create(
                    getSession(),
                    "ROW_EDITOR_PERSISTENCE_ID",
                    listener,
                    dataSource,
                    gridRowId,
                    getMenuInflater());
        }
        if (!rowEditorController.isInitialized()) return;

        m_viewControllerSwitcher.installRowEditor(rowEditorController, null);
    }

    private boolean rowHasProof(GridSelection forRow) {
        // Returns false when there is no view model or when the row at index y is not a GridRow.
        RowViewModel rowViewModel =
                m_viewModel == null
                ? null
                : m_viewModel.getCurrentData().getRow(forRow.y);
        return rowViewModel instanceof GridRow && ((GridRow) rowViewModel).rowHasProof();
    }

    private boolean isSelectionEditable(GridSelection currentSelection) {
        // A null editability counts as not editable, and so does any non-editable value.
        final GridStateMachine.GridProvider.Editability editability = m_gridProvider
                .getEditability(currentSelection);
        return editability != null && editability.isEditable();
    }

    public final ViewControllerHost getHost() {
        return Assume.notNull(m_host);
    }

    /**
     * Gives view-mode controllers action modes through the outer host and keeps the latest one, so
     * dismissActionMode can finish it. Dismissing with none held does nothing.
     */
    private final ActionModeProvider m_actionModeProvider = new ActionModeProvider() {
        private ActionMode m_actionMode;

        @Override
        public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
            m_actionMode = getHost().startActionMode(callback);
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

    private void dismissActionMode() {
        m_actionModeProvider.dismissActionMode();
    }

    /**
     * These lambdas read the grid and view model only when called, so they can be given out before
     * createViewModel assigns m_viewModel.
     */
    private final Function0<Grid> m_getGridFunction = () -> getObject();
    private final Function0<GridViewModel> m_getGridViewModelFunction = () -> getViewModel();
    /**
     * Answers editability for isSelectionEditable and is handed to the grid controller.
     */
    private final GridProvider m_gridProvider = new GridProvider(m_getGridFunction, m_getGridViewModelFunction);

    public final Grid getObject() {
        return m_grid;
    }

    /**
     * Receives view model events. It updates this page's loading overlay itself, then forwards
     * each event to the active controller when that controller implements GridViewModelController.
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
            // The active dialog and action mode are dismissed before the controller hears that
            // sorting has finished.
            getHost().dismissActiveDialog();
            dismissActionMode();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onClearSortProgress();
            }
        }

        @Override
        public void dismissSort() {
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
        public void onDataChanged(boolean isFullRebuild, long millis, GridEventSheetChanges changes) {
            handleDataChanged(isFullRebuild, millis, changes);
        }

        @Override
        public void markHomeAsStale() {
            m_homeRepository.markAsStale();
        }

        @Override
        public void clearPendingCommentsAndAttachments() {
            // Pending comment and attachment submissions are keyed by the defining sheet id, so
            // that id is used here, not a report id.
            long sheetId = m_grid.getDefiningSheetId();
            m_asyncConversationsRepository.clearPendingSubmissionsForSheet(sheetId);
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
            m_hostCallback.loadFailure(error);
        }

        @Override
        public void onRowVisibilityChanged() {
            getHost().invalidateOptionsMenu();
            // The current data is told that expansion state changed before the controller is
            // notified.
            m_viewModel.getCurrentData().rowExpansionStateChanged();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onRowVisibilityChanged();
            }
        }

        @Override
        public void onFilteringChanged() {
            dismissActionMode();
            getHost().invalidateOptionsMenu();
            if (m_gridViewModelController != null) {
                // A filtering change also changes which rows are visible, so the controller gets
                // both calls. The one-shot action runs after them and is then cleared.
                m_gridViewModelController.onRowVisibilityChanged();
                m_gridViewModelController.onFilteringChanged();
            }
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
        public void onDropRowIndexChanged(int oldIndex, int newIndex) {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onDropRowIndexChanged(oldIndex, newIndex);
            }
        }

        @Override
        public void onRowChanged(int rowIndex) {
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onRowChanged(rowIndex);
            }
        }
    };

    /**
     * Connects grid behaviors to this controller. Sending, send-link, update request and column
     * editing do nothing here; conversations are always available; commenting follows the
     * editability check.
     */
    public class GridBehaviorDelegateImpl implements GridBehavior.GridBehaviorDelegate {
        @Override
        public boolean isConversationsAvailableFor(GridSelection forRow) {
            return true;
        }

        @Override
        public boolean isAttachmentsAvailable() {
            return m_viewModel != null && m_viewModel.getCurrentData().isAttachmentsEnabled();
        }

        @Override
        public void onEditColumns(SheetViewModel viewModel) {}

        @Override
        public void showRowEditor(boolean isNewRow, Long rowId) {
            WorkAppGridController.this.showRowEditor(isNewRow, rowId);
        }

        @Override
        public boolean isSelectionEditable(GridSelection forRow) {
            return WorkAppGridController.this.isSelectionEditable(forRow);
        }

        @Override
        public boolean isSelectionCommentable(GridSelection forRow) {
            // Commentable uses the same editability check as isSelectionEditable.
            return WorkAppGridController.this.isSelectionEditable(forRow);
        }

        @Override
        public boolean rowHasProof(GridSelection forRow) {
            return WorkAppGridController.this.rowHasProof(forRow);
        }

        @Override
        public void onSend(int rowIdx) { }

        @Override
        public void onSendRowLink(int rowIdx) { }

        @Override
        public void onUpdateRequest(int rowIdx) { }

        @Override
        public void showNotificationPopup(CharSequence text) {
            WorkAppGridController.this.showNotificationPopup(text);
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
            getHost().showDialog(dialog);
        }

        @Override
        public void onQuickSort(SheetViewModel viewModel, int columnIndex, boolean isAscending) {
            WorkAppGridController.this.onQuickSort(viewModel, columnIndex, isAscending);
        }

        @Override
        public boolean handleLicenseRequest(final Label licenseAction) {
            return WorkAppGridController.this.handleLicenseRequest(licenseAction);
        }
    }

    /**
     * Builds a SheetBehavior or ReportBehavior by visiting the grid, and sets the current metrics
     * screen and grid at the same time. The casts rely on createViewModel having picked the view
     * model from the same grid type.
     */
    public class BehaviorFactoryImpl implements GridActivity.BehaviorFactory {
        @Override
        public GridBehavior create() {
            class BehaviorVisitor implements Grid.Visitor {
                public GridBehavior behavior;

                @Override
                public void visit(SheetGrid sheet) {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.SHEET_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("sheet", sheet.getSheetEngineWrapper().getSheetId());
                    behavior = new SheetBehavior(
                            getActivity(),
                            (SheetViewModel) m_viewModel,
                            new GridBehaviorDelegateImpl(),
                            true,
                            m_hostCallback::triggerDrawerOpen,
                            m_callbackFactory
                    );
                }

                @Override
                public void visit(ReportGrid report) {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.REPORT_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("report", report.getSheetEngineWrapper().getSheetId());
                    behavior = new ReportBehavior(
                            getActivity(),
                            (ReportViewModel) m_viewModel,
                            new GridBehaviorDelegateImpl(),
                            true,
                            m_hostCallback::triggerDrawerOpen,
                            m_callbackFactory
                    );
                }
            }

            Grid object = getObject();
            BehaviorVisitor behaviorVisitor = new BehaviorVisitor();
            object.accept(behaviorVisitor);
            return behaviorVisitor.behavior;
        }
    }

    public WorkAppGridController(
            Grid grid,
            Session session,
            LocalSettingsRepository localSettingsRepository,
            HomeRepository homeRepository,
            EnvironmentSettingsProvider environmentSettingsProvider,
            AsyncConversationsRepository asyncConversationsRepository,
            SearchHistoryRepository searchHistoryRepository,
            Intent startIntent,
            ListActionViewRepository listActionViewRepository,
            WorkAppData.Manifest manifest,
            boolean isPreview,
            WorkAppData.Page page,
            Callback hostCallback,
            IsUnproxiedSheetsApiEnabledUseCase isWorkAppsConvergenceEnabled,
            GridControllerFactory gridControllerFactory,
            LicenseRequestControllerFactory licenseRequestControllerFactory,
            MobileViewControllerFactory mobileViewControllerFactory,
            ListActionViewControllerFactory listActionViewControllerFactory,
            RowEditorControllerFactory rowEditorControllerFactory,
            SharedPreferencesManager sharedPreferencesManager,
            WorkAppMetricReporter workAppMetricReporter,
            AccountInfoRepository accountInfoRepository,
            SessionIntentProvider sessionIntentProvider,
            boolean isFromSsoMfa,
            String authTypeSsoMfa
    ) {
        // Only stores dependencies. Anything that needs the activity, theme or resources waits for
        // onCreate.
        m_grid = grid;
        m_session = session;
        m_localSettingsRepository = localSettingsRepository;
        m_homeRepository = homeRepository;
        m_environmentSettingsProvider = environmentSettingsProvider;
        m_asyncConversationsRepository = asyncConversationsRepository;
        m_searchHistoryRepository = searchHistoryRepository;
        m_handler = new Handler(Looper.getMainLooper());
        m_callbackFactory = new CallbackFactory.FromHandler(m_handler);
        // Parsing reads extras from startIntent, so this constructor needs a non-null intent.
        m_intentOptions = new IntentOptions(startIntent);
        m_startIntent = startIntent;
        m_hostCallback = hostCallback;
        m_listActionViewRepository = listActionViewRepository;
        m_isPreview = isPreview;
        m_page = page;
        m_manifest = manifest;
        m_brand = manifest.getBrand();
        m_isWorkAppsConvergenceEnabled = isWorkAppsConvergenceEnabled;
        m_gridControllerFactory = gridControllerFactory;
        m_licenseRequestControllerFactory = licenseRequestControllerFactory;
        m_mobileViewControllerFactory = mobileViewControllerFactory;
        m_listActionViewControllerFactory = listActionViewControllerFactory;
        m_rowEditorControllerFactory = rowEditorControllerFactory;
        // Gets its own main-looper callback factory rather than sharing m_callbackFactory.
        m_commitCall = new PendingModelCall(
                new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())),
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_workAppMetricReporter = workAppMetricReporter;
        m_sharedPreferencesManager = sharedPreferencesManager;
        m_accountInfoRepository = accountInfoRepository;
        m_sessionIntentProvider = sessionIntentProvider;
        m_isFromSsoMfa = isFromSsoMfa;
        m_authTypeSsoMfa = authTypeSsoMfa;
    }

    public void reportMetricsScreen() {
        // Nothing is reported before the first mode has been applied. Sheets report six modes;
        // reports report grid, list, Gantt and calendar; any other pairing reports nothing.
        if (m_initialModeHadBeenSet && m_currentMode != null) {
            Grid grid = getObject();

            if (grid instanceof SheetGrid) {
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
                    case Mobile:
                        MetricsScreen.SHEET_MOBILE.report();
                        break;
                    default:
                        break;
                }
            } else if (grid instanceof ReportGrid) {
                switch (m_currentMode) {
                    case Grid:
                        MetricsScreen.REPORT_GRID.report();
                        break;
                    case List:
                        MetricsScreen.REPORT_LIST.report();
                        break;
                    case Gantt:
                        MetricsScreen.REPORT_GANTT.report();
                        break;
                    case Calendar:
                        MetricsScreen.REPORT_CALENDAR.report();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final GridViewModel getViewModel() {
        return m_viewModel;
    }

    private GridViewSettings getGridViewSettings() {
        // These accessors need onCreate to have run, since the settings and the owner activity are
        // only set there.
        return Assume.notNull(m_gridViewSettings);
    }

    private Context getContext() {
        return Assume.notNull(m_owner).getActivity();
    }

    private Session getSession() {
        return m_session;
    }

    private Resources.Theme getTheme() {
        return Assume.notNull(m_owner).getActivity().getTheme();
    }

    private MenuInflater getMenuInflater() {
        return Assume.notNull(m_owner).getActivity().getMenuInflater();
    }

    private CytefenActivityBase getActivity() {
        return (CytefenActivityBase) Assume.notNull(m_owner).getActivity();
    }

    private Resources getResources() {
        return Assume.notNull(m_owner).getActivity().getResources();
    }

    public final void configureActionBar() {
        // Asks the host to rebuild the action bar; the host then calls onActionBarUpdate.
        getHost().invalidateActionBar();
    }

    /**
     * Brackets an overlay's slide-in animation so dispatchTouchEvent drops touches until it ends.
     */
    final ViewControllerSwitcherBase.PresenterAnimationListener m_installControllerAnimationListener = new ViewControllerSwitcherBase.PresenterAnimationListener() {
        @Override public void onAnimationStart() {
            m_disableTouchEvents = true;
        }

        @Override
        public void onAnimationEnd() {
            m_disableTouchEvents = false;
        }
    };

    /**
     * Receives the columns editor from addCheckboxColumn so clearProgress can close it afterwards.
     * Closing when no editor was set does nothing.
     */
    public static class CloseColumnsEditorCallbackImpl implements SheetViewModel.CloseColumnsEditorCallback {
        private OldColumnsEditor m_editor;

        @Override
        public void setEditor(OldColumnsEditor editor) {
            m_editor = editor;
        }

        public void closeEditor() {
            if (m_editor != null) {
                m_editor.close();
            }
        }
    }

    private View createOverflowHeader() {
        View header = View.inflate(getContext(), R.layout.appspaces_overflow_menu_header, null);
        // A brand without a colour falls back to the literal value used here.
        int brandColor = m_brand.getBrandColor() == null ? 0xFFFFFF : m_brand.getBrandColor();
        header.findViewById(R.id.overflow_brand_line).setBackgroundColor(brandColor);
        ((TextView) header.findViewById(R.id.title)).setText(m_viewModel.getCurrentData().getGridName());

        TextView subtitle = header.findViewById(R.id.subtitle);
        // Read-only data shows a view-only subtitle under the grid name; editable data hides the
        // subtitle line.
        if (!m_viewModel.getCurrentData().isEditable()) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(R.string.overflow_menu_view_only);
        } else {
            subtitle.setVisibility(View.GONE);
        }
        return header;
    }

    private View createOverflowFooter() {
        View footer = View.inflate(getContext(), R.layout.overflow_menu_footer, null);
        TextView text = ((TextView) footer.findViewById(R.id.text));
        // The date and the time of the last refresh are formatted separately with the device's
        // date and time settings, filling the two arguments of the last-updated string.
        Object[] dateTimeFormatArgs = {
                DateFormat.getDateFormat(getContext()).format(m_viewModel.getLastRefreshedDate()),
                DateFormat.getTimeFormat(getContext()).format(m_viewModel.getLastRefreshedDate())
        };
        text.setText(getResources().getString(R.string.overflow_menu_last_updated, dateTimeFormatArgs));
        return footer;
    }

    /**
     * Static, so a menu can be built from data and mode without a controller instance. Each item's
     * state comes only from the sheet data and the current mode.
     */
    public static OverflowMenu createOverflowMenuForSheetStatic(Context context, SheetViewModel.SheetData model, GridViewMode currentMode) {
        MenuInflater menuInflater = new MenuInflater(context);

        OverflowMenu m = new OverflowMenu(context);
        menuInflater.inflate(R.menu.workapps_sheet_overflow, m);

        MenuItem miConvos = Assume.notNull(m.findItem(R.id.menu_comment_threads));
        MenuItem miAttachments = Assume.notNull(m.findItem(R.id.menu_attachments));
        MenuItem miProofs = Assume.notNull(m.findItem(R.id.menu_proofs));
        // The proofs item shows only when there is at least one proof; sort and add-row are
        // disabled, not hidden, when the sheet is read-only.
        miProofs.setVisible(model.getProofCount() > 0);
        MenuItem miSort = Assume.notNull(m.findItem(R.id.menu_sort));
        miSort.setEnabled(model.isEditable());
        boolean isGanttView = currentMode == GridViewMode.Gantt;
        boolean isCalendarView = currentMode == GridViewMode.Calendar;
        MenuItem miFilter = Assume.notNull(m.findItem(R.id.menu_filter));
        // The filter item needs filters in the sheet and a mode other than Gantt or calendar. For
        // example, a sheet with filters in Gantt hides it.
        miFilter.setVisible(model.containsFilters() && !isGanttView && !isCalendarView);
        MenuItem miAddRow = Assume.notNull(m.findItem(R.id.menu_add_row));
        miAddRow.setEnabled(model.isEditable());

        // Each count item's title is a count span built from the same count that fills its string
        // argument.
        miConvos.setTitle(MenuUtil.createCountSpan(
                model.getCommentThreadCount(),
                context.getResources().getString(R.string.overflow_menu_item_comments, model.getCommentThreadCount()),
                context.getResources(),
                context.getTheme()));
        MenuUtil.setContentDescription(miConvos, context.getResources().getString(R.string.overflow_all_conversations_content_description));

        miAttachments.setTitle(MenuUtil.createCountSpan(
                model.getAttachmentCount(),
                context.getResources().getString(R.string.overflow_menu_item_attachments, model.getAttachmentCount()),
                context.getResources(),
                context.getTheme()));
        MenuUtil.setContentDescription(miAttachments, context.getResources().getString(R.string.overflow_all_attachments_content_description));

        miProofs.setTitle(MenuUtil.createCountSpan(
                model.getProofCount(),
                context.getResources().getString(R.string.overflow_menu_item_proofs, model.getProofCount()),
                context.getResources(),
                context.getTheme()));
        MenuUtil.setContentDescription(miProofs, context.getResources().getString(R.string.overflow_all_proofs_content_description));

        return m;
    }

    public static OverflowMenu createOverflowMenuForReportStatic(Context context, boolean isFav) {
        MenuInflater menuInflater = new MenuInflater(context);

        OverflowMenu m = new OverflowMenu(context);
        menuInflater.inflate(R.menu.activity_report_overflow, m);

        MenuItem miFav = Assume.notNull(m.findItem(R.id.menu_favorites));
        // The favourites item's checked state mirrors the flag passed in.
        miFav.setChecked(isFav);

        return m;
    }

    private void showOverflowMenuForSheet() {
        View anchorView = getActivity().findViewById(R.id.menu_overflow);

        View header = createOverflowHeader();
        View footer = createOverflowFooter();

        OverflowMenu overflowMenu = createOverflowMenuForSheetStatic(getActivity(), (SheetViewModel.SheetData) m_viewModel.getCurrentData(), m_currentMode);

        // Clicks and checks go back through the activity's onOptionsItemSelected. The popup closes
        // only when that call reports the item as handled.
        OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), overflowMenu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
            @Override
            public void onItemClicked(OverflowMenuItem item) {
                if (getActivity().onOptionsItemSelected(item)) {
                    WorkAppGridController.this.dismissOverflowMenu();
                }
            }

            @Override
            public void onItemChecked(OverflowMenuItem item, boolean checked) {
                if (getActivity().onOptionsItemSelected(item)) {
                    WorkAppGridController.this.dismissOverflowMenu();
                }
            }
        });
        adapter.setHeader(header);
        adapter.setFooter(footer);

        showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter));
    }

    private void showOverflowPopup(OverflowMenuPopup popup) {
        // Only one overflow popup is shown at a time. The old one is dismissed before the shared
        // callback is repointed, so any dismiss it reports still uses its own wrapped callback.
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
        }

        m_listPopupWindow = popup;
        // The shared callback wraps the popup's own callback, so a dismiss clears
        // m_listPopupWindow and still reaches the original handler.
        m_overflowMenuCallback.wrappedCallback = popup.getCallback();
        m_listPopupWindow.setCallback(m_overflowMenuCallback);
        m_listPopupWindow.show();
    }

    private void dismissOverflowMenu() {
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
            m_listPopupWindow = null;
        }
    }

    private final OverflowMenuPopupCallback m_overflowMenuCallback = new OverflowMenuPopupCallback();
    public final class OverflowMenuPopupCallback implements OverflowMenuPopup.Callback {
        public OverflowMenuPopup.Callback wrappedCallback;

        @Override
        public void onDismiss() {
            m_listPopupWindow = null;
            if (wrappedCallback != null) {
                wrappedCallback.onDismiss();
            }
        }
    }

    private void switchModeFromMenu(GridViewMode mode) {
        // Picking the current mode again does nothing: no rebuild and no engagement event.
        if (mode == m_currentMode) return;

        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        switchToMode(mode);
        ApptentiveEngagement.SHEET_VIEW_TOGGLED.report();
    }

    public final ViewControllerSwitcher getViewControllerSwitcher() {
        return Assume.notNull(m_viewControllerSwitcher);
    }

    /**
     * Allow the ViewControllerSwitcher to divvy up events to the controller stack and/or the
     * default activity handling
     */
    public class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        /**
         * Bundle from restoration. The first persistent root controller without an in-memory saved
         * state takes its part of it, and then the bundle is cleared.
         */
        private Bundle m_pendingSaveState;
        /**
         * One-shot start options, set by handleDataChanged. The next root controller built takes
         * them through getStartIntentAndClear.
         */
        private IntentOptions m_pendingStartIntentOptions;
        /**
         * Toolbar of the last controller set up with one. A root switch removes it from its parent
         * and clears its listeners.
         */
        private Toolbar m_controllerToolbar;

        /**
         * Services the view-mode controllers and row editors ask for: new-row editor, action-mode
         * dismissal, barcode and location pickers, filter dialog, licence checks and not-found
         * handling.
         */
        private final CommonUiController m_commonUiController = new CommonUiController() {
            @Override public void showRowEditorForNewRow() { WorkAppGridController.this.showRowEditor(true, null); }
            @Override public void dismissActionMode() { WorkAppGridController.this.dismissActionMode(); }

            @Override public void startBarcodeScanner(ControllerResultReceiver resultReceiver) {
                WorkAppGridController.this.startBarcodeScanner(resultReceiver);
            }

            @Override
            public void startLocationPicker(ControllerResultReceiver resultReceiver, LocationProvider midPointProvider) {
                showSelectLocation(createLocationControllerListener(resultReceiver, midPointProvider));
            }

            // Popups and the action mode are closed before the picker slides over the current
            // controller.
            void showSelectLocation(LocationController.LocationResultListener listener) {
                getHost().dismissActivePopupWindow();
                dismissActionMode();

                LocationController locationController = new LocationController(listener);
                m_viewControllerSwitcher.installLocationController(locationController);
            }

            // Converts picker results into receiver calls. finish removes the picker and fails if
            // some other controller is on top.
            private LocationController.LocationResultListener createLocationControllerListener(final ControllerResultReceiver resultReceiver, final LocationProvider midpointProvider) {
                return new LocationController.LocationResultListener()
                {
                    @Override
                    public void onLocationSelected(LocationData data) {resultReceiver.receive(data);}

                    @Override
                    public void onCancel() {resultReceiver.cancel();}

                    @Override
                    public void finish() {
                        Assume.notNull(m_viewControllerSwitcher).uninstallLocationController();
                    }

                    @Override
                    public LatLng getInitialLocation() {
                        return midpointProvider.getLocation();
                    }
                };
            }

            @Override public void restoreActivityResult() { WorkAppGridController.this.restoreActivityResult(); }
            @Override public void showNotFoundMessage() { WorkAppGridController.this.showNotFoundMessage(); }
            @Override public void onGridRefreshComplete() { }

            @Override
            public boolean handleLicenseRequest(ActionItem item, GridSelection selectedSheetObject) {
                Label licenseActionLabel = getLabelForToolbarActionItem(item, m_viewModel.getCurrentData(), selectedSheetObject);
                if (licenseActionLabel == null) return false;
                return WorkAppGridController.this.handleLicenseRequest(licenseActionLabel);
            }

            private Label getLabelForToolbarActionItem(ActionItem item, GridViewModelData data, GridSelection selectedSheetObject) {
                Label licenseActionLabel = s_licenseRequestLabelForToolbarActionMap.get(item);

                // The lock labels become unlock labels when the selected row or column is already
                // locked. For example, ROW_TOOLBAR_LOCK on a locked row gives UNLOCK_ROW. The row
                // at y must be a GridRow for the cast.
                if (licenseActionLabel == Label.LOCK_ROW) {
                    GridRow row = (GridRow) data.getRow(selectedSheetObject.y);
                    if (row.isLocked()) {
                        licenseActionLabel = Label.UNLOCK_ROW;
                    }
                } else if (licenseActionLabel == Label.LOCK_COLUMN) {
                    ColumnViewModel column = data.getColumn(selectedSheetObject.x);
                    if (column.isLocked()) {
                        licenseActionLabel = Label.UNLOCK_COLUMN;
                    }
                }

                return licenseActionLabel;
            }

            @Override
            public void showFilterDialog(SheetViewModel viewModel, final GridActivity.FilterDialogCallback callback) {
                showFilterDialogImpl(viewModel, callback);
            }

            // Single-choice list of filters. Editing a filter opens the filter screen with request
            // code 603. OK reports a choice only when the selected index differs from the starting
            // one; for example, starting and ending on index 2 reports nothing.
            private void showFilterDialogImpl(SheetViewModel viewModel, final GridActivity.FilterDialogCallback callback) {
                SheetViewModel.SheetData currentData = viewModel.getCurrentData();

                FilterListAdapter adapter = new FilterListAdapter(getActivity(), currentData,
                        (view, filterId) -> FilterActivity.startForResult(getActivity(), viewModel.getLocator(), filterId, 603));

                final int startingFilter = adapter.getActiveIndex();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setSingleChoiceItems(adapter, adapter.getActiveIndex(), (dialog, position) -> adapter.setActiveIndex(position));
                builder.setTitle(getActivity().getString(R.string.filter_list_title));
                builder.setCancelable(true);

                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (startingFilter == adapter.getActiveIndex()) return;
                    callback.onFilterSelected(adapter.getItemId(adapter.getActiveIndex()));
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                AlertDialog d = builder.create();
                // Tapping outside does not close the dialog, though back still can, because it is
                // cancelable.
                d.setCanceledOnTouchOutside(false);
                getHost().showDialog(d);
            }

            @Override
            public boolean isPopupWindowActive() {
                return m_hostCallback.isPopupWindowActive();
            }
        };

        /**
         * In-memory saved state of root controllers that were switched away, keyed by persistence
         * id. An entry is removed when its controller is shown again.
         */
        private final Map<String, Bundle> m_savedRootControllerState = new HashMap<>();

        public ViewControllerSwitcher(CytefenActivity activity, ViewControllerHost host) {
            super(activity, host);
        }

        @Override
        public void onActivityResult(int reqCode, int resultcode, Intent data) {
            ViewController activeController = getActiveController();
            if (activeController != null) {
                activeController.onActivityResult(reqCode, resultcode, data);
            }
        }

        @Override
        public void switchTo(ViewController controller, ViewPresenter presenter) {
            // Every stack change refreshes the cached floating-message and view-model controller
            // references.
            super.switchTo(controller, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController controller, ViewPresenter presenter) {
            super.addOnTop(controller, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController controller, ViewPresenter presenter, Bundle savedState) {
            super.addOnTop(controller, presenter, savedState);
            updateActiveController();
        }

        @Override
        public ViewController removeTop() {
            ViewController controller = super.removeTop();
            updateActiveController();
            return controller;
        }

        @Override
        public void clearAll() {
            // Pops through super.removeTop until the stack is empty, skipping the
            // updateActiveController call that this class's removeTop makes.
            while (super.removeTop() != null) {
                // Intentionally empty
            }
        }

        private void updateActiveController() {
            ViewController controller = m_viewControllerSwitcher.getActiveController();
            if (controller instanceof GridActivity.FloatingMessageController) {
                m_floatingMessageController = (GridActivity.FloatingMessageController) controller;
            } else {
                m_floatingMessageController = null;
            }

            if (controller instanceof GridActivity.GridViewModelController) {
                m_gridViewModelController = (GridActivity.GridViewModelController) controller;
            } else {
                m_gridViewModelController = null;
            }
        }

        public void switchToGantt() {
            // If Gantt is already showing, it only reloads, and the start options are left for a
            // later switch. Otherwise a new controller is built, positioned from the one-shot
            // start row.
            ViewController currentController = getActiveController();
            if (currentController instanceof GanttController) {
                GanttController gantt = (GanttController) currentController;
                gantt.reloadData();
                return;
            }

            IntentOptions options = getStartIntentAndClear();
            GridRow gridRow = options != null ? options.getGridRow() : null;

            GanttController controller = new GanttController(
                    Assume.notNull(m_viewModel),
                    m_actionModeProvider,
                    getContext(),
                    gridRow,
                    new BehaviorFactoryImpl()
            );
            switchRootController(controller);

            m_currentMode = GridViewMode.Gantt;
            // Records the integer this code uses for Gantt on the grid, and reloads the data's
            // last view mode from it.
            setLastViewMode(2);
        }

        public void switchToGrid() {
            ViewController currentController = getActiveController();
            // If the grid is already showing, it only reloads; the start options and saved mode
            // are left unchanged.
            if (currentController instanceof GridController) {
                GridController gridViewController = (GridController) currentController;
                gridViewController.reloadData();
                return;
            }

            IntentOptions options = getStartIntentAndClear();
            GridRow gridRow = options != null ? options.getGridRow() : null;

            // Built through the factory with the activity lifecycle cast to LifecycleRegistry, so
            // the activity must supply one.
            GridController controller = m_gridControllerFactory.create(
                    getObject(),
                    Assume.notNull(m_viewModel),
                    m_actionModeProvider,
                    getContext(),
                    getSession(),
                    (LifecycleRegistry)getActivity().getLifecycle(),
                    m_commonUiController,
                    m_bitmapCache,
                    m_gridProvider,
                    m_cellHyperlinkVisitor,
                    gridRow,
                    null,
                    new BehaviorFactoryImpl());
            switchRootController(controller);

            m_currentMode = GridViewMode.Grid;
            setLastViewMode(0);
        }

        public void switchToList() {
            // If the list is already showing, it only reloads and keeps its current position
            // state.
            ViewController currentController = getActiveController();
            if (currentController instanceof ListController) {
                ListController listViewController = (ListController) currentController;
                listViewController.reloadData();
                return;
            }

            IntentOptions options = getStartIntentAndClear();
            GridRow gridRow = options != null ? options.getGridRow() : null;

            ListController controller = new ListController(
                    Assume.notNull(m_viewModel),
                    m_actionModeProvider,
                    getContext(),
                    gridRow,
                    m_commonUiController,
                    new BehaviorFactoryImpl()
            );
            switchRootController(controller);

            m_currentMode = GridViewMode.List;
            setLastViewMode(1);
        }

        public void switchToCalendar() {
            // If the calendar is already showing, it only reloads. Otherwise the start row
            // positions the new calendar.
            ViewController currentController = getActiveController();
            if (currentController instanceof CalendarController) {
                CalendarController calendarController = (CalendarController) currentController;
                calendarController.reloadData();
                return;
            }

            IntentOptions options = getStartIntentAndClear();
            GridRow gridRow = options != null ? options.getGridRow() : null;

            CalendarController controller = new CalendarController(
                    Assume.notNull(m_viewModel),
                    m_actionModeProvider,
                    getContext(),
                    gridRow,
                    new BehaviorFactoryImpl()
            );
            switchRootController(controller);

            m_currentMode = GridViewMode.Calendar;
            setLastViewMode(3);
        }

        public void switchToCard() {
            // If a board is showing, it reloads; if the subtask list is on top, its items are
            // refreshed instead. In both cases no new board is built.
            ViewController currentController = getActiveController();
            if (currentController instanceof BoardController) {
                final BoardController boardController = (BoardController) currentController;
                boardController.reloadData();
                return;
            } else if (currentController instanceof SubtaskListViewController) {
                final SubtaskListViewController subtaskListViewController = (SubtaskListViewController) currentController;
                subtaskListViewController.notifyItemsChanged();
                return;
            }
            IntentOptions options = getStartIntentAndClear();
            // The row id is used only when initRow resolved it. The card level is -1 when the
            // intent had none, and the column id is 0 when absent.
            Long rowId = options != null && options.hasRow() ? options.getRowId() : null;
            Integer cardLevel = options == null ? null : options.getCardLevel();
            Long cardByColId = options != null ? options.getCardViewByColumnId() : null;

            // Editable data gets the full expanded toolbar; read-only data gets the read-only one.
            ToolbarAdapter toolbarAdapter = m_viewModel.getCurrentData().isEditable()
                    ? new WorkAppsExpandedToolbarAdapter() : new WorkAppsReadOnlyExpandedToolbarAdapter();
            // Computed once and used for both of the first two card behavior flags.
            boolean behaviorFlag = m_isWorkAppsConvergenceEnabled.invoke(m_manifest);
            new CardViewBehaviorSettings(behaviorFlag, behaviorFlag, true);
            BoardController boardController = new BoardController(
                    Assume.notNull(m_viewModel),
                    getContext(),
                    m_bitmapCache,
                    ((CytefenActivityBase) m_owner.getActivity()).getExternalUriLauncher(),
                    rowId,
                    cardLevel,
                    cardByColId,
                    new CardViewBehaviorSettings(behaviorFlag, behaviorFlag, true),
                    toolbarAdapter,
                    m_commonUiController,
                    new BoardController.BoardHost() {
                        @Override
                        public void onInvalidConfiguration() {
                            m_host.errorAlert(
                                    getContext().getString(R.string.sheet_change_cannot_display_warn),
                                    () -> switchToGrid());
                        }

                        @Override
                        public boolean collapseSearchView() {
                            if (m_menuSearchController != null) {
                                return m_menuSearchController.collapseSearchView();
                            }
                            return false;
                        }

                        @Override
                        public boolean checkIfUserActionValid() {
                            // Board actions are accepted only while the board is on top, not while
                            // an overlay covers it.
                            return getActiveController() instanceof BoardController;
                        }

                        @Override
                        public void onCardDragStarted() {
                        }

                        @Override
                        public void onCardDragEnded() {
                        }

                        @Override
                        public void onCardMoved(int rowIndex, int toLaneIndex, int toRowIndex, SheetViewModel.RowOperationListener rowOperationListener) {
                            // Assumes a sheet view model; a report would fail this cast.
                            SheetViewModel sheetViewModel = (SheetViewModel)m_viewModel;
                            sheetViewModel.moveCard(m_activity, rowIndex, toLaneIndex, toRowIndex, rowOperationListener);
                        }

                        @Override
                        public void updateCardLane(LaneSpec laneSpec, GridViewModel.RefreshGridListener refreshGridListener) {
                            m_viewModel.applyCardLaneToViewModel(laneSpec, refreshGridListener);
                        }

                        @Override
                        public void updateSheetSettings(UpdateCardSettingsParams settings,
                                                        GridViewModel.RefreshGridListener refreshGridListener) {
                            m_viewModel.applyCardSettingsToViewModel(settings, refreshGridListener);
                        }

                        @Override
                        public void addSubtaskCheckboxColumn(BoardController.SubtaskCheckboxAddedListener checkboxAdded,
                                                             SheetViewModel.ColumnOperationListener columnOperationsListener) {
                            // If the licence workflow starts, the column is not added. Only sheet
                            // view models go on from here.
                            if (WorkAppGridController.this.handleLicenseRequest(Label.ADD_SUBTASK_CHECK_BOX_FIELD)) {
                                return;
                            }

                            if (!(m_viewModel instanceof SheetViewModel)) return;
                            SheetViewModel vm = (SheetViewModel) m_viewModel;

                            String msg = getContext().getString(R.string.saving_your_data);
                            m_host.showDelayedProgress(msg, null);
                            // The new column's title is made unique among the current columns; see
                            // getUniqueTitle.
                            String title = getUniqueTitle(vm.getCurrentData(),
                                getResources().getString(R.string.done_subtask_checkbox));

                            final CloseColumnsEditorCallbackImpl commitCallback = new CloseColumnsEditorCallbackImpl();
                            CallbackFuture future = vm.addCheckboxColumn(title, commitCallback);
                            // m_commitCall tracks the save. clearProgress dismisses the saving
                            // dialog and closes the columns editor that addCheckboxColumn
                            // supplied.
                            m_commitCall.setCurrent(future, new DefaultCallback<Object>(m_owner, future) {
                                @Override public void clearProgress() {
                                    ViewControllerSwitcher.this.m_host.dismissActiveDialog();
                                    commitCallback.closeEditor();
                                }

                                @Override public void onSuccess(Object value) {
                                    // The board's listener hears of success first. Then the grid
                                    // is refreshed without a forced reload and without a first row
                                    // to measure, and checkboxAdded fires only when that refresh
                                    // succeeds.
                                    columnOperationsListener.onSuccess();

                                    GridViewModel.RefreshGridListener refreshGridListener = new GridViewModel.RefreshGridListener() {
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
                                            checkboxAdded.onSubtaskCheckboxAdded();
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
                                    m_viewModel.refreshGrid(ViewControllerSwitcher.this.m_activity, null, false, null, refreshGridListener);
                                }

                                @Override public boolean onObjectNotFound() {
                                    // Tells the listener about the failure and shows a
                                    // missing-column alert, then returns true.
                                    columnOperationsListener.onFailure();
                                    ViewControllerSwitcher.this.m_host.errorAlert(getContext().getString(R.string.cannot_find_column), null);
                                    return true;
                                }

                                @Override public void onFailure(Throwable error) {
                                    columnOperationsListener.onFailure();
                                }
                            });
                        }

                        // Adds a counter until no column has the title. For example, with columns
                        // titled "Done" and "Done (1)", the scan finds "Done" and switches to
                        // "Done (1)", then finds that and switches to "Done (2)", which is
                        // returned.
                        private String getUniqueTitle(GridViewModelData data,
                                                                String baseTitle) {
                            int count = data.getColumnCount();
                            String uniqueTitle = baseTitle;
                            int i = 1;
                            for (int c = 0; c < count; ++c) {
                                ColumnViewModel column = data.getColumn(c);
                                String columnTitle = column.getTitle();
                                if (uniqueTitle.equals(columnTitle)) {
                                    uniqueTitle = String.format(Locale.US, "%s (%d)", baseTitle, i);
                                    i++;
                                    // Restarts the scan from column 0 after every rename, because
                                    // a later suffix could match a column already passed.
                                    c = -1;
                                }
                            }
                            return uniqueTitle;
                        }

                        @Override
                        public void onSendCardLink(int rowIndex) { }

                        @Override
                        public void openCardEditDialog(long rowId, boolean isSubtaskListView) {
                            final ViewController cntrl = getActiveController();
                            // Editing is allowed only while the board or subtask list is on top.
                            if (cntrl instanceof BoardController || cntrl instanceof SubtaskListViewController) {
                                showCardEditor(rowId, isSubtaskListView);
                            }
                        }

                        @Override
                        public void openRequestUpdateScreen(int rowIndex) { }

                        @Override
                        public void openSendCardScreen(int rowIndex) { }

                        @Override
                        public void openCardSubtaskListView(SubtaskListView.SubtaskInfoProvider provider, int laneIndex, int cardIndex) {
                            showCardSubtaskList(provider, laneIndex, cardIndex);
                        }

                        @Override
                        public void openAddCardDialog(final AddCardParams addCardParams, boolean isSubtaskListView) {
                            final int titleId = isSubtaskListView ? R.string.new_subtask_title : R.string.new_card_title;
                            showAddCardEditor(addCardParams, titleId);
                        }

                        @Override
                        public void openDeleteCardDialog(final int rowNameId,
                                                         final int rowIndex,
                                                         final boolean hasSubtasks,
                                                         final Runnable onDeleteCard,
                                                         final SheetViewModel.RowOperationListener rowOperationListener) {
                            String dialogMessage;
                            String dialogMessageShort = null;
                            // Cards with subtasks get the longer warning plus a short title; other
                            // cards get the plain prompt and no title.
                            if (hasSubtasks) {
                                dialogMessage = getActivity().getString(R.string.delete_with_subtasks_warn);
                                dialogMessageShort = getActivity().getString(R.string.delete_with_subtasks_warn_short);
                            } else {
                                dialogMessage = getActivity().getString(R.string.delete_card_prompt);
                            }
                            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                                    .setNegativeButton(getActivity().getString(R.string.dialog_cancel), null)
                                    .setPositiveButton(getActivity().getString(R.string.delete), (dialogInterface, i) -> deleteCard(rowIndex, onDeleteCard, rowOperationListener))
                                    .setTitle(dialogMessageShort)
                                    .setMessage(dialogMessage)
                                    .create();
                            m_host.showDialog(dialog);
                        }

                        private void deleteCard(int rowIndex, Runnable onDeleteCard, SheetViewModel.RowOperationListener rowOperationListener) {
                            final SheetViewModel.RowOperationListener listener = new SheetViewModel.RowOperationListener() {
                                @Override
                                public void onShowProgress(int total) {
                                    String message = getContext().getString(R.string.deleting_card);
                                    // Progress is delayed, so quick deletes may never show a
                                    // dialog.
                                    m_host.showDelayedProgress(message, null);
                                }

                                @Override
                                public void onClearProgress() {
                                    m_host.dismissActiveDialog();
                                }

                                @Override
                                public void onRowNotFound(int rowIdx) {
                                    String message = String.format(getContext().getString(R.string.error_row_not_found), rowIdx);
                                    // A missing row shows an alert with its index, and the grid is
                                    // refreshed when the alert is dismissed.
                                    m_host.errorAlert(message, () -> refreshViewModel());
                                }

                                @Override
                                public void onSuccess() {
                                    rowOperationListener.onSuccess();
                                }

                                @Override
                                public void onFailure() {
                                    rowOperationListener.onFailure();
                                }

                                @Override
                                public boolean onInvalidSibling() {
                                    return true;
                                }
                            };
                            SheetViewModel viewModel = (SheetViewModel)m_viewModel;
                            // The caller's onDeleteCard runs once deleteRow returns, without
                            // waiting for the listener's success or failure; the delete metric is
                            // reported at the same time.
                            viewModel.deleteRow(m_activity, rowIndex, listener);

                            MetricsEvents.makeUIAction(Action.CARD_DELETE).report();

                            onDeleteCard.run();
                        }
                    }
            );
            switchRootController(boardController);

            m_currentMode = GridViewMode.Card;
            setLastViewMode(4);
        }

        public void switchToMobileView() {
            ViewController currentController = getActiveController();

            // If the mobile view is already showing, it only reloads. Otherwise a new one is built
            // whose host callback handles only row editing; sending, send-link, update request and
            // detail view do nothing.
            if (currentController instanceof MobileViewController) {
                MobileViewController mobileController = (MobileViewController) currentController;
                mobileController.reloadData();
                return;
            }

            BaseMobileViewController.HostCallback callback = new BaseMobileViewController.HostCallback() {
                @Override
                public void onEditRow(long rowId) {
                    showRowEditor(false, rowId);
                }

                @Override
                public void onSendRow(int rowIndex) {

                }

                @Override
                public void onUpdateRequest(int rowIndex) {

                }

                @Override
                public void onSendRowLink(int rowIndex) {

                }

                @Override
                public void showDetailView(long rowId) {

                }
            };

            // Editable data gets the editable mobile toolbar; read-only data gets the read-only
            // one.
            ToolbarAdapter toolbarAdapter = m_viewModel.getCurrentData().isEditable()
                    ? new WorkAppMobileViewExpandedToolbarAdapter() : new WorkAppReadOnlyMobileViewExpandedToolbarAdapter();

            IntentOptions options = getStartIntentAndClear();
            // The start row is used only when initRow resolved it; the new controller receives it
            // once.
            Long rowId = options != null && options.hasRow() ? options.getRowId() : null;

            MobileViewController mobileViewController = m_mobileViewControllerFactory.create(
                    getContext(),
                    getObject(),
                    Assume.notNull(m_viewModel),
                    callback,
                    getSession(),
                    Assume.notNull(m_bitmapCache),
                    m_commonUiController,
                    (addCardParams, titleId) -> showAddCardEditor(addCardParams, titleId),
                    rowId,
                    toolbarAdapter,
                    new BaseMobileViewController.MobileViewConfiguration(
                            true,
                            true,
                            true,
                            true
                    ));

            switchRootController(mobileViewController);

            m_currentMode = GridViewMode.Mobile;
            setLastViewMode(5);
        }

        public void switchToListActionView() {
            ViewController currentController = getActiveController();

            // If the list-action view is already showing, it only reloads. Here the detail view
            // opens the row editor, while onEditRow and the send actions do nothing.
            if (currentController instanceof ListActionViewController) {
                ListActionViewController listActionViewController = (ListActionViewController) currentController;
                listActionViewController.reloadData();
                return;
            }

            BaseMobileViewController.HostCallback callback = new BaseMobileViewController.HostCallback() {
                @Override
                public void showDetailView(long rowId) {
                    showRowEditor(false, rowId);
                }

                @Override
                public void onEditRow(long rowId) {

                }

                @Override
                public void onSendRow(int rowIndex) {

                }

                @Override
                public void onSendRowLink(int rowIndex) {

                }

                @Override
                public void onUpdateRequest(int rowIndex) {

                }
            };

            IntentOptions options = getStartIntentAndClear();
            Long rowId = options != null && options.hasRow() ? options.getRowId() : null;

            ListActionViewControllerFactory listActionViewControllerFactory = m_listActionViewControllerFactory;

            // Its configuration differs from the mobile view's only in the second flag. It also
            // gets the metric reporter, manifest and preview flag.
            ListActionViewController listActionViewController = listActionViewControllerFactory.create(
                    getContext(),
                    getObject(),
                    Assume.notNull(m_viewModel),
                    getSession(),
                    Assume.notNull(m_bitmapCache),
                    callback,
                    m_commonUiController,
                    (addCardParams, titleId) -> showAddCardEditor(addCardParams, titleId),
                    rowId,
                    new BaseMobileViewController.MobileViewConfiguration(
                            true,
                            false,
                            true,
                            true
                    ),
                    m_workAppMetricReporter,
                    m_manifest,
                    m_isPreview
            );

            switchRootController(listActionViewController);

            m_currentMode = GridViewMode.ListActionView;
            setLastViewMode(6);
        }

        /**
         * Installs the controller's toolbar, if it has one, as the support action bar. The
         * previous toolbar is removed from its parent and loses its listeners only when
         * doCleanupHeuristics is set, which only root switches do, so overlays leave the root
         * toolbar in place.
         */
        private void setupToolbar(ViewController controller, boolean doCleanupHeuristics) {
            Toolbar oldToolbar = m_controllerToolbar;
            m_controllerToolbar = null;

            if (controller instanceof WithActionBarController) {
                WithActionBarController withActionBarController = (WithActionBarController) controller;
                Toolbar toolbar = withActionBarController.getToolbar();
                setSupportActionBar(toolbar);
                m_controllerToolbar = toolbar;
            }

            if (oldToolbar != null && doCleanupHeuristics) {
                ViewGroup parent = (ViewGroup)oldToolbar.getParent();
                if (parent != null) {
                    parent.removeView(oldToolbar);
                }
                oldToolbar.setNavigationOnClickListener(null);
                oldToolbar.setOnMenuItemClickListener(null);
            }
        }

        private Bundle getSaveStateAndClearPending(PersistentViewController controller) {
            // Only the first persistent controller to ask gets its part of the pending bundle,
            // because the bundle is cleared right after.
            Bundle controllerState = getControllerSaveState(m_pendingSaveState, controller);

            // clear pending so we stop trying to find it
            m_pendingSaveState = null;

            return controllerState;
        }

        /** Extract the state corresponding to the specified controller from a state bundle */
        private Bundle getControllerSaveState(Bundle savedInstanceState, PersistentViewController controller) {
            // Returns null when there is no bundle or the bundle has no entry under the
            // controller's persistence id.
            return savedInstanceState != null
                    ? savedInstanceState.getBundle(controller.getPersistenceId())
                    : null;
        }

        private void switchRootController(final ViewController controller) {
            // Order: take the new controller's saved state (in memory first, then the pending
            // bundle), save the outgoing root's state if it is a persistent root, pop it, then
            // push the new controller with that state.
            Bundle initialState = null;

            // if the new controller was in the hierarchy before, build the old state up
            if (controller instanceof PersistentViewController) {
                PersistentViewController persistableController = (PersistentViewController) controller;
                initialState = m_savedRootControllerState.remove(persistableController.getPersistenceId());

                if (initialState == null) {
                    initialState = getSaveStateAndClearPending(persistableController);
                }
            }

            // if we're currently on top of some controller, serialize it now
            ViewController currentController = getActiveController();
            // The save happens only when the top is a root type, so an overlay on top is never
            // stored as root state.
            if (isRootController(currentController) && currentController instanceof PersistentViewController) {
                PersistentViewController persistableController = (PersistentViewController) currentController;
                Bundle saveState = new Bundle();
                persistableController.onSaveInstanceState(saveState);
                m_savedRootControllerState.put(persistableController.getPersistenceId(), saveState);
            }

            removeTop();

            addOnTop(
                    controller,
                    new RegenerativeViewPresenter(m_rootView.findViewById(R.id.content_container)) {
                        @Override
                        public void invalidateAccessoryViews() {
                            setupToolbar(controller, true);
                            configureActionBar();
                        }
                    },
                    initialState);
        }

        /**
         * Only these five types count as roots. Mobile and list-action controllers are not
         * included, so their state is never saved when switched away.
         */
        private boolean isRootController(ViewController controller) {
            return controller instanceof GridController
                    || controller instanceof ListController
                    || controller instanceof GanttController
                    || controller instanceof CalendarController
                    || controller instanceof BoardController;
        }

        /**
         * Start the barcode capture screen, installing it on top of the current controller.
         */
        public void installBarcodeCapture(final BarcodeCaptureController barcodeCaptureController) {
            // Slides the scanner into the top container. When its accessory views refresh, the
            // keyboard is hidden and its toolbar is installed without removing the root toolbar.
            addOnTop(
                    barcodeCaptureController,
                    new RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                        @Override
                        public void invalidateAccessoryViews() {
                            KeyboardUtil.hideKeyboardFromView(m_rootView);

                            setupToolbar(barcodeCaptureController, false);
                            configureActionBar();
                        }
                    }
            );
        }

        public void uninstallBarcodeCapture() {
            // Throws when the scanner is not the top controller, so callers must uninstall only
            // what they installed.
            if (getActiveController() instanceof BarcodeCaptureController) {
                removeTop();
            } else {
                throw new IllegalStateException();
            }
        }

        /**
         * Start the location picker screen, installing it on top of the current controller.
         */
        public void installLocationController(final LocationController locationController) {
            addOnTop(
                    locationController,
                    new RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                        @Override
                        public void invalidateAccessoryViews() {
                            KeyboardUtil.hideKeyboardFromView(m_rootView);

                            setupToolbar(locationController, false);
                            configureActionBar();
                        }
                    }
            );
        }

        public void uninstallLocationController() {
            // Throws when the location picker is not on top, the same way barcode capture does.
            if (getActiveController() instanceof LocationController) {
                removeTop();
            } else {
                throw new IllegalStateException();
            }
        }

        public void installRowEditor(final RowEditorController rowEditorController, Bundle rowEditorControllerState) {
            addOnTop(
                    rowEditorController,
                    new RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                        @Override
                        public void invalidateAccessoryViews() {
                            setupToolbar(rowEditorController, false);
                            configureActionBar();
                        }
                    }
            );

            // The saved state is applied after the editor has been added to the stack.
            if (rowEditorControllerState != null) {
                rowEditorController.onRestoreInstanceState(rowEditorControllerState);
            }
        }

        /**
         * Start the subtask list view screen, installing it on top of the current one.
         */
        public void installSubtaskListView(ViewController subtaskListViewController) {
            addOnTop(
                    subtaskListViewController,
                    new RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                        @Override
                        public void invalidateAccessoryViews() {
                            setupToolbar(subtaskListViewController, false);
                            configureActionBar();
                        }
                    });
        }

        /**
         * Remove the subtask list view screen.
         */
        public void uninstallSubtaskListView() {
            // Unlike the barcode and location pickers, this returns quietly when the subtask list
            // is not on top.
            if (getActiveController() instanceof SubtaskListViewController) {
                removeTop();
            }
        }

        public void installSortController(final SheetViewModel viewModel) {
            final ViewControllerSwitcher viewControllerSwitcher = getViewControllerSwitcher();
            // The sort screen gets the columns as they are when it opens. A confirmed sort goes
            // through warnSort as a full sort, not a quick sort.
            final ViewController cntrl = new SortController(
                    m_viewModel.getCurrentData().getColumns(),
                    new SortController.Listener() {
                        @Override
                        public void onSort(List<SortViewModel.SortCriterion> criteria) {
                            warnSort(viewModel, criteria, false);
                        }

                        @Override
                        public void onDismiss() {
                            ViewControllerSwitcher.this.dismissSort();
                        }
                    });
            // The presenter gets no animation listener, so touches stay enabled while the sort
            // screen slides in.
            viewControllerSwitcher.addOnTop(
                    cntrl,
                    new RegenerativeSlidingViewPresenter(m_rootView.findViewById(R.id.top_controller_container), null) {
                        @Override
                        public void invalidateAccessoryViews() {
                            setupToolbar(cntrl, false);
                            configureActionBar();
                        }
                    });
            getActivity().invalidateOptionsMenu();
        }

        public void dismissSort() {
            ViewController active = getActiveController();
            if (!(active instanceof SortController)) return;
            removeTop();
        }

        public void reloadDataForNonTopControllers() {
            // With one record or none there is nothing besides the first record. Otherwise every
            // Reloadable after the first record in m_backStack reloads.
            if (m_backStack.size() <= 1) {
                return;
            }

            boolean foundRoot = false;
            for (ControllerRecord record : m_backStack) {
                if (!foundRoot) {
                    foundRoot = true;
                    continue;
                }
                ViewController cntrl = record.controller;

                if (cntrl instanceof Reloadable) {
                    ((Reloadable)cntrl).reloadData();
                }
            }
        }

        public void setSavedState(Bundle savedState) {
            m_pendingSaveState = savedState;
        }

        public void setStartIntentOptions(IntentOptions options) {
            m_pendingStartIntentOptions = options;
        }

        /**
         * Returns the pending options and clears them, so only one root controller is positioned
         * from the start intent.
         */
        public final IntentOptions getStartIntentAndClear() {
            IntentOptions pendingStartIntentOptions = m_pendingStartIntentOptions;
            m_pendingStartIntentOptions = null;
            return pendingStartIntentOptions;
        }

        public boolean openedNestedControllers() {
            // More than one stack record means an overlay is open above the root.
            return m_backStack.size() > 1;
        }
    }

    /**
     * Host given to the nested controllers; forwards everything to this controller's host
     */
    public class ViewControllerHostImpl implements ViewControllerHost {
        private ActionMode m_actionMode;

        @Override
        public void invalidateOptionsMenu() {
            getHost().invalidateOptionsMenu();
        }

        @Override
        public void invalidateActionBar() {
            getHost().invalidateActionBar();
        }

        @Override
        public ActionMode startActionMode(final ActionMode.Callback callback) {
            // Wrap the passed callback to forget the ActionMode object when it is destroyed.
            m_actionMode = getHost().startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // With a null callback, creating and preparing the action mode succeed, and
                    // item clicks are reported as unhandled.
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
                    // Set to null after the caller's own destroy callback has run.
                    m_actionMode = null;
                }
            });

            return m_actionMode;
        }

        @Override
        public void notificationAlert(CharSequence message) {
            getHost().notificationAlert(message);
        }

        @Override
        public void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener listener) {
            getHost().errorAlert(message, listener);
        }

        @Override
        public Dialog showProgress(CharSequence message, DialogInterface.OnCancelListener listener) {
            return getHost().showProgress(message, listener);
        }

        @Override
        public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener listener) {
            getHost().showDelayedProgress(message, listener);
        }

        @Override
        public void showDialog(Dialog dialog) {
            getHost().showDialog(dialog);
        }

        @Override
        public void dismissDialog(Dialog dialog) {
            getHost().dismissDialog(dialog);
        }

        @Override
        public void dismissActiveDialog() {
            getHost().dismissActiveDialog();
        }

        @Override
        public boolean obtainPermissions(PermissionDescriptor permissions, Bundle state) {
            return getHost().obtainPermissions(permissions, state);
        }

        @Override
        public void showPopupWindow(PopupWindow window, View anchor, int anchorGravity, int xOffsetPx, int yOffsetPx) {
            getHost().showPopupWindow(window, anchor, anchorGravity, xOffsetPx, yOffsetPx);
        }

        @Override
        public void dismissActivePopupWindow() {
            getHost().dismissActivePopupWindow();
        }
    }

    /**
     * Row-editor listener for the sheet summary. Its constructor reads the switcher and view
     * model, so both must exist.
     */
    public class SheetSummaryRowEditListener extends GridRowEditorControllerListener
    {
        public SheetSummaryRowEditListener() {
            super(m_owner, m_bitmapCache, m_viewControllerSwitcher, m_viewModel, m_viewControllerSwitcher.m_commonUiController, m_cellHyperlinkVisitor, m_getGridFunction);
        }

        @Override
        public void addUpdateListener(final RowEditorController.UpdateListener listener)
        {
            GridViewModel.UpdateListener updateListener = new GridViewModel.UpdateListener()
            {
                @Override
                public void onUpdated()
                {
                    // A new summary data source is built on each update, so the editor always gets
                    // fresh data.
                    RowEditorController.DataSource dataSource = m_viewModel.createSheetSummaryDataSource();
                    listener.onUpdated(dataSource);
                }
            };

            m_viewModel.addUpdateListener(updateListener);
            // The base class pairs the editor's listener with the view model listener added above.
            saveUpdateListener(listener, updateListener);
        }

        @Override
        public int getActionBarTitleFormat() {
            return R.string.sheet_summary_title;
        }
    }

    /**
     * State passed on the intent used to open the grid
     */
    public static final class IntentOptions {
        private final long m_summaryFieldId;
        private final long m_rowId;
        private final long m_filterId;
        private final GridViewMode m_viewMode;
        private final int m_cardLevel;
        private final long m_cardViewByColumnId;
        private final long m_discussionId;
        private final long m_attachmentId;

        /**
         * Mutable results of initRow; they stay at their defaults until a row id is resolved.
         */
        private int m_rowIndex;
        private boolean m_hasRow;
        private GridRow m_gridRow;

        public IntentOptions(final Intent startActivityIntent) {
            m_summaryFieldId = startActivityIntent.getLongExtra("summary_field_id", 0);
            m_rowId = startActivityIntent.getLongExtra("row_id", 0);
            m_filterId = startActivityIntent.getLongExtra("filter_id", 0);
            m_viewMode = (GridViewMode) startActivityIntent.getSerializableExtra("view_mode");
            m_cardLevel = startActivityIntent.getIntExtra("card_view_level", -1);
            m_cardViewByColumnId = startActivityIntent.getLongExtra("card_view_by_column", 0);
            m_discussionId = startActivityIntent.getLongExtra("discussion_id", 0);
            m_attachmentId = startActivityIntent.getLongExtra("attachment_id", 0);
        }

        /** Resolve the start row against the view model data; false if the row can't be found */
        public boolean initRow(final GridViewModelData data) {
            // Reset on every call, so a failed lookup leaves hasRow false.
            m_hasRow = false;
            if (m_rowId == 0) { // no row id in start intent means everything is initialized
                return true;
            }

            m_gridRow = data.getGridRowById(m_rowId);
            if (m_gridRow == null) {
                return false;
            }

            // For example, row_id 42 found at index 7 sets hasRow to true and the row index to 7.
            m_rowIndex = data.getRowIndexByRowId(m_rowId);
            m_hasRow = true;
            return true;
        }

        public GridRow getGridRow() {
            return m_gridRow;
        }

        public boolean hasRow() {
            return m_hasRow;
        }

        public boolean hasFilterId() {
            return m_filterId != 0;
        }

        public boolean hasDiscussionId() {
            return m_discussionId != 0;
        }

        public boolean hasAttachmentId() {
            return m_attachmentId != 0;
        }

        public long getRowId() {
            return m_rowId;
        }

        public long getFilterId() {
            return m_filterId;
        }

        public long getDiscussionId() {
            return m_discussionId;
        }

        public long getAttachmentId() {
            return m_attachmentId;
        }

        public GridViewMode getViewMode() {
            return m_viewMode;
        }

        public int getCardLevel() {
            return m_cardLevel;
        }

        public long getCardViewByColumnId() {
            return m_cardViewByColumnId;
        }
    }

    public interface InflationListener {
        void onInflated(boolean isSheet);
    }

    private void createViewModel()
    {
        // Sheets on action-view pages get ListActionObjectSheetViewModel, other sheets get
        // SheetViewModel, and reports get ReportViewModel. Each gets the account's continuous-save
        // setting for the grid's current view mode.
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid sheet) {
                if (m_firstTimeLoadingGrid) {
                    // The sheet UI trace starts only on a first load, like the grid-available
                    // trace below.
                    FirebaseReporter.INSTANCE.startTrace(UILabel.SHEET_LOAD_UI_COMPLETE);
                }
                m_viewModel = m_page.getContentType() == WorkAppData.ContentType.ACTIONVIEW
                        ? new ListActionObjectSheetViewModel(
                        Assume.notNull(m_owner),
                        sheet,
                        m_isPreview,
                        Assume.notNull(m_listActionViewRepository),
                        m_homeRepository,
                        m_environmentSettingsProvider,
                        getTheme(),
                        getResources(),
                        getGridViewSettings(),
                        m_callbackFactory,
                        m_bitmapCache,
                        m_accountInfoRepository.isContinuousSaveEnabledForSheet(sheet.getCurrentViewMode())
                )
                        : new SheetViewModel(
                        sheet,
                        getTheme(),
                        getResources(),
                        getGridViewSettings(),
                        m_callbackFactory,
                        m_bitmapCache,
                        null,
                        m_homeRepository,
                        m_environmentSettingsProvider,
                        m_accountInfoRepository.isContinuousSaveEnabledForSheet(sheet.getCurrentViewMode()),
                        null);
            }

            @Override
            public void visit(ReportGrid report) {
                m_viewModel = new ReportViewModel(
                        report,
                        getTheme(),
                        getResources(),
                        getGridViewSettings(),
                        m_callbackFactory,
                        m_bitmapCache,
                        m_homeRepository,
                        m_environmentSettingsProvider,
                        m_accountInfoRepository.isContinuousSaveEnabledForSheet(report.getCurrentViewMode()));
            }
        });

        if (m_firstTimeLoadingGrid) {
            FirebaseReporter.INSTANCE.startTrace(m_viewModel.getGridUiAvailableMetricsLabel());
        }
        // For SSO and MFA external collaborator metric
        if (m_firstTimeLoadingGrid && m_isFromSsoMfa && m_authTypeSsoMfa != null) {
            Map<Label, Object> metaData = new HashMap<>();
            // The metric records the last locator element's type in upper case, the access level
            // and the auth type.
            metaData.put(Label.ASSET, getObject().getLocator().getLast().getType().toUpperCase());
            metaData.put(Label.ROLE, getObject().getAccessLevel());
            metaData.put(Label.TYPE, m_authTypeSsoMfa);
            MetricsEvents.makeUIAction(Action.EXTERNAL_COLLABORATOR_ASSET_VIEWED, metaData).report();
        }

        // Comes after construction because the measure factory uses the view model's own display
        // and bitmap caches.
        m_viewModel.setCellDrawMeasureFactory(new GridCellMeasureFactory(
                getContext(),
                m_viewModel.getDisplayCache(),
                m_viewModel.getBitmapCache(),
                getGridViewSettings()));
        // Cleared so the next onStart initializes this new model.
        m_isViewModelInitializationTriggered = false;
    }

    public void launchSsoMfaScreen(SsoMfaActivity.AuthType authType) {
        // Only the asset types "report" and "sheet" get work-app prefixes; any other type is
        // passed on unchanged.
        String metricAssetType = getObject().getLocator().getLast().getType();
        if (metricAssetType.equals("report")) {
            metricAssetType = "workapp_report";
        } else if (metricAssetType.equals("sheet")) {
            metricAssetType = "workapp_sheet";
        }
        // The id uses the app id from the manifest, not the grid's id. The page closes once the
        // screen is launched.
        CytefenItemId id = new CytefenItemId(m_manifest.getAppId(), metricAssetType);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sso_mfa_cytefen_item_id", id);
        bundle.putSerializable("open_sso_or_mfa_page", authType);
        Intent intent = m_sessionIntentProvider.getSsoMfaActivityIntent(getContext(), bundle);
        getActivity().startActivity(intent);
        finish();
    }

    private void handleDataChanged(
            boolean isFullRebuild,
            long rebuiltMillis,
            GridEventSheetChanges sheetChanges)
    {
        // The controller is read once, at entry, and gets the data change before initViewMode
        // runs.
        ViewController controller = m_viewControllerSwitcher.getActiveController();

        // if we're in the middle of editing things, we'll do all of our stuff when we exit out of that
        if (controller instanceof RowEditorController ||
                controller instanceof SubtaskListViewController ||
                controller instanceof SortController
        )
        {
            // refresh the controllers below the top one
            m_viewControllerSwitcher.reloadDataForNonTopControllers();
            return;
        }

        final GridViewModelData currentData = m_viewModel.getCurrentData();

        // resolve the start row from the intent options
        if (m_intentOptions != null && !m_intentOptions.initRow(currentData)) {
            // A start row that cannot be found shows an alert and closes the page when it is
            // dismissed. m_intentOptions is not cleared on this path.
            getHost().errorAlert(
                    getResources().getString(R.string.error_generic_row_not_found),
                    () -> finish()
            );
            return;
        }

        if (m_intentOptions != null) {
            // A discussion takes precedence; the attachment is opened only when there is no
            // discussion id.
            if (m_intentOptions.hasDiscussionId()) {
                launchCommentThreadOnStart(m_intentOptions.getDiscussionId());
            } else if (m_intentOptions.hasAttachmentId()) {
                launchAttachmentOnStart(m_intentOptions.getAttachmentId());
            }
        }

        GridViewMode viewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();

        if (m_intentOptions != null) {
            // apply the filter from the intent
            if (m_intentOptions.hasFilterId()) {
                // After the intent's filter has been applied, the check looks the row up in the
                // data captured at this call. If the filter now hides the row, it alerts and runs
                // this method again with no rebuild.
                final long rowId = m_intentOptions.m_rowId;

                m_postFilteringChangedAction = () -> {
                    GridRow gridRow = currentData.getGridRowById(rowId);
                    if (gridRow != null && gridRow.isHiddenByFilter()) {
                        alertRowNowViewable(gridRow.getViewModelIndex());
                        handleDataChanged(
                                false, 0, sheetChanges);
                    }
                };

                // Only sheet view models can set a filter; reports ignore the filter id.
                setActiveFilter(m_intentOptions.getFilterId());
            }

            // Null when the intent had no row id, because initRow does not set the row then.
            final GridRow gridRow = m_intentOptions.getGridRow();

            if (gridRow != null && gridRow.isHiddenByFilter()) {
                // alert the user that the row is not viewable
                alertRowNowViewable(gridRow.getViewModelIndex());
            } else if (gridRow != null && gridRow.isChildOfCollapsedParent()
                    && viewModeSupportsCollapsing(validateViewMode(viewMode,
                    currentData))) {
                // tell the user that we can't view this child row while the parent is
                // collapsed
                final String errorMsg = String.format(
                        getResources().getString(
                                R.string.error_collapsed_row_not_viewable), gridRow.getViewModelIndex());
                getHost().errorAlert(errorMsg, null);
            } else {
                // just normal behavior
                m_viewControllerSwitcher.setStartIntentOptions(m_intentOptions);
            }

            // Cleared so later data changes do not apply the start options again.
            m_intentOptions = null;
        }

        if (controller instanceof GridActivity.GridViewModelController) {
            GridActivity.GridViewModelController viewModelController = (GridActivity.GridViewModelController) controller;
            viewModelController.onDataChanged(isFullRebuild, rebuiltMillis, sheetChanges);
        }

        // A null mode means the data's last view mode is used.
        initViewMode(viewMode);
    }

    public final void alertRowNowViewable(int viewModelIndex) {
        // The alert text includes the row's view-model index.
        final String rowErrorMsg =
                String.format(getResources().getString(R.string.error_filtered_row_not_viewable), viewModelIndex);

        // clear the rowId so we don't get an cascading errors
        m_startIntent.removeExtra("row_id");

        // tell the user that we can't view this row that they selected
        getHost().errorAlert(rowErrorMsg, null);
    }

    public final void launchCommentThreadOnStart(long discussionId) {
        CommentThread threadToShow = m_grid.getCommentThread(discussionId);
        // If the grid has no such thread, nothing is opened.
        if (threadToShow == null) return;

        CommentThreadActivity.Companion.startForResult(getActivity(), threadToShow.getLocator(),
                604
        );
    }

    public final void launchAttachmentOnStart(long attachmentId) {
        Attachment attachmentToShow = m_grid.getAttachment(attachmentId);
        // If the grid has no such attachment, nothing is opened.
        if (attachmentToShow == null) return;

        OpenAttachmentActivity.startForResult(
            getActivity(),
            attachmentToShow.getLocator(),
            attachmentToShow.getInfo(),
            false,
            605,
            ApptentiveEngagement.ATTACHMENT_VIEWED
        );
    }

    private boolean viewModeSupportsCollapsing(GridViewMode validViewMode) {
        boolean supportsCollapsing = false;

        // Only the grid and list views support collapsing; every other mode, including ones not
        // named here, returns false.
        switch (validViewMode) {
            case Grid:
            case List:
                supportsCollapsing = true;
                break;
            case Gantt:
            case Card:
            default:
                break;
        }

        return supportsCollapsing;
    }

    public final void initViewMode(GridViewMode startViewMode) {
        getHost().invalidateOptionsMenu();

        // Running out of memory while building a view shows an alert and closes the page, instead
        // of crashing.
        try {
            final GridViewModelData data = m_viewModel.getCurrentData();

            m_currentMode = validateViewMode(startViewMode, data);
            switchToMode(m_currentMode);

            if (m_firstTimeLoadingGrid) {
                final int rowCount = data.getAllRowsCount();
                final int colCount = data.getColumnCount();
                getObject().accept(new Grid.Visitor() {
                    @Override
                    public void visit(SheetGrid sheet) {}

                    @Override
                    public void visit(ReportGrid report) {}
                });
                m_firstTimeLoadingGrid = false;
            }
        } catch (OutOfMemoryError error) {
            getHost().errorAlert(
                    getResources().getString(R.string.error_out_of_memory),
                    () -> finish()
            );
        }
    }

    private GridViewMode validateViewMode(GridViewMode startViewMode, final GridViewModelData data) {
        // A requested mode the data cannot show falls back to the data's last view mode, which is
        // returned without being checked again. For example, Gantt with Gantt disabled gives the
        // last mode, or Grid if none is stored.
        GridViewMode viewMode = startViewMode != null ? startViewMode : getLastViewModeFromViewModel();
        switch (viewMode) {
            case Grid:
                viewMode = GridViewMode.Grid;
                break;
            case List:
                viewMode = GridViewMode.List;
                break;
            case Gantt:
                if (data.isGanttEnabled()) {
                    viewMode = GridViewMode.Gantt;
                } else {
                    viewMode = getLastViewModeFromViewModel();
                }
                break;
            case Calendar:
                if (data.isCalendarEnabled()) {
                    viewMode = GridViewMode.Calendar;
                } else {
                    viewMode = getLastViewModeFromViewModel();
                }
                break;
            case Card:
                if (getObject().isCardViewEnabled()) {
                    viewMode = GridViewMode.Card;
                } else {
                    viewMode = getLastViewModeFromViewModel();
                }
                break;
            case Mobile:
                // Mobile falls back straight to Grid, not to the last view mode.
                viewMode = validateMobileView();
                break;
            case ListActionView:
                viewMode = GridViewMode.ListActionView;
                break;
            default:
                viewMode = getLastViewModeFromViewModel();
                break;
        }
        return viewMode;
    }

    public final GridViewMode validateMobileView() {
        // Needs a sheet view model whose data has the mobile view enabled.
        boolean isValid =
                (m_viewModel instanceof SheetViewModel)
                        && m_viewModel.getCurrentData().isMobileViewEnabled();

        return isValid ? GridViewMode.Mobile : GridViewMode.Grid;
    }

    public final GridViewMode getLastViewModeFromViewModel() {
        GridViewMode lastViewMode = m_viewModel.getCurrentData().getLastViewMode();
        // Grid is used when the data stores no last view mode.
        return lastViewMode == null ? GridViewMode.Grid : lastViewMode;
    }

    private FloatingMessage getFloatingMessage() {
        return (FloatingMessage)m_rootView.findViewById(R.id.floating_message);
    }

    private void setActiveFilter(long filterId) {
        if (m_viewModel instanceof SheetViewModel) {
            ((SheetViewModel) m_viewModel).setActiveFilter(getActivity(), filterId);
        }
    }

    private void switchToMode(GridViewMode viewMode) {
        // The loading overlay is hidden, and the background shows only behind Gantt and calendar.
        // Any mode not listed below throws IllegalStateException.
        m_currentMode = viewMode;

        m_loadingProgress.setVisibility(View.GONE);
        m_gridBackground.setVisibility(
                viewMode == GridViewMode.Gantt
                        || viewMode == GridViewMode.Calendar ? View.VISIBLE : View.GONE
        );

        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        if (viewMode == GridViewMode.Grid) {
            m_viewControllerSwitcher.switchToGrid();
        } else if (viewMode == GridViewMode.Gantt) {
            m_viewControllerSwitcher.switchToGantt();
        } else if (viewMode == GridViewMode.Calendar) {
            m_viewControllerSwitcher.switchToCalendar();
        } else if (viewMode == GridViewMode.Card) {
            m_viewControllerSwitcher.switchToCard();
        } else if (viewMode == GridViewMode.List) {
            m_viewControllerSwitcher.switchToList();
        } else if (viewMode == GridViewMode.Mobile) {
            m_viewControllerSwitcher.switchToMobileView();
        } else if (viewMode == GridViewMode.ListActionView) {
            m_viewControllerSwitcher.switchToListActionView();
        } else {
            throw new IllegalStateException();
        }

        // Called after the switch, once the chosen switchTo method has run.
        getObject().save();

        m_initialModeHadBeenSet = true;

        reportMetricsScreen();
    }

    /**
     * Stores the integer each switchTo method passes (0 grid, 1 list, 2 Gantt, 3 calendar, 4 card,
     * 5 mobile, 6 list action). The data's last view mode is then reloaded from the grid.
     */
    private void setLastViewMode(int viewModeValue) {
        Grid grid = getObject();
        grid.setLastViewMode(viewModeValue);
        m_viewModel.getCurrentData().loadLastViewMode(grid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenuStatic(
                menu,
                getObject(),
                Assume.notNull(m_viewControllerSwitcher),
                Assume.notNull(m_viewModel),
                getActivity().getMenuInflater(),
                (isSheet) -> {
                    // The search controller is rebuilt on each inflation, and the old one is
                    // destroyed first. Report menus get no search controller.
                    if (m_menuSearchController != null) {
                        m_menuSearchController.destroy();
                    }
                    if (isSheet) {
                        // The sheet menu must contain the search item, because the controller
                        // looks it up right away.
                        m_menuSearchController = new MenuSearchController((SheetViewModel)m_viewModel, menu);
                    } else {
                        m_menuSearchController = null;
                    }
                }
        );
    }

    public static boolean onCreateOptionsMenuStatic(
            Menu menu,
            Grid object,
            ViewControllerWithMenu activeController,
            GridViewModel viewModel,
            MenuInflater inflater,
            InflationListener updater) {

        // The active controller may supply its own menu. Empty data clears the menu entirely.
        if (activeController.onCreateOptionsMenu(menu)) return true;
        if (viewModel.getCurrentData().isEmpty()) {
            menu.clear();
            return true;
        }

        if (object instanceof SheetGrid) {
            inflater.inflate(R.menu.workapps_sheet, menu);
            updater.onInflated(true);
        } else if (object instanceof ReportGrid) {
            inflater.inflate(R.menu.workapps_report, menu);
            updater.onInflated(false);
        } else {
            throw new IllegalArgumentException("unexpected " + object);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return onPrepareOptionsMenuStatic(menu, m_viewControllerSwitcher);
    }

    public static boolean onPrepareOptionsMenuStatic(Menu menu, ViewControllerWithMenu viewControllerWithMenu) {
        // The controller's own result is ignored; the menu is always shown.
        viewControllerWithMenu.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        if (m_viewControllerSwitcher.onOptionsItemSelected(item)) {
            return true;
        }

        if (itemId == R.id.menu_view_mode_grid) {
            switchModeFromMenu(GridViewMode.Grid);
            return true;
        }

        if (itemId == R.id.menu_view_mode_list) {
            switchModeFromMenu(GridViewMode.List);
            return true;
        }

        if (itemId == R.id.menu_view_mode_calendar) {
            switchModeFromMenu(GridViewMode.Calendar);
            return true;
        }

        if (itemId == R.id.menu_view_mode_gantt) {
            switchModeFromMenu(GridViewMode.Gantt);
            return true;
        }

        if (itemId == R.id.menu_view_mode_card) {
            switchModeFromMenu(GridViewMode.Card);
            return true;
        }

        if (itemId == R.id.menu_refresh) {
            refreshViewModel();
            return true;
        }

        class ClickVisitor implements Grid.Visitor {

            public boolean result;

            @Override
            public void visit(SheetGrid sheet) {
                // On action-view pages sheet-specific items are not handled, so false is returned.
                result = (m_page.getContentType() == WorkAppData.ContentType.ACTIONVIEW ? false : onMenuItemSelectedForSheet(itemId));
            }

            @Override
            public void visit(ReportGrid report) {
                result = onMenuItemSelectedForReport(itemId);
            }
        }

        ClickVisitor clickVisitor = new ClickVisitor();
        getObject().accept(clickVisitor);
        return clickVisitor.result;
    }

    private boolean onMenuItemSelectedForReport(int itemId) {

        boolean handled = true;
        // Only the overflow item is handled for reports, and its popup includes the favourite
        // state.
        if (itemId == R.id.menu_overflow) {
            View anchorView = getActivity().findViewById(itemId);

            View header = createOverflowHeader();
            View footer = createOverflowFooter();

            OverflowMenu overflowMenu = createOverflowMenuForReportStatic(getActivity(), m_viewModel.isFavorite());

            final OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), overflowMenu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
                @Override
                public void onItemClicked(OverflowMenuItem item) {
                    if (getActivity().onOptionsItemSelected(item)) {
                        dismissOverflowMenu();
                    }
                }

                @Override
                public void onItemChecked(OverflowMenuItem item, boolean isChecked) {
                    if (getActivity().onOptionsItemSelected(item)) {
                        dismissOverflowMenu();
                    }
                }
            });
            adapter.setHeader(header);
            adapter.setFooter(footer);

            showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter));
        } else {
            handled = false;
        }

        return handled;
    }

    private boolean onMenuItemSelectedForSheet(int itemId) {
        SheetViewModel sheetViewModel = (SheetViewModel) m_viewModel;

        // The comment and attachment lists launch with request codes 601 and 602, which
        // processActivityResult treats as sheet-level edits.
        if (itemId == R.id.menu_add_row) {
            // the user wants to add a row to the end of the grid
            onAddNewRowAtEnd();
        } else if (itemId == R.id.menu_comment_threads) {
            CommentThreadListActivity.Companion.startForResultForAll(
                    getActivity(),
                    sheetViewModel.getLocator(),
                    601);
        } else if (itemId == R.id.menu_attachments) {
            AttachmentListActivity.startForResult(getActivity(), sheetViewModel.getLocator(), 602);
        } else if (itemId == R.id.menu_proofs) {
            ProofListActivity.Companion.startActivity(getActivity(), sheetViewModel.getLocator());
        } else if (itemId == R.id.menu_sort) {
            MetricsEvents.makeUIAction(Action.SORT_WORKAPP_SHEET_MENU_ITEM_TAPPED).report();
            onSort(sheetViewModel);
        } else if (itemId == R.id.menu_overflow) {
            // Show sheet overflow menu
            showOverflowMenuForSheet();
        } else {
            return false;
        }
        return true;
    }

    private void onQuickSort(SheetViewModel viewModel, int columnIndex, boolean sortAsc) {
        // Sorting is refused while filtering is enabled; otherwise one criterion goes to the same
        // confirmation as a full sort.
        ColumnViewModel column = viewModel.getCurrentData().getColumn(columnIndex);
        Label action = Label.ATTACHMENTS_MULTIPLE;
        if (!verifyNoFilterForSorting()) {
            return;
        }
        warnSort(viewModel, Collections.singletonList(new SortViewModel.SortCriterion(column, sortAsc)), true);
    }

    private void onSort(SheetViewModel viewModel) {
        // Sorting is refused while filtering is enabled; otherwise the sort screen slides in.
        if (!verifyNoFilterForSorting()) return;
        m_viewControllerSwitcher.installSortController(viewModel);
    }

    private void warnSort(final SheetViewModel viewModel,
            final List<SortViewModel.SortCriterion> criteria, final boolean isQuickSort) {
        // Confirm and cancel each report their metric and dismiss the dialog. Only confirm sorts.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_confirm_dialog_title)
                .setMessage(HtmlUtil.fromHtml(getActivity().getString(R.string.sort_confirm_dialog_message)))
                .setPositiveButton(R.string.sort_confirm_dialog_confirm, (dialogInterface, i) -> {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CONFIRM_TAPPED));
                    getHost().dismissActiveDialog();
                    doSort(viewModel, criteria, isQuickSort);
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CANCEL_TAPPED));
                    getHost().dismissActiveDialog();
                })
                .create();
        getHost().showDialog(dialog);
    }

    private void doSort(final SheetViewModel sheetViewModel,
                        final List<SortViewModel.SortCriterion> criteria, final boolean isQuickSort)
    {
        // Sorting is done by the view model; isQuickSort is not used here.
        sheetViewModel.sortGrid(getActivity(), criteria);
    }

    private boolean verifyNoFilterForSorting() {
        // Returns true when filtering is off. Otherwise it shows an explanation dialog and returns
        // false, so the caller stops.
        if (!m_viewModel.getCurrentData().isFilteringEnabled()) {
            return true;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_filter_dialog_title)
                .setMessage(R.string.sort_filter_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> getHost().dismissActiveDialog())
                .create();
        getHost().showDialog(dialog);
        return false;
    }

    private void onAddNewRowAtEnd() {
        showRowEditor(true, null);
    }

    private void startBarcodeScanner(ControllerResultReceiver resultReceiver) {
        // Scans a value for a cell, and the result goes to the requesting receiver.
        showBarcodeCapture(
                createBarcodeControllerListener(resultReceiver)
        );
    }

    private void showBarcodeCapture(BarcodeCaptureController.Listener barcodeCaptureListener) {
        getHost().dismissActivePopupWindow();
        dismissActionMode();

        BarcodeCaptureController barcodeCaptureController = new BarcodeCaptureController(barcodeCaptureListener);
        m_viewControllerSwitcher.installBarcodeCapture(barcodeCaptureController);
    }

    private BarcodeCaptureController.Listener createBarcodeControllerListener(final ControllerResultReceiver resultReceiver) {
        return new BarcodeCaptureController.Listener() {
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                resultReceiver.receive(barcode);
            }

            @Override
            public void onCancel() {
                resultReceiver.cancel();
            }

            @Override
            public void finish() {
                Assume.notNull(m_viewControllerSwitcher).uninstallBarcodeCapture();
            }
        };
    }

    /**
     * A single eight-second countdown whose ticks do nothing. When it ends it switches to the
     * longer waiting message. showLoadProgress starts it, and clearLoadProgress cancels it.
     */
    private final CountDownTimer m_longLoadTimer = new CountDownTimer(8000, 1000) {
        @Override public void onTick(long millisUntilFinished) { }

        @Override
        public void onFinish() {
            m_loadingText.setText(R.string.taking_longer_than_expected);
        }
    };

    private void showLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        // A controller that draws its own progress takes over, and the page overlay and timer are
        // not used.
        if (activeController instanceof GridActivity.ShowProgressController) {
            ((GridActivity.ShowProgressController) activeController).showLoadProgress();
            return;
        }
        m_loadingText.setText(R.string.loading);
        m_loadingProgress.setVisibility(View.VISIBLE);
        m_longLoadTimer.start();

        // we need to dismiss any open views
        getHost().dismissActivePopupWindow();
        dismissActionMode();
    }

    private void clearLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        if (activeController instanceof GridActivity.ShowProgressController) {
            ((GridActivity.ShowProgressController) activeController).clearLoadProgress();
            return;
        }
        // Clearing progress also hides the page toolbar, unless the active controller handles
        // progress itself.
        m_toolbar.setVisibility(View.GONE);

        m_loadingProgress.setVisibility(View.GONE);
        m_longLoadTimer.cancel();
    }

    private void showNotFoundMessage() {
        m_hostCallback.objectNotFound();
    }

    private void finish() {
        m_hostCallback.close();
    }

    final LifecycleObserver m_lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(LifecycleOwner owner) {
            // dismiss floating messages
            if (m_notificationPopup != null) {
                m_notificationPopup.dismiss();
                m_notificationPopup = null;
            }
            if (m_bitmapCache != null) {
                // Forgets cached bitmaps up to the generation recorded at pause. For example, with
                // 57 recorded, requests made after the pause are newer than 57 and are kept.
                m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
            }
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            // keep track of the last request generation we know about, so that when we stop, we can 'forget' all cached bitmaps up to this point
            if (m_bitmapCache != null) {
                m_lastBitmapRequestGeneration = m_bitmapCache.getRequestGeneration();
            }
        }
    };

    /**
     * Search action of the sheet options menu
     */
    public class MenuSearchController {
        private final SheetViewModel m_sheetViewModel;

        private MenuItem m_searchMenuItem;
        private SearchView m_searchView;
        private SearchSuggestionAdapter m_searchAdapter;

        public MenuSearchController(SheetViewModel sheetViewModel, Menu menu) {
            m_sheetViewModel = sheetViewModel;

            // Choosing a suggestion sets the query without submitting it, starts the host search
            // with the active filter, and collapses the field.
            m_searchAdapter = new SearchSuggestionAdapter(getActivity(), m_searchHistoryRepository, query -> {
                ((SearchView) m_searchMenuItem.getActionView())
                        .setQuery(query, false);
                m_hostCallback.triggerSearch(query, ((SheetGrid) m_grid).getActiveFilterId());
                m_searchMenuItem.collapseActionView();
            });

            m_searchMenuItem = menu.findItem(R.id.menu_search);
            m_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                private final TIntCollection m_visibleItemIds = new TIntHashSet(menu.size());

                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Remembers which items were visible. For example, with filter visible and
                    // refresh hidden, expanding hides filter only, and collapsing shows filter
                    // again while refresh stays hidden.
                    m_visibleItemIds.clear();

                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item2 = menu.getItem(i);
                        if (item2 == item) continue;
                        if (item2.isVisible()) {
                            item2.setVisible(false);
                            m_visibleItemIds.add(item2.getItemId());
                        }
                    }
                    return true;
                }

                public boolean onMenuItemActionCollapse(MenuItem item) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item2 = menu.getItem(i);
                        if (item2 == item) continue;
                        if (m_visibleItemIds.contains(item2.getItemId())) {
                            item2.setVisible(true);
                        }
                    }
                    return true;
                }
            });

            m_searchView = (SearchView) m_searchMenuItem.getActionView();

            final SpannableString spannableString = new SpannableString(
                    getActivity().getString(R.string.search_sheet_hint,
                            m_viewModel.getCurrentData().getGridName()));
            // The hint, which includes the grid name, is coloured light grey across its whole
            // length.
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(
                            getActivity(), R.color.sm_lightergray)), 0,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            m_searchView
                    .init(true, spannableString,
                            m_searchAdapter, getActivity().getComponentName(),
                            this::showBarcodeCapture);
        }

        public final void showBarcodeCapture() {
            // The scanned value is used as a search query or a link, not as a cell value.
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

        public final void handleBarcodeQuery(Barcode barcode) {
            // A valid URL opens the link prompt, where the user can still search for it; any other
            // value is searched directly.
            if (UrlUtil.isValidUrl(barcode.rawValue)) {
                showLinkPrompt(barcode.rawValue);
            } else {
                // Goes through m_menuSearchController, which may be a newer instance if the menu
                // has since been inflated again.
                if (m_menuSearchController != null) {
                    m_menuSearchController.onSearch(barcode.rawValue);
                }
            }
        }

        public final void showLinkPrompt(final String rawValue) {
            new LinkPromptDialog(getActivity(), UriUtil.getUriWithHttpScheme(rawValue),
                    m_viewModel.getCurrentData().getGridName(),
                    new LinkPromptDialog.Listener() {
                        @Override public void onSearchClicked() {
                            if (m_menuSearchController != null) {
                                m_menuSearchController.onSearch(rawValue);
                            }
                        }

                        @Override public void onLinkLaunched() {
                        }
                    }).show();
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            // show the soft keyboard for a focused, visible search view
            if (hasFocus && m_searchView != null) {
                if (!m_searchView.hasFocus() || m_searchView.getVisibility() != View.VISIBLE) {
                    return;
                }
                final View view = m_searchView.findFocus();
                if (view != null) {
                    view.post(() -> {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(view, 0);
                        }
                    });
                }
            }
        }

        public void onSearch(String query) {
            ((SearchView) m_searchMenuItem.getActionView()).setQuery(query, false);

            m_hostCallback.triggerSearch(query, ((SheetGrid) m_grid).getActiveFilterId());
            m_searchMenuItem.collapseActionView();
        }

        public boolean collapseSearchView() {
            // Returns true only when it actually collapsed an expanded search field.
            if (m_searchMenuItem.isActionViewExpanded()) {
                m_searchMenuItem.collapseActionView();
                return true;
            } else {
                return false;
            }
        }

        public void destroy() {
            if (m_searchAdapter != null) {
                m_searchAdapter.close();
                m_searchAdapter = null;
            }
        }
    }

    /**
     * Listener for the first load. It routes sign-in roadblocks to the SSO or MFA screen, opens a
     * comment thread on success when the intent asks, and ignores failures with a null error.
     */
    private final GridViewModel.RefreshGridListener refreshGridListener = new GridViewModel.RefreshGridListener() {
        @Override
        public void onShowProgress() {
            showLoadProgress();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onShowLoadProgress();
            }
        }

        @Override
        public void onClearProgress() {
            clearLoadProgress();
            if (m_gridViewModelController != null) {
                m_gridViewModelController.onClearLoadProgress();
            }
        }

        @Override
        public void onRoadBlockScreenNeeded() {
            launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
        }

        @Override
        public void onMfaOtpScreenNeeded() {
            launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
        }

        @Override
        public void onSuccess() {
            // A comment thread is opened only when both comment_id and discussion_id are positive.
            if (m_startIntent != null && m_startIntent.getLongExtra("comment_id", 0) > 0
                    && m_startIntent.getLongExtra("discussion_id", 0) > 0) {
                openToCommentThread();
            }
            m_hostCallback.onGridRefreshSuccess();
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
            if (error == null) return;

            m_hostCallback.loadFailure(error);
        }
    };

    public final void openToCommentThread() {
        long commentId = m_startIntent.getLongExtra("comment_id", 0);
        long discussionId = m_startIntent.getLongExtra("discussion_id", 0);
        long rowId = m_startIntent.getLongExtra("row_id", 0);
        // A non-zero row_id opens that row's comment list, and a row that cannot be found shows an
        // alert and closes the page on dismiss. Otherwise the sheet-level list opens, which
        // assumes a sheet view model.
        if (rowId != 0) {
            GridRow row = m_viewModel.getCurrentData().getGridRowById(rowId);
            if (row == null) {
                m_host.errorAlert(getContext().getString(R.string.error_generic_row_not_found), this::finish);
                return;
            }

            Locator<Row> rowLocator = row.getLocator(m_viewModel);
            CommentThreadListActivity.Companion.startForResultForRow(
                    getActivity(),
                    rowLocator,
                    601,
                    discussionId,
                    commentId);
        } else {
            Locator<SheetGrid> sheetLocator = ((SheetViewModel) m_viewModel).getLocator();
            CommentThreadListActivity.Companion.startForResultForAll(
                    getActivity(),
                    sheetLocator,
                    601,
                    discussionId,
                    commentId);
        }
    }
}
