package com.cytefen.android.activity.sheet;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LiveData;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.Cytefen;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.GridEventsConnectionProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinator;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import javax.inject.Inject;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class GridActivity extends ObjectInfoActivity<Grid>
{
    /**
     * The map holds only toolbar actions that have a license request label. Lookups for any other
     * action item yield null.
     */
    public static final Map<ActionItem, Label> s_licenseRequestLabelForToolbarActionMap = new HashMap<>();

    public static final String PENDING_ACTIVITY_RESULTS_BUNDLE_KEY = "pending_activity_results";
    public static final String IS_FROM_SSO_MFA_BUNDLE_KEY = "is_from_sso_mfa";
    public static final String AUTH_TYPE_SSO_MFA_BUNDLE_KEY = "auth_type_sso_mfa";

    private static final int LONG_LOAD_TIMER_MILLIS = 8000;

    public interface FloatingMessageController
    {
        void showActiveMessageWithTimeout(int messageResId, int timeoutSeconds);

    }

    private static final String SUMMARY_FIELD_ID_EXTRA = "summary_field_id";
    private static final String ROW_ID_EXTRA = "row_id";
    private static final String FORCE_RELOAD_DATA_EXTRA = "STARTUP_FORCE_RELOAD_EXTRA";
    private static final String TOPMOST_VISIBLE_GRID_ROW_ID_KEY = "topmost_visible_grid_row_id";
    private static final String PREVIOUS_SHEET_LOCATOR_KEY = "previous_locator";

    /**
     * Clears the activity's reference to the overflow popup on dismiss, then forwards to the wrapped callback.
     */
    public final class OverflowMenuPopupCallback implements OverflowMenuPopup.Callback
    {
        public OverflowMenuPopup.Callback wrappedCallback;

        @Override
        public void onDismiss()
        {
            // The reference is cleared before the wrapped callback runs, so the wrapped callback
            // already sees no open popup. It is cleared even when no wrapped callback is set.
            m_listPopupWindow = null;
            if (wrappedCallback != null)
            {
                wrappedCallback.onDismiss();
            }
        }
    }

    static
    {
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

    //fields
    @Inject public ConversationsRepository m_conversationsRepository;
    @Inject public AsyncConversationsRepository m_asyncConversationsRepository;
    @Inject public HomeRepository m_homeRepository;
    @Inject public RecentsRepository m_recentsRepository;
    @Inject public SearchHistoryRepository m_searchHistoryRepository;
    public BitmapCacheImpl m_bitmapCache;
    @Inject public GridControllerFactory m_gridControllerFactory;
    @Inject public RowEditorControllerFactory m_rowEditorControllerFactory;
    @Inject public MobileViewControllerFactory m_mobileViewControllerFactory;
    @Inject public LicenseRequestControllerFactory m_licenseRequestControllerFactory;
    @Inject public GetEarliestDeprecationRuleUseCaseFactory m_getEarliestDeprecationRuleUseCaseFactory;
    @Inject public ConditionallyDisplayUpgradeScreenUseCaseFactory m_conditionallyDisplayUpgradeScreenUseCaseFactory;
    @Inject public SharedPreferencesManager m_sharedPreferencesManager;
    @Inject public SessionIntentProvider m_sessionIntentProvider;
    @Inject public EnvironmentSettingsProvider m_environmentSettingsProvider;
    @Inject public AccountInfoRepository accountInfoRepository;
    @Inject public GridEventsCoordinator gridEventsCoordinator;
    @Inject public GridEventsConnectionProvider gridEventsConnectionProvider;

    /**
     * Every forward to m_gridViewModelController is null-checked, because view model events can
     * arrive while no controller is installed.
     */
    public final GridViewModel.Listener m_gridViewModelListener = new GridViewModel.Listener()
    {
        @Override
        public void onShowLoadProgress()
        {
            GridActivity.this.showLoadProgress();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onShowLoadProgress();
            }
        }

        @Override
        public void onClearLoadProgress()
        {
            GridActivity.this.clearLoadProgress();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onClearLoadProgress();
            }
        }

        @Override
        public void onClearSortProgress()
        {
            // When sort progress clears, any open dialog and action mode are closed before the
            // controller is told.
            GridActivity.this.dismissActiveDialog();
            GridActivity.this.dismissActionMode();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onClearSortProgress();
            }
        }

        @Override
        public void dismissSort()
        {
            m_viewControllerSwitcher.dismissSort();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.dismissSort();
            }
        }

        @Override
        public void sortStarted()
        {
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.sortStarted();
            }
        }

        @Override
        public void onDataChanged(boolean fullyRebuilt, long buildTimeMillis, GridEventSheetChanges changes)
        {
            handleDataChanged(fullyRebuilt, buildTimeMillis, changes);
        }

        @Override
        public void markHomeAsStale()
        {
            m_homeRepository.markAsStale();
        }

        @Override
        public void clearPendingCommentsAndAttachments()
        {
            // Pending submissions are cleared by the defining sheet id, not by any other id of
            // this grid.
            long definingSheetId = getObject().getDefiningSheetId();
            m_asyncConversationsRepository.clearPendingSubmissionsForSheet(definingSheetId);
        }

        @Override
        public void onGridNotFound()
        {
            // Outside the government environment a missing grid opens the request access screen
            // instead. The controller is notified of the missing grid only in the government
            // branch.
            if(!m_environmentSettingsProvider.isGovEnvironment())
            {
                launchRequestAccessScreen();
            } else {
                showNotFoundMessage();
                if (m_gridViewModelController != null)
                {
                    m_gridViewModelController.onGridNotFound();
                }
            }
        }

        @Override
        public void onFailure(Throwable error)
        {
            // Any load failure closes the activity; the error itself is not shown or passed on
            // from here.
            finish();
        }

        @Override
        public void onRoadBlockScreenNeeded()
        {
            launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
        }

        @Override
        public void onMfaOtpScreenNeeded()
        {
            launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
        }

        @Override
        public void onRowVisibilityChanged()
        {
            invalidateOptionsMenu();
            // This assumes the view model already holds current data. The expansion state is
            // refreshed before the controller is told about the change.
            m_viewModel.getCurrentData().rowExpansionStateChanged();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onRowVisibilityChanged();
            }
        }

        @Override
        public void onFilteringChanged()
        {
            // A filter change also reports a row visibility change to the controller, and that
            // report comes first. Unlike onRowVisibilityChanged, it does not refresh the row
            // expansion state of the current data.
            GridActivity.this.dismissActionMode();
            invalidateOptionsMenu();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onRowVisibilityChanged();
                m_gridViewModelController.onFilteringChanged();
            }
        }

        @Override
        public void onCutRowIndexChanged()
        {
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onCutRowIndexChanged();
            }
        }

        @Override
        public void onDropRowIndexChanged(int oldDropRowIndex, int newDropRowIndex)
        {
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onDropRowIndexChanged(oldDropRowIndex, newDropRowIndex);
            }
        }

        @Override
        public void onRowChanged(int rowIndex)
        {
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onRowChanged(rowIndex);
            }
        }
    };

    // Lock items report the unlock label when the row or column is already locked.
    public static Label getLabelForToolbarActionItem(ActionItem actionItem, GridViewModelData data, GridSelection selection)
    {
        // Action items that are not in the map return null.
        Label label = s_licenseRequestLabelForToolbarActionMap.get(actionItem);
        if (label == Label.LOCK_ROW)
        {
            // The row at selection.y is cast to GridRow, so the caller must pass a selection whose
            // y is a valid row index of data. Lock column uses selection.x as a column index
            // instead.
            if (((GridRow) data.getRow(selection.y)).isLocked())
            {
                label = Label.UNLOCK_ROW;
            }
        }
        else if (label == Label.LOCK_COLUMN && data.getColumn(selection.x).isLocked())
        {
            label = Label.UNLOCK_COLUMN;
        }
        return label;
    }

    public static void startActivity(Context context, Locator<? extends Grid> gridLocator, Bundle extras)
    {
        Intent intent = getStartIntent(context, gridLocator);
        if (extras != null)
        {
            // Extras are added after the locator, so a key in extras that matches a locator key
            // overwrites it.
            intent.putExtras(extras);
        }
        startActivityAndMeasureLoadTime(context, intent);
    }

    public static void startActivityAndMeasureLoadTime(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityWithReturnLink(
        Context context,
        Locator<? extends Grid> locator,
        Locator<? extends Grid> previousLocator)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(PREVIOUS_SHEET_LOCATOR_KEY, previousLocator);
        startActivityAndMeasureLoadTime(context, intent);
    }

    public final ViewControllerSwitcherBase.PresenterAnimationListener m_installControllerAnimationListener = new ViewControllerSwitcherBase.PresenterAnimationListener()
    {
        @Override
        public void onAnimationStart()
        {
            // Touch events are disabled for the whole controller install animation and enabled
            // again when it ends.
            m_disableTouchEvents = true;
        }

        @Override
        public void onAnimationEnd()
        {
            m_disableTouchEvents = false;
        }
    };

    public final ActionModeProvider m_actionModeProvider = new ActionModeProvider()
    {
        public ActionMode m_actionMode;

        @Override
        public ActionMode startSupportActionMode(ActionMode.Callback actionModeCallback)
        {
            // Only the most recently started action mode is kept. Dismissing finishes that one and
            // is a no-op when none is active or when starting returned null.
            m_actionMode = GridActivity.this.startSupportActionMode(actionModeCallback);
            return m_actionMode;
        }

        @Override
        public void dismissActionMode()
        {
            if (m_actionMode == null)
            {
                return;
            }
            m_actionMode.finish();
            m_actionMode = null;
        }
    };

    // After the timeout the loading text tells the user that loading takes longer than expected.
    public final CountDownTimer m_longLoadTimer = new CountDownTimer(LONG_LOAD_TIMER_MILLIS, 1000L)
    {
        @Override
        public void onFinish()
        {
            // With an 8000 ms timer this fires 8 seconds after start. onTick does nothing, so the
            // 1000 ms interval has no visible effect.
            m_loadingText.setText(R.string.taking_longer_than_expected);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }
    };

    /**
     * The grid is read at call time, so holders of this function always see the activity's current
     * object rather than the value at construction.
     */
    public final Function0<Grid> m_getGridFunction = new Function0<Grid>()
    {
        @Override
        public Grid invoke()
        {
            return getObject();
        }
    };

    /**
     * Like the grid function, this returns whatever m_viewModel holds when it is invoked,
     * including null before createViewModel runs.
     */
    public final Function0<GridViewModel> m_getGridViewModelFunction = new Function0<GridViewModel>()
    {
        @Override
        public GridViewModel invoke()
        {
            return m_viewModel;
        }
    };

    /**
     * The lifecycle scope is cancelled when the activity is destroyed, so coroutines launched in
     * it do not outlive the activity.
     */
    public final CoroutineScope m_coroutineScope = LifecycleOwnerKt.getLifecycleScope(this);
    public final OverflowMenuPopupCallback m_overflowMenuCallback = new OverflowMenuPopupCallback();

    public static Intent getStartIntent(Context context, Locator<? extends Grid> locator)
    {
        Intent intent = new Intent(context, GridActivity.class);
        ObjectInfoActivity.fillIntent(intent, locator);
        // With CLEAR_TOP, an existing GridActivity in the task has the activities above it removed
        // instead of another grid being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getStartIntentWithViewMode(Context context, Locator<? extends Grid> locator, GridViewMode gridViewMode)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra("view_mode", gridViewMode);
        return intent;
    }

    public static Intent getStartIntentWithSummaryField(Context context, Locator<? extends Grid> locator, long summaryFieldId, boolean forceReload)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(SUMMARY_FIELD_ID_EXTRA, summaryFieldId);
        return intent;
    }

    public static Intent getStartIntentWithRow(Context context, Locator<? extends Grid> locator, long rowId, boolean forceReload)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(ROW_ID_EXTRA, rowId);
        // The force reload flag is stored only for row targets.
        intent.putExtra(FORCE_RELOAD_DATA_EXTRA, forceReload);
        return intent;
    }

    public final ViewControllerHost m_viewControllerHost = new ViewControllerHostImpl();

    public final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * This relies on m_handler being declared above it. Callbacks made by this factory are posted
     * to the main looper, so they run on the UI thread.
     */
    public final CallbackFactory m_callbackFactory = new CallbackFactory.FromHandler(m_handler);

    /**
     * This call has its own main looper handler. With CancelOnReset, a pending commit is cancelled
     * when the call is reset.
     */
    public final PendingModelCall m_commitCall = new PendingModelCall(new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())),
                                                                      EnumSet.of(PendingModelCall.Option.CancelOnReset));

    public final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<>();

    //controllers and presenters
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);

    //members
    public GridViewMode m_currentMode;
    public GridViewMode m_prevMode;

    public IntentOptions m_intentOptions;
    public GridProvider m_gridProvider;
    public boolean m_isFromSsoMfa;

    public SsoMfaActivity.AuthType m_authTypeSsoMfa;

    public MenuItem m_addToFavoritesMenuItem;
    public MenuItem m_removeFromFavoritesMenuItem;
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;
    public boolean m_disableTouchEvents;
    public boolean m_firstTimeLoadingGrid;
    public FloatingMessageController m_floatingMessageController;
    public View m_gridBackground;
    public GridViewModelController m_gridViewModelController;
    public GridViewSettings m_gridViewSettings;
    public LiveData<HomeRepository.HomeItem.Content> m_homeItemLiveData;
    public boolean m_initialModeHadBeenSet;
    public boolean m_isInitialized;
    public int m_lastBitmapRequestGeneration;
    public OverflowMenuPopup m_listPopupWindow;
    public View m_loadingProgress;
    public TextView m_loadingText;
    public MenuSearchController m_menuSearchController;
    public NotificationPopup m_notificationPopup;
    public Locator<? extends Grid> m_previousSheetLocator;
    public boolean m_queueActivityResults;
    public ViewGroup m_rootView;
    public Toolbar m_toolbar;
    public TextView m_toolbarTitle;
    public GridViewModel m_viewModel;
    public boolean refreshRequired;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Injection runs before super.onCreate, so the injected fields are already set when the
        // base class setup runs. When the application has no session component, nothing is
        // injected and every @Inject field stays null.
        SessionComponent sessionComponent = ((Cytefen) getApplicationContext()).getSessionComponent();
        if (sessionComponent != null)
        {
            sessionComponent.inject(this);
        }
        super.onCreate(savedInstanceState);

        // When the base class did not initialize, everything below is skipped. The view model,
        // bitmap cache, views and toolbar then stay null, and m_isInitialized stays false.
        if (!super.isInitialized())
        {
            return;
        }

        GridActivityExtensionsKt.checkForForcedUpgrades(this);
        // Observe the home item of the sheet being opened.
        m_homeItemLiveData = m_homeRepository.lookupContentLiveData(getObject().getLocator().getLast());
        m_homeItemLiveData.observe(this, content ->
        {
            // empty observer, only keeps the live data active
        });

        m_recentsRepository.recordAccessAsync(this, getObject().getLocator().getLast());

        m_bitmapCache = new BitmapCacheImpl(getSession(), getResources().getDisplayMetrics());

        m_gridViewSettings = new GridViewSettings(getTheme(), getResources());

        m_cellHyperlinkVisitor = new CellHyperlinkVisitor(this, getExternalUriLauncher(), m_getGridFunction);

        setContentView(R.layout.activity_grid);

        m_rootView = findViewById(R.id.grid_activity_root);

        // A null saved state means a fresh launch. This flag decides below whether the row and
        // comment targets from the intent are still honored.
        m_firstTimeLoadingGrid = savedInstanceState == null;

        m_loadingProgress = findViewById(R.id.loading_progress);
        // The loading text is looked up inside the progress view, so it exists only while that
        // layout contains it.
        m_loadingText = m_loadingProgress.findViewById(R.id.loading_text);

        m_toolbar = findViewById(R.id.root_toolbar);
        m_toolbarTitle = findViewById(R.id.toolbar_title_text);
        initToolbar();

        m_gridBackground = findViewById(R.id.grid_background);

        Intent activityStartupIntent = getIntent();

        createViewModel();
        m_gridProvider = new GridProvider(m_getGridFunction, m_getGridViewModelFunction);
        m_intentOptions = new IntentOptions(activityStartupIntent);

        // After recreation the saved bundle wins over the launch intent, because the intent still
        // carries the values from the first launch.
        if (savedInstanceState == null)
        {
            m_isFromSsoMfa = activityStartupIntent.getBooleanExtra(GridActivity.IS_FROM_SSO_MFA_BUNDLE_KEY, false);
        }
        else
        {
            m_isFromSsoMfa = savedInstanceState.getBoolean(GridActivity.IS_FROM_SSO_MFA_BUNDLE_KEY, false);
        }

        if (savedInstanceState == null)
        {
            m_authTypeSsoMfa = (SsoMfaActivity.AuthType)activityStartupIntent.getSerializableExtra(GridActivity.AUTH_TYPE_SSO_MFA_BUNDLE_KEY);
        }
        else
        {
            m_authTypeSsoMfa = (SsoMfaActivity.AuthType)savedInstanceState.getSerializable(GridActivity.AUTH_TYPE_SSO_MFA_BUNDLE_KEY);
        }

        if (!m_firstTimeLoadingGrid) {
            // these will have to be restored from the activity instance state if it's not the
            // first time
            m_intentOptions.clearRow();
            m_intentOptions.clearComment();
        }
        // The view model must already exist (createViewModel above) before it is initialized.
        // Saved state is restored only after initialization, so restored values apply to an
        // initialized view model.
        initViewModel(savedInstanceState, shouldForceReloadAtStartup(activityStartupIntent), getStartupRowIdFromIntent(activityStartupIntent));

        if (savedInstanceState != null)
        {
            restoreInstanceState(savedInstanceState);
        }

        // Set only after every step above has run. It stays false when the base class was not
        // initialized.
        m_isInitialized = true;

        reportOpenToApptentive();
    }

    public final void initToolbar()
    {
        m_toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(m_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle destinationBundle)
    {
        super.onSaveInstanceState(destinationBundle);

        // The queue is saved as a parcelable list, so ActivityResult entries must be Parcelable to
        // survive recreation.
        destinationBundle.putParcelableArrayList(PENDING_ACTIVITY_RESULTS_BUNDLE_KEY, m_activityResultQueue);
        destinationBundle.putBoolean(IS_FROM_SSO_MFA_BUNDLE_KEY, m_isFromSsoMfa);

        // The topmost visible row key is written only when both the provider and its row id are
        // non-null. A restored bundle may therefore lack TOPMOST_VISIBLE_GRID_ROW_ID_KEY.
        GridViewModel.OptimizationProvider optimizationProvider = m_viewModel.getOptimizationProvider();
        if (optimizationProvider != null)
        {
            Long optimizedGridRowId = optimizationProvider.getTopmostVisibleGridRowId();
            if (optimizedGridRowId != null)
            {
                destinationBundle.putLong(TOPMOST_VISIBLE_GRID_ROW_ID_KEY, optimizedGridRowId);
            }
        }

        m_bitmapCache.saveInstanceState(destinationBundle);

        m_viewControllerSwitcher.onSaveInstanceState(destinationBundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (m_menuSearchController != null)
        {
            m_menuSearchController.onWindowFocusChanged(hasFocus);
        }
    }

    public void onGridStateChange()
    {
        if (gridEventsCoordinator != null)
        {
            // Event processing is dispatched asynchronously rather than run on the caller's stack.
            // It is skipped when injection did not happen.
            Dispatcher.async(() -> gridEventsCoordinator.processEvents());
        }
    }
}
