/*
 * Drives a row editor screen through viewing, editing, committing, refreshing and finishing
 * states, tracking which row is open by both a stable row id and a position in the data source.
 * Each state is a fresh inner object paired with a new UI delegate from the factory, and a state
 * changes by calling a create method, which makes the new state current before its start method
 * runs. Saves go out through the listener's commitEdits and refreshes through refreshGrid; their
 * async callbacks check m_destroyed before changing state. An image load can outlive activity
 * recreation: the pending future is parked in the background processor under m_backgroundKey and
 * picked up again by restoreInstanceState.
 */
package com.cytefen.android.activity.row;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.BackgroundOperation;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.BaseCallback;
import com.cytefen.android.activity.sheet.viewmodel.CardEditorDataSource;
import com.cytefen.android.activity.sheet.viewmodel.EditContext;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.DialogTracker;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.firebase.SaveTrigger;
import com.cytefen.android.model.AddCardParams;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.ExternalFile;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.GridErrorUtil;
import com.cytefen.android.util.LocalBitmap;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * State machine driving the row editor through its viewing, editing, committing,
 * refreshing and finishing states.
 */

public final class RowEditorStateMachine {
    /**
     * A state delegate may implement this. StateCommitting checks for it with instanceof, calls
     * onSaveSuccessful before acting on a successful commit, and passes its trigger on through the
     * commit listener; the defaults do nothing and return null.
     */
    public interface SaveListener {
        default void onSaveSuccessful() {}

        @Nullable
        default SaveTrigger getSaveTrigger() {
            return null;
        }
    }

    /**
     * Each create method below asks for a new delegate, so no delegate is shared between two state
     * objects. The editing delegate gets the restore bundle, or null when editing starts fresh.
     */
    public interface StateDelegateFactory {
        StateDelegate<StateViewing> createStateViewingDelegate();
        StateDelegate<StateEditing> createStateEditingDelegate(@Nullable Bundle bundle);
        StateDelegate<StateCommitting> createStateCommittingDelegate();
        StateDelegate<StateRefreshing> createStateRefreshingDelegate();
        StateDelegate<StateFinishing> createStateFinishingDelegate();
    }

    /**
     * Supplies the edit context and performs commits, refreshes, edit-mode entry and closing on
     * behalf of the states.
     */
    public final RowEditorController.Listener m_listener;
    /**
     * Annotated nullable, but gotoStartRow, addAndViewNewCard and the paging and save paths call
     * it directly, so it must be set before they run; onDataSourceUpdated replaces it.
     */
    @Nullable public RowEditorController.DataSource m_dataSource;

    /**
     * Replaced only by initState and set to null by onDestroy; the forwarding methods further down
     * that dereference it without a check need a live state.
     */
    public State m_currentState;
    /**
     * StateEditing.onResumableDestroy stores the pending future under this key, and
     * restoreInstanceState removes it under the same key.
     */
    public final String m_backgroundKey; // used to keep pending calls in the background across recreation

    /**
     * Describes the pending call so it can be resumed: enterWaitingForImage writes "operation" and
     * "columnPosition", and tryToResumeStateWithPendingCall and StateEditing.resume read them
     * back.
     */
    public final  Map<String, Object> m_pendingCallInfo;
    /**
     * Holds at most the one current async call with its callback; callbacks are built from a
     * handler on the main looper, and the CancelOnReset option is fixed here.
     */
    public final PendingModelCall m_pendingModelCall;

    public final Context m_context;

    /**
     * Stable id of the open row; gotoStartRow re-derives the position from it after refreshes and
     * resumes.
     */
    public long m_startRowId;
    /**
     * Position of the open row in the data source, shared by every state. Paging may set it to a
     * target row before a commit finishes.
     */
    public int m_currentRowViewModelIndex;

    public final StateDelegateFactory m_stateDelegateFactory;

    public final CytefenActivity m_activity;

    /**
     * Set once by onDestroy; the refresh and commit listeners drop their results when it is true.
     */
    public boolean m_destroyed;

    public RowEditorStateMachine(StateDelegateFactory stateDelegateFactory,
                          CytefenActivity activity,
                          RowEditorController.Listener listener,
                          RowEditorController.DataSource dataSource,
                          String backgroundKey) {
        m_activity = activity;
        m_context = m_activity.getActivity();
        m_stateDelegateFactory = stateDelegateFactory;

        m_listener = listener;
        m_dataSource = dataSource;

        m_backgroundKey = backgroundKey;

        // Pending-call callbacks are built from this main-looper handler, so the state changes
        // they trigger start from the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        m_pendingModelCall = new PendingModelCall(new CallbackFactory.FromHandler(handler),
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_pendingCallInfo = new HashMap<>();
    }

    /**
     * The flag chooses between onResumableDestroy, where the editing state parks its image load
     * for later, and onFinalDestroy. The null check makes a second call harmless, and m_destroyed
     * is set in either case.
     */
    public void onDestroy(boolean isResumingEditsLater) {
        if (m_currentState != null) {
            if (isResumingEditsLater) {
                m_currentState.onResumableDestroy();
            } else {
                m_currentState.onFinalDestroy();
            }

            m_currentState = null;
        }

        m_destroyed = true;
    }

    /**
     * Writes the three keys that canRestoreInstanceState and restoreInstanceState read. The state
     * is stored as its class name and later compared with the nested classes' getName(); the
     * state's delegate then adds its own entries.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putLong("selected_row_extra", m_startRowId);
        bundle.putInt("current_row_view_model_index", m_currentRowViewModelIndex);
        bundle.putString("current_state_extra", m_currentState.getClass().getName());

        m_currentState.onSaveInstanceState(bundle);
    }

    public void invalidateUI() {
        m_currentState.getDelegate().invalidateUI();
    }

    public long getStartRowId() {
        return m_startRowId;
    }

    /**
     * Looks up the position of m_startRowId; -1 means the row is gone, and then the index is left
     * unchanged and false is returned. Example: id 42 now at position 5 sets the index to 5 and
     * returns true.
     */
    public boolean gotoStartRow() {
        int rowViewModelIndex = m_dataSource.getRowViewModelIndexFromRowId(m_startRowId);
        if (rowViewModelIndex == -1) {
            return false;
        }

        m_currentRowViewModelIndex = rowViewModelIndex;
        return true;
    }

    /**
     * The edit context inserts the card and returns its id. A card data source is told that id
     * before the position lookup, and the editor then goes straight into editing.
     */
    public void addAndViewNewCard(AddCardParams addCardParams) {
        EditContext editContext = Assume.notNull(m_listener.getEditContext());
        m_startRowId = editContext.onInsertNewCard(addCardParams);

        if (m_dataSource instanceof CardEditorDataSource) {
            CardEditorDataSource cardEditorDataSource = (CardEditorDataSource) m_dataSource;
            cardEditorDataSource.setRowId(m_startRowId);
        }

        m_currentRowViewModelIndex = m_dataSource.getRowViewModelIndexFromRowId(m_startRowId);

        // StateEditing.start sets up the UI without invalidating it, so the caller invalidates
        // right after.
        createStateEditing(null).start();
        m_currentState.getDelegate().invalidateUI();
    }

    /**
     * A new row is appended through the edit context and opened in editing; an existing id opens
     * in viewing. If the row is not found, the editor finishes and asks for a refresh.
     */
    public void viewRowId(boolean isNewRow, Long rowId) {
        if (isNewRow) {
            EditContext editContext = Assume.notNull(m_listener.getEditContext());
            m_startRowId = editContext.onAddNewRowAtEnd();
        } else {
            m_startRowId = Assume.notNull(rowId);
        }

        if (gotoStartRow()) {
            if (isNewRow) {
                createStateEditing(null).start();
                m_currentState.getDelegate().invalidateUI();
            } else {
                createStateViewing().start();
            }
        } else {
            createStateFinishing().start(true);
        }
    }

    public void onDataSourceUpdated(RowEditorController.DataSource dataSource) {
        m_dataSource = dataSource;
    }

    /**
     * Static gate checked before restoring. It refuses a saved finishing state, a missing edit
     * context, and an invalid saved position. It also refuses an edit row that differs from the
     * saved position: example, saved 3 and edit row 4 gets reported, edits are abandoned, and
     * false is returned. A null edit row passes the sync check.
     */
    public static boolean canRestoreInstanceState(@NonNull Bundle bundle,
                                     @NonNull RowEditorController.Listener listener,
                                     @NonNull RowEditorController.DataSource dataSource) {
        String stateString = Assume.notNull(bundle.getString("current_state_extra"));
        if (stateString.equals(StateFinishing.class.getName())) {
            return false;
        }

        EditContext editContext = listener.getEditContext();
        if (editContext == null) {
            return false;
        }

        int rowViewModelIndex = bundle.getInt("current_row_view_model_index");

        Integer editRowIndex = editContext.getEditRowIndex();
        // The null check comes first because comparing the Integer with an int unboxes it.
        if (editRowIndex != null && editRowIndex != rowViewModelIndex) {
            final String message = "Editor row is out of sync with saved row";
            MetricsReporter.getInstance().reportException(new Exception(message), message);
            listener.abandonEditsAndExitEditMode();
            return false;
        }

        return dataSource.isValidRowViewModelIndex(rowViewModelIndex);
    }

    /**
     * Order matters: a parked image load is taken out first and, if it resumes, nothing else is
     * restored. A saved editing or committing state both come back as editing, so an interrupted
     * commit is not retried and the edits stay open. If the grid lost its edit row, the loss is
     * reported and the editor falls back to viewing.
     */
    public void restoreInstanceState(Bundle bundle) {
        m_startRowId = bundle.getLong("selected_row_extra");
        m_currentRowViewModelIndex = bundle.getInt("current_row_view_model_index");

        String stateName = Assume.notNull(bundle.getString("current_state_extra"));

        // removeFromBackground takes the entry out of the processor whether or not it can be
        // resumed below.
        BackgroundOperation.Future future = (BackgroundOperation.Future) AppController.getInstance().getBackgroundProcessor().removeFromBackground(m_backgroundKey);
        if (tryToResumeStateWithPendingCall(future, bundle)) {
            return;
        }

        boolean wasEditing = false;
        if (stateName.equals(StateEditing.class.getName())) {
            wasEditing = true;
        } else if (stateName.equals(StateCommitting.class.getName())) {
            wasEditing = true;
        }

        StateEditing editingState = null;
        if (wasEditing) {
            EditContext editContext = Assume.notNull(m_listener.getEditContext());
            if (editContext.getEditRowIndex() != null) {
                editingState = createStateEditing(bundle);
                editingState.resume(null);
            } else {
                String message = "Grid did not survive activity destruction. Failed to restore row edits.";
                MetricsReporter.getInstance().reportException(new Exception(message), message);
            }
        }

        if (editingState == null) {
            createStateViewing().start();
        }
    }

    /**
     * Returns true only when the future, its info and a string "operation" are all present and the
     * operation is "load_image"; then editing restarts and waits on the same future again. Any
     * other operation returns false, so the caller restores from the bundle instead.
     */
    public final boolean tryToResumeStateWithPendingCall(BackgroundOperation.Future background, Bundle bundle) {
        if (background == null || background.future == null || background.info == null) {
            return false;
        }

        Object value = background.info.get("operation");
        if (!(value instanceof String)) {
            return false;
        }

        switch ((String)value) {
            case "load_image":
                StateEditing stateEditing = createStateEditing(bundle);
                stateEditing.resume(background);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Null after onDestroy.
     */
    public StateDelegate getCurrentDelegate() {
        return m_currentState != null ? m_currentState.getDelegate() : null;
    }

    public void onBackPressed() {
        m_currentState.onBackPressed();
    }

    public void pageToRow(int rowViewModelIndex) {
        m_currentState.pageToRow(rowViewModelIndex);
    }

    /**
     * Only the viewing state overrides onStartEdit, so this is a no-op in every other state.
     */
    public void ensureEditState() {
        m_currentState.onStartEdit();
    }

    public void onChildActivityRefreshNeeded() {
        m_currentState.onChildActivityRefreshNeeded();
    }

    /**
     * Null-checked because the host may pause or resume after onDestroy cleared the state.
     */
    public void onPause() {
        if (m_currentState != null) {
            m_currentState.onPause();
        }
    }

    public void onResume() {
        if (m_currentState != null) {
            m_currentState.onResume();
        }
    }

    /**
     * STATES (each state talks to the UI through its StateDelegate)
     */

    public abstract class State {
        /**
         * Set once by initState, which also binds the delegate back to this state.
         */
        public StateDelegate m_delegate;

        /**
         * Reads the outer field, so every state sees the same position.
         */
        public final int getCurrentRowViewModelIndex() {
            return m_currentRowViewModelIndex;
        }

        public final void setDelegate(StateDelegate delegate) {
            m_delegate = delegate;
        }

        public abstract void pageToRow(int rowViewModelIndex);
        public void onBackPressed() {}
        public void onPause() {}
        public void onResume() {}
        public void onStartEdit() {}
        /**
         * By default the delegate saves its own data, and both destroy paths abandon any open
         * edits.
         */
        public void onSaveInstanceState(Bundle bundle) {
            m_delegate.onSaveInstanceState(bundle);
        }

        public void onResumableDestroy() {
            abandonEditsAndExitEditMode();
        }

        public void onFinalDestroy() {
            abandonEditsAndExitEditMode();
        }

        public void onChildActivityRefreshNeeded() {
            m_delegate.needsRefresh();
        }

        public StateDelegate getDelegate() {
            return m_delegate;
        }

        /**
         * Routes async errors to the UI. A null throwable goes straight to onFailure with no
         * alert; otherwise onFailure runs only after the error alert is dismissed.
         */
        public abstract class StateCallback extends BaseCallback {
            public abstract String getErrorMessage(Throwable t);

            public abstract void onFailure(Throwable t);

            @Override
            public final void onUnhandledException(final Throwable t) {
                if (t == null) {
                    onFailure(null);
                } else {
                    getDelegate().errorAlert(getErrorMessage(t), () -> onFailure(t));
                }
            }

            @Override
            public final void onServerUnauthorized(final CallException ex) {
                // Error code 2001 shows the account-locked dialog and fails after it closes. Any
                // other unauthorized code starts a logout and finishes without a refresh.
                if (ex.getErrorCode() == 2001) {
                    getDelegate().onAccountLocked(ex, () -> onFailure(ex));
                } else {
                    AppController.getInstance().getLoginStateController().initiateLogout(m_context, 3);
                    createStateFinishing().start(false);
                }
            }

            /**
             * Returns true to mark the case handled; the logout starts only when the alert is
             * dismissed.
             */
            @Override
            public final boolean onWelcomeScreenNeeded() {
                m_activity.errorAlert(m_context.getString(R.string.welcome_error_login_again),
                        () -> AppController.getInstance().getLoginStateController().initiateLogout(m_context, 0));
                return true;
            }
        }
    }

    /**
     * Viewing keeps swiping unlocked so the user can page between rows without saving.
     */
    public final class StateViewing extends State {
        public void start() {
            getDelegate().setupUi();
            getDelegate().invalidateUI();
            getDelegate().lockSwiping(false);
        }

        @Override
        public void pageToRow(int rowViewModelIndex) {
            // Updates the id as well as the index, so a later gotoStartRow follows the row the
            // user paged to.
            m_startRowId = m_dataSource.getRow(rowViewModelIndex).getId();
            m_currentRowViewModelIndex = rowViewModelIndex;
            getDelegate().setupUi();
        }

        @Override
        public void onStartEdit() {
            createStateEditing(null).start();
        }

        /**
         * Viewing gives up edit mode while paused and takes it back on resume.
         */
        @Override
        public void onPause() {
            m_listener.abandonEditsAndExitEditMode();
        }

        @Override
        public void onResume() {
            // Edit mode is requested with 2000 only when no edit context exists. If that fails,
            // the editor reports and finishes; if the row has vanished meanwhile, it finishes with
            // a refresh.
            if (m_listener.getEditContext() == null && !m_listener.enterEditMode(2000)) {
                onCannotStart();
                return;
            }

            if (!gotoStartRow()) {
                onRowNotFound();
            }
        }

        /**
         * Unlike the base behaviour of marking the delegate, viewing ends the editor with a
         * refresh.
         */
        @Override
        public void onChildActivityRefreshNeeded() {
            createStateFinishing().start(true);
        }

        /**
         * Edits are abandoned before the no-op base call.
         */
        @Override
        public void onBackPressed() {
            abandonEditsAndExitEditMode();
            super.onBackPressed();
        }
    }

    /**
     * start marks the current position as the edit row in the edit context before the UI is built.
     */
    public final class StateEditing extends State {
        public void start() {
            EditContext editContext = Assume.notNull(m_listener.getEditContext());
            editContext.editRow(m_currentRowViewModelIndex);

            getDelegate().setupUi();
            getDelegate().lockSwiping(false);
        }

        /**
         * background is non-null only when coming from tryToResumeStateWithPendingCall. The casts
         * rely on the info and future shapes written by enterWaitingForImage.
         */
        public void resume(@Nullable BackgroundOperation.Future background) {
            start();
            getDelegate().invalidateUI();

            if (background != null) {
                int column = (Integer) background.info.get("columnPosition");
                enterWaitingForImage((CallbackFuture<LocalBitmap>)background.future, column);
            }
        }

        /**
         * Reverts any half-finished cell edit. It then detaches the pending future and parks it
         * with its info under the background key, so restoreInstanceState can pick it up. Edits
         * are not abandoned here, unlike the base version.
         */
        @Override
        public void onResumableDestroy() {
            EditContext editContext = m_listener.getEditContext();
            if (editContext != null) {
                CellEditor editor = editContext.getCellEditor();
                if (editor != null) {
                    editor.onRevertCellEdit(false);
                }
            }

            CallbackFuture future = m_pendingModelCall.detach();

            if (future != null) {
                BackgroundOperation.Future keepInBackground = new BackgroundOperation.Future(m_pendingCallInfo, future);
                AppController.getInstance().getBackgroundProcessor().keepInBackground(m_context, m_backgroundKey, keepInBackground);
            }

            // Runs after the future has been taken out by detach above.
            m_pendingModelCall.detachAndCancel();
        }

        /**
         * The pending load is cancelled before the base class abandons the edits.
         */
        @Override
        public void onFinalDestroy() {
            m_pendingModelCall.detachAndCancel();
            super.onFinalDestroy();
        }

        @Override
        public void onBackPressed() {
            m_pendingModelCall.detachAndCancel();
            abandonEditsAndExitEditMode();
            super.onBackPressed();
        }

        /**
         * Paging while editing sets the index to the target and commits without exiting. On
         * success the commit views the target row; on failure onSaveFailed moves the index back to
         * the edit row.
         */
        @Override
        public void pageToRow(int rowViewModelIndex) {
            m_currentRowViewModelIndex = rowViewModelIndex;
            save(false);
        }

        public void save(boolean saveAndClose) {
            createStateCommitting().start(saveAndClose);
        }

        /**
         * The bitmap is built on the global async queue, off the calling thread.
         */
        public void loadImage(final ExternalFile externalFile, final ContentResolver contentResolver, final int positionInRow) {
            CallbackFuture<LocalBitmap> futureBitmapFromFile =
                Dispatcher.getGlobal().getAsyncQueue().submit(() -> new LocalBitmap(externalFile, contentResolver));

            enterWaitingForImage(futureBitmapFromFile, positionInRow);
        }

        /**
         * Cancelling the progress dialog cancels the future. On success the image goes into the
         * current row at the given column; on failure the cannot_read_image alert is shown and
         * nothing else happens. The info map is cleared and refilled so a resumable destroy can
         * park this exact call.
         */
        public final void enterWaitingForImage(final CallbackFuture<LocalBitmap> futureLocalFile, final int columnPosition) {
            getDelegate().showProgress(m_context.getString(R.string.loading_image), dialog -> futureLocalFile.cancel(false));
            m_pendingModelCall.setCurrent(futureLocalFile, new StateCallback() {
                @Override
                public void clearProgress() {
                    getDelegate().dismissActiveDialog();
                }

                @Override
                public void onSuccess() {
                    LocalBitmap val = AsyncUtil.getGuaranteedImmediateSuccess(futureLocalFile);
                    getDelegate().onInsertImageInCell(val, m_currentRowViewModelIndex, columnPosition);
                }

                @Override
                public String getErrorMessage(Throwable t) {
                    return m_context.getString(R.string.cannot_read_image);
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });

            m_pendingCallInfo.clear();
            m_pendingCallInfo.put("operation", "load_image");
            m_pendingCallInfo.put("columnPosition", columnPosition);
        }
    }

    /**
     * Refreshing abandons edits first, then locks swiping while the grid reloads; paging is
     * ignored in this state.
     */
    public final class StateRefreshing extends State {
        public void start() {
            abandonEditsAndExitEditMode();
            enter();
        }

        public final void enter() {
            getDelegate().setupUi();
            getDelegate().lockSwiping(true);
            getDelegate().resetStatus();
            m_listener.refreshGrid(null, true, new GridViewModel.RefreshGridListener() {
                @Override
                public void onShowProgress() {
                    getDelegate().showDelayedProgress(m_context.getString(R.string.saved_refreshing), null);
                }

                @Override
                public void onClearProgress() {
                    // The result callbacks below are dropped once the machine is destroyed.
                    if (!m_destroyed) {
                        getDelegate().dismissActiveDialog();
                    }
                }

                @Override
                public void onSuccess() {
                    if (!m_destroyed) {
                        onRefreshSucceeded();
                    }
                }

                @Override
                public void onGridNotFound() {
                    if (!m_destroyed) {
                        onRefreshFailed();
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    if (!m_destroyed) {
                        onRefreshFailed();
                    }
                }
            });
        }

        /**
         * Re-enters edit mode, finds the row by id again and shows the sheet_changed alert before
         * switching to viewing. A failed edit-mode entry reports and finishes; a missing row
         * finishes with a refresh.
         */
        public final void onRefreshSucceeded() {
            if (!m_listener.enterEditMode(2000)) {
                onCannotStart();
            } else if (!gotoStartRow()) {
                onRowNotFound();
            } else {
                getDelegate().invalidateUI();
                getDelegate().errorAlert(m_context.getString(R.string.sheet_changed), null);
                createStateViewing().start();
            }
        }

        /**
         * Both a failed refresh and a missing grid end the editor with a refresh request.
         */
        public final void onRefreshFailed() {
            createStateFinishing().start(true);
        }

        @Override
        public void pageToRow(int rowViewModelIndex) {
        }
    }

    /**
     * Swiping stays locked while the commit runs; isExiting is captured by the listener and
     * decides the outcome in onSaveSucceeded.
     */
    public final class StateCommitting extends State {
        public void start(boolean isExiting) {
            getDelegate().setupUi();
            getDelegate().lockSwiping(true);

            m_listener.commitEdits(new GridViewModel.CommitEditsListener() {
                @Override
                public void onSuccess(boolean needsRefresh) {
                    if (m_destroyed) {
                        return;
                    }

                    StateDelegate delegate = getDelegate();
                    // This is the committing delegate, since this state is current while the
                    // commit runs.
                    if (delegate instanceof SaveListener) {
                        SaveListener saver = (SaveListener) delegate;

                        saver.onSaveSuccessful();
                    }

                    onSaveSucceeded(needsRefresh, isExiting);
                }

                @Override
                public void onRowNotFound() {
                    if (m_destroyed) {
                        return;
                    }

                    onRowNotFoundError();
                }

                @Override
                public void onFailure(Throwable ex) {
                    if (m_destroyed) {
                        return;
                    }

                    onSaveFailed(ex);
                }

                @Override
                public String getErrorMessage(Throwable ex) {
                    return GridErrorUtil.getGridEditErrorMessage(m_context, ex);
                }

                @Nullable
                @Override
                public SaveTrigger getSaveTrigger() {
                    StateDelegate delegate = getDelegate();
                    if (delegate instanceof SaveListener) {
                        SaveListener saver = (SaveListener) delegate;

                        return saver.getSaveTrigger();
                    }

                    return null;
                }
            });
        }

        /**
         * An exiting save optionally marks the delegate for a refresh, then closes. Otherwise a
         * refresh need moves to refreshing, and a plain success views the row at the current
         * index. Example: paging from position 3 to 4 commits, reads the id of row 4 here and
         * views it.
         */
        public final void onSaveSucceeded(boolean needsRefresh, boolean isExiting) {
            m_listener.postSaveMetric();
            if (isExiting) {
                if (needsRefresh) {
                    onChildActivityRefreshNeeded();
                }

                m_listener.closeMe();
            } else if (needsRefresh) {
                createStateRefreshing().start();
            } else {
                m_startRowId = m_dataSource.getRow(m_currentRowViewModelIndex).getId();
                getDelegate().invalidateUI();
                createStateViewing().start();
            }
        }

        /**
         * Marks the delegate for a refresh, shows error_1006, and finishes with a refresh once the
         * alert is dismissed.
         */
        public final void onRowNotFoundError() {
            StateDelegate delegate = Assume.notNull(getCurrentDelegate());
            delegate.needsRefresh();
            delegate.errorAlert(m_context.getString(R.string.error_1006), () -> createStateFinishing().start(true));
        }

        /**
         * Only a CallException with code 1064 counts, and that only adds a refresh mark in
         * onSaveFailed.
         */
        public final boolean causedByStaleSheet(Throwable ex) {
            return ex instanceof CallException && ((CallException) ex).getErrorCode() == 1064;
        }

        /**
         * If an edit row still exists, the index goes back to it, undoing any paging target, and
         * editing resumes with the user's changes. Without an edit row, the editor finishes with a
         * refresh.
         */
        public final void onSaveFailed(Throwable ex) {
            final boolean isStaleSheet = causedByStaleSheet(ex);

            EditContext editContext = m_listener.getEditContext();
            if (editContext != null && editContext.getEditRowIndex() != null) {
                if (isStaleSheet) {
                    Assume.notNull(getCurrentDelegate()).needsRefresh();
                }

                m_currentRowViewModelIndex = editContext.getEditRowIndex();
                getDelegate().invalidateUI();
                createStateEditing(null).start();
            } else {
                createStateFinishing().start(true);
            }
        }

        /**
         * Does nothing, so the open edits survive recreation and restoreInstanceState reopens them
         * as editing.
         */
        @Override
        public void onResumableDestroy() {
        }

        /**
         * Only records the target; onSaveSucceeded reads it after the commit.
         */
        @Override
        public void pageToRow(int rowViewModelIndex) {
            m_currentRowViewModelIndex = rowViewModelIndex;
        }
    }

    /**
     * Abandons edits and then lets the delegate close the editor; paging is ignored.
     */
    public final class StateFinishing extends State {
        public void start(boolean needsRefresh) {
            abandonEditsAndExitEditMode();
            getDelegate().finish(needsRefresh);
        }

        @Override
        public void pageToRow(int rowViewModelIndex) {}
    }

    /**
     * Each state object gets its own delegate, and setState binds the delegate back to that state.
     */
    public interface StateDelegate<S extends State> {
        void setState(S state);
        void finish(boolean needsRefresh);

        void setupUi();
        void onInsertImageInCell(LocalBitmap bitmap, int rowViewModelIndex, int columnViewModelIndex);
        void invalidateUI();

        void showProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener);
        void showDelayedProgress(CharSequence message, DialogInterface.OnCancelListener cancelListener);
        void dismissActiveDialog();

        void errorAlert(CharSequence message, DialogTracker.OnErrorDismissListener dismissHandler);

        void lockSwiping(boolean disabled);

        void onAccountLocked(final CallException ex, final DialogTracker.OnErrorDismissListener dismissListener);

        void needsRefresh();

        void resetStatus();

        void onSaveInstanceState(Bundle bundle);

        void setIsAbandoningEdits(boolean isAbandoningEdits);
    }

    /**
     * Does nothing without an edit context. The flag is raised on the current delegate around the
     * abandon call and its redraw. Since callers such as StateFinishing.start run after initState,
     * that is the new state's delegate.
     */
    public void abandonEditsAndExitEditMode() {
        if (m_listener.getEditContext() != null) {
            getCurrentDelegate().setIsAbandoningEdits(true);
            m_listener.abandonEditsAndExitEditMode();
            if (m_currentState != null) {
                m_currentState.getDelegate().invalidateUI();
            }
            getCurrentDelegate().setIsAbandoningEdits(false);
        }
    }

    /**
     * The previous state is dropped without any callback, and the new one is current before its
     * start method runs.
     */
    public final <S extends State> void initState(S newState, StateDelegate<S> stateDelegate) {
        newState.setDelegate(stateDelegate);
        stateDelegate.setState(newState);
        m_currentState = newState;
    }

    public final StateViewing createStateViewing() {
        StateViewing newState = new StateViewing();
        initState(newState, m_stateDelegateFactory.createStateViewingDelegate());
        return newState;
    }

    public final StateEditing createStateEditing(Bundle bundle) {
        StateEditing newState = new StateEditing();
        initState(newState, m_stateDelegateFactory.createStateEditingDelegate(bundle));
        return newState;
    }

    public final StateCommitting createStateCommitting() {
        StateCommitting newState = new StateCommitting();
        initState(newState, m_stateDelegateFactory.createStateCommittingDelegate());
        return newState;
    }

    public final StateRefreshing createStateRefreshing() {
        StateRefreshing newState = new StateRefreshing();
        initState(newState, m_stateDelegateFactory.createStateRefreshingDelegate());
        return newState;
    }

    public final StateFinishing createStateFinishing() {
        StateFinishing newState = new StateFinishing();
        initState(newState, m_stateDelegateFactory.createStateFinishingDelegate());
        return newState;
    }

    /**
     * A missing row ends the editor with a refresh.
     */
    public final void onRowNotFound() {
        createStateFinishing().start(true);
    }

    /**
     * Reports the failure, then finishes without a refresh.
     */
    public final void onCannotStart() {
        MetricsReporter.getInstance().reportException(new Exception("RowEditorStateMachine failed to start"), "RowEditorStateMachine failed to start");
        createStateFinishing().start(false);
    }
}
