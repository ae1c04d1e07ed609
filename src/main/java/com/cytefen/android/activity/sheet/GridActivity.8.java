package com.cytefen.android.activity.sheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import com.cytefen.android.R;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.location.LocationController;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.view.ListController;
import com.cytefen.android.activity.sheet.view.calendar.CalendarController;
import com.cytefen.android.activity.sheet.view.card.BoardController;
import com.cytefen.android.activity.sheet.view.card.SubtaskListViewController;
import com.cytefen.android.activity.sheet.view.gantt.GanttController;
import com.cytefen.android.activity.sheet.view.grid.GridController;
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewController;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;

public final class GridActivity extends ObjectInfoActivity<Grid> {

    // Supplies the activity's current grid on demand.
    public final Function0<Grid> m_getGridFunction = new Function0<Grid>() {
        @Override
        public Grid invoke() {
            return getObject();
        }
    };

    public MobileViewControllerFactory m_mobileViewControllerFactory;
    public BitmapCacheImpl m_bitmapCache;
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;

    public GridViewModel m_viewModel;
    public GridViewMode m_currentMode;
    public ViewGroup m_rootView;
    @Nullable public OverflowMenuPopup m_listPopupWindow;

    /**
     * Forwards popup dismissal to an optional inner callback after dropping the activity's
     * reference to the popup.
     */
    public final class OverflowMenuPopupCallback implements OverflowMenuPopup.Callback {
        @Nullable
        public OverflowMenuPopup.Callback wrappedCallback;

        @Override
        public void onDismiss() {
            // The field is cleared before the wrapped callback runs, so the activity never holds a
            // popup that has already been dismissed.
            m_listPopupWindow = null;
            if (wrappedCallback != null) {
                wrappedCallback.onDismiss();
            }
        }
    }

    /**
     * Routes controller requests for menus, dialogs, popups, permissions and action modes to the
     * activity, and tracks the single action mode it started.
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
                    // With no callback the mode is still created and prepared, but item clicks are
                    // reported as unhandled.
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
                    // This is cleared after the wrapped callback has run, so that callback can
                    // still read m_actionMode while it tears down.
                    m_actionMode = null;
                }
            });
            // This holds whatever startSupportActionMode returned, which may be null.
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

    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);

    /**
     * Specific viewController switcher that controls the viewController hierarchy.
     */
    public class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        // Stores state for the root controller when the controller is exchanged, to be re-applied if the root controller type switches back.
        public final Map<String, Bundle> m_savedRootControllerState = new HashMap<>();

        /**
         * Saved state held until the next persistent root controller is installed without stashed
         * state of its own.
         */
        @Nullable public Bundle m_pendingSaveState;
        @Nullable public IntentOptions m_pendingStartIntentOptions;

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
            ViewController oldController = getActiveController();
            if (oldController instanceof MobileViewController) {
                ((MobileViewController)oldController).reloadData(gridVersionChange);
                return;
            }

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

            // This reads and clears the pending options, so a requested start row is applied to
            // one controller only. targetRow stays null when there are no options or they carry no
            // row.
            IntentOptions startIntent = getStartIntentAndClear();
            Long targetRow = null;
            if (startIntent != null && startIntent.hasRow()) {
                targetRow = startIntent.getRowId();
            }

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
            // The mode is recorded before the switch, so callbacks triggered while switching
            // already see Mobile.
            m_currentMode = GridViewMode.Mobile;
            GridActivity.this.setLastViewMode(5);
            switchRootController(rootController);
        }

        public void installRowEditor(@NonNull final RowEditorController rowEditorController, @Nullable Bundle savedInstanceState) {
            ViewGroup container = Assume.notNull((ViewGroup) m_rootView.findViewById(R.id.top_controller_container));
            addOnTop(rowEditorController, new RegenerativeSlidingViewPresenter(container, m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(rowEditorController, false);
                    configureActionBar(false);
                }
            });
            // State is restored only after the controller has been added to the stack.
            if (savedInstanceState != null) {
                rowEditorController.onRestoreInstanceState(savedInstanceState);
            }
        }

        public void installBarcodeCapture(@NonNull final BarcodeCaptureController barcodeCaptureController) {
            addOnTop(barcodeCaptureController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), m_installControllerAnimationListener) {
                @Override
                public void invalidateAccessoryViews() {
                    // The keyboard is hidden before these full-screen capture overlays set up the
                    // toolbar.
                    KeyboardUtil.hideKeyboardFromView(m_rootView);
                    ViewControllerSwitcher.this.setupToolbar(barcodeCaptureController, false);
                    configureActionBar(true);
                }
            });
        }

        public void uninstallBarcodeCapture() {
            // The caller must ensure the barcode controller is on top. Otherwise removeTop would
            // pop a different controller, so this fails fast instead.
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

        public void uninstallLocationController() {
            // Same precondition as uninstallBarcodeCapture: this throws unless the location
            // controller is on top.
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

        public void uninstallSubtaskListView() {
            // Unlike the barcode and location overlays, this quietly does nothing when the subtask
            // list is not on top.
            if (getActiveController() instanceof SubtaskListViewController) {
                removeTop();
            }
        }

        public void installSortController(final SheetViewModel viewModel) {
            ViewControllerSwitcherBase viewControllerSwitcher = GridActivity.this.getViewControllerSwitcher();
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
            // No install animation listener is passed here, unlike the other overlays.
            viewControllerSwitcher.addOnTop(sortController, new RegenerativeSlidingViewPresenter((ViewGroup)m_rootView.findViewById(R.id.top_controller_container), null) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(sortController, false);
                    configureActionBar(false);
                }
            });
            // Rebuilds the options menu so it reflects the sort overlay now on top.
            GridActivity.this.getActivity().invalidateOptionsMenu();
        }

        public void dismissSort() {
            // A no-op when the sort controller is not on top, so dismissing twice is harmless.
            if (!(getActiveController() instanceof SortController)) {
                return;
            }
            removeTop();
        }

        /**
         * Reloads the data of every controller in the back stack except the top one.
         */
        public void reloadDataForNonTopControllers() {
            // An empty stack, or a stack holding only the top controller, has nothing beneath it
            // to reload.
            if (m_backStack.size() <= 1) {
                return;
            }

            Iterator<ControllerRecord> iterator = m_backStack.iterator();
            // This relies on m_backStack iterating from the top entry down. If that order changes,
            // the skipped entry is no longer the visible controller.
            iterator.next(); // skip the TOP controller
            // for the other controllers, call reload data on the controllers.
            while (iterator.hasNext()) {
                ViewController controller = iterator.next().controller;
                if (controller instanceof Reloadable) {
                    ((Reloadable) controller).reloadData();
                }
            }
        }

        /**
         * The mobile view controller is not in this list, so its state is never stashed when it is
         * switched out; only these five types are.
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
            Bundle savedState = null;
            if (next instanceof PersistentViewController) {
                // The stashed switch-out state is removed, so it is applied once only. The pending
                // saved state is the fallback, used only when nothing was stashed for this
                // persistence id.
                savedState = m_savedRootControllerState.remove(((PersistentViewController)next).getPersistenceId());
                if (savedState == null) {
                    savedState = getSaveStateAndClearPending((PersistentViewController)next);
                }
            }

            ViewController prev = getActiveController();
            // The outgoing root's state must be captured here, before removeTop below discards the
            // controller. It is keyed by persistence id so it can be restored if that root type
            // comes back.
            if (isRootController(prev) && (prev instanceof PersistentViewController)) {
                PersistentViewController rootController = (PersistentViewController)prev;
                Bundle switchOutState = new Bundle();
                rootController.onSaveInstanceState(switchOutState);
                m_savedRootControllerState.put(rootController.getPersistenceId(), switchOutState);
            }

            // Whatever is currently on top is removed and next takes its place.
            removeTop();
            // Root controllers live in content_container with a plain presenter, while overlays
            // use the sliding presenter in top_controller_container.
            addOnTop(next, new RegenerativeViewPresenter((ViewGroup)findViewById(R.id.content_container)) {
                @Override
                public void invalidateAccessoryViews() {
                    ViewControllerSwitcher.this.setupToolbar(next, true);
                    configureActionBar(false);
                }
            }, savedState);
        }

        @Nullable
        public final IntentOptions getStartIntentAndClear() {
            // Read-and-clear: a second call returns null until setStartIntentOptions is called
            // again.
            IntentOptions pending = m_pendingStartIntentOptions;
            m_pendingStartIntentOptions = null;
            return pending;
        }
    }

    public interface ShowProgressController {
        void showLoadProgress();

        void clearLoadProgress();
    }

    public class SheetSummaryRowEditListener extends GridRowEditorControllerListener {
        public SheetSummaryRowEditListener() {
            // These field values are captured when the listener is constructed, so m_viewModel and
            // m_bitmapCache must already be set by then.
            super(
                    GridActivity.this, m_bitmapCache, m_viewControllerSwitcher, m_viewModel,
                    m_viewControllerSwitcher.m_commonUiController, m_cellHyperlinkVisitor, m_getGridFunction);
        }

        @Override
        public void addUpdateListener(RowEditorController.UpdateListener listener) {
            GridViewModel.UpdateListener updateListener = new GridViewModel.UpdateListener() {
                @Override
                public void onUpdated() {
                    // Each update builds a fresh sheet summary data source, so the editor never
                    // keeps a stale one.
                    RowEditorController.DataSource source = m_viewModel.createSheetSummaryDataSource();
                    listener.onUpdated(source);
                }
            };
            m_viewModel.addUpdateListener(updateListener);
            // Records which view-model listener was registered on behalf of this editor listener.
            saveUpdateListener(listener, updateListener);
        }

        @Override
        public int getActionBarTitleFormat() {
            return R.string.sheet_summary_title;
        }
    }

    public interface RestoreGridListener {
        void onGridRestored();
    }
}
