/*
 * Abstract view model that holds the data a sheet grid view draws, rebuilds it off the UI thread
 * and reports load and save progress. Server refreshes and edit commits hand a future to the
 * per-model sequential reload queue; the queued task waits for it and then runs the subclass's
 * makeReloadCall. The result comes back through a DefaultCallback to setLoadResult, which swaps
 * the atomic data reference, recreates any edit context and notifies the Listener and update
 * listeners. Each save or refresh moves m_updateState (UPDATING, REFRESHING, UP_TO_DATE) and
 * pushes it to state listeners, while metrics traces are started on save and stopped when the save
 * or refresh ends. Commits also leave a "commit" background entry that restoreCommitOperation can
 * later pick up to reconnect to the same commit.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.BackgroundOperation;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.OnMessageChangeListener;
import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasure;
import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasureFactory;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridDisplayCache;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.sheetengine.changedescriptor.SheetChangeDescriptorWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.firebase.Attribute;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.GridViewType;
import com.cytefen.android.metrics.firebase.Label;
import com.cytefen.android.metrics.firebase.LoadResult;
import com.cytefen.android.metrics.firebase.RequiredRefresh;
import com.cytefen.android.metrics.firebase.SaveResult;
import com.cytefen.android.metrics.firebase.SaveTrigger;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GridEditor;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ListenerSet;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.mobileshared.sheetengine.data.Sheet;
import com.cytefen.smsheet.EditValue;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Grid ViewModel with action to support applying cards settings to GridViewModel
 */
public abstract class GridViewModel
{
    /**
     * Shared call object used both when a listener is added and on every notification; the lambda
     * reads m_updateState and m_updateStateMessage when it runs, not when the field is created, so
     * each listener gets the values set at that moment.
     */
    public final ListenerSet.ListenerCall<GridUpdateStateListener> m_notifyUpdateStateChanged = (listener) ->
    {
        listener.onStateChanged(this.m_updateState, this.m_updateStateMessage);
    };

    public final BitmapCache m_bitmapCache;
    /**
     * Current drawable data, swapped by setData and setLoadResult and read by getCurrentData; null
     * before the first load and after destroy. It is also read from tasks on the reload queue, for
     * example inside refreshAndReload, which is why it is held in an AtomicReference.
     */
    public final AtomicReference<GridViewModelData> m_dataReference;
    public final DrawScale m_scale;
    public final GridDisplayCache m_displayCache;
    public final GridDisplayState m_gridDisplayState;
    public final CalendarDisplayState m_calendarDisplayState;
    public final GanttDisplayState m_ganttDisplayState;
    /**
     * Tracks the reload started by reloadData; built with the CancelOnReset option, and destroy
     * detaches and cancels it so its callback is no longer tied to this model.
     */
    public final PendingModelCall m_loadDataCall;
    public final Grid m_grid;
    public final ListenerSet<GridUpdateStateListener> m_updateStateListenerSet = new ListenerSet<>();
    public final ListenerSet<UpdateListener> m_updateListeners = new ListenerSet<>();
    public final CellStyleManager m_cellStyleManager;
    public final Resources m_resources;
    /**
     * Sequential queue on which every reload, refresh-and-reload, settings application and edit
     * rebuild runs, one after another, so two rebuilds of the data never overlap.
     */
    public final Dispatcher.Queue m_reloadDataQueue;
    public final ConversationsRepository m_conversationsRepository;
    public final HomeRepository m_homeRepository;
    public final EnvironmentSettingsProvider m_environmentSettingsProvider;
    /**
     * Fixed at construction; commitEdits turns on continuous save only when this is true and the
     * commit comes from grid view.
     */
    public final boolean m_isContinuousSaveEnabled;

    public Listener m_listener;
    /**
     * Non-null only while editing: set by enterEditMode or restoreEditContext, and cleared by
     * abandonEditsAndExitEditMode; recreateEditContext replaces it only when one exists.
     */
    public @Nullable EditContext m_editContext;
    public @Nullable CellDrawMeasureFactory m_cellDrawMeasureFactory;
    /**
     * Instance created from the factory in setCellDrawMeasureFactory; setLoadResult asserts it is
     * non-null when scaling new data, so the factory must be set before any load result is
     * applied.
     */
    public @Nullable CellDrawMeasure m_cellDrawMeasure;
    public OptimizationProvider m_optimizationProvider;
    public GanttListener m_ganttListener;
    /**
     * Written on the reload queue by editAndRebuildViewModel and read once through
     * getAndClearAddedRowId; it is overwritten only when an edit added a row.
     */
    public @Nullable Long m_addedRowId;
    /**
     * Written on the reload queue after every awaited edit (null when the edit produced no result)
     * and read once through getAndClearEditedRowId.
     */
    public @Nullable Long m_editedRowId;
    public @Nullable GridFirstLoadCachedData m_gridFirstLoadCachedData;
    /**
     * Message paired with m_updateState; both are sent together by m_notifyUpdateStateChanged, and
     * a null message leaves the display choice to DefaultGridUpdateStateListener.
     */
    public OnMessageChangeListener.GridMessage m_updateStateMessage;
    public GridUpdateState m_updateState = GridUpdateState.NOT_INITIALIZED;
    /**
     * Compared with the sheet's version in ReloadGridCallback.onSuccess; equal values after a
     * user-triggered refresh mean the refresh brought no new sheet version.
     */
    public long previousSheetVersion;

    // Note that some metrics events are contingent on knowing whether the last
    // refresh was automatic or user-initiated.
    public boolean m_isReport = true;
    /**
     * Set by setTriggeredByUser; ReloadGridCallback.onSuccess clears it after its version check,
     * which happens only when m_isReport is false.
     */
    public boolean m_refreshTriggered;

    /**
     * Turns update-state changes into message display: a busy state (UPDATING or REFRESHING) shows
     * its message persistently, leaving a busy state with a message shows it with a timeout, and
     * anything else dismisses the message. Example: UPDATING with SAVING shows SAVING; then
     * UP_TO_DATE with SAVED shows SAVED with a timeout, because the previous state was UPDATING.
     */
    public static class DefaultGridUpdateStateListener implements GridViewModel.GridUpdateStateListener
    {
        public final OnMessageChangeListener m_onMessageChangeListener;
        /**
         * Null until the first onStateChanged call; it holds the previous state so the method can
         * tell whether it is leaving a busy state.
         */
        @Nullable public GridUpdateState m_currentState;
        @Nullable public OnStateChangeListener m_onStateChangeListener;

        public DefaultGridUpdateStateListener(OnMessageChangeListener onMessageChangeListener)
        {
            this.m_onMessageChangeListener = onMessageChangeListener;
        }

        public DefaultGridUpdateStateListener(OnMessageChangeListener onMessageChangeListener,
                @NonNull OnStateChangeListener onStateChangeListener)
        {
            this.m_onMessageChangeListener = onMessageChangeListener;
            this.m_onStateChangeListener = onStateChangeListener;
        }

        @Override
        public void onStateChanged(GridUpdateState currentState, OnMessageChangeListener.GridMessage message)
        {
            // A busy state with a null message, as in expandRow's onSaveStarted(null, null),
            // leaves whatever message is already shown in place.
            if (currentState == GridUpdateState.UPDATING || currentState == GridUpdateState.REFRESHING)
            {
                if (message != null)
                {
                    m_onMessageChangeListener.showActiveMessage(message);
                }
            }
            else if (message != null && (m_currentState == GridUpdateState.UPDATING || m_currentState == GridUpdateState.REFRESHING))
            {
                m_onMessageChangeListener.showActiveMessageWithTimeout(message);
            }
            else
            {
                // Reached for a non-busy state that either has no message or was not entered from
                // a busy state; for example NOT_INITIALIZED followed by UP_TO_DATE with a message
                // still dismisses.
                m_onMessageChangeListener.dismissActiveMessageImmediately();
            }

            // Updated only after the message choice, so the comparison above always sees the
            // previous state.
            m_currentState = currentState;

            // Only the two-argument constructor sets this; with the one-argument constructor,
            // state changes affect messages only.
            if (m_onStateChangeListener != null)
            {
                m_onStateChangeListener.onStateChanged(currentState);
            }
        }

        public GridUpdateState getCurrentState()
        {
            return m_currentState;
        }

        public interface OnStateChangeListener
        {
            void onStateChanged(GridUpdateState currentState);
        }
    }

    /**
     * Construct the GridViewModel.
     * @param grid the grid that we will view
     * @param resources resources used to get display strings
     * @param settings display settings of the grid
     * @param callbackFactory callback factory used to dispatch asynchronous calls
     * @param bitmapCache the application's bitmap cache
     * @param conversationsRepository application wide conversations repository
     * @param homeRepository repository for current home screen state
     */
    public GridViewModel(@NonNull Grid grid,
            @NonNull Resources.Theme theme,
            @NonNull Resources resources,
            @NonNull GridViewSettings settings,
            @NonNull CallbackFactory callbackFactory,
            @Nullable BitmapCache bitmapCache,
            @NonNull ConversationsRepository conversationsRepository,
            @NonNull HomeRepository homeRepository,
            @NonNull EnvironmentSettingsProvider environmentSettingsProvider,
            boolean isContinuousSaveEnabled)
    {
        // Starts with a draw scale of 1.0, an empty data reference and fresh display states. The
        // reload queue is a new sequential queue from the global dispatcher, so ordering is kept
        // per view model and not across models.
        m_grid = grid;
        m_resources = resources;
        m_homeRepository = homeRepository;
        m_environmentSettingsProvider = environmentSettingsProvider;
        m_scale = new DrawScale(1.0f);
        m_displayCache = new GridDisplayCache(resources, settings);
        m_cellStyleManager = new CellStyleManager();
        m_bitmapCache = bitmapCache;
        m_dataReference = new AtomicReference<>(null);
        m_gridDisplayState = new GridDisplayState();
        m_calendarDisplayState = new CalendarDisplayState();
        m_ganttDisplayState = new GanttDisplayState();
        m_loadDataCall = new PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_reloadDataQueue = Dispatcher.getGlobal().newSequentialQueue();
        m_conversationsRepository = conversationsRepository;
        m_isContinuousSaveEnabled = isContinuousSaveEnabled;
    }

    /**
     * Tears down in order: the edit context is destroyed, the listener is dropped, the pending
     * load is detached and cancelled, and the current data's async linkify is cancelled before the
     * reference is cleared. After this, getCurrentData returns null.
     */
    public void destroy()
    {
        EditContext editContext = m_editContext;

        if (editContext != null)
        {
            editContext.destroy();
        }

        m_listener = null;
        m_loadDataCall.detachAndCancel();
        cleanupOldData();
        m_dataReference.set(null);
    }

    /**
     * Cancels the async linkify of the data that is about to be replaced or dropped; setData,
     * setLoadResult and destroy call it before touching the reference. It does nothing when no
     * data is loaded.
     */
    public final void cleanupOldData()
    {
        GridViewModelData oldData = m_dataReference.get();

        if (oldData != null)
        {
            oldData.cancelAyncLinkify();
        }
    }

    public final void setListener(@Nullable Listener listener)
    {
        m_listener = listener;
    }

    public final void setGanttListener(@Nullable GanttListener ganttListener)
    {
        m_ganttListener = ganttListener;
    }

    public GanttListener getGanttListener()
    {
        return m_ganttListener;
    }

    public final void setOptimizationProvider(OptimizationProvider optimizationProvider)
    {
        m_optimizationProvider = optimizationProvider;
    }

    public OptimizationProvider getOptimizationProvider()
    {
        return m_optimizationProvider;
    }

    /**
     * The factory is kept for newCellDrawMeasure, and one instance is created now for
     * getCellDrawMeasure and for the scaling step in setLoadResult.
     */
    public final void setCellDrawMeasureFactory(@NonNull CellDrawMeasureFactory factory)
    {
        m_cellDrawMeasureFactory = factory;
        m_cellDrawMeasure = factory.newInstance();
    }

    public DrawScale getDrawScale()
    {
        return m_scale;
    }

    public GridDisplayCache getDisplayCache()
    {
        return m_displayCache;
    }

    public CellStyleManager getCellStyleManager()
    {
        return m_cellStyleManager;
    }

    @Nullable
    public BitmapCache getBitmapCache()
    {
        return m_bitmapCache;
    }

    public ConversationsRepository getConversationsRepository()
    {
        return m_conversationsRepository;
    }

    /**
     * Creates a data source of the model for use in row editor.
     * @return created data source
     */
    public RowEditorController.DataSource createRowEditorDataSource()
    {
        // Note the reference to getCurrentData() being captured by the returned data source.
        final GridViewModelData data = getCurrentData();

        // If no data has been loaded yet, the snapshot passed here is null.
        return new RowEditorDataSource(data);
    }

    public RowEditorController.DataSource createSheetSummaryDataSource()
    {
        // Note the reference to getCurrentData() being captured by the returned data source.
        final GridViewModelData data = getCurrentData();

        return new SheetSummaryDataSource(data);
    }

    public RowEditorController.DataSource createWorkAppRowEditorDataSource()
    {
        // Note the reference to getCurrentData() being captured by the returned data source.
        final GridViewModelData data = getCurrentData();

        return new WorkAppRowEditorDataSource(data);
    }

    public abstract Label getGridSaveMetricsLabel();

    public abstract Label getGridUiAvailableMetricsLabel();

    /**
     * Refresh with no target position, a forced reload and no measuring start row, reported
     * through m_refreshGridListener, which forwards to m_listener.
     */
    public void refreshGrid(CytefenActivity activity)
    {
        refreshGrid(activity, null, true, null);
    }

    /**
     * ReloadGridCallback.onSuccess reads both flags to decide whether to report the
     * refresh-with-no-sheet-changes action; that report requires triggeredByUser true and isReport
     * false.
     */
    public void setTriggeredByUser(boolean triggeredByUser, boolean isReport)
    {
        m_refreshTriggered = triggeredByUser;
        m_isReport = isReport;
    }

    /**
     * Refresh the grid.
     * @param activity the activity that will show progress and error conditions if necessary
     * @param position Position to set after the refresh completes,
     *                 in the terms of the new data set. May be null.
     * @param forceReload whether the reload is forced
     * @param measureStartRowId Row id from which we should start measuring rows.
     */
    public void refreshGrid(CytefenActivity activity, RowPosition position, boolean forceReload, Long measureStartRowId)
    {
        // Uses the internal m_refreshGridListener, so progress and errors reach whatever Listener
        // is set when each callback fires.
        refreshGrid(activity, position, forceReload, measureStartRowId, m_refreshGridListener);
    }

    public abstract void refreshGrid(CytefenActivity activity, RowPosition position, boolean forceReload,
            Long measureStartRowId, RefreshGridListener refreshGridListener);

    /**
     * Forwards refresh events to the current Listener. onShowProgress and onGridNotFound call it
     * without a null check, so a listener must be set while a refresh can start or report
     * not-found; the other callbacks skip when it is null. onSuccess is empty because
     * ReloadGridCallback has already applied the data through setLoadResult before calling it.
     */
    public final RefreshGridListener m_refreshGridListener = new RefreshGridListener()
    {
        @Override
        public void onShowProgress()
        {
            getListener().onShowLoadProgress();
        }

        @Override
        public void onClearProgress()
        {
            if (getListener() != null)
            {
                getListener().onClearLoadProgress();
            }
        }

        @Override
        public void onSuccess()
        {
        }

        @Override
        public void onGridNotFound()
        {
            getListener().onGridNotFound();
        }

        @Override
        public void onFailure(Throwable ex)
        {
            // A null throwable is ignored and not forwarded to the listener.
            if (ex == null)
            {
                return;
            }

            if (getListener() != null)
            {
                getListener().onFailure(ex);
            }
        }

        @Override
        public void onRoadBlockScreenNeeded()
        {
            if (getListener() != null)
            {
                getListener().onRoadBlockScreenNeeded();
            }
        }

        @Override
        public void onMfaOtpScreenNeeded()
        {
            if (getListener() != null)
            {
                getListener().onMfaOtpScreenNeeded();
            }
        }
    };

    public void reloadData(@NonNull CytefenActivity activity)
    {
        reloadData(activity, null, null);
    }

    public void reloadData(@NonNull CytefenActivity activity, @Nullable GridViewModelData originalData, @Nullable GridEventSheetChanges gridEventSheetChanges)
    {
        // The reload is queued behind any other queued work and gets no position or data change,
        // only the original data and sheet changes passed in.
        CallbackFuture<ReloadDataResult> call = m_reloadDataQueue.submit(makeReloadCall(null, null, originalData, gridEventSheetChanges));
        // The callback is tied to m_loadDataCall, which destroy detaches and cancels. On success,
        // the same sheet changes go to setLoadResult so onDataChanged can tell a partial rebuild
        // from a structural one.
        m_loadDataCall.setCurrent(call, new DefaultCallback<ReloadDataResult>(activity, call)
        {
            @Override
            public void clearProgress()
            {
                if (getListener() != null)
                {
                    getListener().onClearLoadProgress();
                }
            }

            @Override
            public void onSuccess(ReloadDataResult result)
            {
                setLoadResult(result, gridEventSheetChanges);
            }

            @Override
            public void onFailure(Throwable ex)
            {
                // Calls the listener without a null check, unlike clearProgress above.
                getListener().onFailure(ex);
            }
        });
    }

    @Nullable
    public GridViewModelData getCurrentData()
    {
        return m_dataReference.get();
    }

    public GridDisplayState getGridDisplayState()
    {
        return m_gridDisplayState;
    }

    public GanttDisplayState getGanttDisplayState()
    {
        return m_ganttDisplayState;
    }

    public CalendarDisplayState getCalendarDisplayState()
    {
        return m_calendarDisplayState;
    }

    /**
     * Each of these setters saves the grid right after the change, so the mobile-view preference
     * is persisted at once.
     */
    public void setLastMobileViewFieldsToDisplay(String fieldsToDisplay)
    {
        m_grid.setLastMobileViewFieldsToDisplay(fieldsToDisplay);
        m_grid.save();
    }

    public String getLastMobileViewFieldsToDisplay()
    {
        return m_grid.getLastMobileViewFieldsToDisplay();
    }

    public boolean getMobileViewIsInCompactMode()
    {
        return m_grid.getMobileViewIsInCompactMode();
    }

    public void setMobileViewIsInCompactMode(boolean inCompactMode)
    {
        m_grid.setMobileViewIsInCompactMode(inCompactMode);
        m_grid.save();
    }

    /**
     * Returns the last refreshed date of the grid.
     */
    public long getLastRefreshedDate()
    {
        return m_grid.getLastRefreshedDate();
    }

    /**
     * Activates edit mode in the grid.
     *
     * @return true if edit mode was entered, false if the edit could not be started
     */
    public boolean enterEditMode(long timeoutMS)
    {
        // Edit mode requires the editor to start an edit within timeoutMS. An existing edit
        // context is reused; one is created only when none exists.
        if (getGrid().getEditor().startEdit(timeoutMS).isFailure())
        {
            return false;
        }

        if (m_editContext == null)
        {
            m_editContext = new EditContext(this);
        }
        // The Exception is created only to capture the call stack for the log; it is never thrown.
        Logger.v(new Exception("entered edit mode"), "EIG - GridViewModel.enterEditMode");
        return true;
    }

    public EditContext getEditContext()
    {
        return m_editContext;
    }

    /**
     * Returns false when not in edit mode. The context is cleared after it is destroyed, so a
     * later recreateEditContext does not rebuild it.
     */
    public boolean abandonEditsAndExitEditMode()
    {
        if (m_editContext == null) return false;
        m_editContext.abandonEditsAndExitEditMode();
        m_editContext.destroy();
        m_editContext = null;
        return true;
    }

    /**
     * Get the edit value from the grid for an edit operation
     * SheetEngineWrapper lock is acquired here and must be called in a thread safe manner.
     */
    public EditValue getEditValue(int columnViewModelIndex, int rowViewModelIndex)
    {
        // View model indexes are one-based and engine indexes zero-based, so view (column 1, row
        // 3) reads engine cell (0, 2). The read lock is released in finally even if the lookup
        // throws.
        EditValue value;

        SheetEngineWrapper wrapper = getGrid().getSheetEngineWrapper();
        wrapper.lockForRead();
        try
        {
            value = wrapper.getEditValue(columnViewModelIndex - 1, rowViewModelIndex - 1);
        }
        finally
        {
            wrapper.unlockForRead();
        }

        return value;
    }

    public CellDrawMeasure getCellDrawMeasure()
    {
        return m_cellDrawMeasure;
    }

    @Nullable
    public final SheetEngineWrapper getSheetEngineWrapper()
    {
        return m_grid.getSheetEngineWrapper();
    }

    @Nullable
    public final Sheet getKMMEngineSheet()
    {
        return m_grid.getKMMEngineSheet();
    }

    public Grid getGrid()
    {
        return m_grid;
    }

    /**
     * Determines if the grid is a favorite. Outside the gov environment the
     * flag is looked up in the home repository first; otherwise the grid's own
     * favorite flag is used.
     * @return true if the grid is a favorite
     */
    public boolean isFavorite()
    {
        // Outside the gov environment this does a blocking home-repository lookup; only a Content
        // item's favorite flag is used, and any other item type or a null result falls back to the
        // grid's own flag.
        if (!m_environmentSettingsProvider.isGovEnvironment())
        {
            HomeRepository.HomeItem item = m_homeRepository.blockingLookup(m_grid.getItemId());
            HomeRepository.HomeItem.Content itemContent = item instanceof HomeRepository.HomeItem.Content ? (HomeRepository.HomeItem.Content) item : null;
            if (itemContent != null)
            {
                return itemContent.getFavorite();
            }
        }
        return m_grid.isFavorite();
    }

    /**
     * Set the data to be used by the view.
     *
     * @param gridViewModelData new data to use in the view
     */
    public void setData(GridViewModelData gridViewModelData)
    {
        // The old data is cleaned up before the swap, and the edit context is recreated for the
        // new data before update listeners run. Unlike setLoadResult, this neither rescales the
        // data nor calls Listener.onDataChanged.
        cleanupOldData();

        m_dataReference.set(gridViewModelData);

        recreateEditContext();

        m_updateListeners.forEachListener((UpdateListener::onUpdated));
    }

    public final Listener getListener()
    {
        return m_listener;
    }

    public Resources getResources()
    {
        return m_resources;
    }

    public abstract Locator<? extends Grid> getLocator();

    @NonNull
    public CellDrawMeasure newCellDrawMeasure()
    {
        // Assume.notNull fails when setCellDrawMeasureFactory has not been called yet.
        return Assume.notNull(m_cellDrawMeasureFactory).newInstance();
    }

    /**
     * Adds a listener to receive update state changes.
     *
     * @param listener The listener of the changes.
     */
    public void addUpdateStateListener(GridUpdateStateListener listener)
    {
        // Uses the same lock as notifyGridUpdateStateChanged, so adding a listener and
        // broadcasting never interleave. The immediate call happens only when addListener returns
        // true, so re-adding a listener does not send the state again.
        synchronized (m_updateStateListenerSet)
        {
            if (m_updateStateListenerSet.addListener(listener))
            {
                // immediately notify the listener of the current update state
                m_notifyUpdateStateChanged.executeOn(listener);
            }
        }
    }

    /**
     * Removes the listener from receiving updates.
     * @param listener listener to remove
     */
    public void removeUpdateStateListener(GridUpdateStateListener listener)
    {
        // Synchronized on the same set as adding and broadcasting, so removal does not interleave
        // with a notification pass.
        synchronized (m_updateStateListenerSet)
        {
            m_updateStateListenerSet.removeListener(listener);
        }
    }

    /**
     * Notify our listeners that a save has started and record metrics.
     * @param updateStateMessage message to show
     * @param saveTrigger the trigger for saving
     */
    public void onSaveStarted(OnMessageChangeListener.GridMessage updateStateMessage, @Nullable SaveTrigger saveTrigger)
    {
        // Starts the save trace under the subclass's label and attaches the trigger only when one
        // is given; restoreCommitOperation and expandRow pass null. The state then becomes
        // UPDATING and listeners are told.
        FirebaseReporter.INSTANCE.startTrace(getGridSaveMetricsLabel());
        if (saveTrigger != null)
        {
            FirebaseReporter.INSTANCE.addAttribute(getGridSaveMetricsLabel(), saveTrigger);
        }
        m_updateState = GridUpdateState.UPDATING;
        m_updateStateMessage = updateStateMessage;
        notifyGridUpdateStateChanged();
    }

    public void onSaveEndedWithSuccess(final boolean fullRefreshRequired)
    {
        onSaveEnded(fullRefreshRequired, true, null);
    }

    public void onSaveEndedWithFailure(final boolean fullRefreshRequired)
    {
        onSaveEnded(fullRefreshRequired, false, null);
    }

    /**
     * With fullRefreshRequired true, the save trace stays open and the state becomes REFRESHING;
     * onRefreshEnded later stops the trace through reportSaveTrace. Example: a commit whose
     * rebuild returned null arrives here with true and SAVED, and DefaultGridUpdateStateListener
     * then shows SAVED persistently, because REFRESHING counts as busy.
     */
    public void onSaveEnded(final boolean fullRefreshRequired, boolean success, @Nullable OnMessageChangeListener.GridMessage updateStateMessage)
    {
        if (!fullRefreshRequired)
        {
            reportSaveTrace(success);
        }

        m_updateState = fullRefreshRequired ? GridUpdateState.REFRESHING : GridUpdateState.UP_TO_DATE;
        m_updateStateMessage = updateStateMessage;
        notifyGridUpdateStateChanged();

    }

    /**
     * Clears any save message, so DefaultGridUpdateStateListener keeps showing what it already
     * shows during the refresh.
     */
    public void onRefreshStarted()
    {
        m_updateState = GridUpdateState.REFRESHING;
        m_updateStateMessage = null;
        notifyGridUpdateStateChanged();
    }

    /**
     * Reports both the UI-available trace and the save trace with the same outcome, then settles
     * on UP_TO_DATE with no message, which makes DefaultGridUpdateStateListener dismiss the active
     * message.
     */
    public final void onRefreshEnded(boolean success)
    {
        reportLoadTrace(success);
        reportSaveTrace(success);

        m_updateState = GridUpdateState.UP_TO_DATE;
        m_updateStateMessage = null;
        notifyGridUpdateStateChanged();
    }

    /**
     * On success, the view-mode attribute is added; getCurrentGridViewModeMetricAttribute
     * dereferences the current data, so data must be loaded by then. On failure only FAILED is
     * added, and the trace is stopped in both cases.
     */
    public void reportLoadTrace(boolean success)
    {
        Label uiAvailableTrace = getGridUiAvailableMetricsLabel();
        if (success)
        {
            FirebaseReporter.INSTANCE.addAttribute(uiAvailableTrace, getCurrentGridViewModeMetricAttribute());
            FirebaseReporter.INSTANCE.addAttribute(uiAvailableTrace, LoadResult.SUCCEEDED);
        }
        else
        {
            FirebaseReporter.INSTANCE.addAttribute(uiAvailableTrace, LoadResult.FAILED);
        }
        FirebaseReporter.INSTANCE.stopTrace(uiAvailableTrace);
    }

    public void reportSaveTrace(boolean success)
    {
        // The view-mode attribute is added only when data is loaded, because computing it reads
        // the current data. RequiredRefresh.NO is added only when FULL was not already recorded on
        // this trace, so a trace never carries both values.
        Label saveToServerTrace = getGridSaveMetricsLabel();
        if (getCurrentData() != null)
        {
            FirebaseReporter.INSTANCE.addAttribute(saveToServerTrace, getCurrentGridViewModeMetricAttribute());
        }
        if (!FirebaseReporter.INSTANCE.doesAttributeExist(saveToServerTrace, RequiredRefresh.FULL))
        {
            FirebaseReporter.INSTANCE.addAttribute(getGridSaveMetricsLabel(), RequiredRefresh.NO);
        }
        if (success)
        {
            FirebaseReporter.INSTANCE.addAttribute(saveToServerTrace, SaveResult.SUCCEEDED);
        }
        else
        {
            FirebaseReporter.INSTANCE.addAttribute(saveToServerTrace, SaveResult.FAILED);
        }
        FirebaseReporter.INSTANCE.stopTrace(saveToServerTrace);
    }

    /**
     * Notifies all update state listeners of the current update state.
     */
    public final void notifyGridUpdateStateChanged()
    {
        // Broadcast under the listener-set lock shared with add and remove, so each listener in
        // the set at that moment gets the current state once.
        synchronized (m_updateStateListenerSet)
        {
            m_updateStateListenerSet.forEachListener(m_notifyUpdateStateChanged);
        }
    }

    /**
     * Listener for getting grid update state changes.
     */
    public interface GridUpdateStateListener
    {
        void onStateChanged(GridUpdateState gridUpdateState, OnMessageChangeListener.GridMessage message);
    }

    /**
     * Gets the update state for the current sheet grid.
     */
    public enum GridUpdateState
    {
        /**
         * Initial value only. onSaveStarted sets UPDATING, onRefreshStarted or a save needing a
         * full refresh sets REFRESHING, and a finished save or refresh sets UP_TO_DATE.
         */
        NOT_INITIALIZED,
        UP_TO_DATE,
        REFRESHING,
        UPDATING
    }

    /**
     * Sets active data and notifies listeners.
     *
     * @param result {@link ReloadDataResult} containing new data
     */
    public final void setLoadResult(@NonNull ReloadDataResult result)
    {
        // Applies the result with no sheet change list, so onDataChanged treats it as a structure
        // change whenever the result was fully rebuilt.
        setLoadResult(result, null);
    }

    /**
     * Sets active data and notifies listeners.
     *
     * @param result {@link ReloadDataResult} containing new data
     * @param gridEventSheetChanges contain the grid event sheet changes happened
     */
    public final void setLoadResult(@NonNull ReloadDataResult result, @Nullable GridEventSheetChanges gridEventSheetChanges)
    {
        // Takes the new data out of the result, scales it to the current cell measure, publishes
        // it, then restores the row position, recreates the edit context and notifies. m_listener
        // is called without a null check, so a listener must be set while results can arrive.
        cleanupOldData();

        // Extract data from result
        DataReference dataReference = result.getDataReference();
        GridViewModelData data = dataReference.value;
        data.updateScale(Assume.notNull(m_cellDrawMeasure));
        m_dataReference.set(data);
        // The result hands its data over and keeps none. Applying the same result twice would pass
        // null data to updateScale, so each result can be applied only once.
        dataReference.value = null;
        RowPosition rowPosition = result.getRowPosition();

        if (rowPosition != null)
        {
            // The position is applied only if its row exists in the data just published; see
            // updateDisplayStateAndSelectRow.
            updateDisplayStateAndSelectRow(rowPosition);
        }

        recreateEditContext();

        // Example: a fully rebuilt result with changes in rows 5 and 9 gives false, so
        // onDataChanged gets a partial update; a null change list, or one with no row cell
        // changes, on a fully rebuilt result gives true; a result that was not fully rebuilt
        // always gives false.
        boolean isDataStructureChanged = (gridEventSheetChanges == null || gridEventSheetChanges.getRowIdsWithCellChanges().isEmpty()) && result.fullyRebuilt();
        m_listener.onDataChanged(isDataStructureChanged, result.getBuildTimeMillis(), gridEventSheetChanges);

        m_updateListeners.forEachListener((UpdateListener::onUpdated));
    }

    /**
     * Creates a callable that rebuilds the view model data; it is run on the reload queue.
     *
     * @return callable producing the {@link ReloadDataResult}
     */
    public abstract Callable<ReloadDataResult> makeReloadCall(
            final RowPosition destinationPosition,
            final Long measureStartRowId,
            final DataChange dataChange,
            final GridViewModelData originalData,
            final GridEventSheetChanges gridEventSheetChangesSetter);

    /**
     * Convenience overload that passes no measuring start row.
     */
    public Callable<ReloadDataResult> makeReloadCall(
            final RowPosition destinationPosition,
            final DataChange dataChange,
            final GridViewModelData originalData,
            final GridEventSheetChanges gridEventSheetChangesSetter)
    {
        return makeReloadCall(destinationPosition, null, dataChange, originalData, gridEventSheetChangesSetter);
    }

    /**
     * Subclasses return the work that applies lane or card settings; the applyCard methods below
     * queue it on the reload queue.
     */
    public abstract Callable<Void> makeApplyGridSettingsCall(final LaneSpec laneSpec,
            final RefreshGridListener refreshGridListener);

    public abstract Callable<Void> makeApplyGridSettingsCall(final UpdateCardSettingsParams updateCardSettingsParams,
            final RefreshGridListener refreshGridListener);

    /**
     * Replaces an existing EditContext with a new one.
     */
    public final void recreateEditContext()
    {
        // Swaps an existing context for one built against the current data; when not editing it
        // does nothing and does not start edit mode.
        if (m_editContext != null)
        {
            m_editContext.destroy();
            m_editContext = new EditContext(this);
        }
    }

    public final void updateDisplayStateAndSelectRow(RowPosition rowPosition)
    {
        // Requires loaded data, since getCurrentData is dereferenced. The row is looked up by id,
        // so the position survives index shifts in the new data.
        final GridRow row = getCurrentData().getGridRowById(rowPosition.getRowId());
        if (row == null)
        {
            // The row is not in the current data.
            return;
        }

        m_gridDisplayState.setRowPosition(rowPosition);
    }

    /**
     * Result of reloadData.
     */
    public static final class ReloadDataResult
    {
        /**
         * Holder whose value setLoadResult takes and then nulls, so the result stops referencing
         * the data once it is published.
         */
        public final DataReference m_dataReference;
        public final RowPosition m_rowPosition;
        /**
         * True when makeReloadCall rebuilt the whole data set; it feeds the structure-change
         * decision in setLoadResult.
         */
        public final boolean m_fullyRebuilt;
        public final long m_buildTimeMillis;

        public ReloadDataResult(@NonNull DataReference dataReference, @Nullable RowPosition rowPosition, boolean fullyRebuilt,
                long buildTimeMillis)
        {
            m_dataReference = dataReference;
            m_rowPosition = rowPosition;
            m_fullyRebuilt = fullyRebuilt;
            m_buildTimeMillis = buildTimeMillis;
        }

        public DataReference getDataReference()
        {
            return m_dataReference;
        }

        public RowPosition getRowPosition()
        {
            return m_rowPosition;
        }

        public boolean fullyRebuilt()
        {
            return m_fullyRebuilt;
        }

        public long getBuildTimeMillis()
        {
            return m_buildTimeMillis;
        }
    }

    /**
     * Class which is used to reference an instance.
     */
    public static final class DataReference
    {
        /**
         * Left mutable so setLoadResult can clear it after moving the data into the view model.
         */
        public GridViewModelData value;

        public DataReference(@NonNull GridViewModelData data)
        {
            value = data;
        }
    }

    /**
     * Pairs the data that was current when an edit finished with the edit's change descriptor.
     * editAndRebuildViewModel builds one only when data, an edit result and a change descriptor
     * all exist, and passes it to makeReloadCall.
     */
    public static final class DataChange
    {
        public final GridViewModelData originalData;
        public final SheetChangeDescriptorWrapper gridChange;
        public final boolean containsAdditionalRows;

        public DataChange(GridViewModelData originalData, SheetChangeDescriptorWrapper gridChange, boolean containsAdditionalRows)
        {
            this.originalData = originalData;
            this.gridChange = gridChange;
            this.containsAdditionalRows = containsAdditionalRows;
        }
    }

    /**
     * Position within the grid to use after refreshing or reloading data.
     */
    public static final class RowPosition
    {
        public final long m_rowId;
        /**
         * Starts at (0, 0); callers change it in place through getOffset, since the Point itself
         * is final but its fields are not.
         */
        public final Point m_offset = new Point();

        public RowPosition(long rowId)
        {
            m_rowId = rowId;
        }

        public long getRowId()
        {
            return m_rowId;
        }

        public Point getOffset()
        {
            return m_offset;
        }
    }

    /**
     * Handles the outcome of refreshAndReload. Success applies the data, syncs the editor cell,
     * ends the refresh and reports metrics; every failure path first ends the refresh with false
     * and then forwards to the refresh listener. Progress is cleared through the listener's
     * onClearProgress.
     */
    public class ReloadGridCallback extends DefaultCallback<ReloadDataResult>
    {
        public CytefenActivity activity;
        public CallbackFuture<ReloadDataResult> futureRefreshAndReload;
        public RefreshGridListener refreshGridListener;

        public ReloadGridCallback(CytefenActivity activity, CallbackFuture<ReloadDataResult> futureRefreshAndReload,
                RefreshGridListener refreshGridListener)
        {
            super(activity, futureRefreshAndReload);
            this.activity = activity;
            this.futureRefreshAndReload = futureRefreshAndReload;
            this.refreshGridListener = refreshGridListener;
        }

        @Override
        public void clearProgress()
        {
            refreshGridListener.onClearProgress();
        }

        @Override
        public void onSuccess(ReloadDataResult result)
        {
            // The result is asserted non-null before it is applied.
            setLoadResult(Assume.notNull(result));
            if (m_editContext != null)
            {
                // The cell being edited is refreshed from the editor after the data swap, so the
                // open edit shows over the reloaded data.
                m_editContext.updateCellFromEditor();
            }
            // Called after the data is set, so the view-mode metric attribute reflects the new
            // data.
            onRefreshEnded(true);

            // m_isReport is set in GridViewModel.setTriggeredByUser
            if (!m_isReport && m_refreshTriggered)
            {
                // A user-triggered refresh of a sheet whose version did not change.
                if (((SheetGrid) getGrid()).getVersion() == previousSheetVersion)
                {
                    // Assumes the grid is a SheetGrid; the action is reported only when its
                    // version still equals previousSheetVersion.
                    MetricsEvents.makeUIAction(Action.REFRESH_NO_SHEET_CHANGES).report();
                }
                m_refreshTriggered = false;
            }
            refreshGridListener.onSuccess();
        }

        @Override
        public boolean onObjectNotFound()
        {
            // A missing grid also marks home data as stale and drops pending comments and
            // attachments before the refresh ends.
            getListener().markHomeAsStale();
            getListener().clearPendingCommentsAndAttachments();
            onRefreshEnded(false);
            refreshGridListener.onGridNotFound();
            return true;
        }

        @Override
        public void onFailure(Throwable ex)
        {
            onRefreshEnded(false);
            refreshGridListener.onFailure(ex);
        }

        @Override
        public boolean onRoadBlockScreenNeeded()
        {
            onRefreshEnded(false);
            refreshGridListener.onRoadBlockScreenNeeded();
            return true;
        }

        @Override
        public boolean onMfaOtpScreenNeeded()
        {
            onRefreshEnded(false);
            refreshGridListener.onMfaOtpScreenNeeded();
            return true;
        }
    }

    /**
     * Shows progress first, chains the reload after futureRefresh and registers the chained future
     * with the caller's pending call; progress is cleared later through
     * ReloadGridCallback.clearProgress.
     */
    public final void doRefreshGrid(
            CytefenActivity activity,
            CallbackFuture<?> futureRefresh,
            PendingModelCall pendingModelCall,
            RowPosition position,
            Long measureStartRowId,
            final RefreshGridListener refreshGridListener)
    {
        refreshGridListener.onShowProgress();
        CallbackFuture<ReloadDataResult> futureRefreshAndReload = refreshAndReload(futureRefresh, position, measureStartRowId);
        pendingModelCall.setCurrent(futureRefreshAndReload, new ReloadGridCallback(activity, futureRefreshAndReload, refreshGridListener));
    }

    public final CallbackFuture<ReloadDataResult> refreshAndReload(
            final CallbackFuture<?> futureRefresh,
            final RowPosition rowPosition,
            final Long measureStartRowId)
    {
        // Runs on the reload queue: the task blocks until the refresh future finishes and only
        // then rebuilds, so the rebuild sees the refreshed grid. If the wait is interrupted, the
        // refresh is cancelled and the interruption is rethrown.
        return m_reloadDataQueue.submit(() ->
        {
            try
            {
                futureRefresh.get();
            }
            catch (InterruptedException e)
            {
                futureRefresh.cancel(true);
                throw e;
            }
            catch (ExecutionException e)
            {
                final Throwable cause = e.getCause();
                if (cause instanceof CallException)
                {
                    final CallException callException = (CallException) cause;
                    // Only this error code triggers the not-found notice; the exception is still
                    // rethrown below, so the callback sees the failure too.
                    if (callException.getErrorCode() == 1004)
                    {
                        //send notification that the grid does not exist anymore
                        getListener().onGridNotFound();
                    }
                }
                // The wrapped cause is rethrown as is when it is an Exception, and wrapped in a
                // RuntimeException otherwise, since the Callable can only throw Exception.
                if (cause instanceof Exception)
                {
                    throw (Exception) cause;
                }
                else
                {
                    throw new RuntimeException(cause);
                }
            }

            // The reload runs inside this same queued task via call(), not as a new queue item,
            // and getCurrentData is read only after the refresh has finished.
            return makeReloadCall(rowPosition, measureStartRowId, null, getCurrentData(), null).call();
        });
    }

    public final CallbackFuture<Void> applyCardSettingsToViewModel(final UpdateCardSettingsParams updateCardSettingsParams,
            final RefreshGridListener refreshGridListener)
    {
        // Queued on the reload queue, so settings are applied only after any reload already
        // queued.
        return m_reloadDataQueue.submit(makeApplyGridSettingsCall(updateCardSettingsParams, refreshGridListener));
    }

    public final CallbackFuture<Void> applyCardLaneToViewModel(final LaneSpec laneSpec,
            final RefreshGridListener refreshGridListener)
    {
        return m_reloadDataQueue.submit(makeApplyGridSettingsCall(laneSpec, refreshGridListener));
    }

    public final CallbackFuture<ReloadDataResult> editAndRebuildViewModel(
            final CallbackFuture<GridEditor.EditResult> futureEdit,
            final RowPosition rowPosition)
    {
        // Waits on the queue for the edit future, records the edited and added row ids, then
        // rebuilds. A null return means the edit needs a full refresh; commitEditsImpl then
        // reports fullRefreshRequired true.
        return m_reloadDataQueue.submit(
                () ->
                {
                    GridEditor.EditResult editResult;

                    try
                    {
                        editResult = futureEdit.get();
                    }
                    catch (InterruptedException e)
                    {
                        futureEdit.cancel(true);
                        throw e;
                    }
                    catch (ExecutionException e)
                    {
                        final Throwable cause = e.getCause();
                        if (cause instanceof Exception)
                        {
                            throw (Exception) cause;
                        }
                        else
                        {
                            throw new RuntimeException(cause);
                        }
                    }

                    // A null edit result clears the edited id, skips the added id and yields no
                    // DataChange.
                    m_editedRowId = editResult != null ? editResult.editedRowId : null;

                    if (editResult != null && editResult.isRowAdded)
                    {
                        m_addedRowId = editResult.editedRowId;
                    }

                    // A full refresh is needed, so no result is built here.
                    if (editResult != null && editResult.needsRefresh)
                    {
                        return null;
                    }

                    GridViewModelData currentData = getCurrentData();
                    DataChange change = null;
                    // Without current data or a change descriptor, change stays null and
                    // makeReloadCall gets no incremental change to apply.
                    if (currentData != null && editResult != null && editResult.gridChange != null)
                    {
                        change = new DataChange(currentData, editResult.gridChange,
                                editResult.containsAdditionalRows);
                    }
                    return makeReloadCall(rowPosition, change, null, null).call();
                });
    }

    public abstract void preserveCurrentRowOperation(@NonNull Context context);

    /**
     * Maps the data's last view mode to a metrics attribute: null gives UNDEFINED, the listed
     * modes map one to one, and any other mode falls to GRID. Requires loaded data.
     */
    public Attribute getCurrentGridViewModeMetricAttribute()
    {
        Attribute currentGridViewModeMetricAttribute;
        GridViewMode gvm = getCurrentData().getLastViewMode();
        if (gvm == null)
        {
            currentGridViewModeMetricAttribute = GridViewType.UNDEFINED;
        }
        else
        {
            switch (gvm)
            {
            case List:
                currentGridViewModeMetricAttribute = GridViewType.LIST;
                break;
            case Gantt:
                currentGridViewModeMetricAttribute = GridViewType.GANTT;
                break;
            case Calendar:
                currentGridViewModeMetricAttribute = GridViewType.CALENDAR;
                break;
            case Card:
                currentGridViewModeMetricAttribute = GridViewType.CARD;
                break;
            case Mobile:
                currentGridViewModeMetricAttribute = GridViewType.MOBILE;
                break;
            case ListActionView:
                currentGridViewModeMetricAttribute = GridViewType.LIST_ACTION_VIEW;
                break;
            default:
                currentGridViewModeMetricAttribute = GridViewType.GRID;
                break;
            }
        }

        return currentGridViewModeMetricAttribute;
    }

    /**
     * Receives progress and outcome from restoreCommitOperation while a commit left in the
     * background is resumed.
     */
    public interface RestorationListener
    {
        void showRestorationProgress();

        void clearRestorationProgress();

        void onRestorationComplete(boolean refreshNeeded);

        void onRestorationError();
    }

    /**
     * Creates an edit context only when the editor is editing or committing and none exists; it
     * never destroys an existing one.
     */
    public void restoreEditContext()
    {
        Grid g = getGrid();
        GridEditor e = g.getEditor();

        if (e.isEditingOrCommitting())
        {
            if (m_editContext == null)
            {
                m_editContext = new EditContext(this);
            }
        }
    }

    public boolean restoreCommitOperation(final CytefenActivity activity, final RestorationListener restorationListener)
    {
        // getBackgroundOperation removes the entry, so this attempt uses it up even when it
        // returns false below.
        BackgroundOperation.Future bgFuture = getBackgroundOperation("commit");

        if (bgFuture == null)
        {
            return false;
        }

        Grid g = getGrid();
        GridEditor e = g.getEditor();
        final CallbackFuture<GridEditor.EditResult> futureCommit = e.reconnect();

        // Resumes only when the editor reconnects to the very future that commitEditsImpl stored
        // under "commit_future"; if the editor returns a different non-null future, its edits are
        // abandoned.
        if (futureCommit != bgFuture.info.get("commit_future"))
        {
            if (futureCommit != null)
            {
                e.abandonEdits();
            }

            return false;
        }

        // No save trigger is known for a resumed commit, so the trace gets no trigger attribute.
        onSaveStarted(OnMessageChangeListener.GridMessage.SAVING, null);

        restorationListener.showRestorationProgress();
        // Continues the stored commit with m_isContinuousSaveEnabled as the continuous-save flag
        // and enteringEditMode false; each outcome clears restoration progress first.
        commitEditsImpl(
                activity,
                Assume.notNull(futureCommit),
                new CommitEditsListener()
                {
                    @Override
                    public void onSuccess(boolean fullRefreshRequired)
                    {
                        restorationListener.clearRestorationProgress();
                        restorationListener.onRestorationComplete(fullRefreshRequired);
                    }

                    @Override
                    public void onRowNotFound()
                    {
                        restorationListener.clearRestorationProgress();
                        restorationListener.onRestorationError();
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        restorationListener.clearRestorationProgress();
                        restorationListener.onRestorationError();
                    }
                },
                m_isContinuousSaveEnabled,
                false);

        return true;
    }

    public void commitEdits(@NonNull final CytefenActivity activity, @NonNull CommitEditsListener listener)
    {
        // Defaults to not in grid view and not entering edit mode, so continuous save stays off
        // for this overload.
        commitEdits(activity, listener, /* inGridView */false, /* enteringEditMode */false);
    }

    public void commitEdits(@NonNull final CytefenActivity activity, @NonNull CommitEditsListener listener, boolean inGridView, boolean enteringEditMode)
    {
        onSaveStarted(OnMessageChangeListener.GridMessage.SAVING, listener.getSaveTrigger());

        // Example: with continuous save enabled but inGridView false, this is false and the commit
        // is awaited normally.
        final boolean continuousSave = m_isContinuousSaveEnabled && inGridView;
        final CallbackFuture<GridEditor.EditResult> futureCommit = m_grid.getEditor().commitEdits(continuousSave, enteringEditMode);
        commitEditsImpl(activity, futureCommit, listener, continuousSave, enteringEditMode);
    }

    public final void commitEditsImpl(@NonNull final CytefenActivity activity, @NonNull final CallbackFuture<GridEditor.EditResult> futureCommit,
            final CommitEditsListener  listener, boolean continuousSave, boolean enteringEditMode)
    {
        // The rebuild is chained behind the commit on the reload queue, so the view model is
        // rebuilt only after the editor's commit future completes.
        final CallbackFuture<ReloadDataResult> callback = editAndRebuildViewModel(futureCommit, null);

        // Keys read by getBackgroundOperation and restoreCommitOperation: "operation" must be
        // "commit", and "commit_future" must be the same future the editor reconnects to.
        Map<String, Object> bgOperation = new HashMap<>();
        bgOperation.put("operation", "commit");
        bgOperation.put("commit_future", futureCommit);

        setCurrentRowCall(callback, new DefaultCallback<ReloadDataResult>(activity, callback)
        {
            @Override
            public void onSuccess(ReloadDataResult result)
            {
                ApptentiveEngagement.ROW_EDITED.report();
                if (result != null)
                {
                    setLoadResult(result);
                }
                // A null result comes from editAndRebuildViewModel when the edit needs a full
                // refresh; the save then ends in REFRESHING with its trace left open.
                boolean fullRefreshRequired = (result == null);
                onSaveEnded(fullRefreshRequired, true, OnMessageChangeListener.GridMessage.SAVED);
                listener.onSuccess(fullRefreshRequired);
            }

            @Override
            public void onFailure(Throwable t)
            {
                onSaveEndedWithFailure(false);
                listener.onFailure(t);
            }

            @Override
            public boolean onObjectNotFound()
            {
                onSaveEndedWithFailure(false);
                listener.onRowNotFound();
                return true;
            }

            @Override
            public void onUnhandledException(final Throwable t)
            {
                // The default handling runs only when the listener opts in and there is a
                // throwable; otherwise the save ends as failed, and a BadType goes to the parsing
                // handler while any other error goes to the general handler.
                if (listener.shouldUseDefaultErrorHandling() && t != null)
                {
                    super.onUnhandledException(t);
                }
                else
                {
                    onSaveEndedWithFailure(false);
                    if (t instanceof StructuredObject.BadType)
                    {
                        listener.onHandleParsingError(t);
                    }
                    else
                    {
                        listener.onHandleError(t);
                    }
                }
            }

            // Overridden as empty, so finishing a commit never clears load progress.
            @Override
            public void clearProgress()
            {
            }

            @Override
            public String getErrorMessage(Throwable e)
            {
                // The listener's message wins, and a null falls back to the default text.
                String errorMessage = listener.getErrorMessage(e);
                if (errorMessage == null)
                {
                    errorMessage = super.getErrorMessage(e);
                }
                return errorMessage;
            }
        }, bgOperation);

        // With continuous save, success is reported at once without waiting for the commit; the
        // queued callback still reports its own outcome when the commit finishes.
        if (continuousSave)
        {
            onSaveEnded(false, true, OnMessageChangeListener.GridMessage.SAVED);
            m_grid.getEditor().onSuccess(enteringEditMode);
            listener.onSuccess(false);
        }
    }

    /**
     * Subclasses register the future and callback; the map, or null from expandRow, describes the
     * background operation tied to them.
     */
    public abstract void setCurrentRowCall(final CallbackFuture<?> futureCommit, final Callback callback, Map<String, Object> bgOperation);

    /**
     * Only the first three methods are required; the defaults opt into default error handling,
     * supply no save trigger or message, and ignore handled errors.
     */
    public interface CommitEditsListener
    {
        void onSuccess(boolean fullRefreshNeeded);
        void onRowNotFound();
        void onFailure(Throwable t);

        /**
         * Whether unhandled errors go through the default error handling.
         * @return true to use the default error handling, false to have {@link #onHandleError(Throwable)}
         *         or {@link #onHandleParsingError(Throwable)} called instead
         */
        default boolean shouldUseDefaultErrorHandling()
        {
            return true;
        }

        default public SaveTrigger getSaveTrigger()
        {
            return null;
        }

        default public void onHandleParsingError(Throwable t)
        {
        }

        default public void onHandleError(Throwable t)
        {
        }

        default public String getErrorMessage(Throwable throwable)
        {
            return null;
        }
    }

    public void addUpdateListener(UpdateListener updateListener)
    {
        // Update listeners are called from setData and setLoadResult; unlike the state listener
        // set, adding and removing here are not synchronized in this class.
        m_updateListeners.addListener(updateListener);
    }

    public void removeUpdateListener(UpdateListener updateListener)
    {
        m_updateListeners.removeListener(updateListener);
    }

    public interface OptimizationProvider
    {
        /**
         * Id of the topmost visible row, returned as a Long so it can be null.
         */
        Long getTopmostVisibleGridRowId();
    }

    /**
     * Listener interface used by GridViewModel to provide feedback
     */
    public interface Listener
    {
        /**
         * Called to mark the home data as stale.
         */
        void markHomeAsStale();

        /**
         * Called to clear pending comments and attachments.
         */
        void clearPendingCommentsAndAttachments();

        /**
         * Called when the view model has new data
         *
         * @param fullyRebuilt true if data was fully rebuilt, false if it was a partial rebuild
         * @param buildTimeMillis time in milliseconds to build the update
         * @param gridEventSheetChanges the grid event dto used to generate changelists for partial rebuild
         */
        void onDataChanged(boolean fullyRebuilt, long buildTimeMillis, @Nullable GridEventSheetChanges gridEventSheetChanges);

        /**
         * Called when we should show the load progress indicator
         */
        void onShowLoadProgress();

        /**
         * Called when we should clear the load progress indicator
         */
        void onClearLoadProgress();

        /**
         * Called when the given row was changed
         *
         * @param row the row that changed
         */
        void onRowChanged(int row);

        /**
         * Called when a row is moved as part of the user dragging it in the grid
         */
        void onDropRowIndexChanged(int oldRow, int newRow);

        /**
         * Called when the selected row is cut or pasted
         */
        void onCutRowIndexChanged();

        /**
         * Called when the visibility of rows changed after an expand/collapse
         * row operation.
         */
        void onRowVisibilityChanged();

        /**
         * Notifies the listener that filtering has changed
         */
        void onFilteringChanged();

        /**
         * Notifies the listener that sorting started.
         */
        void sortStarted();

        /**
         * Called when sorting completes
         */
        void onClearSortProgress();

        /**
         * Called when the sort should be dismissed.
         */
        void dismissSort();

        /**
         * Called when the grid was not found
         */
        void onGridNotFound();

        /**
         * Called on error
         *
         * @param ex the caught exception
         */
        void onFailure(Throwable ex);

        /**
         * Called when a roadblock screen is needed
         */
        default void onRoadBlockScreenNeeded()
        {
        }

        /**
         * Called on 2FA raised
         */
        default void onMfaOtpScreenNeeded()
        {

        }
    }

    /**
     * Listener interface used by GridViewModel to report the progress and outcome of a grid refresh.
     */
    public interface RefreshGridListener
    {
        void onShowProgress();

        void onClearProgress();

        void onSuccess();

        void onGridNotFound();

        void onFailure(Throwable ex);

        default void onRoadBlockScreenNeeded()
        {
        }

        default void onMfaOtpScreenNeeded()
        {
        }
    }

    /**
     * Listener interface used by GridViewModel to notify data update.
     */
    public interface UpdateListener
    {
        void onUpdated();
    }

    /**
     * Listener interface used by GridViewModel to listen to gantt view setting changes.
     */
    public interface GanttListener
    {
        /**
         * Notify that the critical path visibility has changed.
         */
        void onCriticalPathToggled(boolean show);
    }

    /**
     * Returns a key used to track the operation in the background: the class
     * name + ":" + the grid's locator.
     */
    public String getBackgroundKey()
    {
        // Uses the runtime subclass name, so two view models of the same subclass for the same
        // grid locator share one key.
        return this.getClass().getName() + ':' + this.getGrid().getLocator();
    }

    /**
     * Returns the rowId of the last row edited if a new row was added as a result of a commit operation
     */
    public Long getAndClearAddedRowId()
    {
        // Read-and-clear: a second call returns null until another edit adds a row.
        Long temp = m_addedRowId;
        m_addedRowId = null;
        return temp;
    }

    /**
     * Returns the rowId of the last row edited if an edit was committed
     */
    public Long getAndClearEditedRowId()
    {
        // Read-and-clear, like getAndClearAddedRowId, for the row of the last awaited edit.
        Long temp = m_editedRowId;
        m_editedRowId = null;
        return temp;
    }

    /**
     * Returns a background operation future if there is one for this
     * GridViewModel.
     */
    public final BackgroundOperation.Future getBackgroundOperation(String opName)
    {
        // The entry is removed from the background processor before it is checked, so an entry
        // without a future or info, or one for another operation, is discarded too. It is returned
        // only when info["operation"] is a String equal to opName.
        BackgroundOperation.Future bgFuture =
                (BackgroundOperation.Future) AppController.getInstance().getBackgroundProcessor().removeFromBackground(getBackgroundKey());

        if (bgFuture == null)
        {
            return null;
        }

        if (bgFuture.future == null)
        {
            return null;
        }

        if (bgFuture.info == null)
        {
            return null;
        }

        Object obj = bgFuture.info.get("operation");

        if (!(obj instanceof String))
        {
            return null;
        }

        if (!obj.equals(opName))
        {
            return null;
        }

        return bgFuture;
    }

    public void expandRow(final CytefenActivity activity, int rowIndex, boolean persistChangeToServer,
            final SheetViewModel.RowOperationListener listener, boolean isInPasteMode)
    {
        GridViewModelData currentData = getCurrentData();
        // Row indexes here are view model indexes; a non-expandable row fails at once without
        // starting an edit.
        GridRow row = (GridRow) currentData.getRow(rowIndex);
        if (!row.isAllowExpand())
        {
            listener.onFailure();
            return;
        }

        boolean expand = !row.isExpanded();
        // Outside paste mode an edit must start within 2000 ms; in paste mode the current edit is
        // used and left open.
        if (!isInPasteMode && getGrid().getEditor().startEdit(2000L).isFailure())
        {
            listener.onFailure();
            return;
        }

        try
        {
            long rowId = row.getId();
            int engineRowIndex = getGrid().getSheetEngineWrapper().findRowById(rowId);
            // The sheet engine's row index is one less than the view model's row index
            if (!isInPasteMode && engineRowIndex != -1 && engineRowIndex == rowIndex - 1)
            {
                getGrid().getEditor().expandRow(engineRowIndex, expand);
                row.setExpanded(expand);
                getListener().onRowVisibilityChanged();
                if (persistChangeToServer && currentData.isEditable())
                {
                    // Persisting requires editable data; the save then runs as a normal update
                    // with no message or trigger, and the callback ends the save state and informs
                    // the row listener.
                    onSaveStarted(null, null);
                    final CallbackFuture<?> future = getGrid().getEditor().commitEdits();
                    setCurrentRowCall(future, new DefaultCallback<Object>(activity, future)
                    {
                        @Override
                        public void clearProgress()
                        {
                            listener.onClearProgress();
                        }

                        @Override
                        public void onSuccess(Object value)
                        {
                            onSaveEndedWithSuccess(false);
                            listener.onSuccess();
                        }

                        @Override
                        public boolean handleException(Throwable ex)
                        {
                            onSaveEndedWithFailure(false);
                            listener.onFailure();
                            return true;
                        }
                    }, null);
                    // Progress is shown only after the commit callback is registered; the
                    // callback's clearProgress removes it.
                    listener.onShowProgress(1);
                    return;
                }
                // When not persisting, or when the data is not editable, the listener gets
                // onFailure and the expansion is committed only to the local copy.
                listener.onFailure();
                getGrid().getEditor().commitEditsLocally();
                return;
            }

            // Only the view model row's expanded flag changes here; the engine is not touched.
            row.setExpanded(expand);
            getListener().onRowVisibilityChanged();
            listener.onSuccess();
        }
        finally
        {
            // Runs on every exit, including after commitEdits or commitEditsLocally above, and
            // only when an edit was started by this method.
            if (!isInPasteMode)
            {
                getGrid().getEditor().abandonEdits();
            }
        }
    }

    /**
     * Stores the totals from the first load; the getter returns the same instance, or null before
     * it is set.
     */
    public void setGridFirstLoadCachedData(GridFirstLoadCachedData cachedData)
    {
        m_gridFirstLoadCachedData = cachedData;
    }

    public GridFirstLoadCachedData getGridFirstLoadCachedData()
    {
        return m_gridFirstLoadCachedData;
    }

    /**
     * Formula and inbound cell link totals recorded on the first load of the grid.
     */
    public static final class GridFirstLoadCachedData
    {
        /**
         * Public and mutable fields, while the getters below are final; the values are set once
         * through the constructor in the shown code.
         */
        public long m_numFormulas;
        public long m_numInboundCellLinks;

        public GridFirstLoadCachedData(long totalNumberFormulas, long totalNumberInboundCellLinks)
        {
            m_numFormulas = totalNumberFormulas;
            m_numInboundCellLinks = totalNumberInboundCellLinks;
        }

        public final long getTotalNumberFormulas()
        {
            return m_numFormulas;
        }

        public final long getTotalNumberInboundCellLinks()
        {
            return m_numInboundCellLinks;
        }
    }
}
