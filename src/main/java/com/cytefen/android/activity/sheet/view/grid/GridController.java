/*
 * Drives one grid screen for either a sheet or a report. createView builds the views, onStart
 * wires the listeners, and onDestroy removes them again. Input from the grid view, toolbars, edit
 * bar, menus and bottom sheets goes mostly to the GridStateMachine and the injected GridBehavior.
 * Listeners registered on the state machine and the GridViewModel push state back into the views:
 * toolbar, filter bar, error bar, app bar scrolling and report page navigation. Refreshes and row
 * or column operations report their outcome through listener objects that call the state machine's
 * response handlers. Images that are picked, captured or edited come back through onActivityResult
 * and are loaded asynchronously into a LocalBitmap, and a pending load can be parked with the
 * app's background processor and looked up again on restore.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytefen.android.AppController;
import com.cytefen.android.BackgroundOperation;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.ActionItem;
import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.CellHyperlinkVisitor;
import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.ControllerResultReceiver;
import com.cytefen.android.activity.sheet.CustomBottomSheetBehavior;
import com.cytefen.android.activity.sheet.ExpandableToolbar;
import com.cytefen.android.activity.sheet.FabReportBehavior;
import com.cytefen.android.activity.sheet.GridActionMode;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.GridBehavior;
import com.cytefen.android.activity.sheet.GridMessageListener;
import com.cytefen.android.activity.sheet.GridToolbarBehavior;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachineImpl;
import com.cytefen.android.activity.sheet.view.GridBottomSheet;
import com.cytefen.android.activity.sheet.view.GridDropdownView;
import com.cytefen.android.activity.sheet.view.ReportNavigationView;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.EditContext;
import com.cytefen.android.activity.sheet.viewmodel.GridDisplayState;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ActionBarTitle;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.ExternalFile;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.LocalCopyPolicy;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.ssomfa.SsoMfaActivity;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CameraImageCapture;
import com.cytefen.android.util.ExpandableToolbarExtensionsKt;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.android.util.MathUtil;
import com.cytefen.android.util.MetricsUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.android.ux.CytefenFloatingActionButton;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.android.widgets.AppBarScrollBehavior;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.RichTextParser;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object plays every controller role the host asks for: menu, permissions, persistence, action
 * bar and row-editor listener. View fields are null until createView runs, and onDestroy sets
 * m_sheetView and m_owner back to null. Calls that dereference them without a check therefore rely
 * on running between those two points.
 */
public final class GridController implements ViewControllerWithPermissions, ViewController, ViewControllerWithMenu,
        ViewControllerSwitcherBase.Reloadable, ViewControllerWithExtras, PersistentViewController, GridActivity.ShowProgressController, GridActivity.FloatingMessageController, GridActivity.GridViewModelController, WithActionBarController, RowEditorController.RowEditorStateListener, ActionBarTitle {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState. The two
     * methods must use the same strings, or the camera capture, the editing-image Uris and the
     * report page are lost on restore.
     */
    private static final String CAMERA_IMAGE_CAPTURE = "camera_image_capture";
    private static final String ORIGINAL_EDITING_IMAGE = "original_editing_image";
    private static final String TEMPORARY_EDITING_IMAGE = "temporary_editing_image";
    private static final String CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * True when the view model is a ReportViewModel, decided once in the constructor. It gates the
     * report-only paths that cast m_gridViewModel to ReportViewModel, and it makes the filter-bar
     * helpers return early because a report shows no filter bar.
     */
    public final boolean m_isReport;

    /**
     * Two separate pending calls. One loads a picked or restored image for the state machine; the
     * other prepares a temporary copy for the photo editor. Both are created with CancelOnReset,
     * deliver callbacks through m_handler, and are detached and cancelled in onDestroy.
     */
    public final PendingModelCall m_imageRequestPendingModelCall;
    public final PendingModelCall m_imageEditRequestPendingModelCall;
    /**
     * Metadata for the image load. enterWaitingForImage resets it to a single operation entry, and
     * moveOperationToBackground stores it next to the parked future, so getBackgroundOperation can
     * check the operation name when the controller is recreated.
     */
    public final Map<String, Object> m_imageRequestPendingModelCallInfo;
    public final GridViewModel m_gridViewModel;

    /**
     * Passes each state-machine state change on to the hosting activity. It does so only while an
     * owner is attached and its activity is a GridActivity; once onDestroy has cleared m_owner,
     * changes are silently dropped.
     */
    public final GridStateMachine.GridStateMachineStateListener m_stateMachineStateListener = new GridStateMachine.GridStateMachineStateListener() {
        @Override
        public void onStateChange() {
            if (m_owner != null && m_owner.getActivity() instanceof GridActivity) {
                ((GridActivity) m_owner.getActivity()).onGridStateChange();
            }
        }
    };

    /**
     * Picks how onRefresh behaves. REMEASURE_ONLY is the only value that passes forceFullRefresh
     * as false. The ROW_NOT_FOUND and PARSE_ISSUE values add an explanatory dialog, shown only
     * after the refresh has succeeded.
     */
    public enum RefreshType {
        FORCE_RELOAD,
        FORCE_RELOAD_ROW_NOT_FOUND,
        REMEASURE_ONLY,
        FORCE_RELOAD_PARSE_ISSUE
    }

    /**
     * Action handler registered on the state machine in the constructor and removed in onDestroy.
     * It turns state-machine requests into controller work: edit lock, row editor, link taps,
     * refresh variants, the save prompt, the error sheet and finishing the activity.
     */
    public final GridStateMachine.GridActionHandler m_gridActionHandler = new GridStateMachine.GridActionHandler() {

        @Override
        public void enterEditMode(int column, int row) {
            // Takes the app-wide edit lock for this grid. The column and row arguments are not
            // used here.
            AppController.getInstance().gridEditLock(m_grid);
        }

        @Override
        public void showRowEditor(boolean addNewRow, Long rowId) {
            // A new row goes through onAddNewRowAtEnd, which can decline. An existing row opens
            // the activity's row editor directly; this casts the owner's activity to GridActivity
            // and needs m_owner to be attached.
            if (addNewRow) {
                onAddNewRowAtEnd();
            } else {
                ((GridActivity) m_owner.getActivity()).showRowEditor(false, rowId);
            }
        }

        @Override
        public void tapLink(CellHyperlink link) {
            onLinkClicked(link);
        }

        private void onLinkClicked(CellHyperlink link) {
            // Double dispatch: the link's own type picks which method of the injected
            // m_cellHyperlinkVisitor handles it.
            link.accept(m_cellHyperlinkVisitor);
        }

        @Override
        public void refreshGrid() {
            // Each refresh callback differs only in the RefreshType it passes. The type decides
            // whether onRefresh forces a full reload and which dialog follows a successful
            // refresh.
            onRefresh(RefreshType.FORCE_RELOAD);
        }

        @Override
        public void reloadGrid() {
            // Unlike refreshGrid, this reloads the view model's data through reloadViewModel,
            // which does nothing while no owner is attached.
            reloadViewModel();
        }

        @Override
        public void refreshGridRowNotFound() {
            onRefresh(RefreshType.FORCE_RELOAD_ROW_NOT_FOUND);
        }

        @Override
        public void refreshGridInvalidResponse() {
            onRefresh(RefreshType.FORCE_RELOAD_PARSE_ISSUE);
        }

        @Override
        public void remeasureGrid() {
            onRefresh(RefreshType.REMEASURE_ONLY);
        }

        @Override
        public void promptForSaveConfirmation(Runnable savePending, Runnable discardPending) {
            // The savePending and discardPending runnables come from the state machine and run
            // only from the bottom sheet's buttons. Cancelling the sheet runs neither and only
            // reports a metric.
            showGridDirtyOnRefreshOrBackBottomSheet(savePending, discardPending);
        }

        @Override
        public void exitGrid() {
            // Needs m_owner, which is null after onDestroy.
            Assume.notNull(m_owner).getActivity().finish();
        }

        @Override
        public void showErrorBottomSheet() {
            GridController.this.showErrorBottomSheet();
        }
    };

    public EnvironmentSettingsProvider m_environmentSettingsProvider;

    /**
     * Mirrors the edit bar visibility reported by m_keyboardStateChangeListener. While it is true,
     * updateReportNavigation hides the page buttons.
     */
    public boolean m_isKeyboardShowing;
    /**
     * Lifecycle with which setUpLifecycleObserver registers its single observer; onDestroy removes
     * that observer from it.
     */
    public final LifecycleRegistry m_lifecycle;

    /**
     * Callbacks that let the GridBehavior reach the grid view and build operation listeners. The
     * constructor installs an implementation that forwards to this controller.
     */
    public interface ViewDelegate {
        void saveGridDisplayStateForRow(int selectedRowIndex);
        void getScrollOffsetForRow(int rowPosition, Point offset);
        SheetViewModel.ColumnOperationListener createColumnOperationListener(Integer progressMessageResId);
        SheetViewModel.RowOperationListener createMoveRowListener(int pluralProgressMessageId);
        SheetViewModel.RowOperationListener createRowOperationListener(Integer progressMessageResId, SheetViewModel.RowOperationListener.Operation operation);
        /**
         * The default throws, so any implementation that may be asked for a basic listener must
         * override it, as the constructor's implementation does.
         */
        default SheetViewModel.RowOperationListener createBasicRowOperationListener() {
            throw new UnsupportedOperationException("cannot create basic listener");
        }
    }

    /**
     * Loading overlay bound in createView. m_gridUpdateStateListener hides it once the model
     * reports UP_TO_DATE.
     */
    public LinearLayout m_loadingContainer;
    public DefaultLifecycleObserver m_lifecycleObserver;

    /**
     * Same instance as m_sheetView (both are assigned together in createView), typed as the data
     * source the dropdown holder and getDropdownArea need.
     */
    public GridDropdownHolder.GridDataSource m_gridDataSource;

    /**
     * Created in createView around m_floatingMessage, registered with the state machine in onStart
     * and removed in onDestroy.
     */
    public OnMessageChangeListener m_messageListener;
    /**
     * Registered on the sheet view in onStart and removed in onDestroy. It reads m_sheetView, so
     * it must not fire after the view reference is cleared.
     */
    public final View.OnLayoutChangeListener m_layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Calls onLayoutChange only when at least one edge moved. Example: a relayout at the
            // same left, top, right and bottom is ignored.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                Assume.notNull(m_sheetView).onLayoutChange();
            }
        }
    };

    /**
     * Gives the sheet view the current cell editor, or null when the model has no edit context, so
     * the view can tell editing from plain display.
     */
    public final GridActivity.EditorDataSource m_editorDataSource = new GridActivity.EditorDataSource() {

        @Override
        public CellEditor getCellEditor() {
            final EditContext editContext = m_gridViewModel.getEditContext();
            if (editContext == null) {
                return null;
            }
            return editContext.getCellEditor();
        }

    };
    public final Context m_context;
    public final Grid m_grid;
    /**
     * The main-looper handler unless one is injected. The posted toolbar state changes run on it,
     * and the pending image calls deliver their callbacks through it.
     */
    public final Handler m_handler;
    public final BitmapCache m_bitmapCache;
    public final GridActionMode m_gridActionMode;

    /**
     * Answers editability and column-toolbar support for a selection. The same provider is handed
     * to the state machine.
     */
    public final GridStateMachine.GridProvider m_gridProvider;
    public View m_progressBar;
    public final GridStateMachine m_gridStateMachine;
    public FloatingMessage m_floatingMessage;
    public FilterBarView m_filterbar;
    /**
     * Set by setFilterbarDisabled. While it is true, filter bar taps are ignored and
     * refreshFilterBar shows the bar as disabled.
     */
    public boolean m_disableFilterbar;
    /**
     * True while the selection style is ERROR. It keeps refreshFilterBar collapsing the bar and
     * stops the app bar offset listener from expanding it.
     */
    public boolean m_forceFilterbarCollapsed;
    public AppBarLayout m_appBar;
    public Toolbar m_toolbar;
    public TextView m_toolbarTitle;

    /**
     * Set in onCreate and cleared at the end of onDestroy. Callbacks that can run after teardown,
     * such as image results or posted work, check it for null first.
     */
    public CytefenActivityBase m_owner;

    public View m_contentContainer;
    public View m_barrierView;
    public View m_floatingUiContainer;
    public FabReportBehavior m_fabScrollingBehavior;
    public View m_fabContainer;

    /**
     * Theme action bar size in pixels from computeAppBarHeight. It stays at its old value, 0 at
     * first, if the attribute cannot be resolved.
     */
    public int m_appbarHeight;

    public EditBarController m_editBarController;
    public CameraImageCapture m_cameraImageCapture;
    /**
     * View-model index of the row to select when the screen opens, or null. onStart scrolls to it
     * and selects it on the first layout.
     */
    public final Integer m_startWithRow;

    /**
     * A picked file-scheme image whose read permission was not granted yet. onPermissionsGranted
     * loads it once the upload-file permission arrives.
     */
    public Uri m_imageUri;
    /**
     * The image handed to the editor. It is kept so that a cancelled edit falls back to it, and it
     * is saved in the bundle.
     */
    public Uri m_originalEditingImageUri;
    /**
     * Temporary copy made for the photo editor. onActivityResult deletes its file when the editor
     * returns, whatever the result.
     */
    public Uri m_temporaryEditingImageUri;

    /**
     * Set at the end of onDestroy. Report page buttons and the drag, drop and resize callbacks
     * check it before acting.
     */
    public boolean m_isDestroyed;
    public ReportNavigationView m_navigationContainer;
    public final CellHyperlinkVisitor m_cellHyperlinkVisitor;

    public final GridBehavior m_behavior;

    public final Session m_session;
    public final ContactsRepository m_contactsRepository;
    public final ContactsSearchRepository m_contactsSearchRepository;
    public final AccountInfoRepository m_accountInfoRepository;
    public final SessionIntentProvider m_sessionIntentProvider;
    public final UserSettingsProvider m_userSettingsProvider;

    public TextView m_errorTextView;

    /**
     * Set by the refresh menu item. The next onRefresh passes it to the view model and resets it
     * to false, so only that one refresh is marked as user-triggered.
     */
    public boolean m_triggeredByUser;

    /**
     * Keeps m_currentState in step with the view model for canEnableOptionsMenu and hands every
     * state and message on to the state machine. It is registered in the constructor, before
     * createView, so the loading container may still be null here.
     */
    public final GridViewModel.GridUpdateStateListener m_gridUpdateStateListener = new GridViewModel.GridUpdateStateListener() {
        @Override
        public void onStateChanged(GridViewModel.GridUpdateState gridUpdateState, OnMessageChangeListener.GridMessage message) {
            m_currentState = gridUpdateState;
            if (m_currentState == GridViewModel.GridUpdateState.UP_TO_DATE && m_loadingContainer != null) {
                m_loadingContainer.setVisibility(View.GONE);
            }
            m_gridStateMachine.syncGridUpdateState(gridUpdateState, message);
        }
    };

    /**
     * Installed on the view model in createView and removed in onDestroy. It reads m_sheetView
     * without a null check; onDestroy removes the provider before it clears the view.
     */
    public final GridViewModel.OptimizationProvider m_gvmOptimizationProvider = new GridViewModel.OptimizationProvider() {
        @Override
        public Long getTopmostVisibleGridRowId() {
            return m_sheetView.getTopmostVisibleRowId();
        }
    };

    /**
     * Starts as NOT_INITIALIZED, so createView shows the loading overlay until the first
     * UP_TO_DATE arrives.
     */
    public GridViewModel.GridUpdateState m_currentState = GridViewModel.GridUpdateState.NOT_INITIALIZED;
    public ViewGroup m_errorBar;
    public boolean m_showErrorBar;
    public View m_cutPrompt;
    public Button m_pasteButton;
    /**
     * Set by the paste button right before pasting. The toolbar state change that follows then
     * does not report a paste-cancel metric, and that handler resets it to false.
     */
    public boolean m_hasCutRow;
    public View m_gridDropdownViewFrame;
    public GridDropdownView m_gridDropdownView;
    public GridDropdownHolder m_gridDropdownHolder;
    public ExpandableToolbar m_gridToolbar;
    public GridToolbarBehavior m_gridToolbarBehavior;
    public CytefenGridView m_sheetView;

    /**
     * Wires collaborators without touching any view. It builds the behavior, the action mode and
     * the state machine, with continuous save taken from the account settings for the grid's
     * current view mode. It registers this controller's handler and listeners, installs the
     * ViewDelegate and creates the two pending image calls.
     */
    public GridController(Grid grid, GridViewModel gridViewModel, ActionModeProvider actionModeProvider, Context context,
                          Session session, LifecycleRegistry lifecycle, CommonUiController commonUiController, BitmapCache bitmapCache,
                          GridStateMachine.GridProvider gridProvider, CellHyperlinkVisitor cellHyperlinkVisitor,
                          GridRow selectRow, Handler handler, GridActivity.BehaviorFactory gridBehaviorFactory,
                          AccountInfoRepository accountInfoRepository, ContactsRepository contactsRepository,
                          ContactsSearchRepository contactsSearchRepository, SessionIntentProvider sessionIntentProvider,
                          UserSettingsProvider userSettingsProvider) {
        m_cellHyperlinkVisitor = cellHyperlinkVisitor;
        m_behavior = gridBehaviorFactory.create();
        m_session = session;
        m_contactsRepository = contactsRepository;
        m_contactsSearchRepository = contactsSearchRepository;
        m_accountInfoRepository = accountInfoRepository;
        m_sessionIntentProvider = sessionIntentProvider;
        m_userSettingsProvider = userSettingsProvider;
        m_context = context;
        m_gridProvider = gridProvider;
        m_handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        m_bitmapCache = bitmapCache;
        m_gridActionMode = new GridActionMode(context, actionModeProvider, m_behavior);
        m_commonUiController = commonUiController;
        m_gridViewModel = gridViewModel;
        // Continuous save is decided once here, from the grid's view mode at construction time.
        m_gridStateMachine = new GridStateMachineImpl(gridProvider, accountInfoRepository.isContinuousSaveEnabledForSheet(grid.getCurrentViewMode()), Dispatcher::main);
        // The behavior drives the same state machine, so both sides see one selection and one
        // editing state.
        m_behavior.setCommonViewStateMachine(m_gridStateMachine);
        m_gridStateMachine.addActionHandler(m_gridActionHandler);
        m_gridStateMachine.addStateMachineStateListener(m_stateMachineStateListener);
        // The view model can report state before createView has run, which is why
        // m_gridUpdateStateListener null-checks the loading container.
        gridViewModel.addUpdateStateListener(m_gridUpdateStateListener);
        m_lifecycle = lifecycle;
        m_grid = grid;
        // Each method forwards to this controller. The move listener carries a plural progress
        // message, and the plain row listener receives the progress message id.
        m_behavior.setViewDelegate(new ViewDelegate() {
            @Override
            public void saveGridDisplayStateForRow(int selectedRowIndex) {
                GridController.this.saveGridDisplayStateForRow(selectedRowIndex);
            }

            @Override
            public void getScrollOffsetForRow(int rowPosition, Point offset) {
                GridController.this.getScrollOffsetForRow(rowPosition, offset);
            }

            @Override
            public SheetViewModel.ColumnOperationListener createColumnOperationListener(Integer progressMessageResId) {
                return GridController.this.createColumnOperationListener(progressMessageResId);
            }

            @Override
            public SheetViewModel.RowOperationListener createMoveRowListener(int pluralProgressMessageId) {
                return new MoveRowOperationListener(pluralProgressMessageId);
            }

            // The operation argument is ignored, so every row operation gets the same basic
            // listener.
            @Override
            public SheetViewModel.RowOperationListener createRowOperationListener(final Integer progressMessageResId, SheetViewModel.RowOperationListener.Operation operation) {
                return new BasicRowOperationListener(progressMessageResId);
            }

            @Override
            public SheetViewModel.RowOperationListener createBasicRowOperationListener() {
                return new BasicRowOperationListener(null);
            }
        });
        // Report mode is decided by the view model's runtime type, not by the grid's type.
        m_isReport = gridViewModel instanceof ReportViewModel;

        // Callbacks of both pending calls come through m_handler, on the main looper by default.
        final CallbackFactory callbackFactory = new CallbackFactory.FromHandler(m_handler);
        m_imageRequestPendingModelCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_imageEditRequestPendingModelCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_imageRequestPendingModelCallInfo = new HashMap<>();
        // Only the row's view-model index is kept. A null selectRow means no initial selection.
        m_startWithRow = selectRow != null ? selectRow.getViewModelIndex() : null;
    }

    /**
     * Public entry that goes through the state machine, which may end in
     * m_gridActionHandler.showRowEditor.
     */
    public void showRowEditor(boolean addNewRow, Long rowId) {
        m_gridStateMachine.showRowEditor(addNewRow, rowId);
    }

    @Override
    public void onRowChanged(int rowIndex) {
        Assume.notNull(m_sheetView).onRowChanged(rowIndex);
    }

    @Override
    public boolean canUpdateSheet() {
        return m_gridStateMachine.canUpdateSheet();
    }

    @Override
    public void onDropRowIndexChanged(int oldViewModelIndex, int newViewModelIndex) {
        Assume.notNull(m_sheetView).onDropRowIndexChanged(oldViewModelIndex, newViewModelIndex);
    }

    @Override
    public void onCutRowIndexChanged() {
    }

    /**
     * The row editor has closed. The state machine receives the status and the row id to decide
     * its next state.
     */
    @Override
    public void closedWithStatus(RowEditorController.GridStatus.Value status, Long rowId) {
        m_gridStateMachine.onEditRowDismissed(status, rowId);
    }

    /**
     * Operation tag stored in m_imageRequestPendingModelCallInfo. getBackgroundOperation compares
     * against MSG_VAL_LOAD_IMAGE to recognise a parked image load.
     */
    private static final String MSG_KEY_OPERATION = "operation";
    private static final String MSG_VAL_LOAD_IMAGE = "load_image";
    public final CommonUiController m_commonUiController;

    @Override
    public Toolbar getToolbar() {
        return Assume.notNull(m_toolbar);
    }

    @Override
    public TextView getToolbarTitle() {
        return Assume.notNull(m_toolbarTitle);
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delegates to onCreateOptionsMenuStatic, which returns false without touching the menu.
        return onCreateOptionsMenuStatic();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Most items require that no edit is requested or pending and that nothing is saving or
        // updating. The view-mode item also requires cut/paste mode to be off.
        return onPrepareOptionsMenuStatic(menu, canEnableOptionsMenuForSelectionMode(m_gridViewModel.getEditContext()), m_gridStateMachine.isInCutPasteMode());
    }

    public boolean onCreateOptionsMenuStatic() {
        return false;
    }

    /**
     * Each item is looked up and skipped if it is absent, so menus that lack some items work.
     * Refresh uses the looser canEnableOptionsMenu and so stays enabled while an edit is pending.
     * Example: during cut/paste with no edits, everything is enabled except view mode. The method
     * returns false in every case.
     */
    public boolean onPrepareOptionsMenuStatic(Menu menu, boolean enabled, boolean inCutMode) {
        MenuItem filterMenu = menu.findItem(R.id.menu_filter);
        if (filterMenu != null) {
            filterMenu.setEnabled(enabled);
        }

        MenuItem findReplaceMenu = menu.findItem(R.id.menu_search);
        if (findReplaceMenu != null) {
            findReplaceMenu.setEnabled(enabled);
        }

        MenuItem viewModeMenu = menu.findItem(R.id.menu_view_mode);
        if (viewModeMenu != null) {
            viewModeMenu.setEnabled(enabled && !inCutMode);
        }

        MenuItem overflowMenu = menu.findItem(R.id.menu_overflow);
        if (overflowMenu != null) {
            overflowMenu.setEnabled(enabled);
        }

        MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
        if (refreshMenu != null) {
            refreshMenu.setEnabled(canEnableOptionsMenu());
        }

        MenuItem shareMenu = menu.findItem(R.id.menu_share);
        if (shareMenu != null) {
            shareMenu.setEnabled(enabled);
        }

        MenuItem conversationMenu = menu.findItem(R.id.menu_conversation);
        if (conversationMenu != null) {
            conversationMenu.setEnabled(enabled);
        }

        return false;
    }

    /**
     * Example: an edit context with edits gives false even when nothing is saving. A null edit
     * context reduces this to no edit requested plus canEnableOptionsMenu.
     */
    public final boolean canEnableOptionsMenuForSelectionMode(EditContext editContext) {
        return !m_gridStateMachine.isEditRequested() && (editContext == null || !editContext.hasEdits()) && canEnableOptionsMenu();
    }

    /**
     * False while the state machine is saving or updating, or while the last view-model state seen
     * was UPDATING or REFRESHING. NOT_INITIALIZED and UP_TO_DATE both allow the menu.
     */
    public boolean canEnableOptionsMenu() {
        final boolean isGridUpdating = m_currentState == GridViewModel.GridUpdateState.UPDATING ||
                                       m_currentState == GridViewModel.GridUpdateState.REFRESHING;
        return !m_gridStateMachine.isSavingOrUpdating() && !isGridUpdating;
    }

    /**
     * Returns true only for items consumed here. Every other path returns false, so the host still
     * handles the click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_conversation || itemId == R.id.menu_comment_threads) {
            if (itemId ==  R.id.menu_conversation) {
                MetricsEvents.makeUIAction(Action.CONVERSATIONS).report();
            }

            Activity activity = Assume.notNull(m_owner);

            // A selection row index above 0 opens comment threads for that row with request code
            // 101. Otherwise a sheet opens its sheet-wide list, and a report falls through to
            // return false.
            if (m_gridStateMachine.getSelectionRow() > 0) {
                // The cast requires the selected row to be a GridRow.
                final GridRow selectedRow = (GridRow)m_gridViewModel.getCurrentData().getRow(m_gridStateMachine.getSelectionRow());
                CommentThreadListActivity.Companion.startForResultForAll(activity, selectedRow.getLocator(m_gridViewModel), 101);
                // The activity is started before prepareForExternalAction is called, and the
                // result of that call is ignored on this path.
                m_gridStateMachine.prepareForExternalAction();
                return true;
            } else {
                if (m_grid instanceof SheetGrid) {
                    CommentThreadListActivity.Companion.startForResultForAll(activity, (Locator<SheetGrid>)m_gridViewModel.getLocator(), 101);
                    m_gridStateMachine.prepareForExternalAction();
                    return true;
                }
            }

        } else  if (itemId == R.id.menu_add_row) {
            m_gridStateMachine.showRowEditor(true, null);
            return true;
        } else if (itemId == R.id.menu_refresh) {
            recordRefreshMetrics();
            m_triggeredByUser = true;
            // The user flag is set before asking the state machine to refresh, so a later
            // onRefresh passes it to the view model.
            m_gridStateMachine.refreshGrid(false, Label.NAVBAR_ACTION);
            return true;
        } else if (itemId == R.id.menu_filter) {
            m_gridStateMachine.dismissDropdownPicker();
            m_gridStateMachine.showFilterDialog();
            return true;
        } else if (itemId == R.id.menu_view_mode || itemId == R.id.menu_overflow) {
            // The dropdown is closed, but the click is not consumed because the branch falls
            // through to return false.
            m_gridStateMachine.dismissDropdownPicker();
        } else if (itemId == android.R.id.home) {
            return m_behavior.onHomePressed();
        } else if (itemId == R.id.menu_search) {
            // The grid toolbar is collapsed before the search action is handed on.
            setGridToolbarExpanded(false);
            return !m_gridStateMachine.prepareForExternalAction(); // don't consume the click unless we took it as an action for ourselves
        } else if (itemId == R.id.menu_attachments || itemId == R.id.menu_send || itemId == R.id.menu_share || itemId == R.id.menu_column_properties) {
            return !m_gridStateMachine.prepareForExternalAction(); // don't consume the click unless we took it as an action for ourselves
        } else if (itemId == R.id.menu_view_mode_list || itemId == R.id.menu_view_mode_gantt || itemId == R.id.menu_view_mode_calendar || itemId == R.id.menu_view_mode_card) {
            return !m_gridStateMachine.prepareForExternalAction(); // don't consume the click unless we took it as an action for ourselves
        }

        return false;
    }

    /**
     * Reports a metric only when the current data has filtering enabled; other refreshes record
     * nothing here.
     */
    private void recordRefreshMetrics() {
        if (m_gridViewModel.getCurrentData().isFilteringEnabled()) {
            MetricsEvents.makeUIAction(Action.REFRESH_FILTER_APPLIED).report();
        }
    }

    /**
     * Does nothing unless the state machine agrees to hand off to an external action.
     */
    private void onAddNewRowAtEnd() {

        if (!m_gridStateMachine.prepareForExternalAction()) {
            return;
        }

        m_commonUiController.showRowEditorForNewRow();
    }

    private void saveTopRowInfo() {
        Assume.notNull(m_sheetView).saveDisplayStateForTopRow();
    }

    /**
     * Saves the top row, passes the user flag, then refreshes, anchored at the topmost visible
     * row. Progress goes to m_gridItemListener. Success tells the common UI and the state machine,
     * then may show the row-not-found or parse-issue dialog. Not-found grids also show a message.
     * Failures end in the state machine's failure handler, and SSO or MFA needs open the matching
     * screen when the activity is a GridActivity.
     */
    public final void onRefresh(final RefreshType refreshType) {
        // Example: REMEASURE_ONLY gives false; FORCE_RELOAD, FORCE_RELOAD_ROW_NOT_FOUND and
        // FORCE_RELOAD_PARSE_ISSUE give true.
        final boolean forceFullRefresh = refreshType != RefreshType.REMEASURE_ONLY;

        saveTopRowInfo();
        m_gridViewModel.setTriggeredByUser(m_triggeredByUser, m_isReport);
        // Reset right after use, so only the first refresh after a menu tap counts as
        // user-triggered.
        m_triggeredByUser = false;

        m_gridViewModel.refreshGrid(Assume.notNull(m_owner), null, forceFullRefresh, Assume.notNull(m_sheetView).getTopmostVisibleRowId(), new GridViewModel.RefreshGridListener() {

            @Override
            public void onShowProgress() {
                m_gridItemListener.onShowLoadProgress();
            }

            @Override
            public void onClearProgress() {
                m_gridItemListener.onClearLoadProgress();
            }

            @Override
            public void onSuccess() {
                m_commonUiController.onGridRefreshComplete();
                m_gridStateMachine.handleRefreshResponseOk();
                // The follow-up dialogs run only after the state machine has accepted the
                // successful response.
                if (refreshType == RefreshType.FORCE_RELOAD_ROW_NOT_FOUND) {
                    m_gridItemListener.onRowNotFound();
                } else if (refreshType == RefreshType.FORCE_RELOAD_PARSE_ISSUE) {
                    m_gridItemListener.onParseIssue();
                }
            }

            @Override
            public void onGridNotFound() {
                m_gridStateMachine.handleRefreshResponseFailure();
                m_commonUiController.showNotFoundMessage();
            }

            @Override
            public void onFailure(Throwable throwable) {
                m_gridStateMachine.handleRefreshResponseFailure();
            }

            @Override
            public void onRoadBlockScreenNeeded() {
                // Reads m_owner without a check. If the activity is not a GridActivity, the
                // refresh is treated as failed instead.
                if (m_owner.getActivity() instanceof GridActivity) {
                    ((GridActivity)m_owner.getActivity()).launchSsoMfaScreen(SsoMfaActivity.AuthType.SSO);
                } else {
                    m_gridStateMachine.handleRefreshResponseFailure();
                }
            }

            @Override
            public void onMfaOtpScreenNeeded() {
                if (m_owner.getActivity() instanceof GridActivity) {
                    ((GridActivity)m_owner.getActivity()).launchSsoMfaScreen(SsoMfaActivity.AuthType.MFA);
                } else {
                    m_gridStateMachine.handleRefreshResponseFailure();
                }
            }
        });

    }

    /**
     * Reuses the error bottom-sheet layout with the texts relabelled for save and discard. Each
     * button reports a metric, runs its runnable and dismisses the sheet. The sheet is forced open
     * at full height by setBottomSheetOnShowListener.
     */
    public final void showGridDirtyOnRefreshOrBackBottomSheet(Runnable savePending, Runnable discardPending) {
        final Context context = Assume.notNull(m_sheetView).getContext();
        final View dialogView = View.inflate(context, R.layout.grid_error_bottom_sheet, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);

        TextView errorView = (TextView)dialogView.findViewById(R.id.error_message);
        errorView.setText(R.string.grid_dirty_on_action_message);

        TextView saveButton = (TextView)dialogView.findViewById(R.id.retry_saving);
        saveButton.setText(R.string.grid_dirty_on_action_save);
        saveButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVE_PROMPT, Label.SAVE).report();
            savePending.run();
            dialog.dismiss();
        });

        TextView deleteButton = (TextView)dialogView.findViewById(R.id.delete_changes);
        deleteButton.setText(R.string.grid_dirty_on_action_discard);
        deleteButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVE_PROMPT, Label.DISCARD_CHANGES).report();
            discardPending.run();
            dialog.dismiss();
        });

        // Cancelling, whether by back or by touching outside, only records the metric; neither
        // pending runnable runs.
        dialog.setOnCancelListener(di -> MetricsEvents.makeUIAction(Action.CELL_EDIT_SAVE_PROMPT, Label.CANCEL).report());

        setBottomSheetOnShowListener(dialogView, dialog);

        dialog.show();
    }

    /**
     * Shows the state machine's save error message, which must be non-null, with retry and discard
     * buttons. Each button reports a metric, calls the state machine and dismisses. Any dismissal,
     * including after a button tap, reopens the keyboard when the edit bar buttons should be
     * enabled.
     */
    public final void showErrorBottomSheet() {
        final Context context = Assume.notNull(m_sheetView).getContext();
        final View dialogView = View.inflate(context, R.layout.grid_error_bottom_sheet, null);

        final TextView errorView = (TextView)dialogView.findViewById(R.id.error_message);
        errorView.setText(Assume.notNull(m_gridStateMachine.getSaveErrorMessage()));

        final View saveButton = dialogView.findViewById(R.id.retry_saving);
        final View deleteButton = dialogView.findViewById(R.id.delete_changes);

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);
        dialog.setOnCancelListener(di -> MetricsEvents.makeUIAction(Action.SAVE_ERROR_DIALOG_CANCELED).report());
        // The dismiss listener also runs after retry or discard, because both buttons end by
        // calling dismiss.
        dialog.setOnDismissListener(di -> {
           if (m_gridStateMachine.getEditBarState().shouldEnableEditBarButtons()) {
               m_gridStateMachine.openKeyboard();
           }
        });

        setBottomSheetOnShowListener(dialogView, dialog);

        saveButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_DIALOG_RETRY_TAPPED).report();
            m_gridStateMachine.retrySaveError();
            dialog.dismiss();
        });

        deleteButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_DIALOG_DISCARD_TAPPED).report();
            m_gridStateMachine.cancelSaveError();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * When shown, the sheet is expanded with a peek height of 0. Any later move to HIDDEN or
     * COLLAPSED dismisses the dialog, so the sheet is never left half-shown.
     */
    public final void setBottomSheetOnShowListener(View dialogView, BottomSheetDialog dialog) {
        dialog.setOnShowListener(di -> {
            final View parent = (View) dialogView.getParent();
            // Without a parent yet, the behavior cannot be looked up, and the sheet keeps its
            // default state.
            if (parent == null) {
                return;
            }

            final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(parent);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setPeekHeight(0);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        });
    }



    /**
     * A one-element array lets the anonymous visitor hand the row index back. Only a GridRow shows
     * action mode and saves its display state; a header row throws, and an action row leaves -1,
     * so the method returns false.
     */
    private boolean showActionModeForRow(final RowViewModel rvm, final GridActionMode.Listener listener) {
        final int[] gridRowPosition = {-1};
        rvm.accept(new RowViewModel.Visitor() {
            @Override
            public void visit(GridRow gridRow) {
                gridRowPosition[0] = gridRow.getViewModelIndex();
                m_gridActionMode.showActionModeForGridRow(gridRow, listener);
            }

            @Override
            public void visit(HeaderRow headerRow) {
                throw new IllegalArgumentException("No action mode for header row");
            }

            @Override
            public void visit(ActionRow actionRow) {

            }
        });
        // -1 means the visitor matched no GridRow.
        if (gridRowPosition[0] == -1) {
            return false;
        }
        saveGridDisplayStateForRow(gridRowPosition[0]);

        return true;
    }

    /**
     * x is the column and y the row. With no edit context it enters edit mode and fetches the new
     * context. With a context already on that cell it returns true at once. Otherwise it enters
     * edit mode again and keeps the existing context. It then selects the row and cell and hands
     * the context to the edit bar. A failed enterEditMode is reported to metrics and returns
     * false.
     */
    public final boolean updateEditContextForEditBar(int x, int y) {
        final GridViewModel gridViewModel = m_gridViewModel;
        EditContext editContext = gridViewModel.getEditContext();

        if (editContext == null) {
            // enterEditMode receives 2000L. False means no edit context could be obtained, and
            // editing does not start.
            if (!gridViewModel.enterEditMode(2000L)) {
                MetricsReporter.getInstance().reportException(new IllegalStateException(), "could not get an edit context");
                return false;
            }
            editContext = gridViewModel.getEditContext();
        } else {
            // Note the argument order: isEditingCell takes the row first, then the column.
            final boolean isAlreadyEditingTheCell = editContext.isEditingCell(y, x);
            if (isAlreadyEditingTheCell) {
                return true;
            }
            if (!gridViewModel.enterEditMode(2000L)) {
                MetricsReporter.getInstance().reportException(new IllegalStateException(), "got in a wrong state when starting editing");
                return false;
            }
        }
        // The row must be chosen before the cell, and the edit bar only gets the context once both
        // are set.
        editContext.editRow(y);
        editContext.editCell(x);
        Assume.notNull(m_editBarController).setEditContext(editContext);
        return true;
    }

    /**
     * Only stores the owner and asks the host to refresh the action bar; views are built later in
     * createView.
     */
    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost host) {
        m_owner = (CytefenActivityBase)owner;
        host.invalidateActionBar();
    }

    /**
     * Inflates the layout and binds every view field. The floating buttons get tooltips and larger
     * hit boxes; the grid view gets the model, the state machine and area callbacks and then loads
     * data. Click handlers for paste, filter bar, error bar and report pages are set here.
     * State-machine listeners wait for onStart.
     */
    @Override
    public View createView(final ViewGroup viewGroup) {
        View rootView = LayoutInflater.from(m_context).inflate(R.layout.grid_controller_layout, viewGroup, false);
        m_toolbar = Assume.notNull((Toolbar)rootView.findViewById(R.id.toolbar));
        m_toolbarTitle = Assume.notNull((TextView)rootView.findViewById(R.id.toolbar_title_text));

        Resources resources = viewGroup.getResources();
        CytefenFloatingActionButton datePicker = rootView.findViewById(R.id.fab_date);
        datePicker.setTooltip(resources.getString(R.string.fab_date));
        datePicker.setHitBoxView(rootView.findViewById(R.id.fab_date_hitbox));
        CytefenFloatingActionButton revert = rootView.findViewById(R.id.fab_revert);
        revert.setTooltip(resources.getString(R.string.fab_revert));
        revert.setHitBoxView(rootView.findViewById(R.id.fab_revert_hitbox));
        CytefenFloatingActionButton keyboard = rootView.findViewById(R.id.fab_keyboard);
        keyboard.setTooltip(resources.getString(R.string.fab_show_keyboard));
        keyboard.setHitBoxView(rootView.findViewById(R.id.fab_keyboard_hitbox));

        // The grid view doubles as the dropdown's data source, so both fields point at the same
        // instance from here until onDestroy.
        m_gridDataSource = m_sheetView = Assume.notNull((CytefenGridView)rootView.findViewById(R.id.grid_view));
        m_gridViewModel.setOptimizationProvider(m_gvmOptimizationProvider);
        m_editBarController = new EditBarController(rootView.findViewById(R.id.editbar), m_gridStateMachine,
                keyboard, revert, datePicker, m_bitmapCache, m_editBarControllerListener, m_session);

        m_gridDropdownView = Assume.notNull((GridDropdownView)rootView.findViewById(R.id.grid_dropdown_view));
        m_gridDropdownViewFrame = Assume.notNull(rootView.findViewById(R.id.grid_dropdown_view_frame));
        m_gridDropdownHolder = new GridDropdownHolder(m_gridDropdownView, m_gridDropdownViewFrame, m_gridStateMachine,
                m_gridDataSource, Assume.notNull(m_bitmapCache), m_userSettingsProvider, m_contactsRepository, m_contactsSearchRepository,
                () -> {
                    // When the dropdown asks, the selection is scrolled into the free area,
                    // favouring the top-left and ignoring the floating buttons.
                    scrollSelectionWithinUnobstructed(m_gridStateMachine.getSelection(), true, false);
                });
        m_gridDropdownHolder.setModel(m_gridViewModel.getCurrentData(), m_gridViewModel.getDrawScale());
        m_editBarController.setGridDropdownHolder(m_gridDropdownHolder);

        m_sheetView.setGridItemListener(m_gridItemListener);
        m_sheetView.setScrollPositionListener(m_scrollPositionListener);
        m_sheetView.setEditorDataSource(m_editorDataSource);

        final LinearLayout loadingContainer = rootView.findViewById(R.id.loading_progress);
        m_loadingContainer = loadingContainer;
        // The overlay is shown unless an UP_TO_DATE already arrived before the view existed.
        if (m_currentState != GridViewModel.GridUpdateState.UP_TO_DATE) {
            loadingContainer.setVisibility(View.VISIBLE);
            m_loadingContainer.setOnClickListener(null);
        }

        // The grid view calls back into getUnobstructedContentArea, the app bar helpers and
        // getDropdownArea. All of these need the view fields bound below, so they must not be
        // called before createView finishes.
        Assume.notNull(m_sheetView).init(m_gridViewModel, m_gridStateMachine, this::getUnobstructedContentArea, new CytefenGridView.AppbarController() {
            @Override
            public void collapseAppbar() {
                GridController.this.collapseAppbar();
            }

            @Override
            public boolean isAppbarScrollable() {
                return GridController.this.isAppbarScrollable();
            }

            @Override
            public void setAppbarScrollable(boolean scrollable) {
                GridController.this.setAppbarScrollable(scrollable);
            }
        }, this::getDropdownArea);

        m_sheetView.setEditBarController(Assume.notNull(m_editBarController));

        Assume.notNull(m_sheetView).load(m_gridViewModel.getCurrentData());

        m_editBarController.setEnabled(true);

        m_gridToolbar = rootView.findViewById(R.id.grid_toolbar);
        updateGridToolbarWidth();
        // The toolbar's layout params must carry a GridToolbarBehavior; otherwise this cast
        // throws.
        m_gridToolbarBehavior = (GridToolbarBehavior) (CustomBottomSheetBehavior<?>) CustomBottomSheetBehavior.from(Assume.notNull(m_gridToolbar));
        m_cutPrompt = rootView.findViewById(R.id.cut_prompt);
        m_pasteButton = rootView.findViewById(R.id.paste_toolbar);
        m_pasteButton.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.ROW_TOOLBAR_PASTE_ABOVE_TAPPED).report();
            // The flag is set before the state machine pastes, so the following toolbar state
            // change skips the paste-cancel metric.
            m_hasCutRow = true;
            m_gridStateMachine.pasteAboveSelectedRow();
        });
        m_progressBar = rootView.findViewById(R.id.refreshing_progress_bar);
        m_progressBar.setVisibility(View.GONE);
        m_filterbar = Assume.notNull((FilterBarView)rootView.findViewById(R.id.filterbar));
        m_filterbar.setOnClickListener((View view) -> {
            // Taps are ignored while the filter bar is disabled, for example during cut/paste,
            // saving, busy or error styles.
            if (!m_disableFilterbar) {
                MetricsEvents.makeUIAction(Action.SHEET_FILTER_BAR_TAPPED).report();
                m_gridStateMachine.showFilterDialog();
            }
        });

        m_appBar = rootView.findViewById(R.id.app_bar);
        m_appBar.addOnOffsetChangedListener(m_onOffsetChangedListener);

        m_errorTextView = rootView.findViewById(R.id.error_bar_text);
        m_errorBar = rootView.findViewById(R.id.error_bar);
        final TextView errorBarFull = m_errorBar.findViewById(R.id.error_bar_text);
        errorBarFull.setText(new RichTextParser().parse(m_context.getString(R.string.grid_edit_error_bar)));
        m_errorBar.setOnClickListener(view -> {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_MESSAGE_TAPPED).report();
            m_gridStateMachine.tapErrorBar();
        });

        m_contentContainer = Assume.notNull(rootView.findViewById(R.id.grid_container));
        m_fabContainer = Assume.notNull(rootView.findViewById(R.id.floating_fab_container));
        m_barrierView = Assume.notNull(rootView.findViewById(R.id.barrier));
        m_floatingUiContainer = Assume.notNull(rootView.findViewById(R.id.floating_ui_container));

        m_floatingMessage = Assume.notNull((FloatingMessage)rootView.findViewById(R.id.floating_message));

        m_messageListener = new GridMessageListener(Assume.notNull(m_floatingMessage), m_isReport);

        ReportNavigationView navigationContainer = Assume.notNull((ReportNavigationView)rootView.findViewById(R.id.report_navigation_container));
        m_navigationContainer = navigationContainer;
        m_fabScrollingBehavior = new FabReportBehavior(navigationContainer, navigationContainer.getLeftNavigationButton());
        m_fabScrollingBehavior.attachBehaviorTo(m_floatingUiContainer);

        // The page buttons cast the model to ReportViewModel. A page change happens only when
        // goToPrevious or goToNext returns true; then the app bar is expanded and a forced refresh
        // labelled as a page change is requested. Taps after onDestroy are ignored.
        m_navigationContainer.getLeftNavigationButton().setOnClickListener(view -> {
            if (!m_isDestroyed && ((ReportViewModel)m_gridViewModel).goToPrevious()) {
                expandAppbar();
                m_gridStateMachine.refreshGrid(true, Label.REPORT_PAGE_CHANGED);
            }
        });

        m_navigationContainer.getRightNavigationButton().setOnClickListener(view -> {
            if (!m_isDestroyed && ((ReportViewModel)m_gridViewModel).goToNext()) {
                expandAppbar();
                m_gridStateMachine.refreshGrid(true, Label.REPORT_PAGE_CHANGED);
            }
        });

        // App bar scrolling ignores scroll events coming from the grid toolbar.
        setAppbarIgnoreScrollViewId(R.id.grid_toolbar);

        return rootView;
    }

    /**
     * Finishes the setup that needs the owner and the bound views: toolbar behavior and callbacks,
     * state-machine listeners, the lifecycle observer, the filter bar, restoring the start row and
     * scroll position, and report page info. handleLoadComplete runs before any of the listeners
     * are added.
     */
    @Override
    public void onStart() {
        m_gridStateMachine.handleLoadComplete();

        computeAppBarHeight();
        initGridToolbar();

        Assume.notNull(m_gridToolbar).setHasExpanderButton(true);
        Assume.notNull(m_gridToolbarBehavior).setSkipCollapsed(false);
        m_gridToolbarBehavior.setHideable(false);
        // The peek height equals the toolbar's minimum height and hiding is off, so the collapsed
        // toolbar stays visible.
        m_gridToolbarBehavior.setPeekHeight(Assume.notNull(m_owner).getResources().getDimensionPixelSize(R.dimen.grid_toolbar_min_height));

        m_gridToolbar.setOnItemClickListener((view, item) -> onToolbarAction(item, m_gridStateMachine.getSelection()));

        // A row counts as editable only for a selection that is not a column, on a GridRow, when
        // the grid reports that row id editable. Empty and column selections give false.
        m_gridToolbar.setRowEditable(() -> {
            GridSelection selection = m_gridStateMachine.getSelection();
            if (selection.hasSelection() && !selection.isColumn()) {
                RowViewModel row = m_gridViewModel.getCurrentData().getRow(selection.y);
                if (!(row instanceof GridRow)) {
                    return false;
                }
                return m_grid.isRowEditable(((GridRow) row).getId());
            } else {
                return false;
            }
        });
        // Lock state comes from the column for column selections and from the whole row for cell
        // or row selections; any other selection is unlocked.
        m_gridToolbar.setSelectionLocked(() -> {
            final GridSelection selection = m_gridStateMachine.getSelection();
            if (selection.isColumn()) {
                return GridController.this.isColumnLocked(selection);
            } else if (selection.isCell() || selection.isRow()) {
                return GridController.this.isRowLocked(selection);
            } else {
                return false;
            }
        });

        // Only column selections show a description, taken from that column; every other selection
        // returns null.
        m_gridToolbar.setDescription(() -> {
            final GridSelection selection = m_gridStateMachine.getSelection();
            if (selection.isColumn()) {
                int columnViewModelIndex = selection.x;
                ColumnViewModel column = m_gridViewModel.getCurrentData().getColumn(columnViewModelIndex);
                return column.getDescription();
            }
            return null;
        });

        ExpandableToolbarExtensionsKt.prepareToolbarAssociatedDataForGrid(m_gridToolbar, m_gridStateMachine, m_gridViewModel);
        // Each listener added here is removed again in onDestroy.
        m_gridStateMachine.addAppBarStateChangeListener(m_appbarStateChangeListener);
        m_gridStateMachine.addKeyboardStateChangeListener(m_keyboardStateChangeListener);
        m_gridStateMachine.addMessageChangeListener(Assume.notNull(m_messageListener));
        m_gridStateMachine.addActionHandler(m_gsmHandler);
        m_gridStateMachine.addSelectionChangeListener(m_onGridSelectionChangeListener);
        m_gridStateMachine.addToolbarStateChangeListener(m_toolbarStateChangeListener);

        Assume.notNull(m_sheetView).addOnLayoutChangeListener(m_layoutChangeListener);

        // Called after all listeners are added and before the grid shows edits.
        m_gridStateMachine.restoreUIForCurrentState();

        Assume.notNull(m_sheetView).showEdits();

        // Subscribe to the lifecycle events so that can respond
        setUpLifecycleObserver(new DefaultLifecycleObserver() {

            // The top row is saved only when no display state is stored yet, so a state already
            // saved, for example for a selected row, is kept.
            @Override
            public void onStop(LifecycleOwner owner) {
                if (m_gridViewModel.getGridDisplayState().isEmpty()) {
                    saveGridDisplayStateForTopRow();
                }
            }

            @Override
            public void onResume(LifecycleOwner lifecycleOwner) {
                m_gridStateMachine.restoreUIForCurrentState();
            }

            @Override
            public void onPause(LifecycleOwner lifecycleOwner) {
                // Pausing also cancels paste mode, recorded as caused by the activity pausing.
                m_gridStateMachine.onPause();
                m_behavior.cancelPasteMode(MetricsEvents.ActionSource.ACTIVITY_PAUSED);
            }
        });

        // Only sheets have a filter bar; the report branch does nothing.
        m_grid.accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                refreshFilterBar();
                updateFilterBarCount();
            }

            @Override
            public void visit(ReportGrid reportGrid) {

            }
        });

        // One-shot listener: on the first layout change it scrolls to the start row, selects it
        // and then removes itself.
        if (m_startWithRow != null) {
            m_sheetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    scrollToRow(m_startWithRow);
                    m_gridStateMachine.selectRow(m_startWithRow);
                    m_sheetView.removeOnLayoutChangeListener(this);
                }
            });
        }

        updatePageNumber();
        displayTruncatedDataMessage();
        updateReportNavigation();
        if (m_sheetView != null) {
            // A second one-shot listener restores the saved display state on the first layout and
            // then turns autoscroll on; onDestroy turns it off again.
            m_sheetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    GridDisplayState gridDisplayState = m_gridViewModel.getGridDisplayState();
                    m_sheetView.scrollTo(gridDisplayState);
                    m_sheetView.enableAutoscroll(true);
                    m_sheetView.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    /**
     * Keeps at most one observer from this controller registered; any earlier one is removed
     * first.
     */
    public final void setUpLifecycleObserver(DefaultLifecycleObserver observer) {
        if (m_lifecycleObserver != null) {
            m_lifecycle.removeObserver(m_lifecycleObserver);
        }
        m_lifecycleObserver = observer;
        m_lifecycle.addObserver(observer);
    }

    /**
     * Links the expandable toolbar to its bottom-sheet behavior: the current scrolling child, a
     * header tap that expands a collapsed toolbar, and a state callback. The callback remembers
     * the last steady state and whether the latest movement was a drag, so the expand and collapse
     * metrics fire only for user drags.
     */
    public final void initGridToolbar() {
        Assume.notNull(m_gridToolbar).setSetCurrentScrollingChild(view -> {
            Assume.notNull(m_gridToolbarBehavior).setCurrentScrollingChild(view);
            return null;
        });
        m_gridToolbar.setOnHeaderClickListener(() -> {
            if (Assume.notNull(m_gridToolbarBehavior).getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.UP_ARROW_TAP).report();
                m_gridToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        Assume.notNull(m_gridToolbarBehavior).setBottomSheetCallback(new CustomBottomSheetBehavior.BottomSheetCallback() {
            // m_lastSteadyState skips DRAGGING and SETTLING. m_draggingWasLastEvent stays true
            // through SETTLING after a drag.
            private boolean m_draggingWasLastEvent;
            private int m_lastSteadyState;

            @Override
            public void onStateChanged(View view, int state) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    setGridToolbarVisible(false);
                } else {
                    m_gridToolbar.setExpanded(state != BottomSheetBehavior.STATE_COLLAPSED);
                }

                // Both helpers still see the values from before this state, because they are
                // updated only below. Example: EXPANDED, then DRAGGING, SETTLING and COLLAPSED
                // reports EXPANDED_INTO_QAT, while EXPANDED, SETTLING and COLLAPSED without a drag
                // reports nothing.
                if (state == BottomSheetBehavior.STATE_COLLAPSED && wasPreviouslyExpanded() && isResizingCausedByDragging()) {
                    MetricsEvents.makeUIAction(Action.EXPANDED_INTO_QAT).report();
                } else if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    resetGridToolbarTranslation();

                    if (m_owner != null) {
                        m_owner.invalidateOptionsMenu();
                    }

                    if (!wasPreviouslyExpanded() && isResizingCausedByDragging()) {
                        MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.PULL_UP).report();
                    }

                    scrollSelectionWithinUnobstructed(m_gridStateMachine.getSelection(), true, true);
                }

                checkIfLastEventWasDragging(state);
                setLastSteadyState(state);

                // The parent is relaid out after every state change.
                m_gridToolbar.getParent().requestLayout();

                // For reports, the FAB scrolling behavior is detached while the toolbar is
                // expanded and attached again otherwise.
                if (m_isReport) {
                    if (m_gridToolbar.getExpanded()) {
                        Assume.notNull(m_fabScrollingBehavior).detachBehavior();
                    } else {
                        Assume.notNull(m_fabScrollingBehavior).attachBehaviorTo(m_floatingUiContainer);
                    }
                }
            }

            private void setLastSteadyState(int state) {
                if (state != BottomSheetBehavior.STATE_DRAGGING && state != BottomSheetBehavior.STATE_SETTLING) {
                    m_lastSteadyState = state;
                }
            }

            private boolean wasPreviouslyExpanded() {
                return m_lastSteadyState == BottomSheetBehavior.STATE_EXPANDED;
            }

            private void checkIfLastEventWasDragging(int state) {
                if (state == BottomSheetBehavior.STATE_DRAGGING) {
                    m_draggingWasLastEvent = true;
                } else if (state != BottomSheetBehavior.STATE_SETTLING) {
                    // state is STATE_COLLAPSED, STATE_EXPANDED, STATE_HIDDEN, or STATE_HALF_EXPANDED
                    m_draggingWasLastEvent = false;
                }
            }

            private boolean isResizingCausedByDragging() {
                return m_draggingWasLastEvent;
            }

            @Override
            public void onSlide(View view, float transitionPercentage) {
                // Offsets outside 0..1 are clamped. Example: -0.3 becomes 0, which sets crossfade
                // 0 and expanded false.
                transitionPercentage = MathUtil.clamp(transitionPercentage, 0f, 1f);
                m_gridToolbar.setCrossfade(transitionPercentage);
                m_gridToolbar.setExpanded(transitionPercentage > 0f);
            }
        });
    }

    @Override
    public void onRowVisibilityChanged() {
        reloadForExpandCollapse();
    }

    /**
     * Passes the change to the grid view and the dropdown, then recomputes the filter bar for
     * sheets, the toolbar width (landscape caps it) and the app bar height for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (m_sheetView != null) {
            m_sheetView.onConfigChanged();
        }
        if (m_gridDropdownHolder != null) {
            m_gridDropdownHolder.onConfigurationChanged();
        }

        m_grid.accept(new Grid.Visitor() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                refreshFilterBar();
            }

            @Override
            public void visit(ReportGrid reportGrid) {
            }
        });

        updateGridToolbarWidth();
        computeAppBarHeight();
    }

    /**
     * Undoes createView and onStart. It removes the listeners from the state machine, lifecycle,
     * grid view, app bar and view model, detaches and cancels both pending image calls, and
     * disables the edit bar. When maybeResumable is false, pending edits are abandoned and edit
     * mode is left. m_sheetView and m_owner are cleared last, so every step that needs them runs
     * before that.
     */
    @Override
    public void onDestroy(boolean maybeResumable) {

        m_behavior.destroy();

        m_gridStateMachine.removeAppBarStateChangeListener(m_appbarStateChangeListener);
        m_gridStateMachine.removeKeyboardStateChangeListener(m_keyboardStateChangeListener);
        if (m_messageListener != null) {
            m_gridStateMachine.removeMessageChangeListener(m_messageListener);
        }
        m_gridStateMachine.removeActionHandler(m_gsmHandler);
        m_gridStateMachine.removeSelectionChangeListener(m_onGridSelectionChangeListener);
        m_gridStateMachine.removeToolbarStateChangeListener(m_toolbarStateChangeListener);
        m_gridStateMachine.removeActionHandler(m_gridActionHandler);

        // Both pending calls are detached and cancelled before moveOperationToBackground is
        // called.
        m_imageRequestPendingModelCall.detachAndCancel();
        m_imageEditRequestPendingModelCall.detachAndCancel();
        if (maybeResumable) {
            moveOperationToBackground();
        }
        if (m_lifecycleObserver != null) {
            m_lifecycle.removeObserver(m_lifecycleObserver);
        }

        // Uses m_sheetView, and saveTopRowInfo needs it too, so both run while the view is still
        // set.
        Assume.notNull(m_sheetView).removeOnLayoutChangeListener(m_layoutChangeListener);
        saveTopRowInfo();
        if (m_sheetView != null) {
            m_sheetView.enableAutoscroll(false);
        }
        if (m_editBarController != null) {
            m_editBarController.setEnabled(false);
            m_editBarController.onDestroy();
            m_editBarController = null;
        }

        if (m_appBar != null) {
            m_appBar.removeOnOffsetChangedListener(m_onOffsetChangedListener);
        }

        // A non-resumable teardown drops unsaved edits; a resumable one leaves them in the model.
        if (!maybeResumable) {
            m_gridViewModel.abandonEditsAndExitEditMode();
        }

        m_gridViewModel.removeUpdateStateListener(m_gridUpdateStateListener);
        m_gridViewModel.setOptimizationProvider(null);

        if (m_gridDropdownHolder != null) {
            m_gridDropdownHolder.clear();
        }

        if (m_gridToolbarBehavior != null) {
            m_gridToolbarBehavior.setBottomSheetCallback(null);
        }

        // From here on, view callbacks and m_owner-dependent paths see null.
        m_sheetView = null;
        m_owner = null;
        m_isDestroyed = true;
    }

    /**
     * A visible toolbar that is not collapsed takes the back press and collapses; otherwise the
     * state machine decides whether back is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (m_gridToolbar != null && m_gridToolbar.getVisibility() == View.VISIBLE
            && (m_gridToolbarBehavior != null && m_gridToolbarBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)) {
            m_gridToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return m_gridStateMachine.onBackPressed();
    }

    /**
     * Routes by request code. 107 comes from the attachment list, 103 from the photo editor and 3
     * from a column operation; for 104 (image picker) and 105 (camera) a cancelled result fails
     * the image request. Camera results go through CameraImageCapture, and picked images are
     * edited once read permission is confirmed. Afterwards, codes 101, 102, 106 and 107 refresh
     * the model on result 4 or reload it on result 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 107) {
            // Add Attachment activity result
            if (resultCode == Activity.RESULT_CANCELED) {
                m_gridStateMachine.restoreUIForCurrentState();
            }
        } else if (requestCode != 105 && requestCode != 104) {
            if (requestCode == 103) {
                // update image after edit
                Uri fileUri;
                // RESULT_OK takes the edited file from the "file" extra. Any other result falls
                // back to the original image and forgets it.
                if (resultCode == Activity.RESULT_OK) {
                    fileUri = Assume.notNull(data).getParcelableExtra("file");
                } else {
                    // if the user has quit editing, then the original is the staged image
                    fileUri = m_originalEditingImageUri;
                    m_originalEditingImageUri = null;
                }
                // The temporary copy is deleted either way, and the result of delete is ignored.
                if (m_temporaryEditingImageUri != null) {
                    Assume.resultDoesntMatter(new File(m_temporaryEditingImageUri.getPath()).delete());
                }
                handleNewImage(new ExternalFile(Assume.notNull(fileUri)));
            } else if (requestCode == 3) {
                if (resultCode == 3) {
                    m_gridStateMachine.handleColumnOperationResponseOk();
                } else if (resultCode == 2) {
                    m_gridStateMachine.handleColumnOperationResponseOk();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Reached only for 104 and 105 with a cancelled result.
            m_gridStateMachine.handleImageRequestResponseFailure();
        } else if (requestCode == 105) {
            // TakePhoto
            if (m_cameraImageCapture != null) {
                m_cameraImageCapture.onCaptureSucceeded(m_owner, new CameraImageCapture.CaptureResult() {
                    @Override
                    public void onSucceed(ExternalFile file, Uri uri) {
                        editNewImage(uri);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        } else {
            // image picked from the device
            Uri origin = data.getData();
            // file: Uris need the upload-file permission; other schemes are read directly. Without
            // that permission the Uri waits in m_imageUri for onPermissionsGranted.
            if (origin != null && m_owner != null) {
                final boolean hasPermissionToReadUri =
                    !"file".equalsIgnoreCase(origin.getScheme()) || m_owner.obtainPermissions(Permitter.PERMISSION_REQUEST_UPLOAD_FILE, null);

                if (hasPermissionToReadUri) {
                    editNewImage(origin);
                } else {
                    m_imageUri = origin;
                }
            }
        }

        // This check runs for every request code after the branches above, including 107, which
        // was already handled there for a cancelled result.
        final List<Integer> refreshDatastoreResultCodes = Arrays.asList(106, 107, 102, 101);
        if (refreshDatastoreResultCodes.contains(requestCode)) {
            if (resultCode == 4) {
                refreshViewModel();
            } else if (resultCode == 2) {
                reloadViewModel();
            }
        }
    }

    /**
     * Maps how far the app bar has scrolled to the filter bar's expanded percentage. Example: an
     * app bar height of 56 plus a title height of 24 gives a range of 80. A verticalOffset of -40
     * gives 50, so the bar is set to 50 percent expanded.
     */
    public final AppBarLayout.OnOffsetChangedListener m_onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            final int appbarTranslationRange = m_appbarHeight  + m_toolbarTitle.getHeight();
            // A zero range returns early, which avoids dividing by zero below.
            if (appbarTranslationRange == 0) {
                return;
            }

            if (m_filterbar.getVisibility() == View.GONE) {
                return;
            }

            // how far the appbar is scrolled away, as a percentage of its translation range
            float offsetNormalized = 100 * (float) -verticalOffset / (float) appbarTranslationRange;

            // The filter bar only expands in portrait
            if (ScreenUtil.isPortrait(m_filterbar.getContext()) && !m_forceFilterbarCollapsed) {
                m_filterbar.setExpandedPercentage(100 - offsetNormalized);
            }
        }
    };

    /**
     * The arguments are ignored; every data change triggers the same update.
     */
    @Override
    public void onDataChanged(boolean metaDataInvalidated, long viewModelGenerationMs, GridEventSheetChanges changes) {
        handleDataChanged();
    }

    /**
     * The top row is saved before the state machine reacts to the new data. Page number, report
     * navigation and filter counts are then refreshed, and each helper skips the grid type it does
     * not apply to.
     */
    private void handleDataChanged() {
        saveGridDisplayStateForTopRow();
        m_gridStateMachine.onDataChanged();
        updatePageNumber();
        updateReportNavigation();
        updateFilterBarCount();
    }

    @Override
    public void onFilteringChanged() {
        m_gridStateMachine.remeasureGrid();
    }

    private void updatePageNumber() {
        // Only reports have pages; the sheet branch does nothing.
        m_grid.accept(new Grid.Visitor() {
            @Override
            public void visit(ReportGrid report) {
                ReportViewModel vm = (ReportViewModel)m_gridViewModel;
                updatePage(vm.getCurrentPage(), vm.getCurrentData().getLastPage());
            }

            @Override
            public void visit(SheetGrid sheetGrid) {

            }
        });
    }

    /**
     * Reports whose data is truncated show a message with an extended timeout; sheets are skipped.
     */
    private void displayTruncatedDataMessage() {
        m_grid.accept(new Grid.Visitor() {
            @Override
            public void visit(ReportGrid report) {
                final ReportViewModel vm = (ReportViewModel)m_gridViewModel;
                if (vm.getCurrentData().isTruncatedData()) {
                    m_floatingMessage.showActiveMessageWithTimeout(m_context.getString(R.string.report_truncated_message), 0,
                            FloatingMessage.TimeOut.EXTENDED_TIMEOUT);
                }
            }

            @Override
            public void visit(SheetGrid sheetGrid) {

            }
        });
    }

    /**
     *  Display the page number and update report navigation.
     */
    private void updatePage(int currentPage, int lastPage) {
        // Example: page 1 of 3 shows the message, disables previous and enables next. Page 3 of 3
        // enables previous only. A lastPage of 0 shows no message and leaves both disabled.
        if (lastPage > 0) {
            m_floatingMessage.showActiveMessageWithTimeout(m_context.getString(R.string.report_navigation_page_number, currentPage, lastPage), 0);
        }
        // Next needs more than one page and a current page that is not the last one.
        final boolean previousVisible = currentPage > 1;
        final boolean nextVisible = currentPage != lastPage && lastPage > 1;

        m_navigationContainer.setPreviousEnabled(previousVisible);
        m_navigationContainer.setNextEnabled(nextVisible);
    }

    /**
     * The page buttons are visible only for reports with more than one page while the keyboard is
     * hidden.
     */
    private void updateReportNavigation() {
        if (!m_isReport) {
            return;
        }

        final ReportViewModel vm = (ReportViewModel)m_gridViewModel;

        if (vm.getCurrentData().getLastPage() > 1 && !m_isKeyboardShowing) {
            m_navigationContainer.setVisibility(View.VISIBLE);
        } else {
            // A report with a lastPage below 1 also disables the edit bar, if it still exists.
            if (m_editBarController != null && vm.getCurrentData().getLastPage() < 1) {
                m_editBarController.setEnabled(false);
            }
            m_navigationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks keyboard visibility from the edit bar state, then re-evaluates the report navigation,
     * the menu and the filter bar, which all depend on it. It reads m_owner without a check, so it
     * must be removed before the owner is cleared, as onDestroy does.
     */
    public final GridStateMachine.OnEditBarStateChangeListener m_keyboardStateChangeListener = new GridStateMachine.OnEditBarStateChangeListener() {
        @Override
        public void onEditBarStateChange(GridStateMachine.OnEditBarStateChangeListener.EditBarState editBarState) {
            m_isKeyboardShowing = editBarState.shouldShowEditBar();
            updateReportNavigation();

            m_owner.invalidateOptionsMenu();
            refreshFilterBar();
        }
    };


    /**
     * Turns the state machine's toolbar state into the visibility of the expandable toolbar, the
     * cut prompt and the paste bar. For the grid-toolbar states, the behavior prepares the cell,
     * column or row toolbar for the visible selection and returns whether to show it; column
     * toolbars also need provider support. Any unknown state throws.
     */
    public final GridStateMachine.OnToolbarStateChangeListener m_toolbarStateChangeListener = new GridStateMachine.OnToolbarStateChangeListener() {
        @Override
        public void onToolbarStateChange(ToolbarState toolbarState) {
            boolean expandableToolbarVisible;
            boolean showPasteBar;
            boolean showCutPrompt = false;
            switch (toolbarState) {
                case NO_TOOLBAR:
                    showPasteBar = false;
                    expandableToolbarVisible = false;
                    break;
                case GRID_TOOLBAR:
                case GRID_TOOLBAR_DISABLED:
                case GRID_TOOLBAR_NONINTERACTIVE:
                    showPasteBar = false;
                    GridSelection selection = m_gridStateMachine.getSelection();
                    // The checks run in order cell, column, row, and the first visible match wins.
                    // Hidden rows or columns leave the toolbar off.
                    if (isVisibleGridCell(selection)) {
                        expandableToolbarVisible = m_behavior.onPrepareCellToolbar(getGridToolbar(), selection);
                    } else if (isVisibleGridColumn(selection) && m_gridProvider.getSupportsColumnToolbar()) {
                        expandableToolbarVisible = m_behavior.onPrepareColumnToolbar(getGridToolbar(), selection.x);
                    } else if (isVisibleGridRow(selection)) {
                        expandableToolbarVisible = m_behavior.onPrepareRowToolbar(getGridToolbar(), selection.y);
                    } else {
                        expandableToolbarVisible = false;
                    }
                    // DISABLED greys out every item, NONINTERACTIVE blocks interaction, and plain
                    // GRID_TOOLBAR clears both.
                    getGridToolbar().setDisabledAllItems(toolbarState == ToolbarState.GRID_TOOLBAR_DISABLED);
                    getGridToolbar().setInteractive(toolbarState != ToolbarState.GRID_TOOLBAR_NONINTERACTIVE);
                    break;
                case CUT_PROMPT:
                    showPasteBar = false;
                    expandableToolbarVisible = false;
                    showCutPrompt = true;
                    break;
                case PASTE_TOOLBAR:
                    expandableToolbarVisible = false;
                    showPasteBar = true;
                    break;
                default:
                    throw new IllegalStateException("unexpected toolbar state " + toolbarState);
            }

            setGridToolbarVisible(expandableToolbarVisible);
            m_cutPrompt.setVisibility(showCutPrompt ? View.VISIBLE : View.GONE);
            // Paste-cancel is reported only when the paste bar was visible, is now hidden, and was
            // not hidden by the paste button itself.
            boolean wasVisible = m_pasteButton.getVisibility() == View.VISIBLE;
            if (wasVisible && !showPasteBar && !m_hasCutRow) {
                MetricsEvents.makeUIAction(Action.ROW_TOOLBAR_PASTE_CANCEL_TAPPED).report();
            }

            m_pasteButton.setVisibility(showPasteBar ? View.VISIBLE : View.GONE);
            m_hasCutRow = false;

            m_owner.invalidateOptionsMenu();
        }
    };

    /**
     * Derives the filter bar and error bar from the selection style. ERROR forces the filter bar
     * collapsed and disabled and expands the error bar; CUT_PASTE, SAVING and BUSY only disable
     * the filter bar. The toolbar is then adjusted for the new selection.
     */
    public final GridStateMachine.OnGridSelectionChangeListener m_onGridSelectionChangeListener = new GridStateMachine.OnGridSelectionChangeListener() {
        @Override
        public void onSelectionChange(SelectionStyle style, GridSelection from, GridSelection to, GridSelection oldFrom, GridSelection oldTo) {

            m_owner.invalidateOptionsMenu();

            // Stored before setFilterbarDisabled and onErrorSaving run, so later filter bar
            // refreshes use the new value.
            m_forceFilterbarCollapsed = (style == SelectionStyle.ERROR);
            boolean disableFilterbar = (style == SelectionStyle.CUT_PASTE)
                    || (style == SelectionStyle.SAVING)
                    || (style == SelectionStyle.BUSY)
                    || (style == SelectionStyle.ERROR);
            setFilterbarDisabled(disableFilterbar);
            onErrorSaving(style == SelectionStyle.ERROR);
            onSelectionChanged(from, to);
        }

        // A change of selection type, such as cell to column, resets the translation, sets the
        // expanded state by grid type and scrolls the toolbar to the top. A new selection of the
        // same type refreshes the items and, for columns, schedules a scroll to the top only if
        // already at the top.
        private void onSelectionChanged(GridSelection from, GridSelection to) {
            ExpandableToolbar toolbar = m_gridToolbar;
            // Equal selections fall through both branches and leave the toolbar unchanged.
            if (from.getType() != to.getType()) {
                // new toolbar
                resetGridToolbarTranslation();
                m_grid.accept(new Grid.Visitor() {
                    @Override
                    public void visit(SheetGrid sheetGrid) {
                        // don't auto expand for normal cell selections expand only for column/row
                        setGridToolbarExpanded(to.isColumn() || to.isRow());
                    }

                    @Override
                    public void visit(ReportGrid reportGrid) {
                        // expand only for row selections
                        setGridToolbarExpanded(to.isRow());
                    }
                });
                toolbar.scrollToTop();
            } else if (!from.equals(to)) {
                // new selection
                resetGridToolbarTranslation();
                toolbar.notifyItemsChanged();
                if (to.isColumn()) {
                    toolbar.scheduleExpandedToolbarScrollToTopIfCurrentlyAtTop();
                }
            }
        }
    };

    /**
     * Realigns the dropdown on every scroll and tracks crossings of the bottom edge. The FAB
     * behavior is reset and detached at the bottom and attached again above it. Only changes of
     * the bottom flag do that work; the flag starts false.
     */
    public final CytefenGridView.ScrollPositionListener m_scrollPositionListener = new CytefenGridView.ScrollPositionListener() {
        private boolean m_lastIsScrolledToBottom;

        @Override
        public void onScrolled(int width, int right, int height, int bottom) {
                Assume.notNull(m_gridDropdownHolder).alignToCell();

                // Example: height 1200 with bottom 1200 counts as at the bottom; bottom 1100 does
                // not.
                boolean isScrolledToBottom = (height <= bottom);
                if (isScrolledToBottom != m_lastIsScrolledToBottom) {
                    if (isScrolledToBottom) {
                        onScrolledToBottom();
                    } else {
                        onScrolledAboveBottom();
                    }
                    m_lastIsScrolledToBottom = isScrolledToBottom;
                }
        }
    };

    private void onScrolledToBottom() {
        if (m_fabScrollingBehavior == null) {
            return;
        }
        // The behavior is reset before it is detached.
        m_fabScrollingBehavior.reset();
        m_fabScrollingBehavior.detachBehavior();
    }

    private void onScrolledAboveBottom() {
        if (m_fabScrollingBehavior == null) {
            return;
        }
        m_fabScrollingBehavior.attachBehaviorTo(m_floatingUiContainer);
    }

    /**
     * Answers the edit bar's questions about the selected cell and passes its requests on to the
     * view model, behavior, common UI and owner. The column-type checks use
     * getSelectedColumnViewModel, so they return false unless a single valid cell is selected.
     */
    public final EditBarController.Listener m_editBarControllerListener = new EditBarController.Listener() {

        @Override
        public boolean requestEnterEditMode(int x, int y) {
            return updateEditContextForEditBar(x, y);
        }

        @Override
        public void requestExitEditMode() {
            m_gridViewModel.abandonEditsAndExitEditMode();
        }

        @Override
        public boolean canAddHyperlink() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            if (columnViewModel == null) {
                return false;
            }
            return columnViewModel.canAddHyperlink();
        }

        @Override
        public boolean isReport() {
            return m_isReport;
        }

        @Override
        public boolean isCellEditable() {
            final GridViewModel gridViewModel = m_gridViewModel;
            final GridSelection selection = m_gridStateMachine.getSelection();
            if (!selection.isCell()) {
                return false;
            }

            // Requires a cell selection inside valid grid bounds; editability then comes from the
            // provider, and null counts as not editable.
            if (gridViewModel.getCurrentData().isValidGridColumn(selection.x) &&
                    gridViewModel.getCurrentData().isValidGridRow(selection.y)) {
                return isSelectionEditable(selection);
            }

            return false;
        }

        // Throws unless a single cell inside valid grid bounds is selected. The cell's source
        // column is mapped to its view-model index to fetch the cell, which must be a
        // MainGridCell.
        @Override
        public int getMaxTextLength() {
            final GridViewModel gridViewModel = m_gridViewModel;
            final GridSelection selection = m_gridStateMachine.getSelection();
            if (!selection.isCell()) {
                throw new IllegalStateException();
            }

            if (gridViewModel.getCurrentData().isValidGridColumn(selection.x) &&
                    gridViewModel.getCurrentData().isValidGridRow(selection.y)) {
                // The source column is looked up per row and column, and the cell is read at that
                // column's view-model index.
                ColumnViewModel column = gridViewModel.getCurrentData().getSourceColumn(selection.y , selection.x);
                RowViewModel row = gridViewModel.getCurrentData().getRow(selection.y);
                MainGridCell maingridCell = (MainGridCell) row.getCell(column.getViewModelIndex());
                return maingridCell.getMaxCharacterLength();
            }

            throw new IllegalStateException();
        }

        @Override
        public boolean isTextNumberColumn() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            if (columnViewModel == null) {
                return false;
            }
            return columnViewModel.getCellType() == ColumnType.CellType.TEXT_NUMBER;
        }

        @Override
        public boolean isDateColumn() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            if (columnViewModel == null) {
                return false;
            }

            final ColumnType.CellType cellType = columnViewModel.getCellType();
            return cellType == ColumnType.CellType.DATE || cellType == ColumnType.CellType.PROJECT_DATE;
        }

        @Override
        public boolean isContactColumn() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            if (columnViewModel == null) {
                return false;
            }
            return columnViewModel.getCellType() == ColumnType.CellType.CONTACT_LIST;
        }

        @Override
        public boolean allowMultipleValues() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            return columnViewModel != null && columnViewModel.allowsMultipleValues();
        }

        @Override
        public boolean isFreeListColumn() {
            final ColumnViewModel columnViewModel = getSelectedColumnViewModel();
            if (columnViewModel == null) {
                return false;
            }
            return columnViewModel.getCellType() == ColumnType.CellType.FREE_LIST;
        }

        // x is the column and y the row. Returns null for any column that is not FREE_LIST.
        @Override
        public String[] getFreeListOptions(int x, int y) {
            ColumnViewModel column = m_gridViewModel.getCurrentData().getSourceColumn(y, x);
            if (column.getCellType() != ColumnType.CellType.FREE_LIST) {
                return null;
            }
            return column.getOptions();
        }

        // True only when an edit context exists, its sheet editor is active and it has edits.
        @Override
        public boolean canRevertEdits() {
            final EditContext editContext = m_gridViewModel.getEditContext();
            final boolean isEditing = editContext != null && editContext.isSheetEditorActive();
            return editContext != null && isEditing && editContext.hasEdits();
        }

        @Override
        public void revertEdits() {
            Assume.notNull(m_gridViewModel.getEditContext()).revertEdits();
        }

        // Commits through the view model with the current owner and true for its third argument;
        // the caller's enteringEditMode is passed through unchanged.
        @Override
        public void commitEdits(boolean enteringEditMode, GridViewModel.CommitEditsListener listener) {
            m_gridViewModel.commitEdits(m_owner, listener, true, enteringEditMode);
        }

        @Override
        public void requestScanBarcode() {
            m_behavior.requestScanBarcode();
        }

        @Override
        public void requestSelectLocation() {
            m_behavior.requestSelectLocation();
        }

        @Override
        public void requestTakePhoto() {
            m_behavior.requestTakePhoto();
        }

        @Override
        public void requestSelectImage() {
            m_behavior.requestSelectImage();
        }

        @Override
        public void launchBarcode(ControllerResultReceiver receiver) {
            m_commonUiController.startBarcodeScanner(receiver);
        }

        @Override
        public void launchLocation(ControllerResultReceiver receiver, LocationProvider locationProvider) {
            m_commonUiController.startLocationPicker(receiver, locationProvider);
        }

        @Override
        public void launchCamera() {
            startCameraActivity();
        }

        @Override
        public void launchImagePicker() {
            startImagePickerActivity();
        }

        // Opens a chooser for any openable image content. The result arrives in onActivityResult
        // under request code 104.
        public void startImagePickerActivity() {
            final Intent imagePickerIntent = new Intent()
                    .setAction(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);

            final Activity activity = Assume.notNull(m_owner.getActivity());
            activity.startActivityForResult(Intent.createChooser(imagePickerIntent, activity
                    .getResources().getString(R.string.select_image_chooser)), 104);
        }

        @Override
        public void restoreBackgroundImageOperation() {
            m_commonUiController.restoreActivityResult();
        }

        @Override
        public void requestShowDialog(Dialog dialog) {
            m_owner.showDialog(dialog);
        }

        @Override
        public void requestDismissDialog(Dialog dialog) {
            m_owner.dismissDialog(dialog);
        }

        @Override
        public boolean canRequestPermission(PermissionDescriptor permissionDescriptor) {
            return m_owner.canRequestPermission(permissionDescriptor);
        }

        @Override
        public boolean obtainPermissions(PermissionDescriptor permissionDescriptor, Bundle bundle) {
            return m_owner.obtainPermissions(permissionDescriptor, bundle);
        }

        @Override
        public CharSequence getClipboardText() {
            return m_behavior.getClipboardText();
        }

        @Override
        public CellHyperlink getClipboardHyperlink() {
            return m_behavior.getClipboardHyperlink();
        }

        @Override
        public long getTotalNumberOfInboundCellLinks() {
            // Both counts come from the first-load cached data and are 0 when none is cached.
            GridViewModel.GridFirstLoadCachedData gridCachedData = m_gridViewModel.getGridFirstLoadCachedData();
            if (gridCachedData != null) {
                return gridCachedData.getTotalNumberInboundCellLinks();
            }
            return 0;
        }

        @Override
        public long getTotalNumberOfFormulas() {
            GridViewModel.GridFirstLoadCachedData gridCachedData = m_gridViewModel.getGridFirstLoadCachedData();
            if (gridCachedData != null) {
                return gridCachedData.getTotalNumberFormulas();
            }
            return 0;
        }

        @Override
        public long getOwnerId() {
            return m_grid.getOwnerId();
        }

        @Override
        public String getOwnerEmail() {
            return m_grid.getOwnerEmail();
        }

        @Override
        public long getSheetId() {
            return m_grid.getSheetEngineWrapper().getSheetId();
        }

        // Null unless a single cell is selected inside valid grid bounds. The source column is
        // then looked up by row and column.
        private ColumnViewModel getSelectedColumnViewModel() {
            final GridViewModel gridViewModel = m_gridViewModel;
            final GridSelection selection = m_gridStateMachine.getSelection();


            if (!selection.isCell()) {
                return null;
            }

            if (gridViewModel.getCurrentData().isValidGridColumn(selection.x) &&
                    gridViewModel.getCurrentData().isValidGridRow(selection.y)) {
                return gridViewModel.getCurrentData().getSourceColumn(selection.y, selection.x);
            }

            return null;
        }
    };


    /**
     * App bar state changes from the state machine go straight to setAppbarScrollingState.
     */
    public final GridStateMachine.OnAppbarStateChangeListener m_appbarStateChangeListener = this::setAppbarScrollingState;

    /**
     * Receives events from the grid view: load progress, row detail, row drag and drop, column
     * resize, and popup or action-mode dismissal. The drag and resize callbacks are dropped once
     * the controller is destroyed or the owner is finishing.
     */
    public final GridItemListener m_gridItemListener = new GridItemListener() {

        @Override
        public void onShowLoadProgress() {
            showLoadProgress();
        }

        @Override
        public void onClearLoadProgress() {
            clearLoadProgress();
        }

        @Override
        public boolean onRowDetailRequested(RowViewModel rvm) {
            // The action-mode listener does nothing; this returns whether action mode was shown.
            return showActionModeForRow(rvm, i -> {
            });
        }

        @Override
        public void onRowNotFound() {
            // Both dialogs cannot be closed by touching outside and are shown through the owner,
            // so they need m_owner attached.
            final AlertDialog.Builder builder = new AlertDialog.Builder(m_owner);
            builder.setMessage(R.string.grid_error_row_deleted);
            builder.setPositiveButton(android.R.string.ok, (di, which) -> di.dismiss());
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            m_owner.showDialog(dialog);
        }

        @Override
        public void onParseIssue() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(m_owner);
            builder.setTitle(R.string.grid_error_parse_issue_title);
            builder.setMessage(R.string.grid_error_parse_issue_body);
            builder.setPositiveButton(android.R.string.ok, (di, which) -> di.dismiss());
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            m_owner.showDialog(dialog);
            MetricsEvents.makeUIAction(Action.SAVE_ERROR_PARSING_DIALOG_SHOWN).report();
        }

        @Override
        public void startRowDrag(int rowIndex) {
            GridController.this.startRowDrag(rowIndex);
        }

        @Override
        public void cancelRowDrag() {
            m_behavior.cancelPasteMode(MetricsEvents.ActionSource.GESTURE);
        }

        @Override
        public void updateDropTarget(int viewModelIndex, boolean setDragRowVisible) {
            // Checks m_isDestroyed before dereferencing m_owner, which onDestroy sets to null.
            if (!m_isDestroyed && !m_owner.isFinishing()) {
                m_behavior.updateDropTarget(viewModelIndex, setDragRowVisible);
            }
        }

        @Override
        public boolean dropRow() {
            // Short-circuit: onRowDropped runs only while the controller is alive and the owner is
            // not finishing.
            return !GridController.this.m_isDestroyed && !GridController.this.m_owner.isFinishing() && m_behavior.onRowDropped();
        }

        @Override
        public void columnResized(Integer columnResizeIndex, float sizeChange) {
            if (!GridController.this.m_isDestroyed && !GridController.this.m_owner.isFinishing() && columnResizeIndex != null) {
                m_behavior.columnResized(columnResizeIndex, sizeChange);
            }
        }

        @Override
        public void onColumnResizeStarted() {
            if (!GridController.this.m_isDestroyed && !GridController.this.m_owner.isFinishing()) {
                setFilterbarDisabled(true);
            }
        }

        @Override
        public boolean dismissActivePopupWindow() {
            // Consumes the event only when a popup window is active, after asking the owner to
            // close it.
            if (m_commonUiController.isPopupWindowActive()) {
                // consume this event when a popup window is active
                m_owner.dismissActivePopupWindow();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void dismissActionMode() {
            m_commonUiController.dismissActionMode();
        }

    };

    /**
     * The behavior decides what a long press on the drag area does. Its callback starts dragging
     * from the origin row and ignores the position it is given.
     */
    public final void startRowDrag(final int originRowViewModelIndex) {
        m_behavior.onLongPressDragAreaOfRow(originRowViewModelIndex, validTouchPosition -> Assume.notNull(m_sheetView).startDraggingRows(originRowViewModelIndex));
    }

    @Override
    public void reloadData() {
        reloadData(null);
    }

    /**
     * Feeds the current data to the dropdown, grid view and toolbar, then tells the state machine
     * that loading is complete. It needs the views from createView, and the changes argument is
     * not used.
     */
    public void reloadData(GridEventSheetChanges changes) {
        Assume.notNull(m_gridDropdownHolder).setModel(m_gridViewModel.getCurrentData(), m_gridViewModel.getDrawScale());
        Assume.notNull(m_sheetView).load(m_gridViewModel.getCurrentData());
        Assume.notNull(m_gridToolbar).notifyItemsChanged();
        m_gridStateMachine.handleLoadComplete();
    }

    /**
     * Row-move listener whose progress text is a plural chosen by row count. An invalid sibling
     * shows an error alert, then fails the operation and refreshes the model.
     */
    public class MoveRowOperationListener extends BasicRowOperationListener {
        public final int m_pluralProgressMessageResId;

        public MoveRowOperationListener(int pluralProgressMessageId) {
            super(null);
            m_pluralProgressMessageResId = pluralProgressMessageId;
        }

        /**
         * The flag is read once, before the alert, and the dismiss callback uses that value. The
         * method returns true to mark the case as handled.
         */
        @Override
        public boolean onInvalidSibling() {
            final boolean isHandledByGridStateMachine = isHandledByGridStateMachine();
            final String errorStr = m_context.getString(R.string.error_move_row_invalid_sibling);
            m_owner.errorAlert(errorStr, () -> {
                if (isHandledByGridStateMachine) {
                    m_gridStateMachine.handleRowOperationResponseFailure();
                }
                refreshViewModel();
            });
            return true;
        }

        @Override
        public void onShowProgress(final int rowCount) {
            if (!isHandledByGridStateMachine()) {
                m_owner.showDelayedProgress(m_context.getResources().getQuantityString(m_pluralProgressMessageResId, rowCount), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (!isHandledByGridStateMachine()) {
                m_owner.dismissActiveDialog();
            }
        }
    }

    /**
     * Passes row-operation outcomes to the state machine while isHandledByGridStateMachine is
     * true, and tells the common UI about every success. A null progress message id means no
     * progress dialog.
     */
    public class BasicRowOperationListener implements SheetViewModel.RowOperationListener {
        public final Integer m_progressMessageResId;

        public BasicRowOperationListener(Integer progressMessageResId) {
            m_progressMessageResId = progressMessageResId;
        }

        @Override
        public void onSuccess() {
            if (isHandledByGridStateMachine()) {
                m_gridStateMachine.handleRowOperationResponseOk();
            }
            m_commonUiController.onGridRefreshComplete();
        }

        @Override
        public void onFailure() {
            if (isHandledByGridStateMachine()) {
                m_gridStateMachine.handleRowOperationResponseFailure();
            }
        }

        @Override
        public void onRowNotFound(final int rowId) {
            // The missing row id is formatted into the error text; closing the alert fails the
            // operation and refreshes the model.
            final boolean isHandledByGridStateMachine = isHandledByGridStateMachine();
            final String errorStr = String.format(m_context.getString(R.string.error_row_not_found), rowId);
            m_owner.errorAlert(errorStr, () -> {
                if (isHandledByGridStateMachine) {
                    m_gridStateMachine.handleRowOperationResponseFailure();
                }
                refreshViewModel();
            });
        }

        /**
         * Fails the operation without an alert, unlike the move listener, and returns true.
         */
        @Override
        public boolean onInvalidSibling() {
            if (isHandledByGridStateMachine()) {
                m_gridStateMachine.handleRowOperationResponseFailure();
            }
            return true;
        }

        @Override
        public void onShowProgress(final int rowCount) {
            // A progress dialog needs a message id and the state machine not handling the
            // operation; clearing uses the same test.
            if (m_progressMessageResId != null && !isHandledByGridStateMachine()) {
                m_owner.showDelayedProgress(m_context.getString(m_progressMessageResId), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (m_progressMessageResId != null && !isHandledByGridStateMachine()) {
                m_owner.dismissActiveDialog();
            }
        }

        public boolean isHandledByGridStateMachine() {
            return true;
        }
    }

    /**
     * Column counterpart of the row listener. Its progress paths also need an attached owner.
     */
    public class BasicColumnOperationListener implements SheetViewModel.ColumnOperationListener {
        public final Integer m_progressMessageResId;

        public BasicColumnOperationListener(Integer progressMessageResId) {
            m_progressMessageResId = progressMessageResId;
        }

        @Override
        public void onSuccess() {
            if (isHandledByGridStateMachine()) {
                m_gridStateMachine.handleColumnOperationResponseOk();
            }
            m_commonUiController.onGridRefreshComplete();
        }

        @Override
        public void onFailure() {
            if (isHandledByGridStateMachine()) {
                m_gridStateMachine.handleColumnOperationResponseFailure();
            }
        }

        @Override
        public void onShowProgress() {
            // Checks m_owner because column results can arrive after onDestroy has cleared it.
            if (m_progressMessageResId != null && !isHandledByGridStateMachine() && m_owner != null) {
                m_owner.showDelayedProgress(m_context.getString(m_progressMessageResId), null);
            }
        }

        @Override
        public void onClearProgress() {
            if (m_progressMessageResId != null && !isHandledByGridStateMachine() && m_owner != null) {
                m_owner.dismissActiveDialog();
            }
        }

        @Override
        public void onColumnNotFound(int columnId) {
            final boolean isHandledByGridStateMachine = isHandledByGridStateMachine();
            final String errorStr = String.format(m_context.getString(R.string.error_column_not_found), columnId);
            m_owner.errorAlert(errorStr, () -> {
                if (isHandledByGridStateMachine) {
                    m_gridStateMachine.handleColumnOperationResponseFailure();
                }
                refreshViewModel();
            });
        }

        public boolean isHandledByGridStateMachine() {
            return true;
        }
    }

    public final void saveGridDisplayStateForTopRow() {
        saveDisplayStateForTopRow();
    }
    /**
     * Uses m_sheetView directly, so it works only while the grid view exists.
     */
    public final void scrollSelectionWithinUnobstructed(GridSelection selection, boolean prioritizeTopLeft, boolean avoidFloatingButtons) {
        m_sheetView.scrollSelectionWithinUnobstructed(selection, prioritizeTopLeft, avoidFloatingButtons);
    }

    public final void saveGridDisplayStateForRow(int selectedRowIndex) {
        if (m_sheetView != null) {
            m_sheetView.saveDisplayStateForRow(selectedRowIndex);
        }
    }

    public final void getScrollOffsetForRow(int rowPosition, Point displayOffsetResult) {
        Assume.notNull(m_sheetView).getScrollOffsetForRow(rowPosition, displayOffsetResult);
    }

    public final SheetViewModel.ColumnOperationListener createColumnOperationListener(final Integer progressMessageResId) {
        return new BasicColumnOperationListener(progressMessageResId);
    }

    public final void saveDisplayStateForTopRow() {
        if (m_sheetView != null) {
            m_sheetView.saveDisplayStateForTopRow();
        }
    }

    /**
     * A null editability counts as not editable.
     */
    private boolean isSelectionEditable(GridSelection selection) {
        final GridStateMachine.GridProvider.Editability editability = m_gridProvider.getEditability(selection);
        return editability != null && editability.isEditable();
    }


    /**
     * Checks the selection's whole row. LOCKED and ALLOWED_LOCKED both count as locked; any other
     * value, null included, does not.
     */
    public final boolean isRowLocked(GridSelection selection) {
        final GridStateMachine.GridProvider.Editability editability = m_gridProvider.getEditability(GridSelection.forRow(selection.y));
        return editability == GridStateMachine.GridProvider.Editability.LOCKED ||
                editability == GridStateMachine.GridProvider.Editability.ALLOWED_LOCKED;
    }

    public final boolean isColumnLocked(GridSelection selection) {
        final GridStateMachine.GridProvider.Editability editability = m_gridProvider.getEditability(GridSelection.forColumn(selection.x));
        return editability == GridStateMachine.GridProvider.Editability.LOCKED ||
                editability == GridStateMachine.GridProvider.Editability.ALLOWED_LOCKED;
    }

    /**
     * On an error it reports the message and expands the error bar. If the bar is already visible,
     * m_showErrorBar makes the next collapse expand it again at its end. Without an error, a
     * visible bar collapses.
     */
    public final void onErrorSaving(boolean errorSaving) {
        if (errorSaving) {
            MetricsEvents.makeUIAction(Action.SAVE_ERROR, m_gridStateMachine.getSaveErrorMessage()).report();
            if (m_errorBar.getVisibility() != View.VISIBLE) {
                expandErrorBar(m_errorBar);
            } else {
                m_showErrorBar = true;
            }
        } else if (m_errorBar.getVisibility() == View.VISIBLE) {
            collapseErrorBar(m_errorBar);
        }
    }

    /**
     * Closes the dropdown unless an edit is requested, reports metrics, and lets the common UI
     * intercept licence-gated actions. Attachment and comment items are handled here; every other
     * item goes to the behavior. selection.y is the row for all row-level actions.
     */
    public final void onToolbarAction(ActionItem item, GridSelection selection) {

        if (!m_gridStateMachine.isEditRequested()) {
            m_gridStateMachine.dismissDropdownPicker();
        }

        // The metric label depends on whether the toolbar is expanded at the moment of the tap.
        final Label actionSource = MetricsUtil.toolbarActionItemToLabel(item, Assume.notNull(m_gridToolbar).getExpanded());
        reportToolbarActionMetrics(item, selection, actionSource);

        // When the common UI handles a licence request, the action itself does not run.
        if (m_commonUiController.handleLicenseRequest(item, selection)) {
            return;
        }

        switch (item) {
            case ROW_TOOLBAR_ADD_ATTACHMENT:
            case CELL_TOOLBAR_ADD_ATTACHMENT:
                // Collapses an expanded toolbar while the attach sheet is open, and expands it
                // again on close only if it was collapsed for this sheet.
                showAttachOptions(selection.y, new GridActivity.BottomSheetDialogListener() {
                    private boolean m_expandToolbarOnBottomDialogDismiss;

                    @Override
                    public void onOpened() {
                        this.onBottomSheetDialogOpened();
                    }

                    @Override
                    public void onClosed() {
                        this.onBottomSheetDialogClosed();
                    }

                    @Override
                    public void onBackPressed() {
                    }

                    // The flag is reset on every open, so a sheet opened with the toolbar
                    // collapsed leaves it collapsed when closed.
                    protected void onBottomSheetDialogOpened() {
                        m_expandToolbarOnBottomDialogDismiss = false;

                        // If the toolbar was expanded then temporarily collapse it when the bottom sheet is shown
                        if (m_gridToolbarBehavior != null && m_gridToolbarBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            m_gridToolbarBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            m_expandToolbarOnBottomDialogDismiss = true;
                        }
                    }

                    protected void onBottomSheetDialogClosed() {
                        if (m_gridToolbarBehavior != null && m_expandToolbarOnBottomDialogDismiss) {
                            m_gridToolbarBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                });
                break;

            case CELL_TOOLBAR_ATTACHMENT_COUNT:
            case ROW_TOOLBAR_ATTACHMENT_COUNT:
                onOpenAttachmentsForRow(selection.y, false);
                break;

            case CELL_TOOLBAR_COMMENT_COUNT:
            case ROW_TOOLBAR_COMMENT_COUNT:
                onOpenCommentThreadsForRow(selection.y);
                break;

            case ROW_TOOLBAR_ADD_COMMENT:
            case CELL_TOOLBAR_ADD_COMMENT:
                onNewCommentThreadForRow(selection.y);
                break;


            default:
                m_behavior.handleToolbarAction(item, selection, actionSource);

        }
    }

    /**
     * Opens the comment thread list to add a new thread to the row, with request code 102.
     */
    private void onNewCommentThreadForRow(int rowPosition) {
        Locator<Row> threadRowLocator = getRowLocator(rowPosition);
        Activity activity = Assume.notNull(m_owner).getActivity();
        //Initiate New Comment thread creation
        CommentThreadListActivity.Companion.startForResultForAddNewToRow(activity, threadRowLocator, 102);
    }

    /**
     * The link option is shown only when the data supports attachment links; file and camera
     * options only when local upload is enabled. Each option dismisses the sheet before it
     * navigates.
     */
    private void showAttachOptions(final int position, final GridActivity.BottomSheetDialogListener listener) {
        final GridBottomSheet bottomSheet = new GridBottomSheet(Assume.notNull(m_owner).getActivity());
        bottomSheet.setContentView(R.layout.grid_bottom_sheet);

        final View attachLink = Assume.notNull(bottomSheet.findViewById(R.id.attachLink));
        if (m_gridViewModel.getCurrentData().hasAttachmentLinkOptions()) {
            attachLink.setOnClickListener(view -> {
                bottomSheet.dismiss();
                onOpenAddLinkForRow(position);
            });
        } else {
            attachLink.setVisibility(View.GONE);
        }

        final View attachCopy = Assume.notNull(bottomSheet.findViewById(R.id.attachCopy));
        final View takePicture = Assume.notNull(bottomSheet.findViewById(R.id.take_picture));
        if (m_gridViewModel.getCurrentData().isLocalUploadEnabled()) {
            attachCopy.setOnClickListener(view -> {
                bottomSheet.dismiss();
                onOpenAddFileForRow(position);
            });

            takePicture.setOnClickListener(view -> {
                bottomSheet.dismiss();
                // Taking a picture opens the attachment list in camera mode with request code 107,
                // not the grid's own camera path.
                onOpenAttachmentsForRow(position, true);
            });
        } else {
            attachCopy.setVisibility(View.GONE);
            takePicture.setVisibility(View.GONE);
        }

        // Back tells the listener first, then dismisses; the dismiss listener then fires onClosed.
        bottomSheet.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {

            if (KeyEvent.KEYCODE_BACK == keyCode) {
                listener.onBackPressed();
                bottomSheet.dismiss();
                return true;
            }
            return false;
        });

        bottomSheet.setOnShowListener(dialogInterface -> listener.onOpened());

        bottomSheet.setOnDismissListener(dialogInterface -> listener.onClosed());
        bottomSheet.show();
    }

    private void onOpenAddLinkForRow(int position) {
        Locator<Row> threadRowLocator = getRowLocator(position);
        Activity activity = Assume.notNull(m_owner).getActivity();
        AttachmentListActivity.startWithAddLink(activity, threadRowLocator, 107, true);
    }

    private void onOpenAddFileForRow(int position) {
        Locator<Row> threadRowLocator = getRowLocator(position);
        Activity activity = Assume.notNull(m_owner).getActivity();
        AttachmentListActivity.startWithAddFile(activity, threadRowLocator, 107, true);
    }

    private void onOpenAttachmentsForRow(int rowPosition, boolean takePhoto) {
        Locator<Row> threadRowLocator = getRowLocator(rowPosition);
        Activity activity = Assume.notNull(m_owner).getActivity();
        if (takePhoto) {
            AttachmentListActivity.startWithCamera(activity, threadRowLocator, 107, true);
        } else {
            AttachmentListActivity.startForResult(activity, threadRowLocator, 107);
        }
    }

    private void onOpenCommentThreadsForRow(int rowPosition) {
        Locator<Row> threadRowLocator = getRowLocator(rowPosition);
        Activity activity = Assume.notNull(m_owner).getActivity();
        CommentThreadListActivity.Companion.startForResultForRow(activity, threadRowLocator, 106);
    }

    /**
     * The cast requires a GridRow at that position.
     */
    private Locator<Row> getRowLocator(int rowPosition) {
        GridRow row = (GridRow)m_gridViewModel.getCurrentData().getRow(rowPosition);
        return row.getLocator(m_gridViewModel);
    }
    /**
     * Lock items report lock or unlock from the row's current state; the row-toolbar lock also
     * needs a label. The five column items report nothing here, edit-row items go to
     * recordRowEditMetrics, and other items report their mapped action, with the label when there
     * is one.
     */
    public final void reportToolbarActionMetrics(ActionItem item, GridSelection selection, Label label) {
        if (item == ActionItem.ROW_TOOLBAR_LOCK) {
            if (label == null) {
                return;
            }
            GridRow row = (GridRow) m_gridViewModel.getCurrentData().getRow(selection.y);
            Action action = row.isLocked() ? Action.ROW_TOOLBAR_UNLOCK_ROW_TAPPED : Action.ROW_TOOLBAR_LOCK_ROW_TAPPED;
            MetricsEvents.makeUIAction(action, label).report();
        } else if (item == ActionItem.CELL_TOOLBAR_LOCK_ROW) {
            GridRow row = (GridRow) m_gridViewModel.getCurrentData().getRow(selection.y);
            Action action = row.isLocked() ? Action.CELL_TOOLBAR_UNLOCK_ROW_TAPPED : Action.CELL_TOOLBAR_LOCK_ROW_TAPPED;
            MetricsEvents.makeUIAction(action).report();
        } else if (item != ActionItem.COLUMN_TOOLBAR_SORT_A_Z &&
                   item != ActionItem.COLUMN_TOOLBAR_SORT_Z_A &&
                   item != ActionItem.COLUMN_TOOLBAR_EDIT &&
                   item != ActionItem.COLUMN_TOOLBAR_LOCK &&
                   item != ActionItem.COLUMN_TOOLBAR_HIDE) {
            if (item == ActionItem.ROW_TOOLBAR_EDIT_ROW || item == ActionItem.CELL_TOOLBAR_EDIT_ROW) {
                recordRowEditMetrics(item);
            } else if (label != null) {
                MetricsEvents.makeUIAction(MetricsUtil.toolbarActionFromActionItem(item), label).report();
            } else {
                MetricsEvents.makeUIAction(MetricsUtil.toolbarActionFromActionItem(item)).report();
            }
        }
    }

    /**
     * Chooses edit or view depending on whether both the data and the selected row are editable.
     * The label is EXPANDED or QAT, depending on the toolbar's state. Any item other than the two
     * edit-row items throws.
     */
    public final void recordRowEditMetrics(ActionItem item) {
        GridViewModelData data = m_gridViewModel.getCurrentData();
        if (data == null) {
            return;
        }

        final GridRow row = (GridRow)data.getRow(m_gridStateMachine.getSelectionRow());

        final boolean editable = data.isEditable() && row.isEditable();
        final Label actionSource = Assume.notNull(m_gridToolbar).getExpanded()
                ? Label.EXPANDED
                : Label.QAT;
        if (item == ActionItem.ROW_TOOLBAR_EDIT_ROW) {
            if (editable) {
                MetricsEvents.makeUIAction(Action.ROW_TOOLBAR_EDIT_ROW_TAPPED, actionSource).report();
            } else {
                MetricsEvents.makeUIAction(Action.ROW_TOOLBAR_VIEW_ROW_TAPPED, actionSource).report();
            }
        } else if (item == ActionItem.CELL_TOOLBAR_EDIT_ROW) {
            if (editable) {
                MetricsEvents.makeUIAction(Action.CELL_TOOLBAR_EDIT_ROW_TAPPED, actionSource).report();
            } else {
                MetricsEvents.makeUIAction(Action.CELL_TOOLBAR_VIEW_ROW_TAPPED, actionSource).report();
            }
        } else {
            throw new IllegalStateException("unexpected action item " + item);
        }
    }

    /**
     * Second action handler, registered in onStart and removed in onDestroy. It covers hyperlink
     * editing, toolbar expansion and the filter dialog.
     */
    public final GridStateMachine.GridActionHandler m_gsmHandler = new GridStateMachine.GridActionHandler() {
        @Override public void startHyperlinkEdit() {
            m_behavior.performEditHyperlink();
        }

        @Override public void expandGridToolbar() {
            setGridToolbarExpanded(true);
        }

        @Override
        public void showFilterDialog() {
            SheetViewModel viewModel = (SheetViewModel) m_gridViewModel;
            // The view model is cast to SheetViewModel. A chosen filter is applied only if the
            // state machine allows an external action.
            m_commonUiController.showFilterDialog(viewModel, filterId -> {
                if (!m_gridStateMachine.prepareForExternalAction()) {
                    return;
                }
                viewModel.setActiveFilter(m_owner, filterId);
                MetricsEvents.makeUIAction(Action.SHEET_FILTER_CHANGED).report();
            });
        }


    };

    public final ExpandableToolbar getGridToolbar() {
        return Assume.notNull(m_gridToolbar);
    }

    private void setGridToolbarVisible(boolean isVisible) {
        Assume.notNull(m_gridToolbar).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Crossfade is set at once, but the behavior state change is posted to m_handler and so runs
     * after the current message. Collapsing goes to HIDDEN when skipCollapsed is set and to
     * COLLAPSED otherwise.
     */
    private void setGridToolbarExpanded(boolean expanded) {
        Assume.notNull(m_gridToolbar).setCrossfade(expanded ? 1f : 0f);
        if (expanded) {
            resetGridToolbarTranslation();
            m_handler.post(() -> {
                Assume.notNull(m_gridToolbarBehavior).setState(BottomSheetBehavior.STATE_EXPANDED);
            });
        } else {
            if (Assume.notNull(m_gridToolbarBehavior).getSkipCollapsed()) {
                m_handler.post(() -> {
                    Assume.notNull(m_gridToolbarBehavior).setState(BottomSheetBehavior.STATE_HIDDEN);
                });
            } else {
                m_handler.post(() -> {
                    Assume.notNull(m_gridToolbarBehavior).setState(BottomSheetBehavior.STATE_COLLAPSED);
                });
            }
        }
    }

    /**
     * Any running toolbar animation is cancelled before the translation is zeroed.
     */
    private void resetGridToolbarTranslation() {
        Assume.notNull(m_gridToolbarBehavior).cancelAnimation();
        Assume.notNull(m_gridToolbar).setTranslationY(0f);
    }

    /**
     * Skipped for reports and while saving or updating. The bar is visible only with filtering on
     * and the keyboard hidden. It collapses in landscape or when forced, and mirrors the disabled
     * flag.
     */
    private void refreshFilterBar() {
        // no filter bar for reports
        if (m_isReport) {
            return;
        }

        if (m_gridStateMachine.isSavingOrUpdating()) {
            return;
        }

        final SheetViewModel.SheetData viewModel = (SheetViewModel.SheetData)m_gridViewModel.getCurrentData();
        final boolean isKeyboardShowing = m_gridStateMachine.getEditBarState().shouldShowEditBar();
        if (viewModel.isFilteringEnabled() && !isKeyboardShowing) {
            m_filterbar.setVisibility(View.VISIBLE);
            // The filter map must hold an entry for the active filter id, or this throws.
            m_filterbar.setFilterName(viewModel.getAvailableFilters().get(viewModel.getActiveFilterId()).getName());

            boolean isPortrait = ScreenUtil.isPortrait(m_filterbar.getContext());
            m_filterbar.setCollapsed(!isPortrait || m_forceFilterbarCollapsed);

            m_filterbar.setDisabled(m_disableFilterbar);
            m_filterbar.setExpandedRowStringPlurals(R.plurals.filterbar_rowcount_expanded_rows);
        } else {
            m_filterbar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag read by the tap handler and refreshFilterBar; does nothing for reports.
     */
    private void setFilterbarDisabled(boolean disabled) {
        // won't ever do anything on report
        if (m_isReport) {
            return;
        }

        m_disableFilterbar = disabled;
        m_filterbar.setDisabled(disabled);
    }

    /**
     * Shows filtered and total grid row counts; does nothing for reports.
     */
    private void updateFilterBarCount() {
        if (m_isReport) {
            return;
        }

        final SheetViewModel.SheetData viewModelData = (SheetViewModel.SheetData)m_gridViewModel.getCurrentData();
        m_filterbar.setVisibleRows(viewModelData.getFilteredGridRowCount());
        m_filterbar.setTotalRows(viewModelData.getGridRowCount());
    }

    /**
     * Resolves the theme's action bar size and rounds it to pixels. Example: 56.4 px becomes 56.
     * If the attribute does not resolve, the old value stays.
     */
    private void computeAppBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (Assume.notNull(m_owner).getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int height = Math.round(typedValue.getDimension(m_owner.getResources().getDisplayMetrics()));
            m_appbarHeight = height;
        }
    }

    /**
     * Grows from height 0 to a target chosen on every frame: the single-line height when the text
     * has one line, the two-line height otherwise. Example: a target of 48 at interpolated time
     * 0.5 gives 24, and time 1 sets exactly 48. The animation runs for 350 ms.
     */
    public final void expandErrorBar(final View view) {
        // Measured before the height is zeroed, so getMeasuredHeight holds a value when
        // collapseErrorBar later reads it.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int targetHeight;
                // The line count is read on every frame, so the target follows the text if it
                // changes mid-animation.
                if (m_errorTextView.getLineCount() == 1) {
                    targetHeight = m_context.getResources().getDimensionPixelOffset(R.dimen.grid_error_bar_height);
                } else {
                    targetHeight = m_context.getResources().getDimensionPixelOffset(R.dimen.grid_error_two_line_height);
                }
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(350);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the measured height to 0 and sets GONE at the end. Example: a measured height
     * of 48 at time 0.25 gives 48 - 12 = 36.
     */
    public final void collapseErrorBar(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // If an error arrived while the bar was visible, the bar expands again once collapsed and
        // the flag is cleared.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (m_showErrorBar) {
                    expandErrorBar(m_errorBar);
                    m_showErrorBar = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Duration grows with the current height of the bar
        a.setDuration(view.getLayoutParams().height + 300);
        // Example: a layout height of 48 gives a duration of 348 ms.
        view.startAnimation(a);
    }

    /**
     * Computes the part of the content area that is not covered by floating views.
     * @param rect rect in which to store the unobstructed area.
     * @param avoidFloatingButtons whether to avoid (or not avoid) the floating buttons
     */
    public final void getUnobstructedContentArea(RectF rect, boolean avoidFloatingButtons) {
        // Left and right span the content container. Top sits below the app bar, using its current
        // Y as it scrolls plus its height. Example: content Y 0, app bar Y -56 and height 112 give
        // a top of 56.
        rect.left = m_contentContainer.getX();
        rect.right = rect.left + m_contentContainer.getWidth();
        rect.top = m_contentContainer.getY() + m_appBar.getY() + m_appBar.getHeight();

        // The bottom is whichever floating container starts higher on screen.
        rect.bottom = Math.min(m_fabContainer.getY(), m_floatingUiContainer.getY());

        if (!avoidFloatingButtons) {
            // extend the area by the barrier view offset when the floating buttons need not be avoided
            rect.bottom += m_barrierView.getY();
        }
    }

    /**
     * Portrait uses the full width and landscape caps the width at a dimension resource. Skipped
     * when no owner is attached.
     */
    private void updateGridToolbarWidth() {
        if (m_owner == null) {
            return;
        }

        final boolean isPortrait = ScreenUtil.isPortrait(m_owner);
        final int maxWidth = isPortrait ? CoordinatorLayout.LayoutParams.MATCH_PARENT : m_owner.getResources().getDimensionPixelSize(R.dimen.grid_toolbar_max_width_landscape);
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)Assume.notNull(m_gridToolbar).getLayoutParams();
        layoutParams.width = maxWidth;
        m_gridToolbar.setLayoutParams(layoutParams);
    }

    /**
     * Computes the area covered by the dropdown, relative to the grid view.
     * @param avoid  rect in which to store the dropdown area.
     * @return true if the dropdown is visible and rect was filled, and false otherwise.
     */
    public final boolean getDropdownArea(RectF avoid) {
        if (Assume.notNull(m_gridDropdownView).getVisibility() != View.VISIBLE) {
            return false;
        }

        // The frame's position is shifted into grid-content coordinates and grown by twice the
        // holder's padding in each direction.
        avoid.left = Assume.notNull(m_gridDropdownViewFrame).getX() - m_gridDataSource.getGridContentLeft();
        avoid.right = avoid.left + m_gridDropdownView.getWidth() + 2 * Assume.notNull(m_gridDropdownHolder).getVerticalPadding();
        avoid.top = m_gridDropdownViewFrame.getY() - m_sheetView.getGridContentTop();
        avoid.bottom = avoid.top + m_gridDropdownView.getHeight() + 2 * m_gridDropdownHolder.getHorizontalPadding();
        return true;
    }

    /**
     * All app bar helpers read the AppBarScrollBehavior from the app bar's layout params, which
     * must hold one.
     */
    private void setAppbarIgnoreScrollViewId(int id) {
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) ((CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams()).getBehavior();
        Assume.notNull(behavior).setIgnoreScrollViewId(id);
    }

    public final void setAppbarScrollable(boolean allowScrolling) {
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) ((CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams()).getBehavior();
        Assume.notNull(behavior).setShouldScroll(allowScrolling);
    }

    public final boolean isAppbarScrollable() {
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) ((CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams()).getBehavior();
        return Assume.notNull(behavior).getShouldScroll();
    }

    /**
     * Collapsing and expanding happen only while app bar scrolling is allowed.
     */
    public final void collapseAppbar() {
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) ((CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams()).getBehavior();
        if (Assume.notNull(behavior).getShouldScroll()) {
            m_appBar.setExpanded(false, true);
        }
    }

    private void expandAppbar() {
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) ((CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams()).getBehavior();
        if (Assume.notNull(behavior).getShouldScroll()) {
            m_appBar.setExpanded(true, true);
        }
    }

    /**
     * SCROLLABLE_SHOW enables scrolling and expands the app bar; every other state disables
     * scrolling and collapses it.
     */
    public final void setAppbarScrollingState(GridStateMachine.OnAppbarStateChangeListener.AppbarState appbarState) {
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) Assume.notNull(m_appBar).getLayoutParams();
        final AppBarScrollBehavior behavior = (AppBarScrollBehavior) layoutParams.getBehavior();

        if (appbarState == GridStateMachine.OnAppbarStateChangeListener.AppbarState.SCROLLABLE_SHOW) {
            Assume.notNull(behavior).setShouldScroll(true);
            m_appBar.setExpanded(true, true);
        } else {
            Assume.notNull(behavior).setShouldScroll(false);
            m_appBar.setExpanded(false, true);
        }
    }

    /**
     * Needs both the progress bar and an owner. It also closes popups and the action mode.
     */
    @Override
    public void showLoadProgress() {
        if (m_progressBar == null || m_owner == null) {
            return;
        }

        m_progressBar.setVisibility(View.VISIBLE);
        m_owner.dismissActivePopupWindow();
        m_commonUiController.dismissActionMode();
    }

    @Override
    public void clearLoadProgress() {
        if (m_progressBar == null) {
            return;
        }

        m_progressBar.setVisibility(View.GONE);
    }

    /**
     * Refresh asks the view model to refresh; reload below asks it to reload its data. Both do
     * nothing without an owner.
     */
    private void refreshViewModel() {
        if (m_owner != null) {
            m_gridViewModel.refreshGrid(m_owner);
        }
    }

    private void reloadViewModel() {
        if (m_owner != null) {
            m_gridViewModel.reloadData(m_owner);
        }
    }

    /**
     * Attaches the image load to m_imageRequestPendingModelCall and tags it as a load-image
     * operation. On success the bitmap must fit the session's byte limit and be at most 65535
     * pixels per side before the state machine accepts it; otherwise an alert is shown and the
     * request fails. Errors reading the image use a fixed message.
     */
    public final void enterWaitingForImage(final CallbackFuture<LocalBitmap> futureLocalFile) {
        m_imageRequestPendingModelCall.setCurrent(futureLocalFile, new DefaultCallback<LocalBitmap>(m_owner, futureLocalFile) {

            @Override
            public void clearProgress() {

            }

            @Override
            public void onSuccess(final LocalBitmap localBitmap) {
                if (m_owner == null) {
                    return;
                }

                // Verify that the file being uploaded is within upload limits imposed by Session.
                final long maxUploadSizeBytes = m_session.getMaxUploadSizeInBytes();
                if (localBitmap.getSize() > maxUploadSizeBytes) {
                    // The limit is shown in whole MiB by integer division. Example: 10485760 bytes
                    // shows 10, and 5767168 bytes shows 5.
                    m_owner.errorAlert(m_context.getString(R.string.image_exceeds_maximum_size, (int)(maxUploadSizeBytes / 1048576L)), null);
                    m_gridStateMachine.handleImageRequestResponseFailure();
                    return;
                } else if(localBitmap.getHeight() > 0xFFFF || localBitmap.getWidth() > 0xFFFF) {
                    m_owner.errorAlert(m_context.getString(R.string.image_exceeds_maximum_dimention), null);
                    m_gridStateMachine.handleImageRequestResponseFailure();
                    return;
                }

                m_gridStateMachine.handleImageRequestResponseOk(localBitmap);
            }

            @Override
            public String getErrorMessage(Throwable throwable) {
                return m_context.getString(R.string.cannot_read_image);
            }

            @Override
            public void onFailure(Throwable throwable) {
                m_gridStateMachine.handleImageRequestResponseFailure();
            }
        });
        m_imageRequestPendingModelCallInfo.clear();
        m_imageRequestPendingModelCallInfo.put(MSG_KEY_OPERATION, MSG_VAL_LOAD_IMAGE);
    }

    /**
     * The LocalBitmap is built on the global async queue, and enterWaitingForImage then waits for
     * it.
     */
    private void handleNewImage(final ExternalFile emImageFile) {
        final CallbackFuture<LocalBitmap> futureLocalFile = Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
            return new LocalBitmap(emImageFile, m_context.getContentResolver());
        });
        enterWaitingForImage(futureLocalFile);
    }

    /**
     * Remembers the original Uri and copies the image to a temporary file in the background. While
     * copying, a progress dialog is shown whose cancel detaches and cancels this call. On success
     * the photo editor opens on the copy with request code 103.
     */
    private void editNewImage(final Uri imageUri) {
        m_originalEditingImageUri = imageUri;
        final CallbackFuture<LocalBitmap> futureLocalFile = Dispatcher.getGlobal().getAsyncQueue().submit(() -> {

            LocalCopyPolicy localCopyPolicy = () -> File.createTempFile("upload", "tmp");

            return new LocalBitmap(new ExternalFile(imageUri), m_context.getContentResolver(), localCopyPolicy);
        });

        // Cancelling the progress dialog cancels only the editing call, not the image load call.
        Assume.notNull(m_owner).showDelayedProgress(m_owner.getString(R.string.loading_image), dialog -> m_imageEditRequestPendingModelCall.detachAndCancel());

        m_imageEditRequestPendingModelCall.setCurrent(futureLocalFile, new DefaultCallback<LocalBitmap>(Assume.notNull(m_owner), futureLocalFile) {
            @Override
            public void clearProgress() {
                if (m_owner != null) {
                    m_owner.dismissActiveDialog();
                }
            }

            @Override
            public void onSuccess(final LocalBitmap localBitmap) {
                // The temporary Uri is recorded before the owner check, so it is deleted later
                // even if the editor never starts.
                m_temporaryEditingImageUri = Uri.fromFile(new File(localBitmap.getFilePath()));

                if (m_owner != null) {
                    final Intent intent = m_sessionIntentProvider.getStartIntentForPhotoEditor(Assume.notNull(m_owner), Assume.notNull(m_temporaryEditingImageUri));
                    Assume.notNull(m_owner).startActivityForResult(intent, 103);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                m_gridStateMachine.handleImageRequestResponseFailure();
            }
        });

    }

    /**
     * Detaches the pending load and stores it, together with its info, under this grid's key.
     * Nothing is stored when no call is attached.
     */
    public final void moveOperationToBackground() {
        final CallbackFuture<?> futureDownload = m_imageRequestPendingModelCall.detach();
        if(futureDownload == null) {
            return;
        }

        final BackgroundOperation.Future envelope = new BackgroundOperation.Future(m_imageRequestPendingModelCallInfo, futureDownload);
        AppController.getInstance().getBackgroundProcessor().keepInBackground(m_context, getBackgroundKey(), envelope);
    }

    /**
     * The stored entry for this grid is removed in every case. It is returned only when its info
     * names the requested operation; otherwise it is dropped.
     */
    public final BackgroundOperation.Future getBackgroundOperation(String operationName) {
        final BackgroundOperation.Future future = (BackgroundOperation.Future) AppController
                .getInstance().getBackgroundProcessor()
                .removeFromBackground(getBackgroundKey());

        if (future != null && future.future != null && future.info != null) {
            final Object operation = future.info.get(MSG_KEY_OPERATION);
            if (operation instanceof String && operation.equals(operationName)) {
                return future;
            }
        }

        return null;
    }

    /**
     * The key combines this class name and the grid's locator, so a recreated controller for the
     * same grid finds the same entry.
     */
    private String getBackgroundKey() {
        return GridController.class.getName() + ":" + m_grid.getLocator();
    }

    /**
     * Creates the capture helper once and reuses it. It is also written to the bundle so a
     * restored controller keeps it; request code 105.
     */
    public final void startCameraActivity() {
        if (m_owner == null) {
            return;
        }

        if (m_cameraImageCapture == null) {
            m_cameraImageCapture = new CameraImageCapture();
        }

        m_cameraImageCapture.startCamera(m_owner, 105);
    }

    @Override
    public String getPersistenceId() {
        return "grid_controller";
    }

    /**
     * The top row is saved first, so the scroll position written to the bundle is current.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        saveGridDisplayStateForTopRow();
        m_gridViewModel.getGridDisplayState().saveScrollPosition(bundle);
        bundle.putParcelable(CAMERA_IMAGE_CAPTURE, m_cameraImageCapture);
        bundle.putParcelable(ORIGINAL_EDITING_IMAGE, m_originalEditingImageUri);
        bundle.putParcelable(TEMPORARY_EDITING_IMAGE, m_temporaryEditingImageUri);
        m_gridStateMachine.onSaveInstanceState(bundle);
        if (m_isReport) {
            saveReportState((ReportViewModel)m_gridViewModel, bundle);
        }
    }

    /**
     * Restores the scroll position and the state machine, then hands any edit context to the edit
     * bar, which needs createView to have run. A parked image load for this grid is resumed, and
     * reports get their saved page back.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        m_gridViewModel.getGridDisplayState().restoreScrollPosition(bundle);
        m_gridStateMachine.onRestoreInstanceState(bundle);
        // Needs m_editBarController whenever the view model still has an edit context.
        restoreEditBarState();

        m_cameraImageCapture = bundle.getParcelable(CAMERA_IMAGE_CAPTURE);
        m_originalEditingImageUri = bundle.getParcelable(ORIGINAL_EDITING_IMAGE);
        m_temporaryEditingImageUri = bundle.getParcelable(TEMPORARY_EDITING_IMAGE);

        // An entry stored with a different operation name is discarded by this lookup.
        final BackgroundOperation.Future operation = getBackgroundOperation(MSG_VAL_LOAD_IMAGE);
        if (operation != null) {
            enterWaitingForImage((CallbackFuture<LocalBitmap>)operation.future);
        }

        if (m_isReport) {
            restoreReportState((ReportViewModel)m_gridViewModel, bundle);
        }
    }

    public final void restoreReportState(ReportViewModel gridViewModel, Bundle bundle) {
        // A missing page key defaults to 1.
        int currentPage = bundle.getInt(CURRENT_PAGE_INDEX, 1);
        gridViewModel.setCurrentPage(currentPage);
    }

    public final void saveReportState(ReportViewModel gridViewModel, Bundle bundle) {
        bundle.putInt(CURRENT_PAGE_INDEX, gridViewModel.getCurrentPage());
    }

    public final void reloadForExpandCollapse() {
        Assume.notNull(m_sheetView).reloadForExpandCollapse();
    }

    public final void restoreEditBarState() {
        final EditContext editContext = m_gridViewModel.getEditContext();
        if (editContext != null) {
            Assume.notNull(m_editBarController).setEditContext(editContext);
        }
    }

    public final void scrollToRow(int position) {
        if (m_sheetView != null) {
            m_sheetView.scrollToRow(position);
        }
    }

    /**
     * Each check needs the right selection type and the row, the column or both to be visible in
     * the current data.
     */
    public final boolean isVisibleGridCell(GridSelection cellSelection) {
        return cellSelection.isCell() && m_gridViewModel.getCurrentData().isVisibleGridColumn(cellSelection.x) && m_gridViewModel.getCurrentData().isVisibleGridRow(cellSelection.y);
    }

    public final boolean isVisibleGridColumn(GridSelection columnSelection) {
        return columnSelection.isColumn() && m_gridViewModel.getCurrentData().isVisibleGridColumn(columnSelection.x);
    }

    public final boolean isVisibleGridRow(GridSelection rowSelection) {
        return rowSelection.isRow() && m_gridViewModel.getCurrentData().isVisibleGridRow(rowSelection.y);
    }

    /**
     * Contacts permission always notifies the state machine. The upload permission loads a picked
     * image waiting in m_imageUri, and the camera permissions start the camera. Returns false in
     * every case.
     */
    @Override
    public boolean onPermissionsGranted(PermissionDescriptor permission, Bundle extras) {
        if (permission == Permitter.PERMISSION_REQUEST_CONTACTS) {
            m_gridStateMachine.handleContactsPermissionsRequestResponse();
        }

        if(permission == Permitter.PERMISSION_REQUEST_UPLOAD_FILE && m_imageUri != null) {
            handleNewImage(new ExternalFile(m_imageUri));
        } else if (permission == Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE ||
                permission == Permitter.PERMISSION_REQUEST_CAMERA) {
            startCameraActivity();
        }

        return false;
    }

    /**
     * Contacts denial notifies the state machine as a grant does. Denial of any permission except
     * location cancels the pending request.
     */
    @Override
    public void onPermissionsDenied(PermissionDescriptor permission, Bundle extras) {
        if (permission == Permitter.PERMISSION_REQUEST_CONTACTS) {
            m_gridStateMachine.handleContactsPermissionsRequestResponse();
        }
        if (permission != Permitter.PERMISSION_REQUEST_LOCATION) {
            m_gridStateMachine.cancelRequest();
        }
    }

    @Override
    public void onPermissionsTooManyRequests(PermissionDescriptor permission, Bundle extras) {
        if (permission != Permitter.PERMISSION_REQUEST_LOCATION) {
            m_gridStateMachine.cancelRequest();
        }
    }

    /**
     * Does nothing until createView has bound the floating message.
     */
    @Override
    public void showActiveMessageWithTimeout(int newMessage, int icon) {
        if (m_floatingMessage != null) {
            m_floatingMessage.showActiveMessageWithTimeout(newMessage, icon);
        }
    }

}
