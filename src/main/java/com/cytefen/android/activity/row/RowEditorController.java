/*
 * Runs a screen that pages through grid rows one at a time and lets the user view and edit their
 * cells. A RowViewPager shows the rows, and a RowEditorStateMachine keeps the current state, whose
 * delegate is one of the StateHandler subclasses here (viewing, editing, committing, finishing,
 * refreshing). Touches, keys, menus, back presses, activity results and permission grants are
 * forwarded to that current handler. Cell input from the pager flows through OnEditListener to the
 * handler, which writes it into the CellEditor owned by the Listener's EditContext and then either
 * applies it to the sheet or shows a validation popup. The host calls the constructor, then
 * onCreate, createView and onStart, and finally onDestroy, which nulls the host and activity and
 * sets m_isDestroyed so late callbacks can bail out.
 */
package com.cytefen.android.activity.row;

import static com.cytefen.android.util.Assume.notNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.button.MaterialButton;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.AttachmentListActivity;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.discussion.CommentThreadListActivity;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.location.LocationUtil;
import com.cytefen.android.activity.proof.OpenProofActivity;
import com.cytefen.android.activity.row.view.ErrorPopup;
import com.cytefen.android.activity.row.view.ICellEditView;
import com.cytefen.android.activity.row.view.RowEditModeMenuView;
import com.cytefen.android.activity.row.view.RowViewPager;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.sheet.ControllerResultReceiver;
import com.cytefen.android.activity.sheet.viewmodel.CardEditorDataSource;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.EditContext;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.barcode.BarcodeUtil;
import com.cytefen.android.framework.activity.PermissionDescriptor;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions;
import com.cytefen.android.framework.legacymvc.WithActionBarController;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.model.LocationData;
import com.cytefen.android.framework.model.ParsedContacts;
import com.cytefen.android.framework.model.ParsedMultiFreeList;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.metrics.firebase.SaveTrigger;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.ExternalFile;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.LocalCopyPolicy;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CameraImageCapture;
import com.cytefen.android.util.DataValidationUtil;
import com.cytefen.android.util.DeviceUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.android.util.LocalId;
import com.cytefen.android.util.NotificationPopup;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.util.TouchUtil;
import com.cytefen.android.ux.dialog.DatePickerPresenter;
import com.cytefen.android.ux.dialog.FloatingMessage;
import com.cytefen.android.widgets.AsyncImageView;
import com.cytefen.android.widgets.BadgedActionProvider;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Plugs into the legacy view-controller framework, so the host activity drives every callback
 * here. m_stateMachine exists only from onCreate until onDestroy, and the view fields exist only
 * after createView, so callbacks that may arrive outside that window use the nullable handler
 * lookup.
 */
public final class RowEditorController implements ViewController, ViewControllerWithExtras, ViewControllerWithMenu, PersistentViewController, ViewControllerWithPermissions, WithActionBarController {

    /**
     * A row can be shown only if the data source maps its id to a view-model index; -1 is the "not
     * found" value that the data source returns.
     */
    public static boolean canDisplayRow(long rowId, DataSource dataSource) {
        if (dataSource.getRowViewModelIndexFromRowId(rowId) != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks to see whether the source data for this Activity is still valid, and we can still restore the UI.
     */
    public boolean canRestoreInstanceState(Bundle savedInstanceState) {
        // Delegates to a static check on the state machine with this controller's listener and
        // data source, so it needs neither onCreate nor a view.
        return RowEditorStateMachine.canRestoreInstanceState(savedInstanceState, m_listener, m_dataSource);
    }

    @Override
    public void onCreate(CytefenActivity activity, ViewControllerHost host) {
        // The cast lets later code call CytefenActivityBase methods on it, such as
        // showDelayedProgress, startActivityForResult and dismissActiveDialog.
        m_activity = (CytefenActivityBase) activity;
        m_host = host;
        // Checked once here and read only by the options menu, where it is one of the four
        // conditions for showing the camera item.
        m_hasCamera = DeviceUtil.deviceHasCamera(getContext());

        // Built here rather than in the constructor because the handlers it creates through
        // StateDelegateFactory use m_activity and m_host, which are only set in the two lines
        // above.
        m_stateMachine = new RowEditorStateMachine(new StateDelegateFactory(), activity, m_listener, m_dataSource, getBackgroundKey());
    }

    @Override
    public Toolbar getToolbar() {
        // m_toolbar is assigned only in createView, so the host must ask for the toolbar after the
        // view exists.
        return notNull(m_toolbar);
    }

    @Override
    public View createView(ViewGroup parent) {
        final View view = notNull(LayoutInflater.from(getContext()).inflate(R.layout.view_row, parent, false));

        m_view = view.findViewById(R.id.row_view_pager);
        // The accessibility description comes from the data source, so different data sources can
        // label the pager differently; the default is R.string.edit_row_root_description.
        m_view.setContentDescription(getContext().getString(m_dataSource.getContentDescriptionResId()));

        m_toolbar = view.findViewById(R.id.toolbar);

        m_floatingMessage = view.findViewById(R.id.floating_message);

        final int minCellHeightPixels = getContext().getResources().getDimensionPixelSize(R.dimen.row_line_minimum_height);
        // Passes the minimum row line height and four times that value, so with a 48 px dimension
        // the cache gets 48 and 192.
        m_imageDisplayCache = new AsyncImageView.ImageDisplayCache(getContext(), minCellHeightPixels, minCellHeightPixels * 4);

        // Must run after m_view and m_imageDisplayCache are set, since initRowViewPager looks the
        // pager up inside m_view and passes the cache to it.
        initRowViewPager();

        m_datePickerPresenter = createDatePickerPresenter(getContext());

        // With one button only the left button is set up and the guideline moves to 100% so it
        // takes the full width; with two or more, entry 1 goes to the right button, entry 0 to the
        // left, and the guideline splits them at 50%. Any entries beyond the second are ignored.
        List<WorkAppData.ActionButtonProperties> actionButtons = m_dataSource.getActionButtons();
        if (!actionButtons.isEmpty()) {
            Guideline guideline = view.findViewById(R.id.guideline2);

            if (actionButtons.size() > 1) {
                setActionButtonProperties(view, R.id.lav_detail_view_right_button, actionButtons.get(1));
            }

            setActionButtonProperties(view, R.id.lav_detail_view_left_button, actionButtons.get(0));
            guideline.setGuidelinePercent(actionButtons.size() == 1 ? 1.f : 0.5f);
        }

        return view;
    }

    /**
     * Colors are applied only when the properties supply them, so a null color keeps whatever the
     * layout defines. The button is made visible here because both buttons start hidden unless a
     * property set exists for them.
     */
    private void setActionButtonProperties(final View view, final @IdRes int lavButtonId, final WorkAppData.ActionButtonProperties actionButtonProperties) {
        MaterialButton actionButton = view.findViewById(lavButtonId);
        Integer buttonBorderColor = actionButtonProperties.getButtonBorderColor();
        if (buttonBorderColor != null) {
            actionButton.setStrokeColor(ColorStateList.valueOf(buttonBorderColor));
        }

        Integer buttonBackgroundColor = actionButtonProperties.getButtonBackgroundColor();
        if (buttonBackgroundColor != null) {
            actionButton.setBackgroundColor(buttonBackgroundColor);
        }

        Integer buttonTextColor = actionButtonProperties.getButtonTextColor();
        if (buttonTextColor != null) {
            actionButton.setTextColor(buttonTextColor);
        }

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(actionButtonProperties.getLabelContent());
        actionButton.setOnClickListener(selectedActionButton -> {
            // The row is looked up when the click happens, not when the button is bound, so the
            // action targets whatever row the pager is showing at that moment.
            StateHandler stateHandler = getCurrentStateHandler();
            final int rowViewModelIndex = stateHandler.getState().getCurrentRowViewModelIndex();
            String lavActionId = actionButtonProperties.getNetworkPostPropertyId();
            final long rowId = m_dataSource.getRow(rowViewModelIndex).getId();
            m_listener.closeToPerformAction(lavActionId, rowId);
        });
        // In app preview the buttons are shown and styled but cannot be pressed.
        actionButton.setEnabled(!m_dataSource.isAppPreview());
    }

    @Override
    public void onStart() {
        // A pending controller result takes priority: it is set just before the barcode or
        // location picker is launched, and the picker's receiver stores
        // m_pendingControllerCallback, so coming back runs that callback instead of jumping to the
        // start row again. Both flags are cleared after one use.
        if (m_pendingControllerResult) {
            if (m_pendingControllerCallback != null) {
                m_pendingControllerCallback.run();
            }
            m_pendingControllerResult = false;
            m_pendingControllerCallback = null;
        } else if (m_newCardInLaneParams != null) {
            // A new card in a lane is added and shown by the state machine; otherwise the
            // controller opens either a new row or the requested start row.
            notNull(m_stateMachine).addAndViewNewCard(m_newCardInLaneParams);
        } else if (m_createNewRow || m_startRowId != null) {
            viewRowId(m_createNewRow, m_startRowId);
        }
        // The observer forwards the activity's resume and pause to onResume and onPause here. It
        // is removed in onDestroyPreAnimation and again in onDestroy.
        notNull(m_activity).getActivity().getLifecycle().addObserver(m_activityLifecycleObserver);
    }

    private String getBackgroundKey() {
        // Keys background work by the class name plus the grid locator, so two editors on the same
        // grid share a key while editors on different grids do not.
        return RowEditorController.class.getName() + ":" + m_listener.getGridLocator();
    }

    @Override
    public String getPersistenceId() {
        return m_persistentId;
    }

    @Override
    public void onDestroyPreAnimation() {
        // Runs before the exit animation, so edits are abandoned and edit mode left while the view
        // is still on screen.
        LifecycleOwner activity = m_activity != null ? m_activity.getActivity() : null;
        if (activity != null) {
            activity.getLifecycle().removeObserver(m_activityLifecycleObserver);
        }
        if (m_stateMachine != null) {
            m_stateMachine.abandonEditsAndExitEditMode();
        }
    }

    @Override
    public void onDestroy(boolean willResume) {
        LifecycleOwner activity = m_activity != null ? m_activity.getActivity() : null;
        if (activity != null) {
            activity.getLifecycle().removeObserver(m_activityLifecycleObserver);
        }

        // A validation notification may still be up from an image insert attempt, so it is
        // dismissed before the activity goes away.
        dismissNotificationPopup();

        if (m_rowViewPager != null) {
            // The keyboard is hidden before the pager is closed and dropped, because the pager's
            // window token is needed to hide it.
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
            m_rowViewPager.close();
            m_rowViewPager = null;
        }

        if (m_stateMachine != null) {
            // willResume is passed through so the state machine can decide how much of its state
            // to keep.
            m_stateMachine.onDestroy(willResume);
            m_stateMachine = null;
        }

        // Undoes the registration made in the constructor, so data-source updates stop reaching a
        // destroyed controller.
        m_listener.removeUpdateListener(m_updateListener);

        // Read by prepareForEdit and by the pager listeners, which ignore or refuse work once this
        // is set.
        m_isDestroyed = true;

        // Cleared last because the steps above still reach the activity through m_activity and
        // m_host.
        m_host = null;
        m_activity = null;
    }

    /**
     * Called from the lifecycle observer rather than by the host; both this and onResume do
     * nothing before onCreate or after onDestroy.
     */
    public void onPause() {
        if (m_stateMachine != null) {
            m_stateMachine.onPause();
        }
    }

    public void onResume() {
        if (m_stateMachine != null) {
            m_stateMachine.onResume();
        }
    }

    public GridStatus.Value getGridStatus() {
        // The caller reads this after the editor closes to learn whether the grid needs a reload
        // or a refresh.
        return m_gridStatus.value;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        StateHandler stateHandler = getNullableCurrentStateHandler();
        if (stateHandler != null) {
            stateHandler.onConfigurationChanged(configuration);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        StateHandler stateHandler = getNullableCurrentStateHandler();
        // A key is consumed only if a handler exists, declares interest in that key, and then
        // reports that it handled it. The default StateHandler declines all keys.
        return stateHandler != null && stateHandler.shouldHandleOnKeyDown(keyCode, event) && stateHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // if the user clicks outside the editable area, then "defocus" the cell-edit EditText
        // so that the keyboard will be dismissed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only an EditText focus is cleared, and only when the press lands outside it;
            // m_hasToCloseKeyboard then tells the next edit-mode menu to hide the keyboard first.
            View focusedView = m_activity.getCurrentFocus();
            if (focusedView instanceof EditText) {
                if (!TouchUtil.isPointInsideView(event.getRawX(), event.getRawY(), focusedView)) {
                    focusedView.clearFocus();
                    m_hasToCloseKeyboard = true;
                }
            }
        }

        StateHandler stateHandler = getNullableCurrentStateHandler();
        // The second lookup cannot fail, because the nullable lookup just returned a handler. The
        // base onTouchEvent throws if it is reached without shouldHandleTouchEvent being true,
        // which this check prevents.
        if (stateHandler != null && stateHandler.shouldHandleTouchEvent(event)) {
            return getCurrentStateHandler().onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int callerRequestCode, int resultCode, Intent data) {
        // Every activity result goes to the current handler; the viewing and editing handlers each
        // react to their own request codes and ignore the rest.
        getCurrentStateHandler().onActivityResult(callerRequestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        notNull(m_stateMachine).onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoring needs an attached activity and host, so a restore after onDestroy is dropped.
        if (m_activity == null || m_host == null) {
            return;
        }

        notNull(m_stateMachine).restoreInstanceState(savedInstanceState);
    }

    public final boolean isInitialized() {
        return m_initialized;
    }

    private void viewRowId(boolean createNewRow, Long rowId) {
        // Either creates a new row or opens rowId; with createNewRow false the id is expected to
        // be non-null, which onStart checks before calling.
        notNull(m_stateMachine).viewRowId(createNewRow, rowId);
    }

    private void dismissNotificationPopup() {
        // Nulling the field after dismissing lets a later popup be shown without touching a
        // dismissed one.
        if (m_notificationPopup != null) {
            m_notificationPopup.dismiss();
            m_notificationPopup = null;
        }
    }

    private void onAccountLocked(CallException e, final DialogTracker.OnErrorDismissListener listener) {
        final Activity activity = notNull(m_activity).getActivity();
        // A dialog cannot be shown on a finishing or destroyed activity, so the alert is skipped
        // in that case and the listener is not called.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ErrorUtil.getErrorMessage(activity, e))
                .setNeutralButton(R.string.reset_password, (dlg, w) -> {
                    // The dismiss listener runs before the reset-password page opens. If no
                    // activity can handle the intent, the exception is reported and the user sees
                    // its message instead.
                    try {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        activity.startActivity(WebDocActivity.getResetPasswordIntent(activity));
                    } catch (ActivityNotFoundException ex) {
                        AppController.getInstance().getMetricsReporter().reportException(ex, "Cannot start reset password activity");
                        notNull(m_host).notificationAlert(ErrorUtil.getErrorMessage(activity, ex));
                    }
                })
            .setPositiveButton(android.R.string.yes, (dlg, w) -> dlg.cancel())
            .setOnCancelListener(dialog -> {
                if (listener != null) {
                    listener.onDismiss();
                }
            });

        Dialog dlg = builder.create();
        // Touching outside does not close it; the user must choose one of the two buttons or press
        // back.
        dlg.setCanceledOnTouchOutside(false);
        notNull(m_host).showDialog(dlg);
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        // Stays empty when the state machine is gone, so a late action-bar update still gets a
        // valid state.
        String title = "";
        StateHandler stateHandler = getNullableCurrentStateHandler();
        if (stateHandler != null) {
            title = stateHandler.getActionBarTitle();
        }

        ActionBarState.Builder builder = new ActionBarState.Builder();

        // Data sources that override the action bar get a custom inflated title view filling the
        // bar, with the built-in title turned off; otherwise the plain title is used. The up arrow
        // is shown in both cases.
        if (m_dataSource.shouldOverrideActionBarBehavior()) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.workapp_lav_toolbar, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView titleTextView = view.findViewById(R.id.workapp_lav_title);
            titleTextView.setText(title);
            return builder
                .showCustomViewEnabled(true)
                .setCustomView(view, layout)
                .showUpEnabled(true)
                .showTitleEnabled(false)
                .create();
        } else {
            return builder
                .showUpEnabled(true)
                .showTitleEnabled(true)
                .setTitle(title)
                .create();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A handler gets the first chance only when it asks for it; in the editing state that is
        // while a validation popup exists, and its back press then reverts the cell edit.
        if (getCurrentStateHandler().shouldHandleBackPress() && getCurrentStateHandler().onBackPressed()) {
            return true;
        }

        // Otherwise the state machine handles the back press and the editor closes. This method
        // returns true in every path, so the activity's own back handling never runs.
        notNull(m_stateMachine).onBackPressed();

        m_listener.closeMe();

        if (m_view != null) {
            KeyboardUtil.hideKeyboardFromView(m_view);
        }

        return true;
    }

    private void initRowViewPager() {
        m_rowViewPager = notNull(m_view).findViewById(R.id.row_view_pager);
        // Wires the pager to the data source, caches, contact repositories and a main-thread
        // handler, and gives it an OnEditListener whose methods mostly forward to the current
        // state handler, so cell views never talk to a handler directly.
        m_rowViewPager.init(m_dataSource,
            notNull(m_imageDisplayCache),
            m_bitmapCache,
            m_userSettingsProvider,
            m_contactsRepository,
            m_contactsSearchRepository,
            new Handler(Looper.getMainLooper()),
            new OnEditListener() {
                @Override
                public CellEditor getCellEditorForColumn(int columnViewModelIndex) {
                    // The pager can ask for an editor before onCreate or after onDestroy;
                    // returning null then avoids touching a missing state machine.
                    if (m_stateMachine == null) {
                        return null;
                    }
                    return getCurrentStateHandler().getCellEditorForColumn(columnViewModelIndex);
                }

                @Override
                public void parseInput(String input) {
                    getCurrentStateHandler().parseInput(input);
                }

                @Override
                public void setPreParsedBoolean(boolean input) {
                    getCurrentStateHandler().setPreParsedBoolean(input);
                }

                @Override
                public void setPreParsedDate(LocalDate input) {
                    getCurrentStateHandler().setPreParsedDate(input);
                }

                @Override
                public void onRequestContactEdit() {
                    // Records the row where a contact edit began; shouldAbandonContactEdit
                    // compares against it, and paging to another row clears it.
                    m_rowViewModelIndexOfLastContactEditRequest = getCurrentRowViewModelIndex();
                }

                @Override
                public boolean shouldAbandonContactEdit() {
                    // A contact edit is abandoned if none was started or if the user has since
                    // moved to a different row, for example a request on row 4 followed by a page
                    // to row 5.
                    return m_rowViewModelIndexOfLastContactEditRequest == null ||
                        getCurrentRowViewModelIndex() != m_rowViewModelIndexOfLastContactEditRequest;
                }

                @Override
                public void setPreParsedContact(@NonNull String email, @NonNull String name) {
                    getCurrentStateHandler().setPreParsedContact(email, name);
                }

                @Override
                public void setParsedContacts(@NonNull ParsedContacts parsedContacts) {
                    getCurrentStateHandler().setParsedContacts(parsedContacts);
                }

                @Override
                public void setParsedMultiFreeList(@NonNull ParsedMultiFreeList parsedMultiFreeList) {
                    getCurrentStateHandler().setParsedMultiFreeList(parsedMultiFreeList);
                }

                @Override
                public void setPicklistOption(int position, boolean commit) {
                    getCurrentStateHandler().setPicklistOption(position, commit);
                }

                @Override
                public void onTappedLink(CellHyperlink link) {
                    getCurrentStateHandler().onTappedLink(link);
                }

                @Override
                public void onTappedToShowEditModeMenu(int columnViewModelIndex, int viewType, final View anchorView) {
                    getCurrentStateHandler().onTappedToShowEditModeMenu(columnViewModelIndex, viewType, anchorView);
                }

                @Override
                public boolean canShowEditModeMenu(int columnViewModelIndex, int viewType) {
                    return getCurrentStateHandler().canShowEditModeMenu(columnViewModelIndex, viewType);
                }

                @Override
                public boolean prepareForEdit(int columnViewModelIndex) {
                    // Goes through the controller's prepareForEdit, which checks destroy state,
                    // edit context and commits before starting the edit.
                    return RowEditorController.this.prepareForEdit(columnViewModelIndex);
                }

                @Override
                public void stopEdit(int columnViewModelIndex) {
                    RowEditorController.this.stopCellEdit(columnViewModelIndex);
                }

                @Override
                public void onViewOnlyCellClicked() {
                    // Data sources decide whether view-only cells show a message; the default
                    // answer is no.
                    if (getDataSource().shouldShowViewOnlyToast()) {
                        showViewOnlyMessage();
                    }
                }

                @Override
                public void onDismissCellEditModeMenu() {
                    StateHandler handler = getNullableCurrentStateHandler();
                    if (handler != null) {
                        handler.onDismissCellEditModeMenu();
                    }
                }

                @Override
                public boolean requestContactsPermission(int columnViewModelIndex) {
                    // The column is saved so showDelayedAutocomplete can open that cell's list
                    // once the contacts permission is granted; the return value tells the pager
                    // whether permission is already held.
                    m_columnViewModelIndexOfCellRequestingPermission = columnViewModelIndex;
                    return notNull(m_host).obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null);
                }

                @Override
                public void onTappedDatePick(LocalDate localDate) {
                    RowEditorController.this.getCurrentStateHandler().onTappedDatePick(localDate);
                }

                @Override
                public void onCellViewChanged(int columnViewModelIndex) {
                    StateHandler handler = getNullableCurrentStateHandler();
                    if (handler != null) {
                        handler.onCellViewChanged(columnViewModelIndex);
                    }
                }

                @Override
                public void onViewDisplayed(int columnViewModelIndex) {
                    StateHandler handler = getNullableCurrentStateHandler();
                    // When a cell being edited is laid out again, its edit view takes focus back,
                    // so scrolling does not leave the edit without focus.
                    if (handler != null && handler.isCellBeingEdited(columnViewModelIndex)) {
                        ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                        if (cellEditView != null) {
                            cellEditView.requestCurrentViewFocus();
                        }
                    }
                }

                @Override
                public void autocompleteFocusGained(final int columnViewModelIndex) {
                    // shows the autocomplete list for the cell after a short delay
                    m_rowViewPager.postDelayed(
                            () -> {
                                // The edit view is looked up again when the delayed task runs,
                                // because the view for that column may have been recycled or
                                // removed within those 100 ms.
                                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                                if (cellEditView != null) {
                                    cellEditView.showListAutocomplete(false);
                                }
                            },
                            100
                    );
                }

                @Override
                public boolean hasCellEditError() {
                    StateHandler handler = getNullableCurrentStateHandler();
                    return handler != null && handler.hasCellEditError();
                }

                @Override
                public Integer getSelectedViewType(int columnViewModelIndex) {
                    StateHandler handler = getNullableCurrentStateHandler();
                    return handler == null ? null : handler.getSelectedViewType(columnViewModelIndex);
                }

                @Override
                public void setSelectedViewType(Integer viewType, int columnViewModelIndex) {
                    StateHandler handler = getNullableCurrentStateHandler();
                    if (handler != null) {
                        handler.setSelectedViewType(viewType, columnViewModelIndex);
                    }
                }

                @Override
                public String getEditValue(int columnViewModelIndex) {
                    // Reads the value for the current row, so the answer follows the page the user
                    // is on.
                    return m_listener.getEditValue(getCurrentRowViewModelIndex(), columnViewModelIndex);
                }

                @Override
                public boolean isDestroyed() {
                    return m_isDestroyed;
                }

                @Override
                public Collator getCollator() {
                    // Collation comes from the session, so sorting in cell views follows the
                    // session's locale rules.
                    return m_session.getCollator();
                }

                @Override
                public boolean canShowOverFlowMenu() {
                    return m_dataSource.shouldShowOverflowMenu();
                }
            });

        // The paging listener guards row changes: a page change can be vetoed by
        // shouldAllowPageSelection, and an accepted change is reported to the state machine.
        m_rowViewPager.setOnRowPagedListener(new RowViewPager.OnRowPagedListener() {
            @Override
            public void onRowSelected(int newRowViewModelIndex) {
                // Any contact edit from the previous row is now stale, whether or not the page
                // change below goes ahead.
                m_rowViewModelIndexOfLastContactEditRequest = null;

                // While the state machine is abandoning edits it moves the pager itself, so those
                // page changes must not start another round of paging.
                if (m_isAbandoningEdits) {
                    return;
                }
                final int currentRowViewModelIndex = getCurrentRowViewModelIndex();
                if (currentRowViewModelIndex == newRowViewModelIndex) {
                    return;
                }

                // Metrics are sent only for an actual change of row, after the two early returns
                // above.
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.PAGED_ROW));

                // notify the current state we are paging
                getCurrentStateHandler().onRowSelected();

                // page to the new row
                notNull(m_stateMachine).pageToRow(newRowViewModelIndex);
            }

            @Override
            public void onDragging() {
                if (m_isDestroyed || m_host == null) {
                    return;
                }

                m_host.dismissActivePopupWindow();
            }

            @Override
            public boolean shouldAllowPageSelection(int index) {
                // The editing handler returns false when the edited cell fails validation, which
                // keeps the pager on the current row; other handlers allow every page change.
                return getCurrentStateHandler().commitChanges();
            }

            @Override
            public boolean isDestroyed() {
                return m_isDestroyed;
            }
        });
    }

    private StateHandler getNullableCurrentStateHandler() {
        // Returns null both before onCreate and after onDestroy, for callbacks that may arrive
        // outside the controller's life.
        return m_stateMachine != null ? (StateHandler) m_stateMachine.getCurrentDelegate() : null;
    }

    private StateHandler getCurrentStateHandler() {
        // Fails through notNull if there is no state machine or no delegate, so it is meant only
        // for code paths that run while the controller is alive.
        return (StateHandler) notNull(notNull(m_stateMachine).getCurrentDelegate());
    }

    private void showViewOnlyMessage() {
        // The timeout argument is 0, which is passed as given to the floating message.
        notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.card_view_view_only, 0);
    }

    private int getCurrentRowViewModelIndex() {
        // Falls back to -1 when there is no state machine; shouldAbandonContactEdit then sees a
        // different row from any recorded one.
        return m_stateMachine != null ? getCurrentStateHandler().getState().getCurrentRowViewModelIndex() : -1;
    }

    // ----- menu operations

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds every item for all states; each handler's onPrepareOptionsMenu then
        // decides which ones are visible.
        m_menuInflater.inflate(R.menu.activity_row_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any open popup, such as the edit-mode menu, is closed before the menu is shown.
        notNull(m_host).dismissActivePopupWindow();

        // With no state machine the menu is not shown; otherwise the current handler prepares it,
        // and the base handler hides all of its items.
        return m_stateMachine != null && getCurrentStateHandler().onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        notNull(m_host).dismissActivePopupWindow();

        int itemId = item.getItemId();

        // The home button behaves as a full back press, including closing the editor when no
        // handler takes it.
        if (item.getItemId() == android.R.id.home) {
            return onBackPressed();
        }

        return getCurrentStateHandler().onOptionsItemSelected(item);
    }

    private void doPrepareOptionsMenu(final Menu menu, final int rowViewModelIndex, final boolean isRowDirty) {
        // isRowDirty is false from the viewing handler and true from the editing handler, so the
        // save item appears only while editing.
        final MenuItem saveItem = menu.findItem(R.id.menu_commit);
        saveItem.setVisible(isRowDirty);

        final MenuItem attachItem = menu.findItem(R.id.menu_attachments);
        final MenuItem conversationItem = menu.findItem(R.id.menu_comment_threads);
        final MenuItem proofItem = menu.findItem(R.id.menu_open_proof);

        final GridRow row = m_dataSource.getRow(rowViewModelIndex);
        final int commentCount = row.getCommentCount();
        final int attachmentCount = row.getAttachmentCount();

        // The comment and attachment items use badged action views; their click actions are routed
        // back through onOptionsItemSelected so a tap on the badge acts like a tap on the item.
        final BadgedActionProvider commentItemProvider = (BadgedActionProvider) MenuItemCompat.getActionProvider(conversationItem);
        commentItemProvider.setBadgeCount(commentCount);
        commentItemProvider.setAction(() -> onOptionsItemSelected(conversationItem), null);

        final BadgedActionProvider attachItemProvider = (BadgedActionProvider) MenuItemCompat.getActionProvider(attachItem);
        attachItemProvider.setBadgeCount(attachmentCount);
        attachItemProvider.setAction(() -> onOptionsItemSelected(attachItem), null);

        // Group heading rows never show attachments or comments, whatever the data source says.
        attachItem.setVisible(!row.isGroupHeading() && m_dataSource.shouldShowAttachmentItem(isRowDirty));
        conversationItem.setVisible(!row.isGroupHeading() && m_dataSource.shouldShowCommentItem(isRowDirty));

        // The red-dot icon is used only for unread conversations on a row that is not editable;
        // any other row gets the plain icon and matching description.
        if (row.getHasUnreadConversations() && !row.isEditable()) {
            conversationItem.setIcon(R.drawable.ic_comments_with_red_dot);
            conversationItem.setContentDescription(getResources().getString(R.string.action_bar_unread_conversations_content_description));
        } else {
            conversationItem.setIcon(R.drawable.ic_overflow_comments);
            conversationItem.setContentDescription(getResources().getString(R.string.action_bar_conversations_content_description));
        }

        // Proof opens only from a clean row that has a proof.
        proofItem.setVisible(row.rowHasProof() && !isRowDirty);

        // The camera item needs all four: a device camera, a clean row, an editable row in a sheet
        // that is not read-only, and a data source that allows it.
        final boolean editable = m_dataSource.isRowAndSheetEditable(row);
        //noinspection ConstantConditions
        menu.findItem(R.id.menu_camera).setVisible(
                m_hasCamera &&
                        !isRowDirty &&
                        editable &&
                        m_dataSource.shouldShowCameraMenu()
        );

        final MenuItem sendRowItem = menu.findItem(R.id.menu_send);
        final MenuItem requestUpdateRowItem = menu.findItem(R.id.menu_update_request);

        sendRowItem.setVisible(m_dataSource.shouldShowSendMenuItem(isRowDirty));
        requestUpdateRowItem.setVisible(m_dataSource.shouldShowUpdateRequestMenuItem(isRowDirty, rowViewModelIndex));

        attachItem.setContentDescription(getResources().getString(R.string.edit_row_action_bar_attachments_content_description));
        proofItem.setContentDescription(getResources().getString(R.string.edit_row_action_bar_open_proof_content_description));
        sendRowItem.setContentDescription(getResources().getString(R.string.edit_row_action_bar_send_row_content_description));
        requestUpdateRowItem.setContentDescription(getResources().getString(R.string.edit_row_action_bar_request_update_content_description));
    }

    private void hideOptionsMenu(Menu menu) {
        // Backs the base StateHandler menu: every item is hidden, which is what states such as
        // committing and finishing show.
        for (int idx = 0; idx < menu.size(); idx++) {
            MenuItem menuItem = menu.getItem(idx);
            menuItem.setVisible(false);
        }
    }

    // ----- cell edit operations

    private boolean canShowEditModeMenu(int columnViewModelIndex, int currentEditorType) {
        // The menu is worth showing only if at least one button bit would be enabled.
        return getEditModeMenuOptions(columnViewModelIndex, currentEditorType) != 0;
    }

    private void onShowEditModeMenu(final int columnViewModelIndex, int currentEditorType, final View anchorView) {
        // Set in dispatchTouchEvent when a touch outside the focused EditText cleared its focus;
        // the keyboard is hidden once and the flag is reset.
        if (m_hasToCloseKeyboard) {
            m_hasToCloseKeyboard = false;
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
        }
        // The options are computed now, but the popup opens after 200 ms using them, and the
        // anchor view passed here is measured only when it opens.
        final int enableButtons = getEditModeMenuOptions(columnViewModelIndex, currentEditorType);
        m_rowViewPager.postDelayed(() -> openEditModeMenu(columnViewModelIndex, enableButtons, anchorView), 200);
    }

    /**
     * Returns the edit mode menu buttons to enable as bit flags:
     * 1 location, 2 barcode, 4 image from camera, 8 image from app,
     * 16, 32, 64 and 128 switch to another editor view type.
     */
    private int getEditModeMenuOptions(int columnViewModelIndex, int currentEditorType) {
        // Worked example: an image-capable TEXT_NUMBER cell that can take a hyperlink gives 12|2|1
        // = 15; if the current editor type is 1 and the column supports type 4, bit 16 is added
        // for 31. A type is never offered when it is the one already in use.
        final int rowViewModelIndex = getCurrentRowViewModelIndex();
        final ColumnViewModel column = m_dataSource.getSourceColumn(rowViewModelIndex, columnViewModelIndex);
        int options = m_dataSource.getCell(rowViewModelIndex, columnViewModelIndex).canInputImage() ? 12 : 0;
        if (column.getCellType() == ColumnType.CellType.TEXT_NUMBER) {
            options |= 2;
            if (column.canAddHyperlink()) {
                options |= 1;
            }
        }
        if (currentEditorType != 4 && column.supportsViewType(4)) {
            options |= 16;
        }
        if (currentEditorType != 32 && column.supportsViewType(32)) {
            options |= 32;
        }
        if (currentEditorType != 2 && column.supportsViewType(2)) {
            options |= 64;
        }
        // Bit 128 covers the group of types 1, 8 and 16: it is offered only when the current type
        // is none of them and the column supports at least one of them.
        if (currentEditorType != 1 && currentEditorType != 8 && currentEditorType != 16
                && (column.supportsViewType(1) || column.supportsViewType(8) || column.supportsViewType(16))) {
            options |= 128;
        }
        return options;
    }

    private void openEditModeMenu(final int columnViewModelIndex, int enableButtons, View anchorView) {
        final Rect rect = new Rect();
        final Point offset = new Point();
        // getGlobalVisibleRect fills offset with the anchor's screen origin; that first offset
        // fixes the right margin even if the anchor turns out hidden.
        final boolean isAnchorVisible = anchorView.getGlobalVisibleRect(rect, offset);
        // Distance from the anchor's left edge to the screen's right edge, rounded to the nearest
        // pixel; a 1080 px wide root with the anchor at x 900 gives 180.
        final int rightMargin = (int) (anchorView.getRootView().getWidth() + 0.5F - offset.x);
        final int rootHeight = anchorView.getRootView().getHeight();
        if (!isAnchorVisible) {
            // An anchor that is not visible is replaced by its parent, whose position is used for
            // the vertical centring.
            anchorView = (View) anchorView.getParent();
            anchorView.getGlobalVisibleRect(rect, offset);
        }
        final int menuHeight = getResources().getDimensionPixelSize(R.dimen.row_line_minimum_height);
        // Centres a menu one row-line high against the anchor; an anchor 120 px tall at y 500 with
        // a 48 px menu gives 500 + 36 = 536.
        final int centeredTop = offset.y + (anchorView.getHeight() - menuHeight) / 2;
        m_rowViewPager.getGlobalVisibleRect(rect, offset);
        final int pagerTop = offset.y;
        // keep the menu between the top of the pager and the bottom of the screen
        final int top = centeredTop + menuHeight > rootHeight ? rootHeight - menuHeight : centeredTop < pagerTop ? pagerTop : centeredTop;
        PopupWindow window = RowEditModeMenuView.makePopup(getContext(), new RowEditModeMenuView.RowEditModeMenuClickListener() {
            @Override
            public void onButtonClicked(int button) {
                onEditModeButtonClicked(button, columnViewModelIndex);
                // After any button the handler is told the menu is gone, which by default
                // dismisses the host's active popup.
                StateHandler handler = getNullableCurrentStateHandler();
                if (handler != null) {
                    handler.onDismissCellEditModeMenu();
                }
            }

            @Override
            public void onDismissedClicked() {
                StateHandler handler = getNullableCurrentStateHandler();
                if (handler != null) {
                    handler.onDismissCellEditModeMenu();
                }
            }
        }, enableButtons);
        notNull(m_host).showPopupWindow(window, m_rowViewPager, Gravity.TOP | Gravity.RIGHT, rightMargin, top);
    }

    private void onEditModeButtonClicked(int button, int columnViewModelIndex) {
        // Buttons 4 and 8 are the image buttons. Of the handlers here, only the viewing handler
        // returns true from prepareToSwitchDisplayMode; the base returns false and the editing
        // handler keeps it, so the click continues only from the viewing state.
        final boolean imageMode = button == 4 || button == 8;
        if (!getCurrentStateHandler().prepareToSwitchDisplayMode(imageMode)) {
            return;
        }
        if (prepareForEdit(columnViewModelIndex)) {
            // prepareForEdit moves the machine into the edit state first, so this call reaches the
            // editing handler's onEditModeMenuItemSelected.
            getCurrentStateHandler().onEditModeMenuItemSelected(button);
        }
    }

    private boolean prepareForEdit(int columnViewModelIndex) {
        // A destroyed controller and a missing edit context are reported to metrics and refuse the
        // edit rather than throw.
        if (m_isDestroyed) {
            MetricsReporter.getInstance().reportException(
                new IllegalStateException("cannot edit cell"),
                "cannot edit row when row editor is destroyed");
            return false;
        }
        final EditContext editContext = m_listener.getEditContext();
        if (editContext == null) {
            MetricsReporter.getInstance().reportException(
                new IllegalStateException("cannot edit cell"),
                "cannot edit row when edit context is null");
            return false;
        }
        // The edit goes ahead when the cell is editable now. If it is not, it still goes ahead
        // when there are pending edits and committing them succeeds; otherwise the edit is
        // refused.
        if (!editContext.canEditCell(getCurrentRowViewModelIndex(), columnViewModelIndex)
                && (!editContext.hasEdits() || !getCurrentStateHandler().commitChanges())) {
            return false;
        }
        startCellEdit(columnViewModelIndex);
        return true;
    }

    private void startCellEdit(int columnViewModelIndex) {
        // Editing the same cell again does nothing. Otherwise the current cell edit is stopped
        // first, because the editing handler throws if asked to edit a second cell while one is
        // open.
        if (getCurrentStateHandler().isCellBeingEdited(columnViewModelIndex)) {
            return;
        }
        getCurrentStateHandler().stopCellEdit();
        // ensureEditState may swap the current delegate, so the handler is fetched again for the
        // final call rather than reused from above.
        notNull(m_stateMachine).ensureEditState();
        getCurrentStateHandler().startCellEdit(columnViewModelIndex);
    }

    private void stopCellEdit(int columnViewModelIndex) {
        // Ends the edit on the current row directly through the edit context, without going
        // through a state handler.
        final EditContext editContext = m_listener.getEditContext();
        if (editContext != null) {
            editContext.stopEdit(getCurrentRowViewModelIndex(), columnViewModelIndex);
        }
    }

    @Override
    public boolean onPermissionsGranted(PermissionDescriptor permission, Bundle args) {
        // Always reports the grant as handled; what happens next depends on the current state.
        getCurrentStateHandler().onPermissionsGranted(permission, args);
        return true;
    }

    private void showDelayedAutocomplete() {
        final Activity activity = notNull(m_activity).getActivity();

        // Runs only when a cell asked for the contacts permission and the activity is still
        // usable; the index is cleared after one use.
        if (m_columnViewModelIndexOfCellRequestingPermission != null
                && !activity.isFinishing() && !activity.isDestroyed()) {
            final ICellEditView cellEditView = m_rowViewPager.getCellEditView(m_columnViewModelIndexOfCellRequestingPermission);
            if (cellEditView != null) {
                cellEditView.showListAutocomplete(true);
            }
            m_columnViewModelIndexOfCellRequestingPermission = null;
        }
    }

    private Intent createChooser() {
        // Asks for any openable image content and wraps it in a system chooser titled from
        // resources.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(intent, getResources().getString(R.string.select_image_chooser));
    }

    private DatePickerPresenter createDatePickerPresenter(Context activityContext) {
        return new DatePickerPresenter(activityContext, new DatePickerPresenter.Listener() {
            @Override
            public void showDialog(Dialog dialog) {
                // Dialog requests after onDestroy are dropped because m_host is null then.
                if (m_host != null) {
                    m_host.showDialog(dialog);
                }
            }

            @Override
            public void dismissDialog(Dialog dialog) {
                if (m_host != null) {
                    m_host.dismissDialog(dialog);
                }
            }

            @Override
            public void onDatePicked(LocalDate date) {
                // A picked date goes to whichever handler is current at that moment; only the
                // editing handler acts on it.
                StateHandler handler = getNullableCurrentStateHandler();
                if (handler != null) {
                    handler.onDatePicked(date);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Null when there is no edit context or when no cell editor is open.
     */
    private CellEditor getCellEditor() {
        final EditContext editContext = m_listener.getEditContext();
        return editContext != null ? editContext.getCellEditor() : null;
    }

    private EditContext getEditContext() {
        return m_listener.getEditContext();
    }

    private Context getContext() {
        return notNull(m_activity).getActivity();
    }

    private Resources getResources() {
        return notNull(m_activity).getActivity().getResources();
    }

    private String getActionBarTitleForIndex(int rowViewModelIndex) {
        // Data sources that override the action bar supply their own title. Otherwise a displayed
        // row number of 0 gives an empty title, and a row 3 of 10 is formatted with the listener's
        // format as (3, 10).
        if (m_dataSource.shouldOverrideActionBarBehavior()) {
            return m_dataSource.getActionBarTitleForRow(rowViewModelIndex);
        }
        final int displayedRowNumber = m_dataSource.getRow(rowViewModelIndex).getDisplayedRowNumber();
        if (displayedRowNumber == 0) {
            return "";
        }
        final int totalRowCount = m_dataSource.getTotalRowCount();
        return getResources().getString(m_listener.getActionBarTitleFormat(), displayedRowNumber, totalRowCount);
    }

    /**
     * Forwards only resume and pause; both forwarded methods do nothing once the state machine is
     * gone.
     */
    private final LifecycleObserver m_activityLifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            RowEditorController.this.onResume();
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            RowEditorController.this.onPause();
        }
    };

    /**
     * Supplies rows, cells and columns by view-model index and maps between row ids, page
     * positions and item positions. The defaults give the plain row-editor behaviour, so a data
     * source overrides only what differs.
     */
    public interface DataSource {
        MainGridCell getCell(int rowViewModelIndex, int columnViewModelIndex);

        GridRow getRow(int rowViewModelIndex);

        ColumnViewModel getSourceColumn(int rowViewModelIndex, int columnViewModelIndex);

        default String getColumnTitle(int rowViewModelIndex, int columnViewModelIndex) {
            return getSourceColumn(rowViewModelIndex, columnViewModelIndex).getTitle();
        }

        /**
         * Returns -1 for an id it does not hold; canDisplayRow and onDelegateUpdated both rely on
         * that value.
         */
        int getRowViewModelIndexFromRowId(long rowId);

        int getRowViewModelIndexFromPagePosition(int pagePosition);

        int getTotalRowCount();

        /**
         * Boxed Boolean; onViewOnlyCellClicked unboxes it, so an override must not return null.
         */
        default Boolean shouldShowViewOnlyToast() {
            return Boolean.FALSE;
        }

        int getItemCount();

        int getPageCount();

        boolean isValidRowViewModelIndex(int rowViewModelIndex);

        /**
         * When true, onDelegateUpdated keeps the same row id in view after a data change and
         * closes the editor if the data becomes empty.
         */
        default boolean shouldRetainFocusedRowAfterSourceChange() {
            return false;
        }

        default String getActionBarTitleForRow(int rowViewModelIndex) {
            return null;
        }

        /**
         * Boxed like shouldShowViewOnlyToast; read by onActionBarUpdate and
         * getActionBarTitleForIndex and unboxed there.
         */
        default Boolean shouldOverrideActionBarBehavior() {
            return false;
        }

        boolean shouldShowAttachmentItem(final boolean isRowDirty);
        boolean shouldShowCommentItem(final boolean isRowDirty);
        boolean shouldShowSendMenuItem(final boolean isRowDirty);
        boolean shouldShowUpdateRequestMenuItem(final boolean isRowDirty, final int rowViewModelIndex);
        boolean isReadOnly();

        int getPagePositionFromRowViewModelIndex(int rowViewModelIndex);
        int getColumnViewModelIndexFromItemPosition(int itemPosition);
        int getItemPositionFromColumnViewModelIndex(int columnViewModelIndex);

        /**
         * The first entry drives the left button and the second the right; an empty list keeps
         * both hidden.
         */
        default List<WorkAppData.ActionButtonProperties> getActionButtons() { return Collections.emptyList(); }

        default boolean shouldShowLockedIconForNonEditableCells() {
            return true;
        }
    
        default boolean shouldShowCameraMenu() {
            return true;
        }

        default boolean shouldShowOverflowMenu() {
            return true;
        }

        default boolean isRowAndSheetEditable(GridRow row) {
            // A row counts as editable here only when both the row allows it and the data source
            // is not read-only.
            return row.isEditable() && !isReadOnly();
        }

        default int getContentDescriptionResId() {
            return R.string.edit_row_root_description;
        }

        default boolean isAppPreview() {
            return false;
        }
    }

    public interface RowEditorStateListener {
        void closedWithStatus(GridStatus.Value status, Long rowId);
    }

    public interface LavButtonActionListener {
        void closedWithLavAction(String action, Long actionTargetRowId);
    }

    /**
     * Everything the controller needs from its owner: locators, the shared EditContext, edit-mode
     * entry and exit, commits, navigation out of the editor, pickers, the bitmap cache and grid
     * refresh.
     */
    public interface Listener {
        Locator<? extends Grid> getGridLocator();

        Locator<Row> getRowLocator(long rowId);

        EditContext getEditContext();

        int getActionBarTitleFormat();

        String getEditValue(int rowViewModelIndex, int columnViewModelIndex);

        /**
         * The constructor calls this with 2000 when no edit context exists yet and records the
         * result in m_initialized.
         */
        boolean enterEditMode(long timeoutMillis);

        void commitEdits(GridViewModel.CommitEditsListener listener);

        /**
         * The controller registers in its constructor and unregisters in onDestroy; updates arrive
         * through onDelegateUpdated.
         */
        void addUpdateListener(UpdateListener listener);

        void removeUpdateListener(UpdateListener listener);

        void abandonEditsAndExitEditMode();

        void closeToPerformAction(String action, long actionTargetRowId);

        void closeMe();

        void postSaveMetric();

        void requestSelectLocation(ControllerResultReceiver receiver, LocationProvider locationProvider);

        void requestScanBarcode(ControllerResultReceiver receiver);

        void openLink(CellHyperlink link);

        BitmapCache getBitmapCache();

        void refreshGrid(GridViewModel.RowPosition rowPosition,
                               boolean forceRefreshAll,
                               GridViewModel.RefreshGridListener refreshGridListener);
    }

    /**
     * Status the owner reads when the editor closes. Normal is the start value; RefreshNeeded can
     * replace any value, while ReloadNeeded is set only from Normal.
     */
    public static class GridStatus {
        public Value value = Value.Normal;

        public void reloadNeeded() {
            // Only upgrades from Normal, so a pending refresh is not replaced by a reload; calling
            // this twice leaves ReloadNeeded.
            if (value == Value.Normal) {
                value = Value.ReloadNeeded;
            }
        }

        public void refreshNeeded() {
            value = Value.RefreshNeeded;
        }

        public void reset() {
            value = Value.Normal;
        }

        public enum Value {
            Normal,
            ReloadNeeded,
            RefreshNeeded
        }
    }

    /**
     * Base delegate for each state. It supplies default answers that decline keys, touches, back
     * presses and menu items, and implements the StateDelegate callbacks the state machine makes
     * through the host. Subclasses override only what their state handles.
     */
    private abstract class StateHandler<S extends RowEditorStateMachine.State> implements RowEditorStateMachine.StateDelegate<S> {
        /**
         * Set by the state machine through setState; getState returns null until then.
         */
        private S m_state;

        String getActionBarTitle() {
            return "";
        }

        boolean onBackPressed() {
            return false; // we didn't handle it
        }

        boolean onPrepareOptionsMenu(Menu menu) {
            hideOptionsMenu(menu);
            return true;
        }

        boolean onOptionsItemSelected(MenuItem item) {
            return false; // we didn't handle it
        }

        void onConfigurationChanged(Configuration configuration) {}

        boolean onKeyDown(int keyCode, KeyEvent event) {
            return false; // we didn't handle it
        }

        boolean shouldHandleOnKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        boolean shouldHandleBackPress() {
            return false;
        }

        boolean shouldHandleTouchEvent(MotionEvent event) {
            return false;
        }

        boolean onTouchEvent(MotionEvent event) {
            // Callers must check shouldHandleTouchEvent first; the base version returns false when
            // that check holds and throws otherwise.
            if (shouldHandleTouchEvent(event)) {
                // NOT handled here; the event is not consumed.
            } else {
                // it is a programming error to call this method when shouldHandleTouchEvent returned false
                throw new IllegalStateException();
            }

            return false;
        }

        /**
         * Returning false stops onEditModeButtonClicked from going any further in this state.
         */
        boolean prepareToSwitchDisplayMode(boolean handleErrorState) {
            return false;
        }

        void startCellEdit(int columnViewModelIndex) {}

        void stopCellEdit() {}

        boolean commitChanges() {
            // No cell edit is open in the base state, so committing always succeeds and paging is
            // never blocked.
            return true;
        }

        void onRowSelected() {}

        void onDismissCellEditModeMenu() {
            notNull(m_host).dismissActivePopupWindow();
        }

        @Override
        public void needsRefresh() {
            // Called by the state machine; it overrides any pending reload, since refreshNeeded
            // replaces whatever value the status had.
            m_gridStatus.refreshNeeded();
        }

        @Override
        public void resetStatus() {
            m_gridStatus.reset();
        }

        @Override
        public void setIsAbandoningEdits(boolean isAbandoningEdits) {
            // The flag makes the pager's onRowSelected ignore page changes while the state machine
            // abandons edits.
            m_isAbandoningEdits = isAbandoningEdits;
        }

        final S getState() {
            return m_state;
        }

        @Override
        public final void setState(S state) {
            m_state = state;
        }

        @Override
        public void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener dismissedListener) {
            notNull(m_host).errorAlert(message, dismissedListener);
        }

        @Override
        public void onAccountLocked(CallException ce, final DialogTracker.OnErrorDismissListener listener) {
            RowEditorController.this.onAccountLocked(ce, listener);
        }

        @Override
        public void showProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            notNull(m_host).showProgress(message, cancelListener);
        }

        @Override
        public void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
            notNull(m_host).showDelayedProgress(message, cancelListener);
        }

        @Override
        public void dismissActiveDialog() {
            notNull(m_host).dismissActiveDialog();
        }

        @Override
        public final void invalidateUI() {
            if (m_rowViewPager != null) {
                // The index is read before notifying the pager, then mapped to a page position, so
                // after a data change the pager returns to the same row view model.
                final int currentRowViewModelIndex = getState().getCurrentRowViewModelIndex();
                m_rowViewPager.notifyDataSetChanged();
                int pagePosition = m_dataSource.getPagePositionFromRowViewModelIndex(currentRowViewModelIndex);
                m_rowViewPager.setCurrentItem(pagePosition);
            }
        }

        @Override
        public void onInsertImageInCell(LocalBitmap localImage, int rowViewModelIndex, int columnViewModelIndex) {
            // not applicable for any state other than editing
        }

        @Override
        public void setupUi() {
            // A new state may change both the menu items and the title, so both are rebuilt.
            notNull(m_host).invalidateOptionsMenu();
            notNull(m_host).invalidateActionBar();
        }

        @Override
        public void finish(boolean commitChanges) {
            // A finish that commits marks the grid for refresh before closing, so the owner sees
            // RefreshNeeded.
            if (commitChanges) {
                m_gridStatus.refreshNeeded();
            }

            m_listener.closeMe();
        }

        @Override
        public final void lockSwiping(boolean lock) {
            // Used by the state machine to stop the user paging while an operation runs.
            m_rowViewPager.changeTemporarilyLocked(lock);
        }

        // Overridable methods.
        @Override
        public void onSaveInstanceState(Bundle bundle) {
        }
        void handleBarcodeResult(Barcode barcode) {
        }
        void handleLocationResult(LocationData locationData) {
        }
        void parseInput(String input) {
        }
        void setPreParsedBoolean(boolean newValue) {
        }
        void setPreParsedDate(LocalDate localDate) {
        }
        void setPreParsedContact(@NonNull String email, @NonNull String displayName) {
        }
        void setParsedContacts(@NonNull ParsedContacts parsedContacts) {
        }
        void setParsedMultiFreeList(@NonNull ParsedMultiFreeList parsedMultiFreeList) {
        }
        void setPicklistOption(int position, boolean commit) { }

        void onEditModeMenuItemSelected(int selectedViewType) {
        }
        void onTappedToShowEditModeMenu(int columnViewModelIndex, int selectedViewType, View button) {
        }
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        }
        public void onPermissionsGranted(PermissionDescriptor descriptor, Bundle args) {
        }
        void onCellViewChanged(int columnViewModelIndex) {
        }
        public boolean canShowEditModeMenu(int columnViewModelIndex, int selectedViewType) {
            return false;
        }
        boolean isCellBeingEdited(int columnViewModelIndex) {
            return false;
        }
        boolean hasCellEditError() {
            return false;
        }
        Integer getSelectedViewType(int columnViewModelIndex) {
            return null;
        }
        void setSelectedViewType(Integer viewType, int columnViewModelIndex) {
        }
        CellEditor getCellEditorForColumn(int columnViewModelIndex) {
            return null;
        }

        public void onTappedLink(CellHyperlink link) {
        }

        public void onTappedDatePick(LocalDate localDate) {
        }

        public void onDatePicked(LocalDate localDate) {
        }
    }

    /**
     * Gives the state machine one handler instance per state, each an inner class with access to
     * this controller's fields. Only the editing handler receives the saved instance state.
     */
    private class StateDelegateFactory implements RowEditorStateMachine.StateDelegateFactory {
        @Override
        public RowEditorStateMachine.StateDelegate<RowEditorStateMachine.StateViewing> createStateViewingDelegate() {
            return new StateViewingHandler();
        }

        @Override
        public RowEditorStateMachine.StateDelegate<RowEditorStateMachine.StateEditing> createStateEditingDelegate(Bundle savedInstanceState) {
            return new StateEditingHandler(savedInstanceState);
        }

        @Override
        public RowEditorStateMachine.StateDelegate<RowEditorStateMachine.StateFinishing> createStateFinishingDelegate() {
            return new StateFinishingHandler();
        }

        @Override
        public RowEditorStateMachine.StateDelegate<RowEditorStateMachine.StateCommitting> createStateCommittingDelegate() {
            return new StateCommittingHandler();
        }

        @Override
        public RowEditorStateMachine.StateDelegate<RowEditorStateMachine.StateRefreshing> createStateRefreshingDelegate() {
            return new StateRefreshingHandler();
        }

    }

    /**
     * Read-only browsing of the current row: it owns the full options menu and the child screens
     * for camera, attachments, comments, send, update request and proof, and it lets the edit-mode
     * menu open for a cell.
     */
    private class StateViewingHandler extends StateHandler<RowEditorStateMachine.StateViewing> {
        @Override
        String getActionBarTitle() {
            return getActionBarTitleForIndex(getState().getCurrentRowViewModelIndex());
        }

        @Override
        public void setupUi() {
            // The keyboard is hidden on entering viewing, so one left from an edit does not stay
            // open.
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
            super.setupUi();
        }

        @Override
        public void onActivityResult(int callerRequestCode, int resultCode, @Nullable Intent data) {
            // Request codes 301 and 305 share handling: result 3 asks the state machine for a
            // child refresh and result 2 marks the grid for reload. Other request codes, such as
            // those for send and update request, are ignored.
            switch (callerRequestCode) {
                case 301: // row camera
                case 305: // attachment list
                    if (resultCode == 3) {
                        notNull(m_stateMachine).onChildActivityRefreshNeeded();
                    } else if (resultCode == 2) {
                        m_gridStatus.reloadNeeded();
                    }
                    break;
                case 304: // comment threads
                    if (resultCode == 3) {
                        notNull(m_stateMachine).onChildActivityRefreshNeeded();
                    } else if (resultCode == 2) {
                        // After result 2 from the comment threads, the unread flag is cleared and
                        // the menu rebuilt, so the red-dot icon is swapped for the plain one
                        // before the grid is marked for reload.
                        GridRow row = getCurrentGridRow();
                        row.setHasUnreadConversations(false);

                        if (m_host != null) {
                            m_host.invalidateOptionsMenu();
                        }
                        m_gridStatus.reloadNeeded();
                    }
                    break;
            }
        }

        @Override
        public void onPermissionsGranted(PermissionDescriptor descriptor, Bundle args) {
            // In viewing only the contacts grant matters; it opens the autocomplete list for the
            // cell that asked.
            if (descriptor == Permitter.PERMISSION_REQUEST_CONTACTS) {
                showDelayedAutocomplete();
            }
        }

        @Override
        public boolean prepareToSwitchDisplayMode(boolean handleErrorState) {
            // Lets onEditModeButtonClicked continue into prepareForEdit from this state.
            return true;
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            doPrepareOptionsMenu(menu, getState().getCurrentRowViewModelIndex(), false);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int itemId = item.getItemId();
            final GridRow currentGridRow = getCurrentGridRow();
            // The locator is built for the current row before choosing the item, since every child
            // screen below except proof needs it.
            final Locator<Row> rowLocator = m_listener.getRowLocator(currentGridRow.getId());
            if (itemId == R.id.menu_camera) {
                onAttachFromCamera(rowLocator);
                return true;
            } else if (itemId == R.id.menu_attachments) {
                onShowAttachments(rowLocator);
                return true;
            } else if (itemId == R.id.menu_comment_threads) {
                onShowCommentThreads(rowLocator);
                return true;
            } else if (itemId == R.id.menu_send) {
                onSend(rowLocator);
                return true;
            } else if (itemId == R.id.menu_update_request) {
                onUpdateRequest(currentGridRow, rowLocator);
                return true;
            } else if (itemId == R.id.menu_open_proof) {
                // Proof opens as a plain activity start, so no result comes back for it.
                getContext().startActivity(OpenProofActivity.Companion.getStartIntent(getContext(), currentGridRow.getProof().getInfo()));
                return true;
            }
            return false;
        }

        private void onAttachFromCamera(Locator<Row> rowLocator) {
            AttachmentListActivity.startWithCamera(notNull(m_activity).getActivity(), rowLocator, 301, false);
        }

        private void onShowAttachments(Locator<Row> rowLocator) {
            AttachmentListActivity.startForResult(notNull(m_activity).getActivity(), rowLocator, 305);
        }

        private void onShowCommentThreads(Locator<Row> rowLocator) {
            CommentThreadListActivity.Companion.startForResultForRow(notNull(m_activity).getActivity(), rowLocator, 304);
        }

        private void onSend(Locator<Row> rowLocator) {
            SendActivity.startForRowRequest(notNull(m_activity).getActivity(), rowLocator, 303);
        }

        private void onUpdateRequest(GridRow row, Locator<Row> rowLocator) {
            // An update request needs an editable, unlocked row; otherwise only a short toast is
            // shown.
            if (row.isEditable() && !row.isLocked()) {
                UpdateRequestActivity.startForRequest(notNull(m_activity).getActivity(), rowLocator, 306);
            } else {
                Toast.makeText(notNull(m_activity).getActivity(), R.string.error_update_request_locked_row, Toast.LENGTH_SHORT).show();
            }
        }

        private GridRow getCurrentGridRow() {
            final int rowViewModelIndex = getState().getCurrentRowViewModelIndex();
            return m_dataSource.getRow(rowViewModelIndex);
        }

        @Override
        void onTappedToShowEditModeMenu(final int columnViewModelIndex, final int viewType, final View view) {
            onShowEditModeMenu(columnViewModelIndex, viewType, view);
        }
    
        @Override
        public boolean canShowEditModeMenu(int columnViewModelIndex, int viewType) {
            return RowEditorController.this.canShowEditModeMenu(columnViewModelIndex, viewType);
        }

        @Override
        public void onTappedLink(CellHyperlink link) {
            // Any open edits are dropped before the link opens.
            m_listener.abandonEditsAndExitEditMode();
            m_listener.openLink(link);
        }
    }

    /**
     * Active while a cell is being edited. It validates input on commit and shows an error popup
     * on failure, handles keys and touches that would move away, and runs the image pipeline
     * (camera or picker, then local copy, photo editor, then insert into the cell). Its pending
     * row and column remember which cell an image is meant for across activity launches.
     */
    private class StateEditingHandler extends StateHandler<RowEditorStateMachine.StateEditing> {
        /**
         * Kept across process death through the saved bundle so a capture still in progress can
         * finish after a restart.
         */
        private final CameraImageCapture m_cameraImageCapture;
        /**
         * Non-null exactly while the validation popup exists; dismissErrorPopup resets it and the
         * anchor together.
         */
        private ErrorPopup m_errorPopup;
        private ICellEditView m_errorPopupAnchor;
        /**
         * The cell value at the last failed validation; onTouchEvent compares it with the current
         * value to see whether the user tried to fix the error.
         */
        private Object m_lastCheckedValue;
        /**
         * Set just before an image task runs; results for any other row or column are dropped.
         */
        private int m_pendingImageColumnViewModelIndex;
        private int m_pendingImageRowViewModelIndex;

        private final Configuration m_lastConfiguration;
        /**
         * Holds a picked file URI while the upload-file permission is requested, so the grant can
         * continue with it.
         */
        Uri m_imageFileUri;

        StateEditingHandler(Bundle savedInstanceState) {
            super();

            if (savedInstanceState != null) {
                // Reads back the same keys onSaveInstanceState writes, including the two image
                // URIs kept on the controller; when no bundle is given a fresh capture helper is
                // created.
                m_pendingImageColumnViewModelIndex = savedInstanceState.getInt("pending_image_column_extra");
                m_pendingImageRowViewModelIndex = savedInstanceState.getInt("pending_image_row_extra");
                m_cameraImageCapture = savedInstanceState.getParcelable("camera_image_capture_extra");
                m_imageFileUri = savedInstanceState.getParcelable("image_file_uri");
                m_originalImageUri = savedInstanceState.getParcelable("original_image_uri_extra");
                m_localCopyImageUri = savedInstanceState.getParcelable("local_copy_image_uri_extra");
            } else {
                m_cameraImageCapture = new CameraImageCapture();
            }

            // Starts as an empty configuration, so the first comparison in onConfigurationChanged
            // counts each field that differs from its defaults as changed.
            m_lastConfiguration = new Configuration();
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
            bundle.putInt("pending_image_column_extra", m_pendingImageColumnViewModelIndex);
            bundle.putInt("pending_image_row_extra", m_pendingImageRowViewModelIndex);
            bundle.putParcelable("camera_image_capture_extra", m_cameraImageCapture);
            bundle.putParcelable("image_file_uri", m_imageFileUri);
            bundle.putParcelable("original_image_uri_extra", m_originalImageUri);
            bundle.putParcelable("local_copy_image_uri_extra", m_localCopyImageUri);
        }

        @Override
        void onConfigurationChanged(Configuration configuration) {
            super.onConfigurationChanged(configuration);

            if (m_datePickerPresenter != null) {
                m_datePickerPresenter.onConfigChanged();
            }

            int bitFlagsChanged = m_lastConfiguration.updateFrom(getContext().getApplicationContext().getResources().getConfiguration());
            // Only orientation or screen-size changes move the edited cell on screen, so only
            // those re-anchor the error popup.
            if (Configuration.needNewResources(bitFlagsChanged, ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE)) {
                Integer columnViewModelIndex = getIndexOfColumnBeingEdited();
                if (columnViewModelIndex != null) {
                    ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                    updateErrorPopupPosition(cellEditView);
                }
            }
        }

        @Override
        String getActionBarTitle() {
            return getActionBarTitleForIndex(getState().getCurrentRowViewModelIndex());
        }

        @Override
        boolean shouldHandleBackPress() {
            // Back is taken over only while a validation popup exists; without one the
            // controller's normal back handling closes the editor.
            return isErrorPopupShowing();
        }

        @Override
        boolean onBackPressed() {
            // Reverts the whole cell edit through the edit context, rather than discarding back to
            // the last check point.
            revertEdits();
            return true;
        }

        @Override
        boolean commitChanges() {
            return commitCellChanges();
        }

        @Override
        void onRowSelected() {
            // Leaving a row keeps valid input and discards invalid input from the last check
            // point, so paging never leaves a failed edit behind.
            if (!commitCellChanges()) {
                discardEditsFromLastCheckPoint();
            }
        }

        private void reportEvent(Action action, boolean isAdmin) {
            // Tags the metric with the sheet type, which callers derive from whether validation
            // can be bypassed.
            final String sheetType = isAdmin ? "admin" : "user";
            AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(action, sheetType));
        }

        @Override
        boolean shouldHandleTouchEvent(MotionEvent event) {
            // Only touches inside the pager are considered, so toolbar and menu taps are left
            // alone.
            return m_rowViewPager != null && TouchUtil.isPointInsideView(event.getRawX(), event.getRawY(), m_rowViewPager);
        }

        @Override
        boolean onTouchEvent(MotionEvent event) {
            Integer columnViewModelIndex = getIndexOfColumnBeingEdited();
            // Touches while the pager is being dragged, or with no cell open, pass through
            // untouched.
            if (columnViewModelIndex != null && !m_rowViewPager.isDragging()) {
                // if the user taps on the cell being edited then don't handle it here
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null && cellEditView.isTouchedInsideEdit((int) event.getRawX(), (int) event.getRawY())) {
                    return false;
                }

                CellEditor cellEditor = notNull(getCellEditor());
                // True when the value has not changed since the last failed commit, meaning the
                // user tapped away without trying to fix it.
                final boolean userDidNotTryToResolveValidationFailure = Objects.equals(m_lastCheckedValue, cellEditor.getCellValue());
                final boolean isParserResultValid = cellEditor.isParserResultValid() && !cellEditor.hasMixedContent();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Commit the change on an action_up
                    if (!isParserResultValid && userDidNotTryToResolveValidationFailure) {
                        reportEvent(Action.VALIDATION_POPUP_DISMISS_SOFT, getCellEditor().canBypassDataValidation());
                        discardEditsFromLastCheckPoint();
                        return false; // do not handle the event
                    }
                    return !commitCellChanges();
                }
                // For touch actions other than the final up, invalid input consumes the touch so
                // the view beneath does not react.
                return !isParserResultValid;
            }
            return false;
        }

        @Override
        boolean shouldHandleOnKeyDown(int keyCode, KeyEvent event) {
            final int eventKeyCode = event.getKeyCode();
            // Only up, down and tab are claimed, since those move focus out of the cell.
            return (eventKeyCode == KeyEvent.KEYCODE_DPAD_UP)
                    || (eventKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    || (eventKeyCode == KeyEvent.KEYCODE_TAB);
        }

        @Override
        boolean onKeyDown(int keyCode, KeyEvent event) {
            final int eventKeyCode = event.getKeyCode();
            if ((eventKeyCode == KeyEvent.KEYCODE_DPAD_UP)
                    || (eventKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    || (eventKeyCode == KeyEvent.KEYCODE_TAB)) {
                // The key is consumed only when the commit fails, which keeps focus on the invalid
                // cell; after a good commit the key moves focus as usual.
                return !commitCellChanges();
            } else {
                return false; // we didn't handle it
            }
        }

        @Override
        boolean onPrepareOptionsMenu(Menu menu) {
            doPrepareOptionsMenu(menu, getState().getCurrentRowViewModelIndex(), true);
            return true;
        }

        @Override
        boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.menu_commit) {
                // The row is saved only if the cell commit passed; the item counts as handled
                // either way.
                if (commitCellChanges()) {
                    getState().save(true);
                }
                return true;
            }
            return false;
        }

        @Override
        void onTappedToShowEditModeMenu(final int columnViewModelIndex, final int viewType, final View button) {
            onShowEditModeMenu(columnViewModelIndex, viewType, button);
        }
    
        @Override
        public boolean canShowEditModeMenu(int columnViewModelIndex, int viewType) {
            return RowEditorController.this.canShowEditModeMenu(columnViewModelIndex, viewType);
        }

        @Override
        void onEditModeMenuItemSelected(int selectedViewType) {
            // Called only after prepareForEdit started the edit, so a column is being edited and
            // its edit view should exist.
            final int columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
            final ICellEditView cellEditView = notNull(m_rowViewPager.getCellEditView(columnViewModelIndex));
            ColumnViewModel column = m_dataSource.getSourceColumn(getCurrentRowViewModelIndex(), columnViewModelIndex);

            // Values 1 to 8 start a picker or capture; 16 to 128 switch the cell's editor type.
            // For 32, type 16 is used when the column supports it and type 32 otherwise; for 128
            // the order is 8, then 16, then 1.
            switch (selectedViewType) {
                case 1: // location
                    onTappedPickFromLocation();
                    break;
                case 2: // barcode
                    onTappedPickFromBarcode();
                    break;
                case 4: // image from camera
                    onTappedPickFromCamera();
                    break;
                case 8: // image from app
                    onTappedPickImageFromApp();
                    break;
                case 16:
                    cellEditView.switchViewType(4);
                    break;
                case 32:
                    cellEditView.switchViewType(column.supportsViewType(16) ? 16 : 32);
                    break;
                case 64:
                    cellEditView.switchViewType(2);
                    break;
                case 128: {
                    int viewType = 1;
                    if (column.supportsViewType(8)) {
                        viewType = 8;
                    } else if (column.supportsViewType(16)) {
                        viewType = 16;
                    }
                    cellEditView.switchViewType(viewType);
                    break;
                }
            }
        }

        private void onTappedPickFromBarcode() {
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
            // Set before the picker starts, so onStart after returning runs the stored callback
            // instead of reopening the start row.
            m_pendingControllerResult = true;
            m_listener.requestScanBarcode(new ControllerResultReceiver() {
                @Override
                public void receive(Barcode barcode) {
                    // The result is sent to whichever handler is current when it arrives, not to
                    // this instance.
                    StateHandler stateHandler = getNullableCurrentStateHandler();
                    if (stateHandler != null) {
                        stateHandler.handleBarcodeResult(barcode);
                    }
                }
            });
        }

        private void onTappedPickFromLocation() {
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
            m_pendingControllerResult = true;
            m_listener.requestSelectLocation(new ControllerResultReceiver() {
                @Override
                public void receive(LocationData locationData) {
                    StateHandler stateHandler = getNullableCurrentStateHandler();
                    if (stateHandler != null) {
                        stateHandler.handleLocationResult(locationData);
                    }
                }
            }, () -> {
                // The second argument supplies a starting location: the current cell's hyperlink
                // converted by LocationUtil, or null when the cell has no hyperlink.
                Integer columnIndex = notNull(getIndexOfColumnBeingEdited());
                int currentRowViewModelIndex = getCurrentRowViewModelIndex();
                CellHyperlink cellHyperlink = m_dataSource.getCell(currentRowViewModelIndex, columnIndex).getHyperlink();
                if (cellHyperlink == null) {
                    return null;
                }
                Uri url = cellHyperlink.getUri();
                return LocationUtil.convertGoogleMapsUrlToLatLng(url);
            });
        }

        private void onTappedPickFromCamera() {
            // Request code 302 is what onActivityResult matches to finish the capture.
            checkPermissionAndInsertImage(() ->
                m_cameraImageCapture.startCamera(notNull(m_activity), 302));
        }

        private void onTappedPickImageFromApp() {
            checkPermissionAndInsertImage(() -> {
                Intent photoPicker = createChooser();
                // Request code 307 routes the picked image back to onActivityResult.
                notNull(m_activity).getActivity().startActivityForResult(photoPicker, 307);
            });
        }

        private void checkPermissionAndInsertImage(final Runnable task) {
            // No new image is started while the edited cell holds invalid input.
            if (isInErrorState()) {
                return;
            }

            final int columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
            final int rowViewModelIndex = getState().getCurrentRowViewModelIndex();
            final ColumnViewModel cellColumn = notNull(m_dataSource.getSourceColumn(rowViewModelIndex, columnViewModelIndex));
            // For an unvalidated column the pending cell is recorded and the task runs at once; a
            // validated column first explains that an image breaks validation.
            if (!cellColumn.isValidated()) {
                m_pendingImageColumnViewModelIndex = columnViewModelIndex;
                m_pendingImageRowViewModelIndex = rowViewModelIndex;
                task.run();
            } else {
                Integer descriptionId = DataValidationUtil.getValidationErrorDescriptionId(cellColumn);
                String errorMessageImage = getResources().getString(notNull(descriptionId));
                final boolean canBypassValidation = notNull(getCellEditor()).canBypassDataValidation();
                // Users who may bypass validation get an allow or cancel dialog, where allow
                // records the pending cell and runs the task; others only see a notification and
                // no image is taken.
                if (canBypassValidation) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setTitle(errorMessageImage);
                    builder.setMessage(getResources().getString(R.string.dialog_validation_message))
                        .setPositiveButton(getResources().getString(R.string.dialog_allow), (dialog, id) -> {
                            AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.VALIDATION_IMAGE_DIALOG_ALLOW));
                            m_pendingImageColumnViewModelIndex = columnViewModelIndex;
                            m_pendingImageRowViewModelIndex = rowViewModelIndex;
                            task.run();
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_cancel), (dialog, id) -> {
                            AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.VALIDATION_IMAGE_DIALOG_CANCEL));
                            dialog.dismiss();
                        });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    reportEvent(Action.ROW_CELL_MENU_VALIDATION_ERROR_IMAGE, true);
                } else {
                    dismissNotificationPopup();
                    // Any earlier notification is dismissed first so at most one is held in
                    // m_notificationPopup.
                    m_notificationPopup = NotificationPopup.newInstance(getContext(), errorMessageImage);
                    notNull(m_notificationPopup).show(notNull(m_activity).getActivity());
                    reportEvent(Action.ROW_CELL_MENU_VALIDATION_ERROR_IMAGE, false);
                }
            }
        }

        @Override
        public void onPermissionsGranted(PermissionDescriptor descriptor, Bundle args) {
            // Either camera permission restarts the capture, the upload-file grant resumes a
            // picked file, and the contacts grant opens the autocomplete list.
            if (descriptor == Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE ||
                descriptor == Permitter.PERMISSION_REQUEST_CAMERA) {
                onCameraPermissionGranted();
            } else if (descriptor == Permitter.PERMISSION_REQUEST_UPLOAD_FILE) {
                onUploadFilePermissionGranted();
            } else if (descriptor == Permitter.PERMISSION_REQUEST_CONTACTS) {
                showDelayedAutocomplete();
            }
        }

        private void onCameraPermissionGranted() {
            m_cameraImageCapture.startCamera(notNull(m_activity), 302);
        }

        private void onUploadFilePermissionGranted() {
            // Does nothing if no file URI was held back. A resumed file goes straight to the cell
            // without the photo editor step.
            if (m_imageFileUri != null) {
                handleImageResult(new ExternalFile(m_imageFileUri));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
            // Capture (302) and pick (307) both end in requestImageEdit; the editor's result (308)
            // ends in handleImageResult. Cancelled capture or pick results are ignored.
            if (requestCode == 302) {
                if (resultCode == Activity.RESULT_OK) {
                    m_cameraImageCapture.onCaptureSucceeded(notNull(m_activity), new CameraImageCapture.CaptureResult() {
                        @Override
                        public void onSucceed(ExternalFile externalFile, Uri cameraImageUri) {
                            requestImageEdit(cameraImageUri);
                        }

                        @Override
                        public void onFail() {
                            // Do nothing.
                        }
                    });
                }
            } else if (requestCode == 307) {
                if (resultCode == Activity.RESULT_OK) {
                    final Uri imageUri = intent.getData();

                    if (imageUri != null) {
                        boolean hasPermissions = true;
                        // A file scheme URI is held in m_imageFileUri and needs the upload-file
                        // permission; if it is not yet granted, onUploadFilePermissionGranted
                        // continues later.
                        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                            // a "file" uri needs the upload file permission before it can be read
                            m_imageFileUri = imageUri;
                            hasPermissions = notNull(m_host).obtainPermissions(Permitter.PERMISSION_REQUEST_UPLOAD_FILE, null);
                        }

                        if (hasPermissions) {
                            requestImageEdit(imageUri);
                        }
                    }
                }
            } else if (requestCode == 308) {
                final Uri imageUri;
                // A cancelled edit in the photo editor falls back to the original image, so the
                // cell still gets the picture.
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = notNull(intent).getParcelableExtra("file");
                } else {
                    imageUri = m_originalImageUri;
                }

                m_originalImageUri = null;
                // The local copy made for the editor is deleted whatever the result, and both URIs
                // are cleared before the image is loaded.
                Assume.resultDoesntMatter(new File(m_localCopyImageUri.getPath()).delete());
                m_localCopyImageUri = null;

                handleImageResult(new ExternalFile(notNull(imageUri)));
            }
        }

        private void handleImageResult(final ExternalFile externalFile) {
            // The engagement is reported before the row check, so it is sent even when the image
            // is dropped.
            ApptentiveEngagement.IMAGE_ADDED_CELL.report();

            final int currentRowViewModelIndex = getState().getCurrentRowViewModelIndex();
            // A result for a row the user has paged away from is dropped, for example pending row
            // 2 while row 3 is shown.
            if (currentRowViewModelIndex != m_pendingImageRowViewModelIndex) {
                return;
            }

            // Loading goes through the state, which later calls onInsertImageInCell with the
            // loaded bitmap.
            getState().loadImage(externalFile, getContext().getContentResolver(), m_pendingImageColumnViewModelIndex);
        }

        private void requestImageEdit(Uri uri) {
            // The original is remembered so a cancelled photo editor can fall back to it.
            m_originalImageUri = uri;
            final CallbackFuture<LocalBitmap> future = Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
                // The image is copied on the async queue into a temp file named with the "upload"
                // prefix and "tmp" suffix, so the photo editor works on a local file.
                LocalCopyPolicy fsPolicy = () -> File.createTempFile("upload", "tmp");
                return new LocalBitmap(new ExternalFile(uri), getContext().getContentResolver(), fsPolicy);
            });

            // Cancelling the progress dialog detaches and cancels the copy, so onSuccess does not
            // start the editor.
            notNull(m_activity).showDelayedProgress(getContext().getString(R.string.loading_image), di -> m_localCopyImageCall.detachAndCancel());

            m_localCopyImageCall.setCurrent(future, new DefaultCallback<LocalBitmap>(notNull(m_activity), future) {
                @Override
                public void clearProgress() {
                    notNull(m_activity).dismissActiveDialog();
                }

                @Override
                public void onSuccess(final LocalBitmap localImage) {
                    // The copy's URI is saved for the cleanup after the editor returns, then the
                    // editor opens with request code 308.
                    m_localCopyImageUri = Uri.fromFile(new File(localImage.getFilePath()));
                    notNull(m_activity).startActivityForResult(
                        m_sessionIntentProvider.getStartIntentForPhotoEditor(notNull(m_activity), notNull(m_localCopyImageUri)),
                        308);
                }

                @Override
                public String getErrorMessage(Throwable throwable) {
                    return notNull(m_activity).getString(R.string.cannot_read_image);
                }
            });
        }

        @Override
        public void onInsertImageInCell(LocalBitmap localImage, int rowViewModelIndex, int columnViewModelIndex) {
            // Only the cell that started the image flow receives it; images for other cells are
            // ignored.
            if (columnViewModelIndex != m_pendingImageColumnViewModelIndex || rowViewModelIndex != m_pendingImageRowViewModelIndex) {
                return;
            }

            final EditContext editContext = m_listener.getEditContext();
            // The edit context must allow the cell and begin a row edit, otherwise the image is
            // dropped silently.
            if (editContext == null || !editContext.canEditCellAndEnsureRowEditStarted(rowViewModelIndex, columnViewModelIndex)) {
                return;
            }

            final long maxSizeInBytes = m_session.getMaxUploadSizeInBytes();
            if (localImage.getSize() > maxSizeInBytes) {
                // Shown in whole megabytes by integer division; a 10485760 byte limit reads as 10,
                // and 15728640 bytes as 15.
                final int maxSizeInMb = (int) (maxSizeInBytes / 1048576L);
                errorAlert(getResources().getString(R.string.image_exceeds_maximum_size, maxSizeInMb), null);
                return;
            }

            // Either side above 65535 pixels is refused, however small the file.
            if ((localImage.getHeight() > 65535) || (localImage.getWidth() > 65535)) {
                errorAlert(getResources().getString(R.string.image_exceeds_maximum_dimention), null);
                return;
            }

            // Uses the controller's startCellEdit, which stops any other open cell before editing
            // this one.
            startCellEdit(columnViewModelIndex);
            CellEditor cellEditor = notNull(getCellEditor());
            // The image gets a fresh local id, and the bitmap cache maps that id to the local file
            // so the cell shows it before upload.
            String localImageId = LocalId.generate();
            cellEditor.setLocalImage(localImageId, localImage.getStreamProvider(), localImage.getWidth(), localImage.getHeight());
            // An inserted image skips validation, since the user already accepted that in
            // checkPermissionAndInsertImage.
            cellEditor.setBypassValidation();
            m_bitmapCache.override(localImageId, localImage.getFilePath());
            invalidateCell(m_pendingImageColumnViewModelIndex);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        void setPicklistOption(int position, boolean commit) {
            notNull(getCellEditor()).setPicklistOption(position);
            // A picklist choice can either stay open for more editing or commit at once.
            if (commit) {
                commitCellChanges();
            }
        }

        @Override
        public void onTappedDatePick(LocalDate localDate) {
            super.onTappedDatePick(localDate);

            notNull(m_datePickerPresenter).showPickerWithDate(localDate);
        }

        @Override
        public void onDatePicked(LocalDate localDate) {
            // A date arriving after the cell editor closed is ignored.
            if (getCellEditor() == null) {
                return;
            }
            setPreParsedDate(localDate);
            invalidateCell(notNull(getIndexOfColumnBeingEdited()));
        }

        @Override
        void handleBarcodeResult(Barcode barcode) {
            // Stored instead of applied, so the change runs in onStart after the scanner returns.
            // If the cell's edit view exists the text is shown there for further editing;
            // otherwise it is parsed straight into the editor.
            m_pendingControllerCallback = () -> {
                Integer columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null) {
                    cellEditView.showTextInEditMode(BarcodeUtil.getStringValue(barcode));
                } else {
                    parseInput(BarcodeUtil.getStringValue(barcode));
                    invalidateCell(columnViewModelIndex);
                }
            };
        }

        @Override
        void handleLocationResult(LocationData locationData) {
            m_pendingControllerCallback = () -> {
                // Like the barcode path this runs from onStart; it writes the formatted
                // coordinates as the label and the location URI as the link.
                CellEditor cellEditor = getCellEditor();
                if (cellEditor == null) {
                    return;
                }
                Integer columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
                String label = locationData.getFormattedLatLngString();
                Hyperlink hyperlink = new Hyperlink();
                hyperlink.setToUrl(locationData.getUri());
                cellEditor.setHyperlink(label, hyperlink);
                invalidateCell(columnViewModelIndex);
            };
        }

        @Override
        void onCellViewChanged(int columnViewModelIndex) {
            CellEditor cellEditor = getCellEditor();
            ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
            if (cellEditor != null) {
                boolean hasCellEditError = !cellEditor.isParserResultValid() || cellEditor.hasMixedContent();
                // A recycled or rebuilt edit view is a new object, so the error popup is moved to
                // it when the cell still fails validation.
                boolean newCellEditViewObjectContainError = cellEditView != m_errorPopupAnchor;
                if (hasCellEditError && newCellEditViewObjectContainError && isInErrorState()) {
                    updateErrorPopupPosition(cellEditView);
                }
            }
        }

        @Override
        public void startCellEdit(int columnViewModelIndex) {
            // Refuses to switch cells while one is open; callers go through the controller's
            // startCellEdit, which stops the old cell first.
            Integer cellEditIndex = getIndexOfColumnBeingEdited();
            if (cellEditIndex != null) {
                if (cellEditIndex != columnViewModelIndex) {
                    throw new IllegalStateException("already editing a different cell");
                }
            }
            notNull(m_listener.getEditContext()).editCell(columnViewModelIndex);

            CellEditor cellEditor = notNull(getCellEditor());
            // Reopening a cell that still fails validation while its popup shows counts as
            // dismissing the popup by editing, and is reported before the popup is closed.
            if (m_errorPopup != null && m_errorPopup.isShowing() &&
                (!cellEditor.isParserResultValid() || cellEditor.hasMixedContent())) {
                reportEvent(Action.VALIDATION_POPUP_DISMISS_BY_EDITING, getCellEditor().canBypassDataValidation());
            }
            dismissErrorPopup();
        }

        private boolean commitCellChanges() {
            Integer columnViewModelIndex = getIndexOfColumnBeingEdited();
            // Nothing is being edited, so there is nothing to commit and the commit succeeds.
            if (columnViewModelIndex == null) {
                return true;
            }

            prepareUiForSave();

            CellEditor cellEditor = notNull(getCellEditor());
            // Input is accepted only when the parser succeeded and the value has no mixed content.
            // The hyperlink is removed if needed before the change is applied, and the view and
            // editor are stopped before the cell is redrawn.
            if (cellEditor.isParserResultValid() && !cellEditor.hasMixedContent()) {
                m_lastCheckedValue = null;
                notNull(getEditContext()).removeHyperlinkIfNeeded();
                cellEditor.applyChangeToSheet();
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null) {
                    cellEditView.stopEdit();
                }
                cellEditor.stop();
                invalidateCell(columnViewModelIndex);
                return true;
            } else {
                // edit mode has validation errors
                AppController.getInstance().getMetricsReporter().reportScreen(MetricsScreen.VALIDATION_ERROR_POPUP);
                showErrorPopup();
                // Saves the failing value so a later tap-away can tell whether the user changed
                // anything.
                m_lastCheckedValue = cellEditor.getCellValue();
                return false;  // only place that returns false
            }
        }

        /**
         * If the contact value still has unparsed free text, only that text is cleared;
         * otherwise the edits are discarded back to the last check point.
         */
        private void discardEditsFromLastCheckPoint() {
            Integer columnViewModelIndex = getIndexOfColumnBeingEdited();
            if (columnViewModelIndex == null) {
                return;
            }

            // The popup is closed and the last checked value cleared before the editor is asked
            // for its value, so a discard always leaves no error state behind.
            dismissErrorPopup();
            m_lastCheckedValue = null;
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("should not revert without cell editor");
            }

            ParsedContacts parsedContacts = CellValue.getParsedContacts(getCellEditor().getCellValue());
            // With no contacts or only blank free text the whole edit rolls back and the keyboard
            // closes; otherwise only the leftover free text is cleared and the edit stays open.
            if (parsedContacts == null || StringUtil.isBlank(parsedContacts.getFreetext())) {
                notNull(m_listener.getEditContext()).discardEditsFromLastCheckPoint();
                notNull(getCellEditor()).stop();
                invalidateCell(columnViewModelIndex);
                KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
            } else {
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null) {
                    cellEditView.clearUnparsedText();
                }
            }
        }

        private void revertEdits() {
            Integer columnViewModelIndex = getIndexOfColumnBeingEdited();
            if (columnViewModelIndex == null) {
                return;
            }

            dismissErrorPopup();
            m_lastCheckedValue = null;
            CellEditor cellEditor = getCellEditor();
            if (cellEditor == null) {
                throw new IllegalStateException("should not revert without cell editor");
            }

            // Unlike the discard above, this reverts through the edit context without stopping the
            // cell editor here.
            notNull(m_listener.getEditContext()).revertEdits();
            invalidateCell(columnViewModelIndex);
            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
        }

        @Override
        public void stopCellEdit() {
            // Stopping a cell from another path discards its edits from the last check point;
            // valid input is not committed here.
            discardEditsFromLastCheckPoint();
        }

        @Override
        boolean hasCellEditError() {
            CellEditor cellEditor = getCellEditor();
            // Same test as commitCellChanges uses for failure, but it is false rather than failing
            // when no editor is open.
            return cellEditor != null && (!cellEditor.isParserResultValid() || cellEditor.hasMixedContent());
        }

        @Override
        boolean isCellBeingEdited(int columnViewModelIndex) {
            Integer cellEditIndex = getIndexOfColumnBeingEdited();
            return cellEditIndex != null && cellEditIndex == columnViewModelIndex;
        }

        @Override
        Integer getSelectedViewType(int columnViewModelIndex) {
            Integer cellEditIndex = getIndexOfColumnBeingEdited();
            // The view type is stored as user data on the cell editor, so it lasts only as long as
            // that editor; other columns get null.
            return cellEditIndex != null && columnViewModelIndex == cellEditIndex
                ? (Integer) notNull(getCellEditor()).getUserData("selected_view_type")
                : null;
        }

        @Override
        void setSelectedViewType(Integer selectedViewType, int columnViewModelIndex) {
            Integer cellEditIndex = getIndexOfColumnBeingEdited();
            if (cellEditIndex != null && columnViewModelIndex == cellEditIndex) {
                notNull(getCellEditor()).setUserData("selected_view_type", selectedViewType);
            }
        }

        @Override
        CellEditor getCellEditorForColumn(int columnViewModelIndex) {
            CellEditor cellEditor = getCellEditor();
            // Returns the open editor only to the cell view for its own column; every other column
            // gets null.
            if (cellEditor != null && EditContext.getColumnViewModelIndex(cellEditor) == columnViewModelIndex) {
                return cellEditor;
            }
            return null;
        }

        @Override
        void parseInput(String input) {
            // Passes whether the input is non-empty as the second argument.
            notNull(getCellEditor()).parseInput(input, !input.isEmpty());
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        void setPreParsedBoolean(boolean newValue) {
            notNull(getCellEditor()).setBoolean(newValue);
        }

        @Override
        void setPreParsedDate(LocalDate localDate) {
            notNull(getCellEditor()).setDate(localDate);
        }

        @Override
        void setPreParsedContact(@NonNull String email, @NonNull String displayName) {
            notNull(getCellEditor()).setSingleContact(email, displayName);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        void setParsedContacts(@NonNull ParsedContacts parsedContacts) {
            notNull(getCellEditor()).setParsedContacts(parsedContacts);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        void setParsedMultiFreeList(@NonNull ParsedMultiFreeList parsedMultiFreeList) {
            // An empty list is sent as empty input to the parser rather than set as an empty list.
            if (parsedMultiFreeList.toArray().length == 0) {
                notNull(getCellEditor()).parseInput("");
            } else {
                notNull(getCellEditor()).setParsedMultiFreeList(parsedMultiFreeList);
            }
        }

        private boolean isErrorPopupShowing() {
            // Tracks whether the popup object exists, not whether it is on screen;
            // dismissErrorPopup is what clears it.
            return m_errorPopup != null;
        }

        private void updateErrorPopupPosition(ICellEditView cellEditView) {
            m_errorPopupAnchor = cellEditView;
            // The anchor is updated even when it is null, so onCellViewChanged later sees any real
            // view as new.
            if (cellEditView != null && m_errorPopup != null) {
                cellEditView.updateErrorPopup(m_errorPopup);
            }
        }

        private void showErrorPopup() {
            // At most one popup at a time; a second failed commit keeps the first.
            if (m_errorPopup != null) {
                return;
            }

            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);

            CellEditor cellEditor = notNull(getCellEditor());
            final boolean canBypassValidation = cellEditor.canBypassDataValidation();
            final boolean hasMixedContent = cellEditor.hasMixedContent();
            // The first button reads "allow" only when validation may be bypassed and there is no
            // mixed content, and "edit" otherwise.
            final String allowEdit =
                    canBypassValidation && !hasMixedContent
                        ? getResources().getString(R.string.dialog_allow)
                        : getResources().getString(R.string.dialog_edit);
            final String cancel = getResources().getString(R.string.dialog_cancel);

            final int columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
            final ColumnViewModel columnViewModel = m_dataSource.getSourceColumn(getCurrentRowViewModelIndex(), columnViewModelIndex);

            Integer descriptionId = DataValidationUtil.getValidationErrorInstructionsId(notNull(columnViewModel), canBypassValidation, hasMixedContent);
            String description = getResources().getString(notNull(descriptionId));
            m_errorPopup = ErrorPopup.newInstance(notNull(getContext()), description, allowEdit, cancel);
            m_errorPopup.setOnActionListener(new ErrorPopup.ActionListener() {
                @Override
                public void onCancel() {
                    // Cancel clears the chosen view type and discards back to the last check
                    // point.
                    setSelectedViewType(null, columnViewModelIndex);
                    discardEditsFromLastCheckPoint();
                    reportEvent(Action.VALIDATION_POPUP_CANCEL, canBypassValidation);
                    dismissErrorPopup();
                }

                @Override
                public void onEdit() {
                    // Allow bypasses validation and commits again; the cell is redrawn and the
                    // keyboard hidden only if that commit succeeds.
                    if (canBypassValidation) {
                        notNull(getCellEditor()).setBypassValidation();
                        AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.VALIDATION_POPUP_ALLOW));

                        if (commitCellChanges()) {
                            invalidateCell(columnViewModelIndex);
                            KeyboardUtil.hideKeyboardFromView(m_rowViewPager);
                        }
                    } else {
                        // Edit clears the chosen view type and puts the cell back into text
                        // editing so the user can correct it.
                        setSelectedViewType(null, columnViewModelIndex); // allow switching from error view
                        ICellEditView cellEditView = notNull(m_rowViewPager.getCellEditView(columnViewModelIndex));
                        cellEditView.enterTextEditMode();
                        AppController.getInstance().getMetricsReporter().reportEvent(MetricsEvents.makeUIAction(Action.VALIDATION_POPUP_EDIT));
                    }
                    dismissErrorPopup();
                }
            });
            // Touches outside reach the popup, so tapping elsewhere is handled by the popup rather
            // than passing through.
            m_errorPopup.setOutsideTouchable(true);

            ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
            m_errorPopupAnchor = cellEditView;
            // With no edit view on screen the popup is created but not shown until
            // onCellViewChanged anchors it.
            if (cellEditView != null) {
                cellEditView.showErrorPopup(m_errorPopup);
            }
        }

        private void dismissErrorPopup() {
            if (m_errorPopup != null) {
                m_errorPopup.dismiss();
                m_errorPopup = null;
                m_errorPopupAnchor = null;
            }
        }

        @SuppressWarnings("ConstantConditions")
        private void invalidateCell(int columnViewModelIndex) {
            // Always redraws the cell on the current row, so callers pass only the column.
            int rowViewModelIndex = getState().getCurrentRowViewModelIndex();
            m_rowViewPager.notifyDataChanged(rowViewModelIndex, columnViewModelIndex);
        }

        private boolean isInErrorState() {
            EditContext editContext = m_listener.getEditContext();
            if (editContext == null) {
                return false;
            }

            CellEditor cellEditor = editContext.getCellEditor();
            if (cellEditor == null) {
                return false;
            }

            return !cellEditor.isParserResultValid() || cellEditor.hasMixedContent();
        }

        private void prepareUiForSave() {
            Integer columnViewModelIndex = notNull(getIndexOfColumnBeingEdited());
            int rowViewModelIndex = getCurrentRowViewModelIndex();
            ColumnViewModel columnViewModel = m_dataSource.getSourceColumn(rowViewModelIndex, columnViewModelIndex);

            // Before saving, contact columns turn any free text into contact tokens and hide the
            // suggestion list, whether they take one or many values.
            final boolean isContactEdit =
                columnViewModel != null && columnViewModel.getCellType() == ColumnType.CellType.CONTACT_LIST;

            if (columnViewModel != null
                    && isContactEdit
                    && columnViewModel.allowsMultipleValues()) {
                // multi-value edits
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null) {
                    cellEditView.tokenizeUnparsedContacts();
                    // hide list as we save
                    cellEditView.hideListAutocomplete();
                }
            } else if (isContactEdit) {
                // single value edits
                ICellEditView cellEditView = m_rowViewPager.getCellEditView(columnViewModelIndex);
                if (cellEditView != null) {
                    cellEditView.tokenizeUnparsedContacts();
                    // hide list as we save
                    cellEditView.hideListAutocomplete();
                }
            }
        }

        private Integer getIndexOfColumnBeingEdited() {
            // Null without an edit context, which callers treat as no cell being edited.
            EditContext editContext = m_listener.getEditContext();
            return editContext != null ? editContext.getEditCellIndex() : null;
        }
    }

    /**
     * Finishing keeps all the base behaviour, so the menu is hidden and input is declined.
     */
    private class StateFinishingHandler extends StateHandler<RowEditorStateMachine.StateFinishing> {

    }

    /**
     * Shows "saving" in the title and tells the state machine which kind of save this is.
     */
    private class StateCommittingHandler extends StateHandler<RowEditorStateMachine.StateCommitting> implements RowEditorStateMachine.SaveListener {
        @Override
        String getActionBarTitle() {
            return getContext().getResources().getString(R.string.saving);
        }

        @Override
        public SaveTrigger getSaveTrigger() {
            // The first save of a newly created row counts as adding a row; a card data source
            // counts as a card edit; anything else is a row edit. After onSaveSuccessful, a new
            // row's next save falls to the later cases.
            if (m_createNewRow && m_startRowId == null && !m_firstSaveOccurred){
                return SaveTrigger.ADD_ROW;
            } else if (m_dataSource instanceof CardEditorDataSource){
                return SaveTrigger.CARD_EDIT;
            } else {
                return SaveTrigger.EDIT_ROW;
            }
        }

        @Override
        public void onSaveSuccessful() {
            // Set on any successful save, so only the first save of a new row is reported as
            // adding a row.
            m_firstSaveOccurred = true;
        }
    }

    /**
     * Refreshing keeps all the base behaviour, so the menu is hidden and input is declined.
     */
    private class StateRefreshingHandler extends StateHandler<RowEditorStateMachine.StateRefreshing> {

    }

    private ContactsRepository m_contactsRepository;
    private ContactsSearchRepository m_contactsSearchRepository;
    private SessionIntentProvider m_sessionIntentProvider;
    /**
     * Kept so the same reference registered in the constructor can be removed in onDestroy.
     */
    private UpdateListener m_updateListener;
    /**
     * Replaced by onDelegateUpdated, so code reads it again rather than caching it.
     */
    private DataSource m_dataSource;
    private boolean m_hasCamera;
    private final Session m_session;

    private boolean m_isDestroyed;

    private final boolean m_createNewRow;
    private final Long m_startRowId;
    /**
     * Final and shared by every handler; its value is what getGridStatus reports to the owner.
     */
    private final GridStatus m_gridStatus;
    /**
     * Set by the barcode and location handlers and run once by onStart, which then clears it.
     */
    private Runnable m_pendingControllerCallback;
    /**
     * Raised before a picker launches so onStart knows a result is due instead of reopening the
     * start row.
     */
    private boolean m_pendingControllerResult;
    private CytefenActivityBase m_activity;
    /**
     * Set when a touch outside clears an EditText's focus; the next edit-mode menu hides the
     * keyboard and clears it.
     */
    private boolean m_hasToCloseKeyboard;
    /**
     * Non-null only when the editor opens to add a card to a lane; onStart then adds the card
     * instead of opening a row.
     */
    private final AddCardParams m_newCardInLaneParams;
    private final UserSettingsProvider m_userSettingsProvider;
    private final MenuInflater m_menuInflater;

    public DataSource getDataSource() {
        return m_dataSource;
    }

    /**
     * Reference to the ViewController's host.  The value is set to null when the controller is destroyed.
     */
    private ViewControllerHost m_host;

    /**
     * False when there was no edit context and entering edit mode failed within the 2000 ms
     * timeout; the owner reads it through isInitialized.
     */
    private final boolean m_initialized;
    /**
     * The image before the photo editor runs; restored from the bundle by the editing handler.
     */
    private Uri m_originalImageUri;
    /**
     * The temp copy given to the photo editor; deleted and cleared when the editor returns.
     */
    private Uri m_localCopyImageUri;
    /**
     * Holds the single running image copy; the progress dialog's cancel detaches it, and it is
     * cancelled on reset.
     */
    private final PendingModelCall m_localCopyImageCall;
    private AsyncImageView.ImageDisplayCache m_imageDisplayCache;
    /**
     * Exists from onCreate until onDestroy, which is why many callbacks check it for null.
     */
    private RowEditorStateMachine m_stateMachine;
    private final BitmapCache m_bitmapCache;
    private DatePickerPresenter m_datePickerPresenter;
    private NotificationPopup m_notificationPopup;

    private final Listener m_listener;
    /**
     * Points to the same pager as m_rowViewPager; this one is used for the content description and
     * for hiding the keyboard on back.
     */
    private RowViewPager m_view;
    private final String m_persistentId;
    /**
     * Row index where the current contact edit began, or null; cleared on paging.
     */
    private Integer m_rowViewModelIndexOfLastContactEditRequest;
    /**
     * Column waiting for the contacts permission; consumed by showDelayedAutocomplete.
     */
    private Integer m_columnViewModelIndexOfCellRequestingPermission;
    /**
     * Written by the state machine through setIsAbandoningEdits and read by the pager listener to
     * ignore page changes meanwhile.
     */
    private boolean m_isAbandoningEdits;
    private Toolbar m_toolbar;
    /**
     * Lets getSaveTrigger report only the first save of a new row as adding a row.
     */
    private boolean m_firstSaveOccurred;
    /**
     * Set in initRowViewPager and nulled in onDestroy after being closed.
     */
    private RowViewPager m_rowViewPager;
    private FloatingMessage m_floatingMessage;

    public RowEditorController(Session session,
                               ContactsRepository contactsRepository,
                               ContactsSearchRepository contactsSearchRepository,
                               SessionIntentProvider sessionIntentProvider,
                               UserSettingsProvider userSettingsProvider,
                               String persistenceId,
                               Listener listener,
                               DataSource dataSource,
                               boolean createNewRow,
                               Long startRowId,
                               MenuInflater menuInflater,
                               AddCardParams newCardInLaneParams) {
        m_menuInflater = menuInflater;
        m_session = session;
        m_contactsRepository = contactsRepository;
        m_contactsSearchRepository = contactsSearchRepository;
        m_sessionIntentProvider = sessionIntentProvider;
        m_userSettingsProvider = userSettingsProvider;
        m_persistentId = persistenceId;
        m_listener = listener;
        m_dataSource = dataSource;
        // Registered right away, before onCreate, so data updates can arrive before the state
        // machine exists; onDelegateUpdated copes with a null state machine.
        m_updateListener = this::onDelegateUpdated;
        m_listener.addUpdateListener(m_updateListener);

        m_gridStatus = new GridStatus();
        m_bitmapCache = listener.getBitmapCache();
        m_createNewRow = createNewRow;
        m_startRowId = startRowId;
        m_newCardInLaneParams = newCardInLaneParams;
        // An existing edit context counts as success; otherwise the listener gets 2000 ms to enter
        // edit mode, and a failure is reported to metrics but does not stop construction.
        m_initialized = m_listener.getEditContext() != null || m_listener.enterEditMode(2000);
        if (!m_initialized) {
            MetricsReporter.getInstance().reportException(
                new Exception("Failed to enter edit state"),
                "Failed to enter edit state");
        }
        // Callbacks for the image copy are delivered on the main thread, where they touch views
        // and start activities.
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper()));
        m_localCopyImageCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    private void onDelegateUpdated(DataSource dataSource) {
        // The current row id is captured before the data source is swapped, since the index alone
        // may point at another row afterwards; -1 is used without a state machine or with an index
        // the old source rejects.
        final int currentRowViewModelIndex = getCurrentRowViewModelIndex();
        long currentRowId = m_stateMachine == null || !m_dataSource.isValidRowViewModelIndex(currentRowViewModelIndex)
            ? -1 : m_dataSource.getRow(currentRowViewModelIndex).getId();
        m_dataSource = dataSource;

        if (m_rowViewPager != null) {
            // The pager and its adapter learn of the new source first, then the state machine, so
            // the machine's updates see the new data.
            m_rowViewPager.onDataSourceUpdated(dataSource);
            final PagerAdapter adapter = m_rowViewPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (m_stateMachine != null) {
            m_stateMachine.onDataSourceUpdated(m_dataSource);
        }

        // For data sources that keep focus: if no rows remain the editor closes. Otherwise it
        // pages to the captured id's new index, so row id 42 moving from index 5 to index 3 pages
        // to 3; if the id is gone, it stays on the state's current index.
        if (m_dataSource.shouldRetainFocusedRowAfterSourceChange()) {
            if (m_dataSource.getTotalRowCount() == 0) {
                m_listener.closeMe();
            } else {
                int newIndex = m_dataSource.getRowViewModelIndexFromRowId(currentRowId);
                m_stateMachine.pageToRow(newIndex == -1 ? getCurrentRowViewModelIndex() : newIndex);
                m_stateMachine.invalidateUI();
            }
        }
    }

    /**
     * Owners call onUpdated with the new data source whenever the rows the editor shows have
     * changed.
     */
    public interface UpdateListener {
        void onUpdated(DataSource dataSource);
    }
}
