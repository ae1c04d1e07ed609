/*
 * Hosts one sheet or report grid: it builds a GridViewModel for the opened Grid, loads it, then
 * picks a view mode and installs the matching root controller on a ViewControllerSwitcher stack.
 * Overlays such as the row editor, sort panel, barcode and location pickers, subtask list and
 * license flows are pushed above that root. View-model events arrive through
 * m_gridViewModelListener, which does activity-level work and forwards to the active
 * GridViewModelController cached by updateActiveController. Intent extras become an IntentOptions
 * that is consumed once after data first arrives. During a restore, activity results are queued
 * and replayed in order after restoreGrid succeeds. When continuous save applies and the engine is
 * the KMM wrapper, a GridEventsCoordinator applies live sheet changes or flags a needed refresh.
 */
package com.cytefen.android.activity.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import com.cytefen.android.AppController;
import com.cytefen.android.Cytefen;
import com.cytefen.android.R;
import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.column.ColumnListActivity;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.form.FormActivity;
import com.cytefen.android.activity.location.LocationController;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.proof.ProofListActivity;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.search.SearchSuggestionAdapter;
import com.cytefen.android.activity.search.SearchView;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerKt;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.settings.HelpActivity;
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
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.viewmodel.CardEditorDataSource;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.FilterListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.FormListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.barcode.ui.LinkPromptDialog;
import com.cytefen.android.di.SessionComponent;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ActionBarTitle;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.GridEventsConnectionProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinator;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinatorListener;
import com.cytefen.android.framework.util.DefaultErrorHandler;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.Form;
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
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.ActivityResult;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.GridViewModeUtil;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.MenuUtil;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.android.ux.overflowmenu.OverflowMenu;
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem;
import com.cytefen.android.ux.overflowmenu.OverflowMenuListAdapter;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;
import com.cytefen.android.widgets.MultiLineActionBarTitle;
import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.vision.barcode.Barcode;
import gnu.trove.TIntCollection;
import gnu.trove.set.hash.TIntHashSet;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.inject.Inject;

/**
 * Activity for a single grid, typed through ObjectInfoActivity so getObject() returns the opened
 * Grid. Behaviour that differs between sheets and reports is chosen with Grid.Visitor, which has
 * one method for SheetGrid and one for ReportGrid. Most state lives in public fields, and the
 * nested switcher, listeners and delegates read and write them directly.
 */
public final class GridActivity extends ObjectInfoActivity<Grid>
{
    /**
     * Maps toolbar actions to the license label checked before each action runs. The static block
     * below fills it, and getLabelForToolbarActionItem reads it. An action missing from the map
     * gives null, which the common UI controller treats as needing no license check.
     */
    public static final Map<ActionItem, Label> s_licenseRequestLabelForToolbarActionMap = new HashMap<>();

    /**
     * Bundle key for the queued activity results. startQueueingActivityResults reads the same text
     * as a literal string, so both must change together.
     */
    public static final String PENDING_ACTIVITY_RESULTS_BUNDLE_KEY = "pending_activity_results";

    /**
     * Used both as an intent extra on a fresh start and as a saved-state boolean. onCreate reads
     * whichever source applies, and onSaveInstanceState writes it back.
     */
    public static final String IS_FROM_SSO_MFA_BUNDLE_KEY = "is_from_sso_mfa";

    /**
     * Key for a serializable SsoMfaActivity.AuthType. It is read from the intent on a fresh start,
     * or from the saved state when recreating.
     */
    public static final String AUTH_TYPE_SSO_MFA_BUNDLE_KEY = "auth_type_sso_mfa";

    /**
     * Delay, in milliseconds, before m_longLoadTimer replaces the loading text.
     */
    private static final int LONG_LOAD_TIMER_MILLIS = 8000;

    /**
     * Implemented by view controllers that can show a transient message. updateActiveController
     * caches the top controller under this type, and onAddToFavorites uses it to confirm the
     * change.
     */
    public interface FloatingMessageController
    {
        void showActiveMessageWithTimeout(int messageResId, int iconResId);
    }

    /**
     * Several methods use these extra and state keys as literal strings ("summary_field_id",
     * "row_id", "STARTUP_FORCE_RELOAD_EXTRA", "topmost_visible_grid_row_id", "previous_locator").
     * Renaming a constant alone leaves those readers out of step.
     */
    private static final String SUMMARY_FIELD_ID_EXTRA = "summary_field_id";

    private static final String ROW_ID_EXTRA = "row_id";

    private static final String FORCE_RELOAD_DATA_EXTRA = "STARTUP_FORCE_RELOAD_EXTRA";

    private static final String TOPMOST_VISIBLE_GRID_ROW_ID_KEY = "topmost_visible_grid_row_id";

    private static final String PREVIOUS_SHEET_LOCATOR_KEY = "previous_locator";

    /**
     * Wraps the callback of whichever overflow popup is showing. When it is dismissed,
     * m_listPopupWindow is cleared so isOverflowMenuDismissed reports true, and the popup's own
     * callback still runs after that.
     */
    public final class OverflowMenuPopupCallback implements OverflowMenuPopup.Callback {
        public OverflowMenuPopup.Callback wrappedCallback;

        @Override
        public void onDismiss()
        {
            // The field is cleared before the wrapped callback runs, so anything that callback
            // triggers already sees no popup open.
            m_listPopupWindow = null;
            if (wrappedCallback != null)
            {
                wrappedCallback.onDismiss();
            }
        }
    }

    /**
     * Send, lock, update-request, hide-column and edit-column actions from the cell, row and
     * column toolbars are each gated by a license label. Lock labels may become unlock labels
     * later, depending on the current state.
     */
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

    /**
     * Its only use here is clearPendingCommentsAndAttachments, which drops the pending submissions
     * for the sheet that defines this grid.
     */
    @Inject public AsyncConversationsRepository m_asyncConversationsRepository;

    /**
     * Supplies the favorite state through m_homeItemLiveData, performs favorite changes and stale
     * marking, and gets the local item's name and favorite flag refreshed after each full data
     * change.
     */
    @Inject public HomeRepository m_homeRepository;

    @Inject public RecentsRepository m_recentsRepository;

    @Inject public SearchHistoryRepository m_searchHistoryRepository;

    /**
     * Not injected. onCreate creates it before createViewModel, which hands it to the view model.
     * onPause records its request generation, onStop and onNewIntent forget requests up to that
     * generation, and onDestroy closes it and sets it to null.
     */
    public BitmapCacheImpl m_bitmapCache;

    /**
     * Builds the GridController installed by switchToGrid.
     */
    @Inject public GridControllerFactory m_gridControllerFactory;

    /**
     * Builds every RowEditorController used here: new rows, existing rows, cards, the sheet
     * summary and restored editors.
     */
    @Inject public RowEditorControllerFactory m_rowEditorControllerFactory;

    @Inject public MobileViewControllerFactory m_mobileViewControllerFactory;

    @Inject public LicenseRequestControllerFactory m_licenseRequestControllerFactory;

    @Inject public GetEarliestDeprecationRuleUseCaseFactory m_getEarliestDeprecationRuleUseCaseFactory;

    @Inject public ConditionallyDisplayUpgradeScreenUseCaseFactory m_conditionallyDisplayUpgradeScreenUseCaseFactory;

    /**
     * Injected but not read by any method in this class.
     */
    @Inject public SharedPreferencesManager m_sharedPreferencesManager;

    /**
     * Builds intents for home, send, share, search, SSO/MFA and request-access screens, so these
     * screens are reached without naming their activity classes.
     */
    @Inject public SessionIntentProvider m_sessionIntentProvider;

    /**
     * onGridNotFound checks the gov-environment flag to choose between the request-access screen
     * and a not-found alert.
     */
    @Inject public EnvironmentSettingsProvider m_environmentSettingsProvider;

    /**
     * Decides per view mode whether continuous save is on. That choice sets up the view model in
     * createViewModel and decides whether the live events coordinator runs.
     */
    @Inject public AccountInfoRepository accountInfoRepository;

    /**
     * Non-null only while live grid events are running for the current mode.
     * startAndStopGridEventsCoordinatorIfNeeded creates and stops it, onDestroy stops it, and the
     * coordinator's callbacks check it again before reloading.
     */
    public GridEventsCoordinator gridEventsCoordinator;

    /**
     * Creates the events provider the coordinator listens to; it can return null, and then no
     * coordinator is started.
     */
    @Inject public GridEventsConnectionProvider gridEventsConnectionProvider;

    /**
     * Registered on the view model by initViewModel. Each callback first does the activity-level
     * work (progress, dialogs, menu, navigation) and then forwards to m_gridViewModelController.
     * That field is null whenever the top controller is not a GridViewModelController, so
     * forwarding is skipped under overlays.
     */
    public final GridViewModel.Listener m_gridViewModelListener = new GridViewModel.Listener()
    {
        @Override
        public void onShowLoadProgress()
        {
            // Activity progress runs first. If the top controller shows its own progress,
            // showLoadProgress hands off to it and returns early.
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
            // Sort completion closes any active dialog and action mode before the controller hears
            // about it.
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
            // dismissSort on the switcher removes the top controller only when it is a
            // SortController, so this is harmless when no sort panel is open.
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
            // handleDataChanged decides whether to only prime the controllers below an editor or
            // sort overlay, or to run the full first-load and mode handling.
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
            // Pending submissions are keyed by the grid's defining sheet id, not by the id in its
            // locator.
            long definingSheetId = getObject().getDefiningSheetId();
            m_asyncConversationsRepository.clearPendingSubmissionsForSheet(definingSheetId);
        }

        @Override
        public void onGridNotFound()
        {
            // Outside the gov environment the user is sent to the request-access screen and this
            // activity finishes. Only in the gov environment are the not-found alert shown and the
            // controller notified.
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
            // Any load failure reported here simply closes the activity.
            finish();
        }

        @Override
        public void onRoadBlockScreenNeeded()
        {
            // SSO and MFA roadblocks both go to launchSsoMfaScreen, which finishes this activity
            // after starting the auth screen.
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
            // The menu is rebuilt, and the data is told the row expansion state changed before the
            // controller redraws, so the controller reads the updated state.
            invalidateOptionsMenu();
            m_viewModel.getCurrentData().rowExpansionStateChanged();
            if (m_gridViewModelController != null)
            {
                m_gridViewModelController.onRowVisibilityChanged();
            }
        }

        @Override
        public void onFilteringChanged()
        {
            // A filter change sends both onRowVisibilityChanged and onFilteringChanged to the
            // controller, so the visible rows and the filter UI both refresh.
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
        // A missing mapping returns null. For example, ROW_TOOLBAR_LOCK maps to LOCK_ROW; if the
        // row at selection.y is locked, the result becomes UNLOCK_ROW. COLUMN_TOOLBAR_LOCK is
        // checked against the column at selection.x.
        Label label = s_licenseRequestLabelForToolbarActionMap.get(actionItem);
        if (label == Label.LOCK_ROW)
        {
            // Assumes the row at selection.y is a GridRow; the cast fails for any other row view
            // model.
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

    /**
     * Extras are merged after the locator and flags are set, so a caller's bundle can add to the
     * start intent or override its values.
     */
    public static void startActivity(Context context, Locator<? extends Grid> gridLocator, Bundle extras)
    {
        Intent intent = getStartIntent(context, gridLocator);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        // Both static launchers go through this one method.
        startActivityAndMeasureLoadTime(context, intent);
    }

    /**
     * Starts the intent unchanged; the name mentions load-time measurement, but this method does
     * none.
     */
    public static void startActivityAndMeasureLoadTime(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Opens another grid and stores the current one under PREVIOUS_SHEET_LOCATOR_KEY. If the new
     * grid is not found, showNotFoundMessage uses it to return to the previous sheet.
     */
    public static void startActivityWithReturnLink(
        Context context,
        Locator<? extends Grid> locator,
        Locator<? extends Grid> previousLocator)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(PREVIOUS_SHEET_LOCATOR_KEY, previousLocator);
        startActivityAndMeasureLoadTime(context, intent);
    }

    /**
     * Turns off touch input while an overlay slides in or out: dispatchTouchEvent drops every
     * event while m_disableTouchEvents is true. installSortController passes no listener, so
     * touches stay live during that panel's animation.
     */
    public final ViewControllerSwitcherBase.PresenterAnimationListener m_installControllerAnimationListener = new ViewControllerSwitcherBase.PresenterAnimationListener()
    {
        @Override
        public void onAnimationStart()
        {
            m_disableTouchEvents = true;
        }

        @Override
        public void onAnimationEnd()
        {
            m_disableTouchEvents = false;
        }
    };

    /**
     * Remembers the action mode it started so dismissActionMode can finish it. Calling dismiss
     * again is a no-op because the reference is cleared after finish. ViewControllerHostImpl keeps
     * its own separate action-mode reference.
     */
    public final ActionModeProvider m_actionModeProvider = new ActionModeProvider()
    {
        public ActionMode m_actionMode;

        @Override
        public ActionMode startSupportActionMode(ActionMode.Callback actionModeCallback)
        {
            // Can be null if the support library refuses to start the mode; dismissActionMode then
            // has nothing to finish.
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
        // showLoadProgress starts this timer and clearLoadProgress cancels it. If loading runs
        // past LONG_LOAD_TIMER_MILLIS the loading text changes. The one-second tick does nothing.
        @Override
        public void onFinish()
        {
            m_loadingText.setText(R.string.taking_longer_than_expected);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }
    };

    /**
     * Reads getObject() each time it is invoked instead of capturing a Grid. Collaborators that
     * hold this function therefore see whatever object the activity has at call time, including
     * after onNewIntent.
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
     * Likewise returns whatever m_viewModel holds at call time; createViewModel replaces that
     * model when a new intent arrives.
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
     * Coroutine scope tied to this activity's lifecycle; only the SheetViewModel receives it.
     */
    public final CoroutineScope m_coroutineScope = LifecycleOwnerKt.getLifecycleScope(this);

    /**
     * One wrapper instance serves every overflow popup; showOverflowPopup swaps in each new
     * popup's callback.
     */
    public final OverflowMenuPopupCallback m_overflowMenuCallback = new OverflowMenuPopupCallback();

    /**
     * Fills the locator through ObjectInfoActivity. With FLAG_ACTIVITY_CLEAR_TOP, activities above
     * an existing instance are closed; when that instance receives the intent, onNewIntent reloads
     * it for the new locator.
     */
    public static Intent getStartIntent(Context context, Locator<? extends Grid> locator)
    {
        Intent intent = new Intent(context, GridActivity.class);
        ObjectInfoActivity.fillIntent(intent, locator);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * IntentOptions reads the "view_mode" extra. initViewModel then pins it on the grid, and
     * handleDataChanged passes it to validateViewMode.
     */
    public static Intent getStartIntentWithViewMode(Context context, Locator<? extends Grid> locator, GridViewMode gridViewMode)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra("view_mode", gridViewMode);
        return intent;
    }

    /**
     * IntentOptions.getSummaryFieldId returns the id, and switchToGrid opens the sheet summary
     * after installing the grid controller when the id is non-zero.
     */
    public static Intent getStartIntentWithSummaryField(Context context, Locator<? extends Grid> locator, long summaryFieldId, boolean forceReload)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(SUMMARY_FIELD_ID_EXTRA, summaryFieldId);
        return intent;
    }

    /**
     * The row id becomes the startup row for refreshGrid and is resolved by IntentOptions.initRow.
     * The force flag is read by shouldForceReloadAtStartup, which defaults to true when the extra
     * is absent.
     */
    public static Intent getStartIntentWithRow(Context context, Locator<? extends Grid> locator, long rowId, boolean forceReload)
    {
        Intent intent = getStartIntent(context, locator);
        intent.putExtra(ROW_ID_EXTRA, rowId);
        intent.putExtra(FORCE_RELOAD_DATA_EXTRA, forceReload);
        return intent;
    }

    /**
     * Created at field initialisation, so the switcher built on a later field line already has its
     * host.
     */
    public final ViewControllerHost m_viewControllerHost = new ViewControllerHostImpl();

    /**
     * Handler on the main looper; callbacks built from m_callbackFactory run on the UI thread.
     */
    public final Handler m_handler = new Handler(Looper.getMainLooper());

    /**
     * Passed to both view models and to the behaviours built in BehaviorFactoryImpl.
     */
    public final CallbackFactory m_callbackFactory = new CallbackFactory.FromHandler(m_handler);

    /**
     * Holds the current column-add future from addSubtaskCheckboxColumn; setCurrent attaches the
     * DefaultCallback that clears progress and reports the outcome. It uses its own main-looper
     * handler, separate from m_handler.
     */
    public final PendingModelCall m_commitCall = new PendingModelCall(new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())),
                                                                      EnumSet.of(PendingModelCall.Option.CancelOnReset));

    /**
     * Holds activity results received while m_queueActivityResults is true. onSaveInstanceState
     * always writes it, startQueueingActivityResults puts saved entries back at the front, and
     * restoreActivityResult replays a copy and then empties it.
     */
    public final ArrayList<ActivityResult> m_activityResultQueue = new ArrayList<>();

    //controllers and presenters
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);

 // optional for performance
    public GridViewMode m_currentMode;

    /**
     * Set by switchToMode to the mode that was current before the switch; the KMM engine check
     * compares it with the new mode.
     */
    public GridViewMode m_prevMode;

    /**
     * Built from the start intent and consumed by the first full data change in handleDataChanged,
     * which hands it to the switcher and sets this field to null.
     */
    public IntentOptions m_intentOptions;

    /**
     * Answers editability and commentability questions for a selection, reading the grid and view
     * model through the supplier functions.
     */
    public GridProvider m_gridProvider;

    /**
     * True when the grid was opened after an SSO or MFA screen. It adds the external-collaborator
     * metric on first load and sends the user home when a not-found alert is dismissed with no
     * previous sheet.
     */
    public boolean m_isFromSsoMfa;

    public SsoMfaActivity.AuthType m_authTypeSsoMfa;

    /**
     * Captured in onCreateOptionsMenu; these items may be null when the inflated menu lacks them,
     * and updateMenuState checks for that.
     */
    public MenuItem m_addToFavoritesMenuItem;

    public MenuItem m_removeFromFavoritesMenuItem;

    /**
     * Opens hyperlinks in cells with the external URI launcher; it is shared by the grid
     * controller and every row editor listener.
     */
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;

    /**
     * Written only by m_installControllerAnimationListener.
     */
    public boolean m_disableTouchEvents;

    /**
     * True only when onCreate ran without saved state. It gates the performance traces and the
     * external-collaborator metric, and initViewMode clears it after the first successful mode
     * setup.
     */
    public boolean m_firstTimeLoadingGrid;

    /**
     * Null unless the top controller implements FloatingMessageController; refreshed by
     * updateActiveController.
     */
    public FloatingMessageController m_floatingMessageController;

    /**
     * Visible behind Gantt and Calendar views and while a new intent loads; switchToMode hides it
     * for other modes.
     */
    public View m_gridBackground;

    /**
     * Cached top controller used to forward listener events; refreshed after every stack change
     * except clearAll.
     */
    public GridViewModelController m_gridViewModelController;

    public GridViewSettings m_gridViewSettings;

    /**
     * Live favorite and home content for this grid. A null value is treated as not favorite by the
     * menu and overflow code.
     */
    public LiveData<HomeRepository.HomeItem.Content> m_homeItemLiveData;

    /**
     * Becomes true after the first switchToMode; reportMetricsScreen reports nothing before that.
     */
    public boolean m_initialModeHadBeenSet;

    /**
     * Combined with the base class flag in isInitialized(). onNewIntent and onDestroy set it
     * false, and dialog callbacks check it before touching the model.
     */
    public boolean m_isInitialized;

    /**
     * Bitmap request generation saved in onPause, so stale requests up to that point can later be
     * forgotten in one call.
     */
    public int m_lastBitmapRequestGeneration;

    /**
     * The overflow popup that is showing, or null; showOverflowPopup keeps at most one open.
     */
    public OverflowMenuPopup m_listPopupWindow;

    /**
     * Full-screen loading view. Its child text is replaced by m_longLoadTimer when loading runs
     * long.
     */
    public View m_loadingProgress;

    public TextView m_loadingText;

    /**
     * Exists only for sheets. onCreateOptionsMenu creates a new one on each inflation and destroys
     * the old one, and onDestroy destroys the last.
     */
    public MenuSearchController m_menuSearchController;

    /**
     * At most one popup: showNotificationPopup dismisses the previous one, and onStop dismisses
     * the current one.
     */
    public NotificationPopup m_notificationPopup;

    // The locator of the grid that was displayed before this one.
    public Locator<? extends Grid> m_previousSheetLocator;

    // While restoring, activity results are queued and processed in order once the
    // restore has finished.
    public boolean m_queueActivityResults;

    /**
     * Root of the activity layout; overlays are placed in its top controller container, and
     * configuration changes are sent down through it.
     */
    public ViewGroup m_rootView;

    /**
     * Activity-level toolbar. clearLoadProgress hides it once a controller takes over with its own
     * toolbar.
     */
    public Toolbar m_toolbar;

    public TextView m_toolbarTitle;

    /**
     * Either a SheetViewModel or a ReportViewModel, matching the grid type in createViewModel.
     * Sheet-only code casts it without checking.
     */
    public GridViewModel m_viewModel;

    /**
     * Set when the events coordinator reports that it can no longer apply changes. It tints the
     * refresh icon with the error color and shows the error item, until onGridRefreshComplete
     * clears it.
     */
    public boolean refreshRequired;

    /**
     * The order here matters: views and the bitmap cache exist before the view model; the view
     * model exists before the intent options are used; and initViewModel runs before any saved
     * state is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Injection runs before super.onCreate so the fields are set before base-class work
        // starts. Without a session component, nothing is injected.
        SessionComponent sessionComponent = ((Cytefen) getApplicationContext()).getSessionComponent();
        if (sessionComponent != null)
        {
            sessionComponent.inject(this);
        }
        super.onCreate(savedInstanceState);

        // If the base class could not set up its object, onCreate stops here. m_isInitialized
        // stays false, so isInitialized() is false and onCreateOptionsMenu returns false.
        if (!super.isInitialized())
        {
            return;
        }

        // Checks for forced upgrades before any loading starts.
        GridActivityExtensionsKt.checkForForcedUpgrades(this);
        // Observe the home item of the sheet being opened.
        m_homeItemLiveData = m_homeRepository.lookupContentLiveData(getObject().getLocator().getLast());
        m_homeItemLiveData.observe(this, content ->
        {
            // empty observer, only keeps the live data active
        });

        // Records access to this item in recents without blocking.
        m_recentsRepository.recordAccessAsync(this, getObject().getLocator().getLast());

        // Created before createViewModel, which passes m_bitmapCache into the view model and into
        // the cell measure factory.
        m_bitmapCache = new BitmapCacheImpl(getSession(), getResources().getDisplayMetrics());

        // Must exist before createViewModel, which reads it through getGridViewSettings().
        m_gridViewSettings = new GridViewSettings(getTheme(), getResources());

        m_cellHyperlinkVisitor = new CellHyperlinkVisitor(this, getExternalUriLauncher(), m_getGridFunction);

        setContentView(R.layout.activity_grid);

        m_rootView = findViewById(R.id.grid_activity_root);

        // Set before createViewModel, whose performance traces start only on a fresh load.
        m_firstTimeLoadingGrid = savedInstanceState == null;

        m_loadingProgress = findViewById(R.id.loading_progress);
        m_loadingText = m_loadingProgress.findViewById(R.id.loading_text);

        m_toolbar = findViewById(R.id.root_toolbar);
        m_toolbarTitle = findViewById(R.id.toolbar_title_text);
        // Makes the root toolbar the support action bar, so the menu callbacks have a bar to
        // inflate into.
        initToolbar();

        m_gridBackground = findViewById(R.id.grid_background);

        Intent activityStartupIntent = getIntent();

        // The view model must exist before initViewModel registers its listener and starts the
        // first load.
        createViewModel();
        m_gridProvider = new GridProvider(m_getGridFunction, m_getGridViewModelFunction);
        m_intentOptions = new IntentOptions(activityStartupIntent);
        m_previousSheetLocator = activityStartupIntent.getParcelableExtra(PREVIOUS_SHEET_LOCATOR_KEY);

        // On a fresh start the flag comes from the intent; when recreating it comes from the saved
        // state written by onSaveInstanceState.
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
        // With saved state, initViewModel only registers the listener; the load then runs through
        // restoreInstanceState and restoreGrid.
        initViewModel(savedInstanceState, shouldForceReloadAtStartup(activityStartupIntent), getStartupRowIdFromIntent(activityStartupIntent));

        // Restoring may queue activity results and run the commit restoration before the grid
        // reloads.
        if (savedInstanceState != null)
        {
            restoreInstanceState(savedInstanceState);
        }

        // Set last, so menu and dialog callbacks see an initialized activity only once the view
        // model and options are in place.
        m_isInitialized = true;

        reportOpenToApptentive();
    }

    /**
     * The title stays hidden on the action bar because displayTitleIfInPortrait writes the grid
     * name into the separate toolbar TextView.
     */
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
        // The base class saves its own state first; then the queued results, the SSO flag, the top
        // visible row, the bitmap cache and the controller stack are added.
        super.onSaveInstanceState(destinationBundle);

        // Always written, even when empty, because startQueueingActivityResults expects the list
        // to be present when restoring.
        destinationBundle.putParcelableArrayList(PENDING_ACTIVITY_RESULTS_BUNDLE_KEY, m_activityResultQueue);
        destinationBundle.putBoolean(IS_FROM_SSO_MFA_BUNDLE_KEY, m_isFromSsoMfa);

        // Saved only when the view model has an optimization provider and it reports a row.
        // onFinishRestoreInstanceState then reads it back as the row to measure from, getting 0L
        // when it is absent.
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

        // Each persistent controller writes its own bundle under its persistence id, which
        // setSavedState and getSaveStateAndClearPending read back after recreation.
        m_viewControllerSwitcher.onSaveInstanceState(destinationBundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The search controller uses window focus to decide when to show the soft keyboard.
        if (m_menuSearchController != null)
        {
            m_menuSearchController.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Runs the coordinator's event processing on a background dispatcher; this does nothing when
     * live events are not running.
     */
    public void onGridStateChange()
    {
        if (gridEventsCoordinator != null)
        {
            Dispatcher.async(() -> gridEventsCoordinator.processEvents());
        }
    }

    // ------------------------------------------------------------------------------------
    // Activity Methods
    //

    public interface InflationListener {
        /**
         * Called with true after the sheet menu is inflated and false after the report menu, so
         * the caller can create or drop the search controller.
         */
        void onInflated(boolean isSheet);
    }

    public GridViewSettings getGridViewSettings() {
        return m_gridViewSettings;
    }

    public ViewControllerSwitcher getViewControllerSwitcher() {
        return m_viewControllerSwitcher;
    }

    /**
     * Reuses this instance for another grid: it unlocks the old sheet, lets the base class switch
     * objects, clears the controller stack and mode, replaces the view model, and starts a fresh
     * load.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // unlock current sheet
        if (getObject() != null) {
            // The unlock must run before super.onNewIntent, while getObject() still returns the
            // sheet being left.
            AppController.getInstance().gridEditUnlock(getObject());
        }
        // Kept false during the switch so menu creation and dialog callbacks do not touch the
        // half-replaced state.
        m_isInitialized = false;
        super.onNewIntent(intent);
        // If the base class cannot resolve the new object, the activity stays uninitialized.
        if (!super.isInitialized()) {
            return;
        }
        m_recentsRepository.recordAccessAsync(this, getObject().getLocator().getLast());
        // Empties the stack so the next switchToMode builds a new root controller for the new
        // grid.
        m_viewControllerSwitcher.clearAll();
        // Clearing the modes makes validateViewMode pick from scratch, and makes the next
        // switchToMode record no previous mode.
        m_initialModeHadBeenSet = false;
        m_currentMode = null;
        m_prevMode = null;
        // The old model is destroyed before createViewModel replaces it.
        if (m_viewModel != null) {
            m_viewModel.destroy();
        }
        m_previousSheetLocator = intent.getParcelableExtra("previous_locator");
        initToolbar();
        // Shows the loading and background views again, because switchToMode hid them for the
        // previous grid.
        m_loadingProgress.setVisibility(View.VISIBLE);
        m_gridBackground.setVisibility(View.VISIBLE);
        // Clear bitmap cache requests that have previously been made before we render the new grid
        if (m_bitmapCache != null) {
            m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
        }
        // Recreate the view model for the newly opened grid
        createViewModel();
        invalidateOptionsMenu();
        // The new intent's options replace any left over; unlike onCreate, row and comment targets
        // are kept.
        m_intentOptions = new IntentOptions(intent);
        // A null bundle takes the fresh-load path, including opening comment threads when the
        // intent carries a discussion.
        initViewModel(null, shouldForceReloadAtStartup(intent), getStartupRowIdFromIntent(intent));
        m_isInitialized = true;

        reportOpenToApptentive();
    }

    /**
     * Reports a sheet-open or report-open engagement event depending on the grid type.
     */
    public final void reportOpenToApptentive() {
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid grid) {
                ApptentiveEngagement.SHEET_OPEN.report();
            }

            @Override
            public void visit(ReportGrid grid) {
                ApptentiveEngagement.REPORT_OPEN.report();
            }
        });
    }

    /**
     * Records the generation here, so onStop and onNewIntent forget only the bitmap requests made
     * before the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (m_bitmapCache != null) {
            m_lastBitmapRequestGeneration = m_bitmapCache.getRequestGeneration();
        }
    }

    @Override
    public void onStop() {
        // Dismissed on stop so the popup does not outlive the visible window.
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
            m_notificationPopup = null;
        }
        // Clear bitmap cache requests that have previously been made before we switch away from the grid.
        if (m_bitmapCache != null) {
            m_bitmapCache.forgetUpTo(m_lastBitmapRequestGeneration);
        }

        // The base class stop runs after the popup and bitmap cleanup.
        super.onStop();
    }

    /**
     * Ordering matters: the active controller is told first, then the pending row save is
     * preserved before the view model is destroyed, and then the search, bitmap and events
     * resources are released.
     */
    @Override
    public void onDestroy() {
        // unlock current sheet
        if (getObject() != null && isFinishing()) {
            // Unlocks only when the activity is finishing; a destroy for recreation keeps the edit
            // lock.
            AppController.getInstance().gridEditUnlock(getObject());
        }
        // Notify active controllers that we are about to destroy them.
        boolean fullDestroy = !isFinishing();
        if (m_viewControllerSwitcher.getActiveController() != null) {
            m_viewControllerSwitcher.getActiveController().onDestroy(fullDestroy);
        } else {
            fullDestroy = false;
        }

        if (m_viewModel != null) {
            // The pending row save goes to the background before destroy() detaches it.
            m_viewModel.preserveCurrentRowOperation(getActivity());
            // destroy() is called after preserveCurrentRowOperation, which the existing note
            // requires.
            m_viewModel.destroy();
            // Edits are abandoned when the activity is finishing or no controller was active.
            if (!fullDestroy) {
                // Abandon any current edits before the view goes away.
                m_viewModel.abandonEditsAndExitEditMode();
            }
        }
        if (m_menuSearchController != null) {
            m_menuSearchController.destroy();
            m_menuSearchController = null;
        }

        if (m_bitmapCache != null) {
            m_bitmapCache.close();
            m_bitmapCache = null;
        }

        // Stopped and set to null so late coordinator callbacks, which check the field, do
        // nothing.
        if (gridEventsCoordinator != null) {
            gridEventsCoordinator.stopEvents();
            gridEventsCoordinator = null;
        }

        m_isInitialized = false;

        super.onDestroy();
    }

    /**
     * True only when both the base object setup and this activity's own setup succeeded.
     */
    @Override
    public boolean isInitialized() {
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void reportMetricsScreen() {
        // Nothing is reported until a mode has been set. Sheets report all six modes; reports
        // report Grid, List, Gantt and Calendar only.
        if (m_initialModeHadBeenSet && (m_currentMode != null)) {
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
                // Card and Mobile fall into default for reports and report nothing.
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
                    // only some report view modes are reported
                    break;
                }
            }
        }
    }

    /**
     * The super call is left out on purpose, as the lint suppression shows. While a restore is
     * running, results are queued for restoreActivityResult; otherwise any popup is dismissed and
     * the result is handled at once.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_queueActivityResults) {
            m_activityResultQueue.add(new ActivityResult(requestCode, resultCode, data));
        } else {
            dismissActivePopupWindow();
            processActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The switcher consumes Back first, usually by popping an overlay. When this activity is the
     * task root, Back opens home with this item highlighted instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (m_viewControllerSwitcher.onBackPressed()) {
            return;
        }

        if (isTaskRoot()) {
            Intent intent = m_sessionIntentProvider.getHomeAndHighlightIntent(this, Assume.notNull(getObject().getLocator().getLast()));
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false before initialization shows no menu.
        if (!isInitialized()) {
            return false;
        }
        // The inflation listener rebuilds the search controller each time, destroying the previous
        // one so its suggestion adapter is closed. Reports get null.
        final boolean result = onCreateOptionsMenuStatic(menu, getObject(), m_viewControllerSwitcher, Assume.notNull(m_viewModel), getMenuInflater(), refreshRequired, getResources(), getTheme(), isSheet -> {
            if (m_menuSearchController != null) {
                m_menuSearchController.destroy();
            }
            m_menuSearchController = isSheet ? new MenuSearchController((SheetViewModel) m_viewModel, menu) : null;
        });

        // Looked up after inflation so onPrepareOptionsMenu can switch them with the favorite
        // state.
        m_addToFavoritesMenuItem = menu.findItem(R.id.menu_add_to_favorites);
        m_removeFromFavoritesMenuItem = menu.findItem(R.id.menu_remove_from_favorites);

        return result;
    }

    /**
     * Static, so it can run with any ViewControllerWithMenu and view model. The order is: the
     * controller may take the whole menu; empty data clears the menu; otherwise the sheet or
     * report menu is inflated. Any other Grid type throws IllegalArgumentException.
     */
    public static boolean onCreateOptionsMenuStatic(final Menu menu, Grid grid, final ViewControllerWithMenu viewControllerWithMenu,
                                                    @NonNull final GridViewModel viewModel, final MenuInflater menuInfalter, final boolean refreshRequired,
                                                    final Resources resources, final Resources.Theme theme, InflationListener listener) {
        if (viewControllerWithMenu.onCreateOptionsMenu(menu)) {
            return true;
        }

        // With no data loaded, no items are shown; the method still returns true.
        if (viewModel.getCurrentData().isEmpty()) {
            menu.clear();
            return true;
        }

        if (grid instanceof SheetGrid) {
            menuInfalter.inflate(R.menu.activity_sheet, menu);
            listener.onInflated(true);

            // The cast relies on createViewModel pairing a SheetGrid with a SheetViewModel.
            SheetViewModel.SheetData sheet = (SheetViewModel.SheetData) Assume.notNull(viewModel).getCurrentData();

            final MenuItem conversationItem = menu.findItem(R.id.menu_conversation);

            // The unread badge icon and its content description change together, so screen readers
            // announce unread conversations.
            if (sheet.hasUnreadConversations()) {
                conversationItem.setIcon(R.drawable.ic_comments_with_red_dot);

                // Resources and theme may be null; descriptions and the tinted icon are then
                // skipped.
                if (resources != null) {
                    conversationItem.setContentDescription(resources.getString(R.string.action_bar_unread_conversations_content_description));
                }
            } else {
                conversationItem.setIcon(R.drawable.ic_overflow_comments);

                if (resources != null) {
                    conversationItem.setContentDescription(resources.getString(R.string.action_bar_conversations_content_description));
                }

            }

            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            if ((refreshItem != null) && (resources != null) && (theme != null)) {
                final VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, R.drawable.ic_action_bar_refresh_icon, theme);
                final TypedValue tv = new TypedValue();

                if (drawable != null) {
                    // The refresh icon takes the theme's error color while refreshRequired is
                    // true, and the on-surface color otherwise.
                    if (refreshRequired) {
                        theme.resolveAttribute(R.attr.colorError, tv, true);
                    } else {
                        theme.resolveAttribute(R.attr.colorOnSurface, tv, true);
                    }

                    drawable.setTint(tv.data);
                    refreshItem.setIcon(drawable);
                }
            }

            // The error item is assumed to exist in the sheet menu and is shown only while a
            // refresh is required.
            final MenuItem errorItem = menu.findItem(R.id.menu_error);
            errorItem.setVisible(refreshRequired);

        } else if (grid instanceof ReportGrid) {
            menuInfalter.inflate(R.menu.activity_report, menu);
            listener.onInflated(false);
        } else {
            throw new IllegalArgumentException("unexpected " + grid);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Favorite state comes from the live data's current value; a null value means not
        // favorite.
        final HomeRepository.HomeItem.Content homeItemResource = Assume.notNull(m_homeItemLiveData).getValue();
        boolean isFavorite = (homeItemResource != null) && homeItemResource.getFavorite();
        Grid currentObject = getObject();

        return onPrepareOptionsMenuStatic(menu, this, m_viewControllerSwitcher, Assume.notNull(m_viewModel).getCurrentData(),
                m_currentMode, m_addToFavoritesMenuItem, m_removeFromFavoritesMenuItem, isFavorite, currentObject);
    }

    public static boolean onPrepareOptionsMenuStatic(final Menu menu, final Context context, final ViewControllerWithMenu viewControllerWithMenu, final GridViewModelData gridData, final GridViewMode currentMode, final MenuItem addToFavoritesMenuItem, final MenuItem removeFromFavoritesMenuItem, final boolean isFavorite, final Grid currentObject) {
        // A controller that prepares the menu itself skips the favorite and view-mode updates.
        if (viewControllerWithMenu.onPrepareOptionsMenu(menu)) {
            return true;
        }

        // Only one of the two favorite items is visible at a time.
        updateMenuState(addToFavoritesMenuItem, removeFromFavoritesMenuItem, isFavorite);

        // if we don't know the current mode then just leave the view mode items untouched
        if (currentMode != null) {
            MenuUtil.setupViewModeMenu(menu, context, gridData, currentMode);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // Any popup and action mode close before an item is handled, so they do not stay over the
        // screen the item opens.
        dismissActivePopupWindow();
        dismissActionMode();

        // The active controller gets the first chance at every item, including the view-mode
        // items.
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

        if (itemId == R.id.menu_view_mode_mobile) {
            switchModeFromMenu(GridViewMode.Mobile);
            return true;
        }

        if (itemId == R.id.menu_favorites) {
            // Toggle the favorite state of the checkable item.
            onAddToFavorites(!item.isChecked());
            return true;
        }

        if (itemId == R.id.menu_add_to_favorites) {
            onAddToFavorites(true);
            return true;
        }

        if (itemId == R.id.menu_remove_from_favorites) {
            onAddToFavorites(false);
            return true;
        }

        // Up goes home: from the task root it opens the home screen; either way the activity
        // finishes.
        if (itemId == android.R.id.home) {
            gotoHome();
            return true;
        }

        if (itemId == R.id.menu_share) {
            onShare();
            return true;
        }

        if (itemId == R.id.menu_help) {
            onHelp();
            return true;
        }

        // Records the filter-applied refresh metric before the user-triggered refresh.
        if (itemId == R.id.menu_refresh) {
            recordRefreshMetrics();
            refreshViewModel();
            return true;
        }

        if (itemId == R.id.menu_error) {
            showRefreshRequiredAlertDialog();
        }


        // A one-element array lets the anonymous visitor pass its result out.
        final boolean[] result = new boolean[]{false};

        getObject().accept(new Grid.Visitor() {

            @Override
            public void visit(SheetGrid grid) {
                result[0] = onMenuItemSelectedForSheet(itemId);
            }

            @Override
            public void visit(ReportGrid grid) {
                result[0] = onMenuItemSelectedForReport(itemId);
            }
        });

        // Items that neither the sheet nor the report handler claims go to the base class; false
        // is returned only when that also declines.
        if (!result[0]) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shown from the error menu item. The dialog cannot be dismissed by touching outside it, only
     * by its OK button.
     */
    public final void showRefreshRequiredAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.grid_error_event_parse_issue_title);
        builder.setMessage(R.string.grid_error_event_parse_issue_body);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> dialog.dismiss());
        final Dialog parseErrorDialog = builder.create();
        parseErrorDialog.setCanceledOnTouchOutside(false);
        showDialog(parseErrorDialog);
    }

    /**
     * Only refreshes made while filtering is on are counted.
     */
    public final void recordRefreshMetrics() {
        if (m_viewModel.getCurrentData().isFilteringEnabled()) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report();
        }
    }

    // Handles any menu options specific to a report
    // Returns whether the menu action has been handled
    public final boolean onMenuItemSelectedForReport(final int itemId) {
        if (itemId == R.id.menu_overflow) {
            // The anchor is the toolbar's overflow item view, found by its menu id.
            final View anchorView = getActivity().findViewById(itemId);
            final View header = createOverflowHeader();
            final View footer = createOverflowFooter();

            // The favorite state fills the checkable favorites item in the report overflow.
            final HomeRepository.HomeItem.Content homeItemResource = Assume.notNull(m_homeItemLiveData).getValue();
            final boolean isFavorite = (homeItemResource != null) && homeItemResource.getFavorite();

            final OverflowMenu menu = createOverflowMenuForReportStatic(getActivity(), isFavorite);
            // Taps go back through onOptionsItemSelected, so overflow items share the toolbar
            // handling. The popup closes only when an item was handled.
            final OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), menu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
                @Override
                public void onItemClicked(OverflowMenuItem menuItem) {
                    if (getActivity().onOptionsItemSelected(menuItem)) {
                        dismissOverflowMenu();
                    }
                }

                @Override
                public void onItemChecked(OverflowMenuItem menuItem, boolean isChecked) {
                    if (getActivity().onOptionsItemSelected(menuItem)) {
                        dismissOverflowMenu();
                    }
                }
            });
            adapter.setHeader(header);
            adapter.setFooter(footer);
            showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter));
            return true;
        } if (itemId == R.id.menu_send) {
            // The report is sent by the sheet id of its engine wrapper, typed as REPORT. Request
            // code 6 is also used by the sheet and row send actions.
            long sheetId = getObject().getSheetEngineWrapper().getSheetId();
            CytefenItemId cytefenItemId = new CytefenItemId(sheetId, CytefenItemType.REPORT);
            Intent intent = m_sessionIntentProvider.getStartIntentForSend(this, cytefenItemId);
            startActivityForResult(intent, 6);
            return true;
        }

        return false;
    }

    // Handles any menu options specific to a sheet
    // Returns whether the menu action has been handled
    public final boolean onMenuItemSelectedForSheet(int itemId) {
        // Safe only because this method is called from the SheetGrid branch of
        // onOptionsItemSelected.
        SheetViewModel model = (SheetViewModel) m_viewModel;
        if (itemId == R.id.menu_add_row) {
            onAddNewRowAtEnd();
            return true;
        }

        if (itemId == R.id.menu_conversation) {
            MetricsEvents.makeUIAction(Action.CONVERSATIONS).report();
            // Request code 1 is shared with the comment-thread launches in initViewModel, and
            // processActivityResult reacts to it.
            CommentThreadListActivity.Companion.startForResultForAll(getActivity(), model.getLocator(), 1);
            return true;
        }

        if (itemId == R.id.menu_comment_threads) {
            CommentThreadListActivity.Companion.startForResultForAll(getActivity(), model.getLocator(), 1);
            return true;
        }

        if (itemId == R.id.menu_attachments) {
            // Request code 2 is one of the four codes processActivityResult checks for a refresh.
            AttachmentListActivity.startForResult(getActivity(), model.getLocator(), 2);
            return true;
        }

        if (itemId == R.id.menu_proofs) {
            // Proofs start without a request code, so no result comes back here.
            ProofListActivity.Companion.startActivity(getActivity(), model.getLocator());
            return true;
        }

        if (itemId == R.id.menu_forms_list) {
            onShowForms(model);
            return true;
        }

        if (itemId == R.id.menu_sheet_summary) {
            showSheetSummary();
            return true;
        }

        if (itemId == R.id.menu_sort) {
            onSort(model);
            return true;
        }

        if (itemId == R.id.menu_overflow) {
            showOverflowMenuForSheet();
            return true;
        }

        if (itemId == R.id.menu_column_properties) {
            onEditColumns(model);
            return true;
        }

        if (itemId == R.id.menu_send) {
            long sheetId = getObject().getSheetEngineWrapper().getSheetId();
            CytefenItemId cytefenItemId = new CytefenItemId(sheetId, CytefenItemType.SHEET);
            Intent intent = m_sessionIntentProvider.getStartIntentForSend(this, cytefenItemId);
            startActivityForResult(intent, 6);
            return true;
        }

        return false;
    }

    /**
     * The footer shows when the view model was last refreshed, formatted with the device's date
     * and time formats.
     */
    public final View createOverflowFooter() {
        View footerView = View.inflate(getActivity(), R.layout.overflow_menu_footer, null);
        TextView lastUpdatedView = footerView.findViewById(R.id.text);
        Object[] args = new Object[] {
                DateFormat.getDateFormat(getActivity()).format(m_viewModel.getLastRefreshedDate()),
                DateFormat.getTimeFormat(getActivity()).format(m_viewModel.getLastRefreshedDate())
        };
        lastUpdatedView.setText(getActivity().getString(R.string.overflow_menu_last_updated, args));
        return footerView;
    }

    /**
     * Subtitle rules: editable grids show none; otherwise commentable grids show the comment-only
     * text, and all others show the view-only text.
     */
    public final View createOverflowHeader() {
        View headerView = View.inflate(getActivity(), R.layout.overflow_menu_header, null);
        TextView titleView = headerView.findViewById(R.id.title);
        titleView.setText(m_viewModel.getCurrentData().getGridName());

        TextView subtitleView = headerView.findViewById(R.id.subtitle);
        if (m_viewModel.getCurrentData().isEditable()) {
            subtitleView.setVisibility(View.GONE);
        }
        else if (m_viewModel.getCurrentData().isCommentable()) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.overflow_menu_comment_only);
        }
        else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.overflow_menu_view_only);
        }

        return headerView;
    }

    public final void showOverflowMenuForSheet() {
        View anchorView = getActivity().findViewById(R.id.menu_overflow);
        View headerView = createOverflowHeader();
        View footerView = createOverflowFooter();

        // A null live-data value means the favorites item starts unchecked.
        HomeRepository.HomeItem.Content favoriteContent = Assume.notNull(m_homeItemLiveData).getValue();
        boolean isFavorite = favoriteContent != null && favoriteContent.getFavorite();

        SheetViewModel.SheetData currentData = (SheetViewModel.SheetData) Assume.notNull(m_viewModel).getCurrentData();
        // Visibility and enablement depend on the current data, mode, column editability and
        // favorite state.
        OverflowMenu menu = createOverflowMenuForSheetStatic(getActivity(), currentData, m_currentMode, areColumnsEditable(), isFavorite);

        OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), menu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
            @Override
            public void onItemClicked(OverflowMenuItem menuItem) {
                // Skips taps that arrive after the popup has been dismissed, so a late tap cannot
                // run an item twice.
                if (isOverflowMenuDismissed()) {
                    return;
                }

                if (getActivity().onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu();
                }
            }

            @Override
            public void onItemChecked(OverflowMenuItem menuItem, boolean isChecked) {
                if (isOverflowMenuDismissed()) {
                    return;
                }

                if (getActivity().onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu();
                }
            }
        });

        adapter.setHeader(headerView);
        adapter.setFooter(footerView);

        // Holds a dimension resource id, not pixels; a wider limit is chosen when the unread badge
        // is shown.
        int maxWidth;
        if (currentData.hasUnreadConversations()) {
            maxWidth = R.dimen.overflow_max_width_with_badge;
        }
        else {
            maxWidth = R.dimen.overflow_max_width;
        }

        showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter, maxWidth));
    }

    /**
     * Static so the menu can be built from data alone. It inflates the sheet overflow resource and
     * sets visibility, enablement, count titles and badges. The Assume.notNull calls expect each
     * item to exist in that resource.
     */
    public static OverflowMenu createOverflowMenuForSheetStatic(Context context, SheetViewModel.SheetData currentData, GridViewMode currentMode, boolean columnsEditable, boolean isFavorite) {
        MenuInflater menuInflater = new MenuInflater(context);
        OverflowMenu result = new OverflowMenu(context);
        menuInflater.inflate(R.menu.activity_sheet_overflow, result);

        OverflowMenuItem commentThreads = Assume.notNull((OverflowMenuItem) result.findItem(R.id.menu_comment_threads));
        MenuItem attachments = Assume.notNull(result.findItem(R.id.menu_attachments));
        MenuItem forms = Assume.notNull(result.findItem(R.id.menu_forms_list));
        MenuItem proofs = Assume.notNull(result.findItem(R.id.menu_proofs));
        // Proofs are listed only when there is at least one.
        proofs.setVisible(currentData.getProofCount() > 0);

        MenuItem summary = Assume.notNull(result.findItem(R.id.menu_sheet_summary));
        summary.setVisible(currentData.hasSheetSummary());

        // sort
        Assume.notNull(result.findItem(R.id.menu_sort)).setEnabled(columnsEditable);

        // Filters are hidden in Gantt and Calendar even when the sheet has them.
        boolean inAlternateMode = currentMode == GridViewMode.Gantt
                || currentMode == GridViewMode.Calendar;

        Assume.notNull(result.findItem(R.id.menu_filter))
                .setVisible(currentData.containsFilters() && !inAlternateMode);

        Assume.notNull(result.findItem(R.id.menu_column_properties)).setEnabled(columnsEditable);

        List<Form> currentForms = currentData.getForms();
        // Forms are listed only when the list is non-null and non-empty.
        forms.setVisible(currentForms != null && !currentForms.isEmpty());

        // add row
        Assume.notNull(result.findItem(R.id.menu_add_row)).setEnabled(currentData.isEditable());

        // comment threads
        String count;
        // Counts up to 99 show as digits; for example 42 shows as "42", while 150 uses the "100 or
        // more" string.
        int size = currentData.getCommentThreadCount();
        if (size <= 99) {
            count = String.valueOf(size);
        }
        else {
            count = context.getResources().getString(R.string.grid_toolbar_count_100_or_more);
        }

        commentThreads.setContentDescription(context.getString(R.string.overflow_all_conversations_content_description));
        // The count is styled as a span inside the full title, using the theme's colors.
        commentThreads.setTitle(MenuUtil.createCountSpan(count,
                context.getResources().getString(R.string.overflow_menu_item_comments_with_count_string, count),
                context.getResources(), context.getTheme()));

        // The badge subtype is always set; the badge text is non-null only when there are unread
        // conversations.
        commentThreads.setSubType(OverflowMenuItem.SubType.SUBTYPE_WITH_BADGE);
        if (currentData.hasUnreadConversations()) {
            commentThreads.setBadgeText(context.getString(R.string.overflow_menu_item_new_badge));
        }
        else {
            commentThreads.setBadgeText(null);
        }

        int attachmentCount = currentData.getAttachmentCount();
        attachments.setTitle(MenuUtil.createCountSpan(
                attachmentCount,
                context.getString(R.string.overflow_menu_item_attachments, attachmentCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(attachments, context.getString(R.string.overflow_all_attachments_content_description));

        int proofCount = currentData.getProofCount();
        proofs.setTitle(MenuUtil.createCountSpan(
                proofCount,
                context.getString(R.string.overflow_menu_item_proofs, proofCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(proofs, context.getString(R.string.overflow_all_proofs_content_description));

        // A null form list counts as zero.
        int formCount = currentData.getForms() != null ? currentData.getForms().size() : 0;
        forms.setTitle(MenuUtil.createCountSpan(
                formCount,
                context.getString(R.string.overflow_menu_item_forms, formCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(forms, context.getString(R.string.overflow_forms_content_description));

        // The favorites item is checkable, so its checked state mirrors the current favorite.
        Assume.notNull(result.findItem(R.id.menu_favorites)).setChecked(isFavorite);

        return result;
    }

    /**
     * The report overflow only needs its favorites check set.
     */
    public static OverflowMenu createOverflowMenuForReportStatic(Context context, boolean isFavorite) {
        MenuInflater menuInflater = new MenuInflater(context);
        OverflowMenu result = new OverflowMenu(context);
        menuInflater.inflate(R.menu.activity_report_overflow, result);

        Assume.notNull(result.findItem(R.id.menu_favorites)).setChecked(isFavorite);

        return result;
    }

    public final void showOverflowPopup(OverflowMenuPopup overflowMenuPopup) {
        // Any popup already open is dismissed first, so only one is shown.
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
        }

        m_listPopupWindow = overflowMenuPopup;
        // The popup's own callback is wrapped, so dismissal also clears m_listPopupWindow.
        m_overflowMenuCallback.wrappedCallback = m_listPopupWindow.getCallback();
        m_listPopupWindow.setCallback(m_overflowMenuCallback);
        m_listPopupWindow.show();
    }

    /**
     * Nulls the field here as well, so isOverflowMenuDismissed is true right after this call.
     */
    public final void dismissOverflowMenu() {
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
            m_listPopupWindow = null;
        }
    }

    public final boolean isOverflowMenuDismissed() {
        return m_listPopupWindow == null;
    }

    public final void switchModeFromMenu(GridViewMode mode) {
        // Choosing the current mode again does nothing, so there is no reload and no engagement
        // event.
        if (mode != m_currentMode) {
            dismissActivePopupWindow();
            dismissActionMode();

            switchToMode(mode);
            ApptentiveEngagement.SHEET_VIEW_TOGGLED.report();
        }
    }

    /**
     * Static so the prepare path and the favorite toggle can both use it; null items are skipped.
     */
    public static void updateMenuState(MenuItem addToFavoritesMenuItem, MenuItem removeFromFavoritesMenuItem, boolean isFavorite) {
        if (addToFavoritesMenuItem != null) {
            addToFavoritesMenuItem.setVisible(!isFavorite);
        }

        if (removeFromFavoritesMenuItem != null) {
            removeFromFavoritesMenuItem.setVisible(isFavorite);
        }
    }

    public final void onAddNewRowAtEnd() {
        // Opens the row editor in new-row mode with no existing id.
        showRowEditor(true, null);
    }

    public final void onShowForms(final SheetViewModel sheetViewModel) {
        final List<Form> forms = sheetViewModel.getCurrentData().getForms();
        // With no forms list the dialog is not shown.
        if (forms == null) {
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // Tapping a form opens FormActivity with request code 4, which processActivityResult
        // checks.
        builder.setAdapter(new FormListAdapter(getActivity(), R.layout.list_item_form, forms),
                (dialog, which) -> FormActivity.Companion.startActivityForResult(GridActivity.this, forms.get(which), 4));
        builder.setTitle(getActivity().getString(R.string.forms_list_dialog));
        // Closing the dialog reports the grid screen metric again, after FORM_LIST was reported on
        // show.
        builder.setOnDismissListener(dialog -> GridActivity.this.reportMetricsScreen());

        android.app.AlertDialog dialog = builder.create();
        View list = dialog.getListView();
        if (list != null) {
            list.setContentDescription(getString(R.string.forms_dialog_content_description));
        }

        showDialog(dialog);

        MetricsScreen.FORM_LIST.report();
    }

    public final void onEditColumns(SheetViewModel sheetViewModel) {
        // When the license workflow starts, the column editor is not opened.
        if (handleLicenseRequest(Label.EDIT_COLUMNS)) {
            return;
        }

        // Request code 3 is one of the codes processActivityResult uses to refresh.
        ColumnListActivity.Companion.startForResult(getActivity(), sheetViewModel.getLocator(), 3);
    }

    public final void onSort(SheetViewModel viewModel) {
        if (!verifyNoFilterForSorting()) {
            return;
        }

        // Sorting is refused while a filter is active; otherwise the sort panel is pushed as an
        // overlay.
        m_viewControllerSwitcher.installSortController(viewModel);
    }

    /**
     * Every sort, from the panel or from a quick sort, asks for confirmation here. The buttons
     * check m_isInitialized because the dialog can outlive a new intent or destroy.
     */
    public final void warnSort(final SheetViewModel viewModel, final List<SortViewModel.SortCriterion> sortCriteria, final boolean isQuickSort) {
        showDialog(new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_confirm_dialog_title)
                .setMessage(HtmlUtil.fromHtml(getActivity().getString(R.string.sort_confirm_dialog_message)))
                .setPositiveButton(R.string.sort_confirm_dialog_confirm, (dialog, which) -> {
                    // Confirming reports the metric, closes the dialog and runs the sort.
                    if (!m_isInitialized) {
                        return;
                    }

                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CONFIRM_TAPPED));
                    dismissActiveDialog();
                    doSort(viewModel, sortCriteria, isQuickSort);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // The cancel metric is reported even if the activity is no longer initialized.
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CANCEL_TAPPED));

                    if (!m_isInitialized) {
                        return;
                    }

                    dismissActiveDialog();
                })
                .create());
    }

    /**
     * Only the criteria reach the sheet view model; sort progress comes back through the view
     * model listener.
     */
    public final void doSort(final SheetViewModel sheetViewModel, final List<SortViewModel.SortCriterion> sortCriteria, final boolean isQuickSort) {
        sheetViewModel.sortGrid(this, sortCriteria);
    }

    /**
     * Builds one criterion from the column at index, with the given ascending flag, and sends it
     * through the same filter check and confirmation as a full sort.
     */
    public final void onQuickSort(SheetViewModel sheetViewModel, int index, boolean isAscending) {
        ColumnViewModel columnViewModel = sheetViewModel.getCurrentData().getColumn(index);
        Label label = Label.ATTACHMENTS_MULTIPLE;

        if (!verifyNoFilterForSorting()) {
            return;
        }

        warnSort(sheetViewModel, Collections.singletonList(new SortViewModel.SortCriterion(columnViewModel, isAscending)), true);
    }

    /**
     * Returns true when filtering is off; otherwise tells the user that sorting is not possible while filtered.
     */
    public final boolean verifyNoFilterForSorting() {
        if (!m_viewModel.getCurrentData().isFilteringEnabled()) {
            return true;
        }

        // The dialog's only button closes it; the caller must stop when this returns false.
        showDialog(new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_filter_dialog_title)
                .setMessage(R.string.sort_filter_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissActiveDialog())
                .create());
        return false;
    }

    /**
     * Reports never allow column edits; sheets follow isStructureEditable. The visitor keeps its
     * answer in a field, which is read from the visitor that accept returns.
     */
    public final boolean areColumnsEditable() {
        return getObject().accept(new Grid.Visitor() {
            public boolean result;

            @Override
            public void visit(SheetGrid sheetGrid) {
                result = m_viewModel.getCurrentData().isStructureEditable();
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                result = false;
            }
        }).result;
    }

    private void onAddToFavorites(final boolean isFavorite) {
        // The progress text includes the grid name, for example "adding" or "removing" that grid.
        showDelayedProgress(String.format(getString(
                isFavorite ? R.string.adding_favorite : R.string.removing_favorite),
                getObject().getName()),
                null);

        // The repository call blocks, so it runs on a background dispatcher, and every UI update
        // is posted back to the main thread.
        Dispatcher.async(() -> {
            try {
                m_homeRepository.blockingSetFavorite(Assume.notNull(m_viewModel).getLocator().getLast(), isFavorite);
            } catch (Exception e) {
                // On failure the progress closes and the default error handler reports the
                // exception; the menu is left unchanged.
                Dispatcher.main(() -> {
                    dismissActiveDialog();
                    new DefaultErrorHandler(this).onError(e, null);
                });
                return;
            }

            Dispatcher.main(() -> {
                dismissActiveDialog();

                // The menu shows the requested state without reading the repository again.
                updateMenuState(m_addToFavoritesMenuItem, m_removeFromFavoritesMenuItem, isFavorite);

                int text = isFavorite ? R.string.grid_toast_message_favorited : R.string.grid_toast_message_unfavorited;
                int iconId = isFavorite ? R.drawable.ic_floating_message_favorited : R.drawable.ic_floating_message_unfavorited;
                // The confirmation appears only when the top controller can show floating
                // messages.
                if (m_floatingMessageController != null) {
                    m_floatingMessageController.showActiveMessageWithTimeout(text, iconId);
                }
            });
        });
    }

    public void showNotFoundMessage() {
        // Sheets and reports currently produce the same message.
        CharSequence message = getObject().acceptResult(new Grid.ResultVisitor<CharSequence>() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                setResult(getString(R.string.item_deleted_or_insufficient_access_permissions));
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                setResult(getString(R.string.item_deleted_or_insufficient_access_permissions));
            }
        });
        // With no previous sheet, dismissing finishes the activity, going home first when opened
        // from SSO/MFA. With a previous sheet, dismissing relaunches it instead.
        errorAlert(message, () -> {
            if (m_previousSheetLocator == null) {
                if (m_isFromSsoMfa) {
                    gotoHome();
                }
                finish();
            }
            else {
                GridActivity.startActivity(GridActivity.this, m_previousSheetLocator, null);
            }
        });
    }

    private void showLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        // A controller that draws its own progress takes over, and the full-screen loader, the
        // timer and the popup and action-mode cleanup are skipped.
        if (activeController instanceof ShowProgressController) {
            ((ShowProgressController) activeController).showLoadProgress();
            return;
        }

        // The loading text is reset each time, because the long-load timer may have replaced it.
        m_loadingText.setText(R.string.loading);
        m_loadingProgress.setVisibility(View.VISIBLE);
        // Starts the countdown that changes the text after LONG_LOAD_TIMER_MILLIS.
        m_longLoadTimer.start();
        dismissActivePopupWindow();
        dismissActionMode();
    }

    private void clearLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        if (activeController instanceof ShowProgressController) {
            ((ShowProgressController) activeController).clearLoadProgress();
            return;
        }

        // The root toolbar is hidden once loading ends, because each root controller installs its
        // own toolbar through setupToolbar.
        m_toolbar.setVisibility(View.GONE);
        m_loadingProgress.setVisibility(View.GONE);
        m_longLoadTimer.cancel();
    }

    /**
     * Top controllers implement this to show and clear load progress themselves, instead of the
     * activity's full-screen loader.
     */
    public interface ShowProgressController {
        void showLoadProgress();

        void clearLoadProgress();
    }

    public final void handleDataChanged(boolean gridFullyRebuilt, long buildTimeMillis, @Nullable GridEventSheetChanges sheetChanges) {
        // Reported for each data change that comes before initViewMode clears
        // m_firstTimeLoadingGrid; the properties are the item type in upper case, the access level
        // and the auth type name.
        if (m_isFromSsoMfa && m_firstTimeLoadingGrid && !(m_authTypeSsoMfa == null)) {
            Map<Label, Object> additionalPropsMap = new HashMap<>();
            additionalPropsMap.put(Label.ASSET, getObject().getLocator().getLast().getType().toUpperCase());
            additionalPropsMap.put(Label.ROLE, getObject().getAccessLevel());
            additionalPropsMap.put(Label.TYPE, m_authTypeSsoMfa.name());

            MetricsEvents.makeUIAction(Action.EXTERNAL_COLLABORATOR_ASSET_VIEWED, additionalPropsMap).report();
        }

        // Under a row editor, subtask list or sort overlay only the lower controllers are
        // reloaded, and the intent options stay pending for a later change.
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

            // The local home item's name and favorite flag are updated in the background, using
            // the values read just now.
            Dispatcher.async(() -> m_homeRepository.blockingUpdateLocalItem(itemId, name, isFavorite, null));

            // If we didn't find the starting row, inform the user and abort.
            if (m_intentOptions != null && !m_intentOptions.initRow(currentData)) {
                // A requested row that cannot be found ends the activity once the alert is
                // dismissed.
                errorAlert(getString(R.string.error_generic_row_not_found), this::finish);
                return;
            }

            // Use the view mode from the intent options, if any.
            GridViewMode startViewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();

            if (m_intentOptions != null) {
                // A non-zero filter id from the intent is applied to sheets before the mode is set
                // up.
                if (m_intentOptions.hasFilterId()) {
                    setActiveFilter(m_intentOptions.getFilterId());
                }
                GridRow gridRow = m_intentOptions.getGridRow();
                // A row hidden by the filter cannot be opened. Its row_id extra is removed from
                // the intent, and the user is told which row, by view model index, for example 12
                // in the message.
                if (gridRow != null && gridRow.isHiddenByFilter()) {
                    // Tell the user the requested row is hidden by a filter.
                    final String errorFilteredRowNotViewable = getString(R.string.error_filtered_row_not_viewable);
                    String message = String.format(errorFilteredRowNotViewable, gridRow.getViewModelIndex());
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

            // The top controller sees the change before initViewMode switches or reloads it.
            if (topVc instanceof GridViewModelController) {
                GridViewModelController controller = (GridViewModelController) topVc;
                controller.onDataChanged(gridFullyRebuilt, buildTimeMillis, sheetChanges);
            }

            initViewMode(startViewMode, sheetChanges);
        }
    }

    public void initViewMode(GridViewMode startViewMode, @Nullable GridEventSheetChanges sheetChanges) {
        // The menu is refreshed first, because data-dependent items such as view modes may have
        // changed.
        invalidateOptionsMenu();

        // Switch to the right mode now that the grid data is available.
        try {
            GridViewModelData currentData = m_viewModel.getCurrentData();

            // switchToMode records the old mode before it overwrites it.
            GridViewMode newMode = validateViewMode(startViewMode, currentData);
            // If the mode matches the current root controller, the switcher reloads it instead of
            // replacing it.
            switchToMode(newMode, sheetChanges);
            // Also called at the end of switchToMode; this call then returns early or finds the
            // coordinator already in the right state.
            startAndStopGridEventsCoordinatorIfNeeded(m_currentMode);

            // First-load work runs once per fresh load: the formula and inbound cell-link counts
            // are cached on the view model.
            if (m_firstTimeLoadingGrid) {
                currentData.getAllRowsCount();
                currentData.getColumnCount();
                long numFormulaCells = currentData.getTotalNumberFormulas();
                long numCrossSheetReferenceCells = currentData.getTotalNumberInboundCellLinks();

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
            // Running out of memory while building the view shows an error and finishes on
            // dismissal.
            errorAlert(getString(R.string.error_out_of_memory), this::finish);
        }
    }

    /**
     * GridViewModeUtil decides precedence between the requested mode, the grid's last mode and the
     * device default, limited by which modes this grid enables.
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
     * Only Grid and List can show collapsed parents, so only they warn about collapsed rows.
     */
    public final boolean viewModeSupportsCollapsing(GridViewMode mode) {
        return mode == GridViewMode.Grid || mode == GridViewMode.List;
    }

    /**
     * Callback run after restoreGrid's refresh succeeds.
     */
    public interface RestoreGridListener {
        void onGridRestored();
    }

    /**
     * Handles configuration changes in place: the new configuration is sent down the view tree and
     * to the switcher, any popup is closed, and the title is shown or hidden for the orientation.
     */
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
        // With data loaded, the grid name is written to the toolbar title and shown in portrait
        // only.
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
        // A missing view model is reported as a non-fatal exception, and the title is hidden.
        MetricsReporter.getInstance().reportException(new IllegalStateException(), "null view model in displayTitleIfInPortrait");
    }

    @Override
    public void onPermissionsGranted(PermissionDescriptor permission, Bundle requestInfo) {
        // Granted permissions go only to the switcher's controllers; denial and rate limiting also
        // reach the base class.
        m_viewControllerSwitcher.onPermissionsGranted(permission, requestInfo);
    }

    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle requestInfo) {
        m_viewControllerSwitcher.onPermissionsDenied(permission, requestInfo);
        super.onPermissionsDenied(permission, requestInfo);
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle requestInfo) {
        m_viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo);
        super.onPermissionsTooManyRequests(permission, requestInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The switcher's controllers get key events before the base activity.
        return m_viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While an overlay animates, touches are swallowed entirely.
        if (m_disableTouchEvents) {
            return false;
        }
        return m_viewControllerSwitcher.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * Full-screen overlays (barcode, location) pass true to hide the bar; the others show it. The
     * display flags are reset in both cases.
     */
    public void configureActionBar(boolean dismissActionBar) {
        ActionBar bar = Assume.notNull(getSupportActionBar());
        if (dismissActionBar) {
            bar.hide();
        } else {
            bar.show();
        }
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
    }

    public final void createViewModel() {
        getObject().accept(new Grid.Visitor() {
            @Override
            public void visit(@NonNull SheetGrid grid) {
                // The sheet-load trace starts only on a fresh load.
                if (m_firstTimeLoadingGrid) {
                    FirebaseReporter.INSTANCE.startTrace(UILabel.SHEET_LOAD_UI_COMPLETE);
                }

                // The conversations repository is only passed when unread conversations are enabled.
                ConversationsRepository repository = grid.getSession().isUnreadConversationsEnabled() ? m_conversationsRepository : null;
                // Continuous save is looked up for the grid's current view mode at creation time.
                // The conversations repository is null unless the session enables unread
                // conversations.
                m_viewModel = new SheetViewModel(grid, getTheme(), getResources(), getGridViewSettings(), m_callbackFactory, m_bitmapCache, repository, m_homeRepository, m_environmentSettingsProvider, accountInfoRepository.isContinuousSaveEnabledForSheet(grid.getCurrentViewMode()), m_coroutineScope);
            }

            @Override
            public void visit(@NonNull ReportGrid grid) {
                // Reports get no conversations repository and no coroutine scope.
                m_viewModel = new ReportViewModel(grid, getTheme(), getResources(), getGridViewSettings(), m_callbackFactory, m_bitmapCache, m_homeRepository, m_environmentSettingsProvider, accountInfoRepository.isContinuousSaveEnabledForSheet(grid.getCurrentViewMode()));
            }
        });

        // The view model names the label for its second trace.
        if (m_firstTimeLoadingGrid) {
            FirebaseReporter.INSTANCE.startTrace(m_viewModel.getGridUiAvailableMetricsLabel());
        }
        // We've recreated the viewmodel, so recreate the measure factory too.
        m_viewModel.setCellDrawMeasureFactory(new GridCellMeasureFactory(this, m_viewModel.getDisplayCache(), m_viewModel.getBitmapCache(), getGridViewSettings()));
    }

    private void restoreInstanceState(@NonNull final Bundle savedInstanceState) {
        // The bundle is kept as pending state, so the first root controller built later can take
        // its part.
        m_viewControllerSwitcher.setSavedState(savedInstanceState);

        // Hold activity results until the restore has finished.
        startQueueingActivityResults(savedInstanceState);

        // Restore the edit context, then any pending commit operation.
        final GridViewModel model = m_viewModel;
        // The edit context comes back before the commit restore, which depends on it.
        model.restoreEditContext();

        // A false return means there is no commit to restore, so finishing continues at once
        // without forcing a reload. Otherwise one of the listener callbacks finishes the restore
        // later.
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
                // A completed restore forces a reload only when needsRefresh says so.
                onFinishRestoreInstanceState(savedInstanceState, needsRefresh);
            }

            @Override
            public void onRestorationError() {
                // Restoring the edits failed; force a reload unless the editor is still busy.
                boolean gridMightHaveStaleData = !getObject().getEditor().isEditingOrCommitting();
                onFinishRestoreInstanceState(savedInstanceState, gridMightHaveStaleData);
            }
        })) {
            // No saved commit to resume: restoring continues right away.
            onFinishRestoreInstanceState(savedInstanceState, false);
        }
    }

    public final void onFinishRestoreInstanceState(Bundle savedInstanceState, boolean gridMightHaveStaleData) {
        // A missing top-row key reads as 0L, which is passed as the starting row for measuring.
        restoreGrid(gridMightHaveStaleData, savedInstanceState.getLong("topmost_visible_grid_row_id"), () -> {
            // Bitmap state comes back only after the grid reloads, inside the success callback.
            m_bitmapCache.restoreInstanceState(savedInstanceState);

            // Check to see if the RowEditor was open. If so, return that bundle back to it.
            if ((Class<?>) (savedInstanceState.getSerializable("CHILD_CONTROLLER_CLASS")) == RowEditorController.class) {
                // The returned controller is not needed; restoreRowEditor installs it itself when
                // it can.
                Assume.resultDoesntMatter(restoreRowEditor(savedInstanceState));
            }

            // Queued results are replayed last, once the grid and any editor are back.
            restoreActivityResult();
        });
    }

    public final void restoreActivityResult() {
        // The queue is copied before stopQueueingActivityResults clears it. Replayed results then
        // go straight to processActivityResult, since queueing is off. For example, results A then
        // B are handled as A, then B.
        Iterable<ActivityResult> tempResult = new ArrayList<>(m_activityResultQueue);
        stopQueueingActivityResults();

        for (ActivityResult result : tempResult) {
            processActivityResult(result.requestCode, result.resultCode, result.intent);
        }
    }

    public final void startQueueingActivityResults(Bundle savedInstanceState) {
        // The saved list is expected to be present, because onSaveInstanceState always writes it.
        ArrayList<ActivityResult> pendingActivityResults = savedInstanceState.getParcelableArrayList("pending_activity_results");
        // Saved results go to the front, so they come before any result that arrived during this
        // restore.
        m_activityResultQueue.addAll(0, Assume.notNull(pendingActivityResults));
        m_queueActivityResults = true;
    }

    /**
     * Turning queueing off also drops everything queued; restoreActivityResult copies first to
     * keep them.
     */
    public final void stopQueueingActivityResults() {
        m_queueActivityResults = false;
        m_activityResultQueue.clear();
    }

    public final void processActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The active controller sees every result, whatever its request code.
        m_viewControllerSwitcher.onActivityResult(requestCode, resultCode, data);
        // Filter-related request codes
        if (Arrays.asList(3, 1, 2, 4).contains(requestCode)) {
            // For the request codes used above (column list 3, comment threads 1, attachments 2,
            // forms 4), result codes 4 and 3 start a user refresh and 2 reloads the data; other
            // result codes do nothing here.
            if (resultCode == 4) {
                refreshViewModel();
            } else if (resultCode == 3) {
                refreshViewModel();
            } else if (resultCode == 2) {
                reloadViewModel(null, null);
            }
        }
    }

    public final void restoreGrid(boolean force, @Nullable Long measureStartRowId, @NonNull final RestoreGridListener listener) {
        // Refreshes with the force flag and the starting row id; loading progress, not-found,
        // failure and SSO/MFA are handled the same way as in the normal load path.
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
     * Runs live grid events only when continuous save is on for the given mode. Leaving such a
     * mode stops them. For example, a mode with continuous save and a KMM engine starts the
     * coordinator once, and later calls return early while it exists.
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

        // Live events need the KMM sheet engine; any other wrapper leaves them off.
        SheetEngineWrapper sheetEngineWrapper = m_viewModel.getSheetEngineWrapper();
        if (sheetEngineWrapper instanceof KMMSheetEngineWrapper == false) {
            return;
        }

        // No provider means no connection, so no coordinator.
        GridEventsProvider gridEventsProvider = gridEventsConnectionProvider.createGridEventsProvider();
        if (gridEventsProvider == null) {
            return;
        }

        // canUpdateSheet asks the top controller. Anything that is not a GridViewModelController,
        // such as an editor overlay, holds updates back.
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
                // Reloads only while the coordinator is still installed, so a late callback after
                // a stop is ignored.
                if (gridEventsCoordinator != null) {
                    reloadViewModel(m_viewModel.getCurrentData(), sheetChanges);
                }
            }

            @Override
            public void onRefreshSheetRequired() {
                // Flags the refresh icon and error item instead of reloading; the flag clears
                // through onGridRefreshComplete.
                refreshRequired = true;
                invalidateOptionsMenu();

                MetricsEvents.makeUIAction(Action.REFRESH_REQUIRED_UI_DISPLAYED).report();
            }
        });

        // Starts listening for events, if the coordinator needs to.
        gridEventsCoordinator.startEventsIfNeeded();
    }

    private void gotoHome() {
        // Home is opened only when this is the task root; otherwise finishing returns to the
        // previous activity.
        if (isTaskRoot()) {
            startActivity(m_sessionIntentProvider.getHomeAndHighlightIntent(this, Assume.notNull(getObject().getLocator().getLast())));
        }
        finish();
    }

    /**
     * Switches without event changes, as menu mode changes do.
     */
    public final void switchToMode(GridViewMode mode) {
        switchToMode(mode, null);
    }

    public final void switchToMode(GridViewMode mode, GridEventSheetChanges eventSheetChanges) {
        // The old mode is saved before the new one is written, so the engine check below can
        // compare them.
        m_prevMode = m_currentMode;
        m_currentMode = mode;

        m_loadingProgress.setVisibility(View.GONE);

        // Gantt and Calendar show the background view behind them; every other mode hides it.
        m_gridBackground.setVisibility(
            (mode == GridViewMode.Gantt || mode == GridViewMode.Calendar)
                ? View.VISIBLE : View.GONE);

        dismissActivePopupWindow();
        dismissActionMode();

        Grid grid = getObject();
        // With a null mode, the grid object records Grid.
        if (m_currentMode != null) {
            grid.setCurrentViewMode(m_currentMode);
        } else {
            grid.setCurrentViewMode(GridViewMode.Grid);
        }

        // Switch the sheet engine when only one of the two view modes is KMM-enabled
        if (m_prevMode != m_currentMode && getSession().isKMMSheetEngineEnabled()) {

            // The engine wrapper changes only when exactly one of the two modes uses KMM. For
            // example, with {Grid} enabled, switching Grid to List gives true XOR false, so the
            // wrapper is overridden with true and the grid is refreshed.
            Set<GridViewMode> activeSheetViews = getSession().getKmmEnabledSheetViews();
            boolean containsPrevView = activeSheetViews.contains(m_prevMode);
            boolean containsCurrentView = activeSheetViews.contains(m_currentMode);

            if (containsPrevView ^ containsCurrentView) {
                grid.overrideSheetEngineWrapper(containsPrevView);
                refreshViewModel();
            }
        }

        // Add to this any time a new view mode is added.
        if (mode == GridViewMode.Grid) {
            // Each switch method reloads the root controller when it already matches the mode, and
            // otherwise builds a new one.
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

        // Saves the grid object after its view mode has been set.
        grid.save();

        // From here on reportMetricsScreen can report.
        m_initialModeHadBeenSet = true;

        reportMetricsScreen();

        displayTitleIfInPortrait();

        // Live events start or stop according to the new mode.
        startAndStopGridEventsCoordinatorIfNeeded(mode);
    }

    /**
     * The integer codes used by the switcher are Grid 0, List 1, Gantt 2, Calendar 3, Card 4 and
     * Mobile 5. The current data reloads its last mode from the grid right after.
     */
    public final void setLastViewMode(int gridViewModeIntValue) {
        Grid grid = getObject();
        grid.setLastViewMode(gridViewModeIntValue);
        m_viewModel.getCurrentData().loadLastViewMode(grid);
    }

    public final void dismissActionMode() {
        m_actionModeProvider.dismissActionMode();
    }

    public void showAddCardEditor(AddCardParams addCardParams, final int titleId) {
        dismissActivePopupWindow();
        dismissActionMode();

        GridViewModel gridViewModel = m_viewModel;

        // A listener whose title and save metric suit a new card; the title resource comes from
        // the caller.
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
        // The card data source wraps the current data without a row id, because a new card is
        // created.
        CardEditorDataSource cardEditorDataSource = new CardEditorDataSource(gridViewModel.getCurrentData());
        RowEditorController controller = m_rowEditorControllerFactory.create(getSession(),
            "ROW_EDITOR_PERSISTENCE_ID",
            listener,
            cardEditorDataSource,
            getMenuInflater(),
            addCardParams);

        // A controller that failed to initialize is not installed.
        if (!controller.isInitialized()) {
            return;
        }

        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    public void showSheetSummary() {
        dismissActivePopupWindow();
        dismissActionMode();

        SheetViewModel.SheetData gridData = (SheetViewModel.SheetData)m_viewModel.getCurrentData();
        // Does nothing when the sheet has no summary.
        if (!gridData.hasSheetSummary()) {
            return;
        }

        RowEditorController.DataSource dataSource = m_viewModel.createSheetSummaryDataSource();
        // Uses its own persistence key and row id 0, so restoreRowEditor can tell the summary
        // editor from a row editor.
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
        // The id is passed to the data source as a row id.
        final RowEditorController.DataSource dataSource = new CardEditorDataSource(gridViewModel.getCurrentData(), inRowId);

        // Rows the data source cannot display are not opened.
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
                final GridRow gridRow = dataSource.getRow(dataSource.getRowViewModelIndexFromRowId(inRowId));
                int editorTitleRes;
                // Editable rows get an edit title and the others a view title, each in a subtask
                // or card form.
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

        // Uses the row editor persistence key, so after recreation it restores as a plain row
        // editor.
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
        if (m_viewControllerSwitcher.getActiveController() instanceof SubtaskListViewController) {
            // Ignore request to show SubtaskListView if it is already showing, i.e. only support one level deep.
            return;
        }

        dismissActivePopupWindow();
        dismissActionMode();

        // The subtask list overlay gets the cell position it was opened from.
        final SubtaskListViewController controller = new SubtaskListViewController(
            m_viewModel, subtaskInfoProvider, createSubtaskListViewControllerListener(), rowIndex, columnIndex);

        m_viewControllerSwitcher.installSubtaskListView(controller);
    }

    public void showRowEditor(boolean createNewRow, Long existingRowId) {

        dismissActivePopupWindow();
        dismissActionMode();

        // A new data source is built from the current view model each time.
        RowEditorController.DataSource dataSource = m_viewModel.createRowEditorDataSource();

        // if trying to edit an existing row, make sure we're OK to view it
        if (existingRowId != null && !RowEditorController.canDisplayRow(existingRowId, dataSource)) {
            return;
        }

        RowEditorController controller;
        GridRowEditorControllerListener listener = newGridEditorControllerListener();
        // New rows use the factory overload without a row id; existing rows pass the id.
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

        // Uninitialized controllers are dropped and no overlay appears.
        if (!controller.isInitialized()) {
            return;
        }
        m_viewControllerSwitcher.installRowEditor(controller, null);
    }

    /**
     * Barcode capture is pushed as a full-screen overlay after popups and the action mode close.
     */
    public void showBarcodeCapture(BarcodeCaptureController.Listener listener) {
        dismissActivePopupWindow();
        dismissActionMode();

        BarcodeCaptureController controller = new BarcodeCaptureController(listener);
        m_viewControllerSwitcher.installBarcodeCapture(controller);
    }

    /**
     * The location picker is pushed the same way as barcode capture.
     */
    public void showSelectLocation(LocationController.LocationResultListener listener) {
        dismissActivePopupWindow();
        dismissActionMode();

        LocationController controller = new LocationController(listener);
        m_viewControllerSwitcher.installLocationController(controller);
    }

    /**
     * Rebuilds the editor that was open at save time. The saved bundle key decides the type: the
     * row editor key is checked first, then the sheet summary key. Returns null when neither
     * exists, the controller fails to initialize, or it cannot restore the saved bundle.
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
            // No editor was open at save time.
            return null;
        }

        Bundle savedEditorStateBundle = Assume.notNull(savedInstanceState.getBundle(key));

        // Created with a null row id; the row comes from the saved bundle applied by
        // installRowEditor.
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

        // Installs the editor and passes the bundle, which installRowEditor applies after adding
        // it to the stack.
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
                // finish pops the capture overlay; uninstallBarcodeCapture throws if capture is
                // not on top.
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
                // The picker starts at the provider's location, which may be null.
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
        // Nothing changes when the stack is empty.
        if (m_viewControllerSwitcher.getActiveController() != null) {
            updateActionBar(m_viewControllerSwitcher.getActiveController().onActionBarUpdate());
        }
    }

    public final void updateActionBar(@Nullable ActionBarState activeState) {
        ActionBar actionBar = Assume.notNull(getSupportActionBar());
        // A null state restores the default flags: up arrow on, no title, no logo.
        if (activeState == null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            return;
        }

        // The custom view is replaced only when it differs, and layout params are used only when
        // both the view and the params exist.
        if (activeState.getCustomView() != actionBar.getCustomView()) {
            if (activeState.getCustomView() == null || activeState.getCustomViewLayoutParams() == null) {
                actionBar.setCustomView(activeState.getCustomView());
            } else {
                actionBar.setCustomView(activeState.getCustomView(), activeState.getCustomViewLayoutParams());
            }
        }

        actionBar.setDisplayShowCustomEnabled(activeState.isShowCustomViewEnabled());
        // The icon is set only when the home icon is shown.
        if (activeState.isShowHomeEnabled()) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(activeState.getIcon());
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        actionBar.setDisplayUseLogoEnabled(activeState.isShowLogoEnabled());
        actionBar.setDisplayShowTitleEnabled(activeState.isShowTitleEnabled());
        actionBar.setDisplayHomeAsUpEnabled(activeState.isShowUpEnabled());
        // Multi-line titles are drawn by a custom title view instead of the bar's own title.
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

        // Missing editability counts as not editable.
        return (editability != null) && editability.isEditable();
    }

    public final boolean isSelectionCommentable(GridSelection selection) {
        // A view-only grid blocks comments before the selection is checked.
        return !m_gridProvider.isGridViewOnly() && m_gridProvider.isSelectionCommentable(selection);
    }

    public final boolean rowHasProof(GridSelection selection) {
        // True only when a view model exists and the row at selection.y is a GridRow reporting a
        // proof.
        RowViewModel rowViewModel = m_viewModel == null ? null : m_viewModel.getCurrentData().getRow(selection.y);
        if (!(rowViewModel instanceof GridRow)) {
            return false;
        }
        return ((GridRow) rowViewModel).rowHasProof();
    }

    /**
     * Only one notification popup is shown at a time; the newest replaces the old one.
     */
    public final void showNotificationPopup(final CharSequence message) {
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
     * Returns null when the extra is absent, so 0L is returned only when a caller explicitly put
     * 0.
     */
    public final Long getStartupRowIdFromIntent(Intent intent) {
        Long rowId = null;
        if (intent != null && intent.hasExtra("row_id")) {
            rowId = intent.getLongExtra("row_id", 0L);
        }
        return rowId;
    }

    /**
     * Forces a reload unless the intent explicitly sets the flag to false; a null intent also
     * forces one.
     */
    public final boolean shouldForceReloadAtStartup(Intent intent) {
        return intent == null || intent.getBooleanExtra("STARTUP_FORCE_RELOAD_EXTRA", true);
    }

    public final void initViewModel(@Nullable Bundle savedInstanceState, final boolean forceRefresh, final Long startupRowId) {
        // A mode requested in the intent is applied to the grid before loading, and the engine
        // override is reset to false.
        final GridViewMode initialViewMode = m_intentOptions == null ? null : m_intentOptions.getViewMode();
        if (initialViewMode != null) {
            Grid grid = getObject();
            grid.setCurrentViewMode(initialViewMode);
            grid.overrideSheetEngineWrapper(false);
        }

        // The listener is registered even when restoring, so later view-model events reach the
        // activity.
        m_viewModel.setListener(m_gridViewModelListener);

        // After a recreation the load runs through restoreInstanceState instead.
        if (savedInstanceState != null) {
            return;
        }

        // A discussion id in the intent opens the comment threads once the grid loads; otherwise a
        // plain refresh runs and results arrive through the listener.
        if (m_intentOptions.hasComment()) {
            final long commentId = m_intentOptions.getCommentId();
            final long discussionId = m_intentOptions.getDiscussionId();
            final long rowId = m_intentOptions.getRowId();

            // Uses its own listener, which passes progress, not-found and failure on to the
            // activity listener and opens the comments on success.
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
                        // A row id of 0 opens the sheet-wide threads; otherwise the row must exist
                        // or the activity finishes after an alert.
                        if (rowId != 0) {
                            GridRow row = m_viewModel.getCurrentData().getGridRowById(rowId);
                            if (row == null) {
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
            // Data arrives through m_gridViewModelListener.onDataChanged.
            m_viewModel.refreshGrid(this, null, forceRefresh, startupRowId);
        }
    }

    /**
     * Passes the item id and the auth type to the SSO/MFA screen, then finishes so the user
     * returns through that screen.
     */
    public void launchSsoMfaScreen(SsoMfaActivity.AuthType authType) {
        CytefenItemId cytefenItemId = getObject().getLocator().getLast();

        Bundle sheetBundle = new Bundle();
        sheetBundle.putParcelable("sso_mfa_cytefen_item_id", cytefenItemId);
        sheetBundle.putSerializable("open_sso_or_mfa_page", authType);

        startActivity(m_sessionIntentProvider.getSsoMfaActivityIntent(this, sheetBundle));
        finish();
    }

    /**
     * Sends the item type in upper case and the item id's string form, keyed by the string form of
     * their labels, then finishes.
     */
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
     * Only sheets support filters; for a report this does nothing.
     */
    public final void setActiveFilter(long filterId) {
        if (m_viewModel instanceof SheetViewModel) {
            ((SheetViewModel)m_viewModel).setActiveFilter(this, filterId);
        }
    }

    public interface FilterDialogCallback
    {
        void onFilterSelected(long filterId);
    }

    public final void refreshViewModel() {
        // Marks the refresh as user-triggered; the second argument is true for reports.
        m_viewModel.setTriggeredByUser(true, m_viewModel instanceof ReportViewModel);
        m_viewModel.refreshGrid(GridActivity.this);
    }

    /**
     * Reloads from the given data and event changes without a server refresh; coordinator updates
     * and result code 2 use it.
     */
    public final void reloadViewModel(GridViewModelData currentData, GridEventSheetChanges sheetChanges) {
        m_viewModel.reloadData(this, currentData, sheetChanges);
    }

    /**
     * Used by the search view's scan button: a scanned value is either offered as a link or used
     * as a search, and finish removes the overlay.
     */
    public final void showBarcodeCapture() {
        showBarcodeCapture(new BarcodeCaptureController.Listener() {
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                handleBarcodeQuery(barcode);
            }

            @Override
            public void finish() {
                GridActivity.this.getViewControllerSwitcher().uninstallBarcodeCapture();
            }
        });
    }

    public final void handleBarcodeQuery(Barcode barcode) {
        // Valid URLs open the link prompt. Other text is searched, but only in sheets, which have
        // a search controller.
        if (UrlUtil.isValidUrl(barcode.rawValue)) {
            showLinkPrompt(barcode.rawValue);
        } else if (m_menuSearchController != null) {
            m_menuSearchController.onSearch(barcode.rawValue);
        }
    }

    public final void showLinkPrompt(final String link) {
        // The link gets an http scheme if it has none; the prompt also offers to search for it in
        // this grid.
        LinkPromptDialog dialog = new LinkPromptDialog(
            getActivity(),
            UriUtil.getUriWithHttpScheme(link),
            m_viewModel.getCurrentData().getGridName(),
            new LinkPromptDialog.Listener() {
                @Override
                public void onSearchClicked() {
                    if (m_menuSearchController != null) {
                        m_menuSearchController.onSearch(link);
                    }
                }

                @Override
                public void onLinkLaunched() {

                }
            }
        );

        dialog.show();
    }

    /**
     * Builds the default row editor listener. It reads the fields at call time, so it uses the
     * current view model and cache.
     */
    public final GridRowEditorControllerListener newGridEditorControllerListener() {
        return new GridRowEditorControllerListener(
            this,
            m_bitmapCache,
            m_viewControllerSwitcher,
            m_viewModel,
            m_viewControllerSwitcher.m_commonUiController,
            m_cellHyperlinkVisitor,
            m_getGridFunction
        );
    }

    public void onUpdateRequest(int offset) {
        // When the license workflow starts, the action mode closes and no request is made.
        if (handleLicenseRequest(Label.REQUEST_UPDATE)) {
            dismissActionMode();
            return;
        }

        GridRow currentData = (GridRow) m_viewModel.getCurrentData().getRow(offset);
        // Locked or read-only rows show a toast instead of opening the update request; other rows
        // open it with request code 5.
        if (!currentData.isEditable() || currentData.isLocked()) {
            Toast.makeText(this, R.string.error_update_request_locked_row, Toast.LENGTH_SHORT).show();
        } else {
            UpdateRequestActivity.startForRequest(this, currentData.getLocator(m_viewModel), 5);
        }
    }

    /**
     * Assumes the row at that offset is a GridRow.
     */
    public final Locator<Row> getRowLocator(int gridRowOffset) {
        return ((GridRow) m_viewModel.getCurrentData().getRow(gridRowOffset)).getLocator(m_viewModel);
    }

    public final void onHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public final void onShare() {
        // A local visitor collects the active filter id for sheets with filtering on; reports and
        // unfiltered sheets leave it null.
        class FilterIdVisitor implements GridViewModelData.Visitor {
            Long filterId;

            @Override
            public void visit(SheetViewModel.SheetData sheetData) {
                if (!sheetData.isFilteringEnabled()) {
                    return;
                }

                filterId = sheetData.getActiveFilterId();
            }

            @Override public void visit(ReportViewModel.ReportData reportData) {}
        }

        GridViewModelData currentData = m_viewModel.getCurrentData();
        Long filterId = currentData.accept(new FilterIdVisitor()).filterId;
        CytefenItemId itemId = getObject().getLocator().getLast();
        // The share screen gets the item, the optional filter id and the current mode; request
        // code 7 has no handling in processActivityResult.
        startActivityForResult(
            m_sessionIntentProvider.getStartIntentForShare(
                this,
                itemId,
                filterId,
                m_currentMode
            ),
            7
        );
    }

    public final void onSend(int rowOffset, boolean formatted) {
        if (handleLicenseRequest(Label.SEND_ROW)) {
            dismissActionMode();
            return;
        }

        Locator<Row> locator = getRowLocator(rowOffset);
        // Formatted sends go out as a card, the others as a row; both use request code 6.
        if (formatted) {
            SendActivity.startForCardRequest(this, locator, 6);
        } else {
            SendActivity.startForRowRequest(this, locator, 6);
        }
    }

    public final void onSendRowLink(int rowOffset) {
        GridRow gridRow = (GridRow)m_viewModel.getCurrentData().getRow(rowOffset);
        // The permalink is looked up by the row's source sheet id, which can differ from this
        // grid's id.
        long gridId = gridRow.getSourceId();

        CytefenItemId lookupId = new CytefenItemId(gridId, "sheet");
        // The home lookup runs on the calling thread.
        HomeRepository.HomeItem item = m_homeRepository.blockingLookup(lookupId);
        HomeRepository.HomeItem.Content contentItem =
            item instanceof HomeRepository.HomeItem.Content ? (HomeRepository.HomeItem.Content)item : null;

        String permalink = contentItem != null ? contentItem.getPermalink() : null;

        // The permalink gets query parameters: filterId only when filtering is on, then view (the
        // lower-cased mode name, such as "card") and rowId.
        if (permalink != null) {
            Uri.Builder uriBuilder = Uri.parse(permalink)
                .buildUpon();

            m_viewModel.getCurrentData().accept(new GridViewModelData.Visitor() {
                @Override
                public void visit(SheetViewModel.SheetData sheetData) {
                    if (sheetData.isFilteringEnabled()) {
                        long filterId = sheetData.getActiveFilterId();
                        uriBuilder.appendQueryParameter("filterId", Long.toString(filterId));
                    }
                }

                @Override
                public void visit(ReportViewModel.ReportData reportData) { }
            });

            uriBuilder.appendQueryParameter("view", m_currentMode.name().toLowerCase())
                .appendQueryParameter("rowId", Long.toString(gridRow.getId()));

            String gridName = contentItem.getName();
            // A plain-text share whose body contains the grid name and the built link, with the
            // grid name as subject and title.
            Intent i = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.send_link_body_sheet, gridName, uriBuilder.toString()))
                .putExtra(Intent.EXTRA_SUBJECT, gridName)
                .putExtra(Intent.EXTRA_TITLE, gridName)
                .setType("text/plain");
            startActivity(Intent.createChooser(i, gridName));
        } else {
            // Without a permalink the user sees a generic error, and the cause is reported as a
            // non-fatal exception.
            errorAlert(getString(R.string.error_please_contact_cytefen), null);
            String errorMessage = contentItem == null ? "Sheet item was null" : "Sheet item's permalink was null";
            MetricsReporter.getInstance().reportException(new IllegalStateException("Could not send row link"), errorMessage);
        }
    }

    /**
     * Returns true when the license workflow started, and callers must then stop the action. It
     * returns false when the user needs no license request and the action can go ahead.
     */
    public final boolean handleLicenseRequest(Label label) {
        Session session = AppController.getInstance().getModel().getSession();
        if (!LicenseRequestControllerKt.shouldStartLicenseRequestWorkflowForUser(session)) {
            // We can just do the operation; no license
            return false;
        }
        // The workflow shows its screens as child controllers through the install and uninstall
        // callbacks.
        LicenseRequestControllerKt.startLicenseRequiredControllerWorkflow(
            m_licenseRequestControllerFactory,
            this,
            m_viewControllerHost,
            session,
            label,
            true,
            this::uninstallChildController,
            this::installChildController
        );
        return true;
    }

    public final void showFilterDialog(SheetViewModel viewModel, final FilterDialogCallback filterDialogCallback) {
        SheetViewModel.SheetData sheetData = viewModel.getCurrentData();
        // Each filter row's edit button opens FilterActivity with request code 8.
        final FilterListAdapter filterAdapter = new FilterListAdapter(
            getActivity(),
            sheetData,
            (view, filterId) -> FilterActivity.startForResult(getActivity(), viewModel.getLocator(), filterId, 8)
        );

        // The starting index is kept so OK can tell whether the choice changed.
        final int originalFilterIndex = filterAdapter.getActiveIndex();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // Tapping an item only moves the adapter's selection; nothing is applied until OK.
        builder.setSingleChoiceItems(filterAdapter, filterAdapter.getActiveIndex(), (dialog, which) -> filterAdapter.setActiveIndex(which));
        builder.setTitle(getActivity().getString(R.string.filter_list_title));
        builder.setCancelable(true);

        // OK with an unchanged selection does nothing; otherwise the callback gets the selected
        // filter's item id.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (originalFilterIndex == filterAdapter.getActiveIndex()) {
                return;
            }
            filterDialogCallback.onFilterSelected(filterAdapter.getItemId(filterAdapter.getActiveIndex()));
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        android.app.AlertDialog dialog = builder.create();
        // keep the dialog open when touched outside of it
        dialog.setCanceledOnTouchOutside(false);

        // Describe the filter list for accessibility.
        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setContentDescription(getString(R.string.filter_root_content_description));
        }

        showDialog(dialog);
    }

    @Override
    public void showDialog(Dialog dialog) {
        super.showDialog(dialog);
    }

    /**
     * Returns Unit because it is passed as a function reference to the license workflow. The child
     * slides into the content container, not the top-controller container, and sets up its own
     * toolbar.
     */
    public final Unit installChildController(ViewController childController) {

        View rootContentView = findViewById(R.id.content_container);

        m_viewControllerSwitcher.addOnTop(
            childController,
            new ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(
                (ViewGroup) rootContentView, m_installControllerAnimationListener)
            {
                @Override
                public void invalidateAccessoryViews() {
                    // Make sure the controller-specific toolbar buttons appear and handle events
                    m_viewControllerSwitcher.setupToolbar(childController, false);
                    configureActionBar(false);
                }
            });
        return Unit.INSTANCE;
    }

    /**
     * Pops whatever is on top, which the workflow expects to be the child it installed.
     */
    public final Unit uninstallChildController() {
        // The current child controller is always the top of the viewControllerSwitcher controller stack
        m_viewControllerSwitcher.removeTop();
        return Unit.INSTANCE;
    }

    /**
     * Adds to the base switcher's controller stack the root-controller switching by mode, saved
     * state for each root type, one-shot start intent options and the overlay install helpers.
     * Every stack change except clearAll refreshes the activity's cached controller references.
     */
    public class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        /**
         * Toolbar of the controller that owns the action bar; setupToolbar swaps it and can detach
         * the old one.
         */
        public Toolbar m_controllerToolbar;

        /**
         * Saved state from a recreation; the first persistent root controller takes its part, and
         * then the bundle is dropped.
         */
        @Nullable public Bundle m_pendingSaveState;

        /**
         * Start intent options waiting for the next new root controller; getStartIntentAndClear
         * hands them out once.
         */
        @Nullable public IntentOptions m_pendingStartIntentOptions;

        /**
         * Bridge passed to controllers, so they can reach activity features without a GridActivity
         * reference.
         */
        public final CommonUiController m_commonUiController = new CommonUiController() {
            @Override
            public void showFilterDialog(
                    SheetViewModel sheetViewModel,
                    GridActivity.FilterDialogCallback filterDialogCallback
            ) {
                GridActivity.this.showFilterDialog(sheetViewModel, filterDialogCallback);
            }

            @Override
            public boolean isPopupWindowActive() {
                return GridActivity.this.isPopupWindowActive();
            }

            @Override
            public void showRowEditorForNewRow() {
                GridActivity.this.showRowEditor(true, null);
            }

            @Override
            public void dismissActionMode() {
                GridActivity.this.dismissActionMode();
            }

            @Override
            public void startBarcodeScanner(ControllerResultReceiver resultReceiver) {
                GridActivity.this.startBarcodeScanner(resultReceiver);
            }

            @Override
            public void startLocationPicker(ControllerResultReceiver resultReceiver, LocationProvider locationProvider) {
                GridActivity.this.startLocationPicker(resultReceiver, locationProvider);
            }

            @Override
            public void restoreActivityResult() {
                GridActivity.this.restoreActivityResult();
            }

            @Override
            public void showNotFoundMessage() {
                GridActivity.this.showNotFoundMessage();
            }

            @Override
            public boolean handleLicenseRequest(ActionItem actionItem, GridSelection selection) {
                // An action with no mapped label is not license-gated.
                Label label = getLabelForToolbarActionItem(
                        actionItem,
                        m_viewModel.getCurrentData(),
                        selection
                );

                if (label == null) {
                    return false;
                }
                return GridActivity.this.handleLicenseRequest(label);
            }

            @Override
            public void onGridRefreshComplete() {
                // A finished refresh clears the refresh-required flag, rebuilds the menu and tells
                // the coordinator.
                GridActivity.this.refreshRequired = false;
                GridActivity.this.invalidateOptionsMenu();
                if (gridEventsCoordinator != null) {
                    gridEventsCoordinator.onGridRefreshComplete();
                }
            }
        };

        // Stores state for the root controller when the controller is exchanged, to be re-applied if the root controller type switches back.
        public final Map<String, Bundle> m_savedRootControllerState = new HashMap<>();

        public ViewControllerSwitcher(final CytefenActivity owner, ViewControllerHost viewControllerHost) {
            super(owner, viewControllerHost);
        }

        /**
         * Only the top controller receives activity results.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ViewController activeController = getActiveController();
            if (activeController != null) {
                activeController.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Each override calls updateActiveController after the base change, so the cached
         * references follow the stack.
         */
        @Override
        public void switchTo(ViewController newController, ViewPresenter presenter) {
            super.switchTo(newController, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController newController, ViewPresenter presenter) {
            super.addOnTop(newController, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController newController, ViewPresenter presenter, Bundle controllerState) {
            super.addOnTop(newController, presenter, controllerState);
            updateActiveController();
        }

        @Override
        public ViewController removeTop() {
            ViewController removed = super.removeTop();
            updateActiveController();
            return removed;
        }

        /**
         * Pops with the base removeTop directly, so nothing is refreshed per pop; the stack is
         * empty when removeTop returns null.
         */
        @Override
        public void clearAll() {
            while (super.removeTop() != null) {
                // super's removeTop() returns null when stack is empty
            }
        }

        /**
         * Reads the activity's switcher, which is this instance, and caches the top controller
         * under the two interfaces it may implement.
         */
        public final void updateActiveController() {
            ViewController activeController = m_viewControllerSwitcher.getActiveController();
            if (activeController instanceof FloatingMessageController) {
                m_floatingMessageController = (FloatingMessageController) activeController;
            } else {
                m_floatingMessageController = null;
            }

            if (activeController instanceof GridViewModelController) {
                m_gridViewModelController = (GridViewModelController) activeController;
            } else {
                m_gridViewModelController = null;
            }
        }

        public void switchToList() {
            ViewController currentController = getActiveController();
            // An active list controller just reloads and keeps its state.
            if (currentController instanceof ListController) {
                ((ListController) currentController).reloadData();
            } else {
                // The pending start options are taken here, so only the first new root controller
                // gets the starting selection.
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);
                ListController controller = new ListController(viewModel,
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        startingSelection,
                        m_commonUiController,
                        new BehaviorFactoryImpl());
                // The mode is also set here, because this method can be reached without
                // switchToMode.
                m_currentMode = GridViewMode.List;
                GridActivity.this.setLastViewMode(1);
                // Swapping the root saves the old root's state and restores any saved state for
                // the list.
                switchRootController(controller);
            }
        }

        /**
         * Same pattern as switchToList, using the Gantt controller and code 2.
         */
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

        /**
         * Same pattern as switchToList, using the Calendar controller and code 3.
         */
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

        /**
         * If a subtask list is on top of the board, only its items are refreshed; the board below
         * is not replaced.
         */
        public void switchToCard() {
            ViewController currentController = getActiveController();
            if (currentController instanceof BoardController) {
                ((BoardController) currentController).reloadData();
            } else if (currentController instanceof SubtaskListViewController) {
                ((SubtaskListViewController) currentController).notifyItemsChanged();
            } else {
                IntentOptions intentOptions = getStartIntentAndClear();
                // The row id is used only after initRow found the row.
                Long rowId = intentOptions != null && intentOptions.hasRow() ? intentOptions.getRowId() : null;
                // A missing card level extra gives -1 and a missing column extra gives 0, as set
                // up in IntentOptions.
                Integer level = intentOptions == null ? null : intentOptions.getCardLevel();
                Long columnId = intentOptions != null ? intentOptions.getCardViewByColumnId() : null;
                GridViewModel viewModel = Assume.notNull(GridActivity.this.m_viewModel);

                // The board host below connects the board's user actions to the activity: editing,
                // sending, deleting, adding subtask columns and changing settings.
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

                            @Override
                            public void onInvalidConfiguration() {
                                // A board layout the view cannot show falls back to the grid after
                                // the alert.
                                errorAlert(getString(R.string.sheet_change_cannot_display_warn),
                                        () -> switchToGrid());
                            }

                            // Returns true only when the search view was expanded and has now
                            // collapsed.
                            @Override
                            public boolean collapseSearchView() {
                                return m_menuSearchController != null && m_menuSearchController.collapseSearchView();
                            }

                            @Override
                            public void onCardDragStarted() {
                            }

                            @Override
                            public void onCardDragEnded() {
                            }

                            // Actions are valid only while the board itself is on top, not while
                            // an overlay covers it.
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

                            // Only sheets have cards, so the view model is cast to SheetViewModel.
                            @Override
                            public void onCardMoved(int rowIdx, int targetLane, int position, SheetViewModel.RowOperationListener listener) {
                                ((SheetViewModel) m_viewModel).moveCard(GridActivity.this, rowIdx, targetLane, position, listener);
                            }

                            @Override
                            public void openAddCardDialog(AddCardParams addCardParams, boolean isSubtask) {
                                // Subtasks and cards get different new-item titles.
                                int titleId = isSubtask ? R.string.new_subtask_title : R.string.new_card_title;
                                showAddCardEditor(addCardParams, titleId);
                            }

                            @Override
                            public void openDeleteCardDialog(int rowIdx, int cardDataIndex, boolean isSubtaskCard, Runnable onOperationStarted, SheetViewModel.RowOperationListener listener) {
                                final String titleWarn;
                                final String confirmWarn;
                                // Deleting a subtask card uses a title and a stronger warning; a
                                // plain card shows only the prompt, with no title.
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

                            // Skipped once the activity is destroyed. The request is sent, the
                            // delete metric is reported, and then onOperationStarted runs.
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

                                        // A missing row shows an error with its id, refreshes the
                                        // grid when dismissed, and reports failure to the board.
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

                                        // Returning true tells the view model to go ahead despite
                                        // an invalid sibling.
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
                                // When the license workflow starts, no column is added.
                                if (handleLicenseRequest(Label.ADD_SUBTASK_CHECK_BOX_FIELD)) {
                                    return;
                                }

                                // Only sheets can take a new column; for reports this does
                                // nothing.
                                GridViewModel viewModel = GridActivity.this.m_viewModel;
                                if (viewModel instanceof SheetViewModel) {
                                    String status = getString(R.string.saving_your_data);
                                    showDelayedProgress(status, null);
                                    // Builds a unique title from the done-subtask base string so
                                    // it does not clash with an existing column.
                                    String columnTitle = getUniqueTitle(viewModel.getCurrentData(),
                                            getResources().getString(R.string.done_subtask_checkbox));
                                    // The view model puts the columns editor into this callback,
                                    // so clearing progress can close it.
                                    final CloseColumnsEditorCallbackImpl callback = new CloseColumnsEditorCallbackImpl();
                                    CallbackFuture result = ((SheetViewModel) viewModel)
                                            .addCheckboxColumn(columnTitle, callback);
                                    // After the column is added, a non-forced grid refresh runs,
                                    // and the board hears of the new column only when that refresh
                                    // succeeds.
                                    GridActivity.this.m_commitCall.setCurrent(result,
                                            new DefaultCallback<Object>(GridActivity.this, result) {
                                                @Override
                                                public void clearProgress() {
                                                    dismissActiveDialog();
                                                    callback.closeEditor();
                                                }

                                                // Returning true marks the not-found case as handled
                                                // after the alert.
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

                            // Renames until no column matches. For example, with columns "Done"
                            // and "Done (1)" and base "Done": column 0 matches, giving "Done (1)"
                            // and a new scan; column 1 matches, giving "Done (2)"; no match
                            // remains, so "Done (2)" is returned.
                            public final String getUniqueTitle(GridViewModelData currentData, String base) {
                                int numColumns = currentData.getColumnCount();
                                String uniqueTitle = base;
                                int count = 1;
                                Outer:
                                for (int i = 0; i < numColumns; i++) {
                                    if (uniqueTitle.equals(currentData.getColumn(i).getTitle())) {
                                        // The US locale keeps the digits Western whatever the
                                        // device language.
                                        uniqueTitle = String.format(Locale.US, "%s (%d)", base, count++);
                                        // restart the scan from the first column with the new title
                                        i = -1;
                                        continue Outer;
                                    }
                                }
                                return uniqueTitle;
                            }

                            // Opens the card editor only from the board or the subtask list,
                            // ignoring other controllers.
                            @Override
                            public void openCardEditDialog(long cardDataIndex, boolean isSubtask) {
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
                switchRootController(controller);
            }
        }

        public void switchToGrid() {
            ViewController currentController = getActiveController();
            if (currentController instanceof GridController) {
                ((GridController) currentController).reloadData();
            } else {
                // The options are taken once, and their summary field id is checked after the
                // controller is installed.
                var intentOptions = getStartIntentAndClear();
                GridRow startingSelection = intentOptions != null ? intentOptions.getGridRow() : null;
                GridController controller = m_gridControllerFactory.create(
                        getObject(), Assume.notNull(GridActivity.this.m_viewModel),
                        GridActivity.this.m_actionModeProvider,
                        GridActivity.this,
                        getSession(),
                        (LifecycleRegistry) GridActivity.this.getLifecycle(),
                        m_commonUiController,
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
                // The summary opens after the grid becomes the root, so it sits on top of it.
                if (intentOptions != null && intentOptions.getSummaryFieldId() != null) {
                    showSheetSummary();
                }
            }
        }

        /**
         * Returns the controller's part of the pending saved state and clears the pending state.
         */
        public final Bundle getSaveStateAndClearPending(PersistentViewController controller) {
            // The pending bundle is cleared even when this controller has no entry in it.
            Bundle bundle = getControllerSaveState(m_pendingSaveState, controller);
            m_pendingSaveState = null;
            return bundle;
        }

        /**
         * A null saved state returns null.
         */
        public final Bundle getControllerSaveState(Bundle savedState, PersistentViewController controller) {
            return savedState != null ? savedState.getBundle(controller.getPersistenceId()) : null;
        }

        /**
         * Gives the action bar to the controller's toolbar when it has one, sets the title from
         * the grid name, and, only when the old controller is being replaced, detaches the
         * previous toolbar and its listeners.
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

            // Controllers with their own title view get the grid name, or a reported exception
            // when no data is loaded.
            if (controller instanceof ActionBarTitle) {
                TextView toolbarTextView = ((ActionBarTitle) controller).getToolbarTitle();

                if (m_viewModel != null && m_viewModel.getCurrentData() != null) {
                    toolbarTextView.setText(m_viewModel.getCurrentData().getGridName());
                } else {
                    MetricsReporter.getInstance().reportException(new IllegalStateException(),
                            "null view model in setting toolbar title");
                }
            }

            // Overlays pass false, so the root toolbar stays attached for when they are popped.
            if (oldToolbar != null && destroyOldController) {
                ViewGroup parent = (ViewGroup) oldToolbar.getParent();
                if (parent != null) {
                    parent.removeView(oldToolbar);
                }
                oldToolbar.setNavigationOnClickListener(null);
                oldToolbar.setOnMenuItemClickListener(null);
            }
        }

        public void setSavedState(Bundle savedState) {
            m_pendingSaveState = savedState;
        }

        public void setStartIntentOptions(@Nullable IntentOptions startRow) {
            m_pendingStartIntentOptions = startRow;
        }

        /**
         * Shows the mobile view, or reloads it if it is already the active controller.
         */
        public void switchToMobileView(GridEventSheetChanges gridVersionChange) {
            // An active mobile controller reloads with the event changes instead of being rebuilt.
            ViewController oldController = getActiveController();
            if (oldController instanceof MobileViewController) {
                ((MobileViewController)oldController).reloadData(gridVersionChange);
                return;
            }

            // Row actions from the mobile view go to the activity's row editor, update request and
            // send methods; showDetailView does nothing.
            BaseMobileViewController.HostCallback rootControllerCallback = new BaseMobileViewController.HostCallback() {
                @Override
                public void onEditRow(long rowId) {
                    showRowEditor(false, rowId);
                }

                @Override
                public void onUpdateRequest(int viewRow) {
                    GridActivity.this.onUpdateRequest(viewRow);
                }

                @Override
                public void onSendRow(int viewRow) {
                    GridActivity.this.onSend(viewRow, false);
                }

                @Override
                public void onSendRowLink(int viewRow) {
                    GridActivity.this.onSendRowLink(viewRow);
                }

                @Override
                public void showDetailView(long rowId) {
                }
            };

            // The target row is used only if initRow resolved it.
            IntentOptions startIntent = getStartIntentAndClear();
            Long targetRow = null;
            if (startIntent != null && startIntent.hasRow()) {
                targetRow = startIntent.getRowId();
            }

            // The mobile factory also gets the add-card editor as a method reference.
            ViewController rootController = m_mobileViewControllerFactory.create(
                        GridActivity.this,
                        GridActivity.this.getObject(),
                        Assume.notNull(m_viewModel),
                        rootControllerCallback,
                        GridActivity.this.getSession(),
                        Assume.notNull(m_bitmapCache),
                        m_commonUiController,
                        GridActivity.this::showAddCardEditor,
                        targetRow,
                        new MobileViewExpandedToolbarAdapter(),
                        new BaseMobileViewController.MobileViewConfiguration(false, false, false, false));
            // Mobile is code 5 in setLastViewMode.
            m_currentMode = GridViewMode.Mobile;
            GridActivity.this.setLastViewMode(5);
            switchRootController(rootController);
        }

        public void installRowEditor(@NonNull final RowEditorController rowEditorController, @Nullable Bundle savedInstanceState) {
            // Overlays go in the top controller container of the root view, which must exist.
            ViewGroup container = Assume.notNull((ViewGroup) m_rootView.findViewById(R.id.top_controller_container));
            addOnTop(rowEditorController, new RegenerativeSlidingViewPresenter(container, m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(rowEditorController, false);
                    configureActionBar(false);
                }
            });
            // Saved editor state is applied after the controller is on the stack.
            if (savedInstanceState != null) {
                rowEditorController.onRestoreInstanceState(savedInstanceState);
            }
        }

        public void installBarcodeCapture(@NonNull final BarcodeCaptureController barcodeCaptureController) {
            addOnTop(barcodeCaptureController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    // The keyboard is hidden, and the bar is hidden for the full-screen capture.
                    KeyboardUtil.hideKeyboardFromView(m_rootView);
                    ViewControllerSwitcher.this.setupToolbar(barcodeCaptureController, false);
                    configureActionBar(true);
                }
            });
        }

        /**
         * Throws if capture is not on top, so the caller never pops some other controller.
         */
        public void uninstallBarcodeCapture() {
            if (!(getActiveController() instanceof BarcodeCaptureController)) {
                throw new IllegalStateException();
            }
            removeTop();
        }

        public void installLocationController(@NonNull final LocationController locationController) {
            addOnTop(locationController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    KeyboardUtil.hideKeyboardFromView(m_rootView);
                    ViewControllerSwitcher.this.setupToolbar(locationController, false);
                    configureActionBar(true);
                }
            });
        }

        /**
         * Same rule as uninstallBarcodeCapture, for the location picker.
         */
        public void uninstallLocationController() {
            if (!(getActiveController() instanceof LocationController)) {
                throw new IllegalStateException();
            }
            removeTop();
        }

        public void installSubtaskListView(@NonNull final ViewController subtaskListViewController) {
            addOnTop(subtaskListViewController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(subtaskListViewController, false);
                    configureActionBar(false);
                }
            });
        }

        /**
         * Does nothing quietly when the subtask list is not on top.
         */
        public void uninstallSubtaskListView() {
            if (getActiveController() instanceof SubtaskListViewController) {
                removeTop();
            }
        }

        public void installSortController(final SheetViewModel viewModel) {
            ViewControllerSwitcherBase viewControllerSwitcher = GridActivity.this.getViewControllerSwitcher();
            // The panel is built from the current columns. Choosing criteria goes through
            // warnSort's confirmation, and dismissing pops the panel.
            final ViewController sortController = new SortController(
                    m_viewModel.getCurrentData().getColumns(),
                    new SortController.Listener() {
                        @Override
                        public void onSort(List<SortViewModel.SortCriterion> sortCriteria) {
                            GridActivity.this.warnSort(viewModel, sortCriteria, false);
                        }

                        @Override
                        public void onDismiss() {
                            dismissSort();
                        }
                    });
            // No animation listener is passed, so touches are not blocked while the panel slides.
            viewControllerSwitcher.addOnTop(sortController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), null) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(sortController, false);
                    configureActionBar(false);
                }
            });
            // The menu is rebuilt because the sort panel can supply its own items.
            GridActivity.this.getActivity().invalidateOptionsMenu();
        }

        public void dismissSort() {
            if (!(getActiveController() instanceof SortController)) {
                return;
            }
            removeTop();
        }

        /**
         * Reloads the data of every controller in the back stack except the top one.
         */
        public void reloadDataForNonTopControllers() {
            // A stack of one controller has nothing under the top.
            if (m_backStack.size() <= 1) {
                return;
            }

            Iterator<ControllerRecord> iterator = m_backStack.iterator();
            iterator.next(); // skip the TOP controller
            // for the other controllers, call reload data on the controllers.
            while (iterator.hasNext()) {
                // Only controllers that implement Reloadable are reloaded.
                ViewController controller = iterator.next().controller;
                if (controller instanceof Reloadable) {
                    ((Reloadable) controller).reloadData();
                }
            }
        }

        /**
         * MobileViewController is not in this list, so its state is not kept in
         * m_savedRootControllerState when switching away.
         */
        public final boolean isRootController(ViewController controller) {
            return controller instanceof GridController
                    || controller instanceof ListController
                    || controller instanceof GanttController
                    || controller instanceof CalendarController
                    || controller instanceof BoardController;
        }

        /**
         * Transitions between any rootViewController.  Include all necessary saving and restoration of root view controller state.
         */
        public final void switchRootController(ViewController next) {
            // State priority: what this root saved when it was last switched out, then its part of
            // the pending recreation bundle. For example, Grid to List to Grid brings back the
            // grid's switch-out state and consumes it.
            Bundle savedState = null;
            if (next instanceof PersistentViewController) {
                savedState = m_savedRootControllerState.remove(((PersistentViewController)next).getPersistenceId());
                if (savedState == null) {
                    savedState = getSaveStateAndClearPending((PersistentViewController)next);
                }
            }

            // The outgoing root saves its state under its persistence id before it is removed.
            ViewController prev = getActiveController();
            if (isRootController(prev) && (prev instanceof PersistentViewController)) {
                PersistentViewController rootController = (PersistentViewController)prev;
                Bundle switchOutState = new Bundle();
                rootController.onSaveInstanceState(switchOutState);
                m_savedRootControllerState.put(rootController.getPersistenceId(), switchOutState);
            }

            // The current top is removed before the new root goes in.
            removeTop();
            // Roots use a non-sliding presenter in the content container, and they pass true so
            // the old toolbar is detached.
            addOnTop(next, new RegenerativeViewPresenter((ViewGroup)findViewById(R.id.content_container)) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(next, true);
                    configureActionBar(false);
                }
            }, savedState);
        }

        /**
         * One-shot: the options are returned once, and the field is cleared.
         */
        @Nullable
        public final IntentOptions getStartIntentAndClear() {
            IntentOptions pending = m_pendingStartIntentOptions;
            m_pendingStartIntentOptions = null;
            return pending;
        }
    }

    /**
     * Looked up by id each time it is called.
     */
    public final FloatingMessage getFloatingMessage() {
        return (FloatingMessage) findViewById(R.id.floating_message);
    }

    /**
     * Receives the columns editor from the view model, so progress clearing can close it; closing
     * does nothing if no editor was set.
     */
    public static class CloseColumnsEditorCallbackImpl implements SheetViewModel.CloseColumnsEditorCallback {
        public OldColumnsEditor m_editor;

        @Override
        public void setEditor(OldColumnsEditor gridEditColumns)
        {
            m_editor = gridEditColumns;
        }

        public void closeEditor() {
            if (m_editor != null) {
                m_editor.close();
            }
        }
    }

    /**
     * Gives controllers the activity's dialogs, menus, permissions and popups. startActionMode
     * wraps the callback so null is allowed: with null, create and prepare return true and item
     * clicks return false.
     */
    public class ViewControllerHostImpl implements ViewControllerHost {
        @Nullable
        public ActionMode m_actionMode;

        @Override
        public void invalidateOptionsMenu() {
            GridActivity.this.invalidateOptionsMenu();
        }

        @Override
        public void invalidateActionBar() {
            GridActivity.this.invalidateActionBar();
        }

        @Nullable
        @Override
        public ActionMode startActionMode(@Nullable final ActionMode.Callback callback) {
            m_actionMode = startSupportActionMode(new ActionMode.Callback() {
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
                    // The reference is cleared when the mode ends, whatever ended it.
                    m_actionMode = null;
                }
            });
            return m_actionMode;
        }

        @Override
        public void notificationAlert(CharSequence message) {
            GridActivity.this.notificationAlert(message);
        }

        @Override
        public void errorAlert(@Nullable CharSequence message, @Nullable final DialogTracker.OnErrorDismissListener listener) {
            GridActivity.this.errorAlert(message, listener);
        }

        @Nullable
        @Override
        public Dialog showProgress(@Nullable CharSequence message, @Nullable DialogInterface.OnCancelListener onCancelListener) {
            return GridActivity.this.showProgress(message, onCancelListener);
        }

        @Override
        public void showDelayedProgress(@Nullable CharSequence message, @Nullable DialogInterface.OnCancelListener onCancelListener) {
            GridActivity.this.showDelayedProgress(message, onCancelListener);
        }

        @Override
        public void showDialog(Dialog dialog) {
            GridActivity.this.showDialog(dialog);
        }

        @Override
        public void dismissDialog(Dialog dialog) {
            GridActivity.this.dismissDialog(dialog);
        }

        @Override
        public void dismissActiveDialog() {
            GridActivity.this.dismissActiveDialog();
        }

        @Override
        public boolean obtainPermissions(PermissionDescriptor descriptor, Bundle state) {
            return GridActivity.this.obtainPermissions(descriptor, state);
        }

        @Override
        public void showPopupWindow(PopupWindow popupWindow, @Nullable View parentAnchor, int gravity, int x, int y) {
            GridActivity.this.showPopupWindow(popupWindow, parentAnchor, gravity, x, y);
        }

        @Override
        public void dismissActivePopupWindow() {
            GridActivity.this.dismissActivePopupWindow();
        }
    }

    /**
     * Sheet summary editor listener: on each view model update it builds a new summary data source
     * for the editor and records the pair through saveUpdateListener.
     */
    public class SheetSummaryRowEditListener extends GridRowEditorControllerListener {
        public SheetSummaryRowEditListener() {
            super(
                    GridActivity.this, m_bitmapCache, m_viewControllerSwitcher, m_viewModel,
                    m_viewControllerSwitcher.m_commonUiController, m_cellHyperlinkVisitor, m_getGridFunction);
        }

        @Override
        public void addUpdateListener(RowEditorController.UpdateListener listener) {
            GridViewModel.UpdateListener updateListener = new GridViewModel.UpdateListener() {
                @Override
                public void onUpdated() {
                    RowEditorController.DataSource source = m_viewModel.createSheetSummaryDataSource();
                    listener.onUpdated(source);
                }
            };
            m_viewModel.addUpdateListener(updateListener);
            saveUpdateListener(listener, updateListener);
        }

        @Override
        public int getActionBarTitleFormat() {
            return R.string.sheet_summary_title;
        }
    }

    /**
     * Reads the startup extras. A 0 value means absent for row, filter, summary field, column,
     * comment and discussion; the card level uses -1.
     */
    public static final class IntentOptions
    {
        public final long m_filterId;
        public final GridViewMode m_viewMode;
        public final int m_cardLevel;
        public final long m_cardViewByColumnId;
        /**
         * Row-related fields can change: initRow resolves the row, and clearRow resets it.
         */
        public long m_rowId;
        public long m_summaryFieldId;
        public GridRow m_gridRow;
        public boolean m_hasRow;
        public int m_rowIndex;

        public long m_commentId;
        public long m_discussionId;

        public IntentOptions(final Intent intent)
        {
            m_summaryFieldId = intent.getLongExtra("summary_field_id", 0);
            m_rowId = intent.getLongExtra("row_id", 0L);
            m_filterId = intent.getLongExtra("filter_id", 0L);
            m_viewMode = (GridViewMode) intent.getSerializableExtra("view_mode");
            // The card level and column id go to the board controller as a starting setup.
            m_cardLevel = intent.getIntExtra("card_view_level", -1);
            m_cardViewByColumnId = intent.getLongExtra("card_view_by_column", 0L);

            m_commentId = intent.getLongExtra("comment_id", 0L);
            m_discussionId = intent.getLongExtra("discussion_id", 0L);
        }

        /**
         * Returns false only when a non-zero row id does not resolve. For example, id 0 returns
         * true with no row; id 17 found at index 3 sets m_gridRow, m_rowIndex = 3 and m_hasRow.
         */
        public boolean initRow(@NonNull final GridViewModelData gridData)
        {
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
            m_rowIndex = gridData.getRowIndexByRowId(m_rowId);
            m_hasRow = true;
            return true;
        }

        /**
         * Also clears the summary field id, so a recreated activity does not reopen the summary.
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

        /**
         * 0 is turned into null so callers can test for presence.
         */
        @Nullable
        public Long getSummaryFieldId()
        {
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
         * Only the discussion id decides whether a comment target exists; the comment id can stay
         * 0.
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
     * Default no-ops let controllers override only the view model events they care about.
     * canUpdateSheet defaults to false, which holds back live grid events.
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
            // A grid controller on top opens the editor itself; otherwise the activity does.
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
            return m_viewModel != null && m_viewModel.getCurrentData().isAttachmentsEnabled();
        }

        @Override
        public boolean isConversationsAvailableFor(GridSelection selection)
        {
            // Conversations are offered for any selection.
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

        /**
         * Gives the current mode, which is null before the first switch.
         */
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

    /**
     * Each call builds a new behaviour for the grid type and, along the way, sets the current
     * metrics screen and grid id.
     */
    public class BehaviorFactoryImpl implements BehaviorFactory
    {
        @Override
        public GridBehavior create()
        {
            final class BehaviorVisitor implements Grid.Visitor
            {
                public GridBehavior behavior;

                @Override
                public void visit(final SheetGrid gridData)
                {
                    AppController.getInstance().setCurrentScreen(MetricsScreen.SHEET_GRID);
                    MetricsReporter.getInstance().setCurrentGrid("sheet", gridData.getSheetEngineWrapper().getSheetId());
                    // The cast relies on createViewModel building a SheetViewModel for each
                    // SheetGrid.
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

            return getObject().accept(new BehaviorVisitor()).behavior;
        }
    }

    /**
     * Sheet search in the toolbar: it keeps the search item, its view and the suggestion adapter.
     * It hides the other items while search is expanded, and starts the search screen for a chosen
     * term.
     */
    public final class MenuSearchController
    {
        public SearchSuggestionAdapter m_searchAdapter;
        public MenuItem m_searchMenuItem;
        public SearchView m_searchView;
        public final SheetViewModel m_sheetViewModel;

        public MenuSearchController(final SheetViewModel viewModel, final Menu menu)
        {
            m_sheetViewModel = viewModel;
            // Tapping a suggestion fills the query, starts the search screen for this sheet and
            // collapses the view.
            m_searchAdapter = new SearchSuggestionAdapter(GridActivity.this, m_searchHistoryRepository, term ->
            {
                ((SearchView) m_searchMenuItem.getActionView()).setQuery(term, false);

                final CytefenItemId locator = m_sheetViewModel.getLocator().getLast();
                startActivity(m_sessionIntentProvider.getStartIntentForSearch(getActivity(), locator, term));

                m_searchMenuItem.collapseActionView();
            });

            // Assumes the sheet menu contains the search item.
            m_searchMenuItem = menu.findItem(R.id.menu_search);
            m_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
            {
                // Ids of the items this listener hid, so collapsing restores only those, and items
                // that were already hidden stay hidden.
                public final TIntCollection m_visibleItemIds = new TIntHashSet(menu.size());

                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    m_visibleItemIds.clear();

                    // change menu items visibility
                    for (int i = 0; i < menu.size(); i++)
                    {
                        final MenuItem menuItem = menu.getItem(i);
                        // For example, with Search, Add row visible and Share hidden, expanding
                        // hides Add row and records it; collapsing shows Add row again but not
                        // Share.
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
            // The hint includes the grid name and is drawn in a lighter gray across its whole
            // length.
            final SpannableString hint = new SpannableString(getActivity().getString(R.string.search_sheet_hint,
                m_viewModel.getCurrentData().getGridName()));
            hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.sm_lightergray)), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The scan button opens barcode capture; its result becomes a link prompt or a search.
            m_searchView.init(true, hint, m_searchAdapter, getActivity().getComponentName(), () -> showBarcodeCapture());
        }

        public void onWindowFocusChanged(final boolean hasFocus)
        {
            // Show the soft keyboard for the focused search view once the window focus callbacks have run.
            if (hasFocus && m_searchView != null && m_searchView.hasFocus() && m_searchView.getVisibility() == View.VISIBLE)
            {
                // Nothing is shown when the focused view cannot be found.
                final View view = m_searchView.findFocus();
                if (view != null)
                {
                    view.post(() ->
                    {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.showSoftInput(view, 0);
                        }
                    });
                }
            }
        }

        /**
         * Same steps as a suggestion tap, for a query given by the caller, such as a scanned
         * barcode.
         */
        public void onSearch(String query)
        {
            ((SearchView) m_searchMenuItem.getActionView()).setQuery(query, false);

            final CytefenItemId locator = m_sheetViewModel.getLocator().getLast();
            startActivity(m_sessionIntentProvider.getStartIntentForSearch(getActivity(), locator, query));

            m_searchMenuItem.collapseActionView();
        }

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
         * Closes the suggestion adapter once; later calls find it null.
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

    /**
     * Callbacks for opening and closing a bottom sheet dialog.
     */
    public interface BottomSheetDialogListener
    {
        void onOpened();

        void onClosed();

        /**
         * This means the 'Back' key was pressed while the dialog drawer was open.
         */
        void onBackPressed();
    }

    /**
     * Gives access to a CellEditor.
     */
    public interface EditorDataSource
    {
        CellEditor getCellEditor();
    }
}
