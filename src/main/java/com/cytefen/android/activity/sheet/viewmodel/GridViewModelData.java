/*
 * Builds and holds the row, column and cell models behind a grid sheet view, read from the sheet
 * engine that a Grid wraps. load() runs in a fixed order: columns and the header row, then one
 * GridRow per engine row, then cells filled through ParallelCellProcessor, then task extraction
 * for Gantt and calendar modes, the optional trailing add-row, visible rows and columns, and
 * card-board lanes. When a previous instance is passed in, unchanged rows and cells are reused
 * from it instead of being rebuilt. Row view-model index 0 is the header and engine row r sits at
 * r+1; column index 0 is the row-index column and engine column c sits at c+1. Measurement, tiling
 * positions and an optional asynchronous linkify pass work on these lists and report back through
 * CellUpdateListener.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.content.res.Resources;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.attachment.RemoteLinkType;
import com.cytefen.android.activity.sheet.view.card.BoardProvider;
import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasure;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridDisplayCache;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.activity.sheet.view.timeline.TimelineCache;
import com.cytefen.android.activity.sheet.viewmodel.calendar.CalendarLayout;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Dependency;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TrueTask;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.GridTilingInfo;
import com.cytefen.android.activity.sheet.viewmodel.grid.HeaderCellValueFactory;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.TileViewModel;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.sheetengine.engine.CardViewLane;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.LoadResult;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.model.util.GridViewModeUtilKt;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.util.ParallelCellProcessor;
import com.cytefen.android.util.ParallelCellsTask;
import com.cytefen.android.util.UnreadConversationsUtilKt;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.ProjectCalendar;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Subclasses supply the column a cell takes its definition from (getSourceColumn), whether
 * filtering applies, cut flags, visitor dispatch and a column map hook; loading, selection,
 * visibility and index bookkeeping are shared here.
 */
public abstract class GridViewModelData {
    /**
     * Stays -1 until loadLastViewMode or load copies the grid's value; getLastViewMode turns the
     * int into a GridViewMode.
     */
    public int m_lastViewMode = -1;
    /**
     * These start true and are only replaced by TaskProcessor's answers during load, so before
     * load both modes read as enabled.
     */
    public boolean m_isGantt = true;
    public boolean m_isCalendar = true;
    public boolean m_isListViewEnabled;
    public boolean m_isCardViewEnabled;
    public boolean m_isMobileViewEnabled;

    public final GridDisplayCache.ScaledCache m_scaledDisplayCache;
    public final BitmapCache m_bitmapCache;
    public final TextWrapper m_wrapper;
    // All including header row.
    public final List<RowViewModel> m_allRows;
    /**
     * Keyed by row id and filled only in load's third pass, after cells exist; a later load reads
     * it through getRowsById to reuse whole rows. getGridRowById scans m_allRows rather than using
     * this map.
     */
    public final TLongObjectHashMap<GridRow> m_rowsById;
    // Includes the row index column at index 0.
    public final List<ColumnViewModel> m_columns;
    /**
     * Holds only non-hidden sheet columns in order, never the row-index column; rebuilt by
     * calculateVisibleGridColumns.
     */
    public final List<ColumnViewModel> m_visibleGridColumns;
    /**
     * A LinkedHashSet keeps insertion order, which setSelected relies on to move the selected
     * task's dependencies to the end of iteration.
     */
    public final Set<Dependency> m_dependencies;
    public final DrawScale m_drawScale;
    public final GridTilingInfo m_gridTilingInfo;
    public final CalendarLayout m_calendarLayout;
    public final CellStyleManager m_sharedCellStyleManager;

    /**
     * Grid rows that pass the filter and are not under a collapsed parent, in sheet order,
     * followed by the ActionRow when m_canAddRow; the header is never included. Accessors that
     * need only grid rows subtract that trailing entry.
     */
    public final List<RowViewModel> m_visibleRows;
    /**
     * Every grid row not hidden by the filter, whether or not a collapsed parent hides it.
     */
    public final List<RowViewModel> m_filteredRows = new ArrayList<>();
    public ArrayList<Long> m_lastCardViewFieldsToDisplay;
    public int m_maxLevel;
    public CallbackFuture<?> m_futureLinkify;
    public BoardProvider m_boardProvider;
    /**
     * Lanes and their row arrays stay empty until buildBoardData finds a configured card view.
     */
    public CardViewLane[] m_cardLanes = new CardViewLane[] {};
    public Map<CardViewLane, int[]> m_laneRows = new HashMap<>();
    public CellUpdateListener m_cellUpdateListener;
    public ProjectTimeSpan m_projectTimeSpan;
    public int m_today;
    public double m_hoursInWorkingDay;
    public boolean m_isEditable;
    public boolean m_isCommentable;
    public boolean m_isReadOnly;
    public boolean m_isStructureEditable;
    public boolean m_isOwnerOrAdmin;
    public boolean m_isLocalUploadEnabled;
    public boolean m_hasAttachmentLinkOptions;

    public boolean m_areDependenciesEnabled;
    public TimelineCache m_timelineCache;
    public HeaderCellValueFactory m_headerCellValueFactory;
    public int m_commentThreadCount;
    public int m_attachmentCount;
    public int m_proofCount;
    public String m_gridName;
    public boolean m_hasUnreadConversations;
    public TrueTask m_selected;
    public boolean m_canAddRow;
    public boolean m_canAddColumn;
    public boolean m_isColumnEditingEnabled;
    public boolean m_hasHierarchy;

    /**
     * Atomic because loadGridCell increments them from LoadCellsTask instances that
     * ParallelCellProcessor may run at the same time.
     */
    public final AtomicLong m_numFormulas = new AtomicLong(0);
    public final AtomicLong m_numInboundCellLinks = new AtomicLong(0);

    /**
     * Set by loadAddRow; when true the last entry of m_allRows is an ActionRow, which
     * getGridRowCount subtracts.
     */
    public boolean m_hasAddRow;

    public GridViewModelData(
            GridViewSettings gridViewSettings,
            GridDisplayCache displayCache,
            DrawScale drawScale,
            CellStyleManager styles,
            BitmapCache bitmapCache) {

        // An inner-class instance, so the scaled cache is bound to the display cache passed in.
        m_scaledDisplayCache = displayCache.new ScaledCache();
        m_drawScale = drawScale;
        m_sharedCellStyleManager = styles;
        m_bitmapCache = bitmapCache;

        // Every list and map starts empty; load and loadColumns only append, so loading expects a
        // newly built instance.
        m_allRows = new ArrayList<>();
        m_visibleRows = new ArrayList<>();
        m_rowsById = new TLongObjectHashMap<>();
        m_columns = new ArrayList<>();
        m_visibleGridColumns = new ArrayList<>();
        m_dependencies = new LinkedHashSet<>();
        m_calendarLayout = new CalendarLayout();
        m_gridTilingInfo = new GridTilingInfo(gridViewSettings, m_drawScale);

        m_wrapper = new TextWrapper();
    }

    /**
     * Copies only the view mode, unlike assignPropertyValues which refreshes every permission and
     * count.
     */
    public void loadLastViewMode(Grid grid) {
        m_lastViewMode = grid.getLastViewMode();
    }

    public abstract void loadColumnViewModelMapIfNecessary(Grid grid, GridViewModel.DataChange dataChange);

    public void onLoadedRows(GridViewModel.DataChange dataChange, Long rowToMeasure) {
    }

    public boolean isDisplaySummaryTasks() {
        return false;
    }

    public Boolean isCriticalPathEnabled() {
        return null;
    }

    /**
     * Snapshot of the grid's flags and counts; the mobile view flag comes from the grid's runtime
     * type rather than a grid setting.
     */
    public void assignPropertyValues(Grid grid) {
        m_lastViewMode = grid.getLastViewMode();
        m_isEditable = grid.isEditable();
        m_isCommentable = grid.isCommentable();
        m_isReadOnly = grid.isReadOnly();
        m_isStructureEditable = grid.isStructureEditable();
        m_isOwnerOrAdmin = grid.isOwnerOrAdmin();
        m_canAddRow = grid.canAddRows();
        m_canAddColumn = grid.canAddColumn();
        m_isColumnEditingEnabled = grid.isColumnEditingEnabled();
        m_commentThreadCount = grid.getTotalCommentThreadCount();
        m_attachmentCount = grid.getTotalAttachmentCount();
        m_proofCount = grid.getTotalProofCount();
        m_gridName = grid.getName();
        m_isListViewEnabled = grid.isListViewEnabled();
        m_isCardViewEnabled = grid.isCardViewEnabled();
        m_isMobileViewEnabled = grid instanceof SheetGrid;
        m_isLocalUploadEnabled = grid.isLocalFileUploadEnabled();
    }

    /**
     * dataChange and originalData describe a previous instance whose rows and cells may be reused;
     * changes, when non-null, limits reloading to rows with cell changes; rowToMeasure is handed
     * to onLoadedRows.
     */
    public void load(Grid grid, Resources resources,
                     GridViewModel.DataChange dataChange, GridViewModelData originalData, Long rowToMeasure,
                     GridEventSheetChanges changes) {
        // Recreated on every load so they use the Resources passed this time.
        m_timelineCache = new TimelineCache(resources);
        m_headerCellValueFactory = new HeaderCellValueFactory(resources);
        m_hasAddRow = false;
        m_hasHierarchy = false;

        // Must run before isAttachmentsEnabled below, since that reads m_isLocalUploadEnabled,
        // which this call sets.
        assignPropertyValues(grid);

        TLongObjectHashMap<GridRow> originalRowsMapById = null;
        TLongObjectHashMap<ColumnViewModel> originalColumnsMapById = null;

        m_rowsById.clear(); // clear old row info
        m_maxLevel = 0;

        List<RemoteLinkType> linkTypes = RemoteLinkType.getSupportedLinkTypesForDevice(
                grid.getAttachmentOptions());
        // A null or empty list of supported link types both count as no link options.
        m_hasAttachmentLinkOptions = linkTypes != null && !linkTypes.isEmpty();
        grid.setIsAttachmentsEnabled(isAttachmentsEnabled());

        // grp closes the project calendar registered below when this block exits, including on an
        // exception.
        try (MultiClose grp = new MultiClose()) {
            SheetEngineWrapper sheetEngineWrapper = grid.getSheetEngineWrapper();

            m_hasHierarchy = sheetEngineWrapper.getHasRowHierarchy();

            // The column map is only needed to look up a previous instance's columns; with no
            // originalData it stays null and is never written.
            if (originalData != null) {
                originalColumnsMapById = new TLongObjectHashMap<>();
            }

            // Adds the header row at m_allRows index 0 and fills m_columns, so it must run before
            // the row loop for engine row r to land at index r+1.
            loadColumns(sheetEngineWrapper, dataChange, originalData, originalColumnsMapById, m_isColumnEditingEnabled);

            // If there are no columns, or the primary is hidden (blank title)
            ColumnViewModel primaryColumn = getPrimaryGridColumn();
            // When no column is primary, or the primary is hidden, rows take their titles without
            // a visible first column.
            boolean isFirstColumnHidden = primaryColumn == null || primaryColumn.isHidden();

            ProjectCalendar calendar = grp.add(sheetEngineWrapper.getProjectCalendar());
            // The processor receives m_dependencies itself and fills it while rows are processed.
            TaskProcessor taskProcessor = new TaskProcessor(grid, m_dependencies, isFirstColumnHidden, isDisplaySummaryTasks());
            m_areDependenciesEnabled = taskProcessor.areDependenciesEnabled();
            m_isGantt = taskProcessor.isGantt();
            m_isCalendar = taskProcessor.isCalendar();

            if (originalData != null) {
                originalRowsMapById = new TLongObjectHashMap<>();
            }
            RowInfo rowInfo = new RowInfo();
            int width = sheetEngineWrapper.getWidth();
            int height = sheetEngineWrapper.getHeight();
            // Computed once for all rows; reused rows request layout only when column ids or
            // widths differ from the previous instance.
            boolean columnsModified = isColumnsModified(dataChange);

            for (int row = 0; row < height; ++row) {
                GridRow gridRow = loadRow(grid, rowInfo, row, m_columns.size(), dataChange, columnsModified, changes, originalData);
                m_allRows.add(gridRow);
                // The positional row map is only built for the dataChange path; with a
                // sheet-change event, loadRow reuses rows by id instead.
                if (originalData != null && changes == null) {
                    populateRowsMapIfNeeded(gridRow, originalData, originalRowsMapById);
                }
            }

            loadColumnViewModelMapIfNecessary(grid, dataChange);

            final OriginalDataInfo originalDataInfo = (originalData == null) ? null : new OriginalDataInfo(originalData,
                    m_columns, originalRowsMapById, originalColumnsMapById);

            // Runs only after every GridRow is in m_allRows, because each LoadCellsTask reads the
            // row at engine row + 1 and fills its cells.
            ParallelCellProcessor.processCells(height, width, 200L,
                    () -> new LoadCellsTask(sheetEngineWrapper, dataChange, originalDataInfo, changes));

            // Falls back to index 0, the row-index column, when no primary column exists.
            int titleColumnViewModelIndex = (primaryColumn == null) ? 0 : primaryColumn.getViewModelIndex();

            // Third pass in engine order: registers ids, sets titles and feeds each row to the
            // task processor, which needs cells already loaded.
            for (int row = 0; row < height; ++row) {
                GridRow gridRow = (GridRow)m_allRows.get(row + 1);
                m_rowsById.put(gridRow.getId(), gridRow);
                gridRow.setTitle(titleColumnViewModelIndex, isFirstColumnHidden);

                // Extract task data from row
                if (m_isGantt || m_isCalendar) {
                    taskProcessor.processRow(this, row, calendar);
                }

                // Keep track of the deepest hierarchy level
                m_maxLevel = Math.max(m_maxLevel, gridRow.getLevel());
            }
            // Runs after all rows are loaded because it walks m_allRows.
            getUnreadConversationsInfo(grid);

            // Process all tasks once gathered
            if (m_isGantt || m_isCalendar) {
                // complete must run before loadGanttCalendarInfo, which reads the processor's time
                // span; the following setSelected call forces a refresh because with nothing
                // selected an unforced call would return at once.
                taskProcessor.complete(this);
                loadGanttCalendarInfo(calendar, taskProcessor);

                // Apply normal dependency style to all
                setSelected(null, true);
            }

            // Appended after all grid rows so the ActionRow is always the last entry of m_allRows.
            loadAddRow(grid, resources);

            onLoadedRows(dataChange, rowToMeasure);

            // Both visibility lists are rebuilt from scratch after rows, the action row and
            // columns are final.
            calculateVisibleRows();
            calculateVisibleGridColumns();

            // Board data is built last because BoardProvider receives this fully loaded instance.
            applyGridSettings(grid);

            m_bitmapCache.onRefresh();
        }
    }

    /**
     * Does nothing when no repository is set or it has no last-viewed data; otherwise the
     * threshold from shared preferences decides what counts as unread.
     */
    public final void getUnreadConversationsInfo(Grid grid) {
        if (conversationsRepository != null && conversationsRepository.getLastViewedData() != null) {
            long unreadThresholdMs = UnreadConversationsUtilKt.getUnreadConversationBaseTime(
                    AppController.getInstance().getSharedPreferences());
            GridViewModelDataExtensionsKt.getUnreadConversationsInfo(this, grid, m_allRows,
                    conversationsRepository.getLastViewedData(), unreadThresholdMs);
        }
    }

    /**
     * A null change means no previous instance, so everything counts as modified. Otherwise
     * columns are compared by position, including the row-index column: a different count, id or
     * server width at any index counts as modified.
     */
    public final boolean isColumnsModified(GridViewModel.DataChange change) {
        if (change == null) {
            return true;
        }
        if (change.originalData.m_columns.size() != m_columns.size()) {
            return true;
        }
        for (int i=0, size = m_columns.size(); i < size; ++i) {
            ColumnViewModel cvm1 = change.originalData.m_columns.get(i);
            ColumnViewModel cvm2 = m_columns.get(i);
            if (cvm1.getColumnId() != cvm2.getColumnId()) {
                return true;
            }
            if (Float.compare(cvm1.getServerWidth(), cvm2.getServerWidth()) != 0) {
                return true;
            }
        }
        return false;
    }

    public ConversationsRepository conversationsRepository;

    /**
     * Synchronized with cancelAyncLinkify so storing a new future and cancelling the current one
     * cannot interleave; a new call replaces the stored future without cancelling the older one.
     */
    public final synchronized void startAsyncRemeasureAndLinkify(
            GridViewModel.DataChange dataChange,
            Long rowToMeasure,
            CellDrawMeasure cellDraw,
            GridDisplayCache.ScaledCache scaledCache) {
        m_futureLinkify = Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
            remeasureRowsAndLinkifyCells(dataChange, rowToMeasure, cellDraw, scaledCache);
        });
    }

    /**
     * cancel(true) asks the running task to be interrupted; clearing the field makes a second
     * cancel a no-op.
     */
    public final synchronized void cancelAyncLinkify() {
        if (m_futureLinkify != null) {
            m_futureLinkify.cancel(true);
            m_futureLinkify = null;
        }
    }

    /**
     * Runs on the calling thread; startAsyncRemeasureAndLinkify wraps it in a task on the global
     * dispatcher's async queue.
     */
    public final void remeasureRowsAndLinkifyCells(
            GridViewModel.DataChange dataChange,
            Long rowToMeasure,
            CellDrawMeasure cellDraw,
            GridDisplayCache.ScaledCache scaledCache) {
        cellDraw.remeasureRowsAndLinkifyCells(
                m_columns,
                m_allRows,
                new LinkifyDelegate() {
                    @Override
                    public boolean shouldLinkifyCell(GridRow row, MainGridCell cell) {
                        // After an incremental change, only rows the change marks as modified are
                        // linkified; with no change every cell is asked.
                        if (dataChange != null && !dataChange.gridChange.isModifiedRowWithId(row.getId())) {
                            return false;
                        }
                        return cell.shouldLinkify();
                    }
                    @Override
                    public void onGridRowsRemeasured(int rowViewModelIndexFirst, int rowViewModelIndexLast, boolean invalidateEntireRowHeader) {
                        if (m_cellUpdateListener != null) {
                            m_cellUpdateListener.onGridRowsRemeasured(
                                    GridViewModelData.this,
                                    rowViewModelIndexFirst,
                                    rowViewModelIndexLast, invalidateEntireRowHeader);
                        }
                    }

                    @Override
                    public void onGridRowRemeasureComplete() {
                        // The load-complete trace is only stopped and reported when a listener is
                        // attached.
                        if (m_cellUpdateListener != null) {
                            FirebaseReporter.INSTANCE.addAttribute(UILabel.SHEET_LOAD_UI_COMPLETE,
                                    LoadResult.SUCCEEDED);
                            FirebaseReporter.INSTANCE.stopTrace(UILabel.SHEET_LOAD_UI_COMPLETE);
                            m_cellUpdateListener.onGridRowRemeasureComplete(GridViewModelData.this);
                        }
                    }
                },
                scaledCache,
                m_wrapper,
                m_hasHierarchy,
                getRowIndexByNullableRowId(rowToMeasure));
    }

    /**
     * Turns both a null id and an id with no grid row (-1) into null, so callers get a view-model
     * index or nothing.
     */
    public final Integer getRowIndexByNullableRowId(Long rowId) {
        if (rowId == null) {
            return null;
        }

        int index = getRowIndexByRowId(rowId);
        if (index == -1) {
            return null;
        }

        return index;
    }

    /**
     * Without forceRefresh, reselecting the current task is a no-op. Passing null restores every
     * task to NORMAL; a task greys all others, then marks itself, its source tasks and its
     * destination tasks.
     */
    public final void setSelected(TrueTask selected, boolean forceRefresh) {
        if (!forceRefresh && selected == m_selected) {
            return;
        }
        // The old selection is dropped before the reset so nothing still points at it while
        // selections change.
        m_selected = null;
        setAllTasksSelectionToDefault(selected);
        m_selected = selected;
        if (selected != null) {
            selected.setSelection(Selection.HIGHLIGHTED_FOCUS);

            // Highlight the tasks on both ends of the selected task's dependencies.
            // Re-adding a dependency moves it to the end of the set.
            for (Dependency dependency : m_selected.getSourceDependencies()) {
                // When the row at the other end holds something other than a TrueTask, it is
                // neither highlighted nor moved in m_dependencies.
                Task task = getGridRow(dependency.getSourceRow()).getTask();
                if (task instanceof TrueTask) {
                    ((TrueTask)task).setSelection(Selection.HIGHLIGHTED_SOURCE);
                    m_dependencies.remove(dependency);
                    m_dependencies.add(dependency);
                }
            }
            for (Dependency dependency : m_selected.getDestinationDependencies()) {
                Task task = getGridRow(dependency.getDestinationRow()).getTask();
                if (task instanceof TrueTask) {
                    ((TrueTask)task).setSelection(Selection.HIGHLIGHTED_DESTINATION);
                    m_dependencies.remove(dependency);
                    m_dependencies.add(dependency);
                }
            }
        }
    }

    /**
     * Sets the selection on all normal tasks.
     */
    public void setAllTasksSelectionToDefault(TrueTask task) {
        // Example: selecting a task greys every other task first; deselecting with null returns
        // all of them to NORMAL.
        Selection selection = (task != null) ? Selection.GREYED : Selection.NORMAL;

        // getGridRowCount leaves out the header and action row, and getGridRow adds one, so each
        // grid row is visited exactly once.
        for (int gridRowIndex = 0; gridRowIndex < getGridRowCount(); gridRowIndex++) {
            Task viewModelTask = getGridRow(gridRowIndex).getTask();
            if (!(viewModelTask instanceof TrueTask)) {
                continue;
            }
            ((TrueTask)viewModelTask).setSelection(selection);
        }
    }

    /**
     * Returns the column whose definition governs a cell; loadGridCell and isColumnIdentical
     * compare it against the row-independent column in m_columns.
     */
    public abstract ColumnViewModel getSourceColumn(int viewModelRowIndex, int viewModelColumnIndex);

    /**
     * Subclasses may override to apply more settings; the base only rebuilds board data.
     */
    public void applyGridSettings(Grid grid) {
        buildBoardData(grid);
    }

    public TLongObjectHashMap<GridRow> getRowsById() {
        return m_rowsById;
    }

    /**
     * WARNING: This method does inserts into the list and recalculates the tiling.
     * Doing this for each row is slow. This should only be used for single rows that are inserted.
     * @return the row id of the added row.
     */
    public long addRowToModel(Grid grid, int row) {
        RowInfo rowInfo = new RowInfo();
        SheetEngineWrapper sheetEngineWrapper = grid.getSheetEngineWrapper();
        int width = sheetEngineWrapper.getWidth();

        // A null dataChange means no previous row to match, so loadRow always builds a fresh
        // GridRow here.
        GridRow gridRow = loadRow(grid, rowInfo, row,
                m_columns.size(), null, true, null, null);

        // With no original data every cell of the new row is built fresh; the try block closes the
        // shared DisplayValue afterwards.
        try (DisplayValue displayValue = new DisplayValue()) {
            for (int col = 0; col < width; ++col) {
                ColumnViewModel columnViewModel = getColumn(col + 1);

                loadGridCell(sheetEngineWrapper, m_sharedCellStyleManager, null, displayValue, row, gridRow,
                        columnViewModel, col, null);
            }
        }

        // Inserting at row + 1 shifts every later row one place down in m_allRows.
        m_allRows.add(row + 1, gridRow);

        // Tiling is recalculated over the whole grid, which is why the javadoc limits this to
        // single-row inserts.
        m_gridTilingInfo.recalculateTiles(m_allRows, m_columns, true, true);
        return gridRow.getId();
    }

    /**
     * WARNING: This method removes a row from the list and recalculates the tiling.
     * Doing this for each row is slow. This should only be used for single rows that are deleted.
     */
    public void deleteRowFromModelAndRecalculateTiles(int rowViewModelIndex) {
        // Takes a view-model index, so the header is 0 and the first grid row is 1.
        m_allRows.remove(rowViewModelIndex);
        m_gridTilingInfo.recalculateTiles(m_allRows, m_columns, true, true);
    }

    /**
     * Converts view-model indices into the row and column models and delegates to the overload
     * below.
     */
    public final void measureCell(CellDrawMeasure cellDrawMeasure, MainGridCell cell, int rowViewModelIndex, int columnViewModelIndex) {
        measureCell(cellDrawMeasure, getRow(rowViewModelIndex), getColumn(columnViewModelIndex), cell);
    }

    /**
     * Calls measureCell for a cell to get the measurement information into UX cell data.
     */
    public final void measureCell(CellDrawMeasure cellDrawMeasure, RowViewModel row, ColumnViewModel columnViewModel, MainGridCell cell) {
        cellDrawMeasure.measureCell(row, columnViewModel, cell, m_scaledDisplayCache, m_wrapper, m_hasHierarchy);
    }

    /**
     * An unknown or null rowToMeasure becomes null before reaching measureEverything.
     */
    public final void calculateMeasurements(CellDrawMeasure cellDraw, Long rowToMeasure) {
        cellDraw.measureEverything(m_columns, m_allRows, m_scaledDisplayCache, m_wrapper, m_hasHierarchy, getRowIndexByNullableRowId(rowToMeasure));
        m_gridTilingInfo.recalculateTiles(m_allRows, m_columns, false, true);
    }

    public final void updateScale(CellDrawMeasure cellDraw) {
        cellDraw.rescaleEverything(m_drawScale, m_columns, m_allRows, m_scaledDisplayCache, m_wrapper, m_hasHierarchy);
        m_gridTilingInfo.recalculateTiles(m_allRows, m_columns, false, true);
    }

    /**
     * Appends to m_columns and m_allRows, so both must be empty on entry for the row-index column
     * to sit at index 0 and the header row at index 0.
     */
    public final void loadColumns(
            SheetEngineWrapper engineWrapper,
            GridViewModel.DataChange dataChange,
            GridViewModelData originalData,
            TLongObjectHashMap<ColumnViewModel> originalColumnsMapById,
            boolean isColumnEditingEnabled) {

        try (MultiClose grp = new MultiClose()) {
            // The row index column
            m_columns.add(new ColumnViewModel(ColumnViewModel.SpecialType.RowIndex, 0));

            // Columns are read by engine index 0..width-1 and stored one place to the right of the
            // row-index column.
            int width = engineWrapper.getWidth();

            // Header row
            RowViewModel headerRow = loadHeaderRow(
                    width + 1);            // One extra for row number

            // Column headers
            long sheetId = engineWrapper.getSheetId();
            boolean dependenciesAllowed = engineWrapper.areDependenciesEnabled(sheetId);
            // One ColumnInfo is refilled for every column and closed once by grp when the block
            // exits.
            ColumnInfo columnInfo = grp.add(new ColumnInfo());
            for (int col = 0; col < width; ++col) {
                engineWrapper.getColumn(col, sheetId, columnInfo);

                ColumnViewModel column = new ColumnViewModel(columnInfo, col + 1, dependenciesAllowed, isColumnEditingEnabled);
                m_columns.add(column);
                headerRow.setCell(col + 1, new ColumnHeaderCell(
                        columnInfo));

                if (originalData != null) {
                    populateColumnsMapIfNeeded(column, originalData, originalColumnsMapById);
                }

                // Each column's type is closed right after the column models are built from it,
                // before the next getColumn call refills columnInfo.
                if (columnInfo.getType() != null) {
                    columnInfo.getType().close();
                }
            }

            // Runs once every column is known, since indicators depend on each column's
            // neighbours.
            updateHiddenColumnIndicators(m_columns);
        }
    }

    /**
     * Leaves the map untouched when the column at the same index in the previous instance has the
     * same id. Otherwise it scans the previous columns from index 1 and maps the current id to the
     * first match; an id absent from the old instance gets no entry.
     */
    public final void populateColumnsMapIfNeeded(ColumnViewModel currentObj, GridViewModelData originalData,
                                            TLongObjectHashMap<ColumnViewModel> originalColumnsMapById) {
        ColumnViewModel originalObj = null;
        if (originalData.isValidGridColumn(currentObj.getViewModelIndex())) {
            originalObj = originalData.getColumn(currentObj.getViewModelIndex());
        }
        // If we were able to directly get the corresponding obj out of the old grid data then
        // we can just return out without loading the map
        if (originalObj != null && originalObj.getColumnId() == currentObj.getColumnId()) {
            return;
        }

        // Otherwise we want to just populate the original columns map
        // where the key is the current column id and the value is the corresponding original column view model.
        for (int i = 1; i < originalData.getColumnCount(); i++)
        {
            // Example: a column moved from index 2 to 4 misses at index 4, then matches at 2, so
            // the map gets its id pointing to the old index-2 model.
            ColumnViewModel originalColumn = originalData.getColumn(i);
            if (originalColumn.getColumnId() == currentObj.getColumnId())
            {
                originalColumnsMapById.put(currentObj.getColumnId(), originalColumn);
                break;
            }
        }
    }

    /**
     * The row counterpart of populateColumnsMapIfNeeded: nothing is stored when the old row at the
     * same position has the same id, otherwise the old row is found by id.
     */
    public final void populateRowsMapIfNeeded(GridRow gridRow, GridViewModelData originalData, TLongObjectHashMap<GridRow> originalRowsMapById){

        GridRow originalGridRow = null;
        // Despite the name this is a grid-row index, the view-model index minus one for the
        // header.
        int columnViewModelIndex = gridRow.getViewModelIndex() - 1;
        if (columnViewModelIndex < originalData.getGridRowCount()) {
            originalGridRow = originalData.getGridRow(columnViewModelIndex);
        }

        // If we were able to directly get the corresponding gridRow out of the original data then
        // we can just return out without loading the map. NOTE: (View Model Index: 0) => HeaderRow.isValidGridRow returns false
        if (originalGridRow != null && originalGridRow.getId() == gridRow.getId()) {
            return;
        }

        // Otherwise we want to just populate the original rows map
        // where the key is the current row id and the value is the corresponding original grid row
        int originalRowIndex = originalData.getRowIndexByRowId(gridRow.getId());
        // getRowIndexByRowId returns a view-model index, so subtracting one gets back to
        // getGridRow's numbering. Example: an id at old index 3 and new index 5 misses at grid row
        // 4, is found at 3 and is stored as getGridRow(2); -1 stores nothing.
        if (originalRowIndex > 0) {
            originalRowsMapById.put(gridRow.getId(), originalData.getGridRow(originalRowIndex - 1));
        }
    }

    /**
     * lastHidden holds the previous non-row-index column, hidden or not. A column gets a right
     * indicator when the next column is hidden; only the first visible column can get a left
     * indicator, and only when the column just before it is hidden.
     */
    public final void updateHiddenColumnIndicators(Iterable<ColumnViewModel> columns) {
        ColumnViewModel lastHidden = null;
        boolean foundFirst = false;
        for (ColumnViewModel column : columns) {
            if (column.isRowIndex()) {
                continue;
            }

            // Both flags are cleared when a column is reached, before any later column sets its
            // right flag, so stale flags from an earlier call never survive.
            column.setHasLeftHiddenIndicator(false);
            column.setHasRightHiddenIndicator(false);
            if (column.isHidden()) {
                if (lastHidden != null) {
                    lastHidden.setHasRightHiddenIndicator(true);
                }
            }

            // Only apply the indicator to the first visible column to the right of a hidden column
            if (!column.isHidden()) {
                // Example: B hidden then C visible gives C a left indicator; a visible A before B
                // instead gets a right indicator and C gets none, since A was already the first
                // visible column.
                column.setHasLeftHiddenIndicator(!foundFirst && lastHidden != null && lastHidden.isHidden());
                foundFirst = true;
            }
            lastHidden = column;
        }
    }

    /**
     * Called from loadColumns only, while m_allRows is still empty, so the header lands at index
     * 0.
     */
    public final RowViewModel loadHeaderRow(int numColumns) {
        RowViewModel headerRow = new HeaderRow(numColumns);
        m_allRows.add(headerRow);
        return headerRow;
    }

    /**
     * Picks one of four results: an unchanged row from a sheet-change event, a new row, a copy of
     * the previous row, or the previous row object itself. Every path sets cell 0 to a
     * RowIndexCell except plain reuse and an unreordered copy.
     */
    public final GridRow loadRow(Grid grid, RowInfo rowInfo, int row, int numColumns,
                            GridViewModel.DataChange dataChange, boolean columnsModified,
                            GridEventSheetChanges gridEventSheetChanges, GridViewModelData originalGridViewModelData) {
        SheetEngineWrapper sheetEngineWrapper = grid.getSheetEngineWrapper();
        sheetEngineWrapper.getRow(row, rowInfo);

        // Event path: a row whose id has no cell changes is reused in place and only gets its
        // position, number, name and hierarchy refreshed; its cells stay as they were, and
        // dataChange is not consulted.
        if (gridEventSheetChanges != null && originalGridViewModelData != null &&
                !originalGridViewModelData.getRowsById().isEmpty() &&
                !gridEventSheetChanges.getRowIdsWithCellChanges().contains(rowInfo.rowId)) {
            GridRow existingRow = originalGridViewModelData.getRowsById().get(rowInfo.rowId);
            if (existingRow != null) {
                existingRow.setViewModelIndex(row + 1);
                existingRow.setDisplayedRowNumber(rowInfo.displayedRowNumber);
                existingRow.setName(rowInfo.name);

                boolean isParentRow = sheetEngineWrapper.isParentRow(row);
                existingRow.setAllowExpand(isParentRow);
                existingRow.setIsLeaf(!isParentRow);
                existingRow.setExpanded(!rowInfo.isCollapsed);
                // Adding one shifts the engine's parent index into view-model numbering, matching
                // the header at 0.
                existingRow.setParentRowIndex(sheetEngineWrapper.getParentRowOfRow(row) + 1);
                existingRow.setLevel(rowInfo.level);
                existingRow.setCell(0, new RowIndexCell(existingRow));
                return existingRow;
            }
        }

        // Without a dataChange, or for an id the previous instance lacks, the row is built fresh
        // and asks for layout.
        GridRow originalRow = (dataChange == null) ? null : dataChange.originalData.m_rowsById.get(rowInfo.rowId);

        if (originalRow == null) {
            GridRow gridRow = new GridRow(grid.getSheetEngineWrapper(), grid, row, rowInfo, numColumns); // Create new
            gridRow.setLayoutRequested(true);
            gridRow.setCell(0, new RowIndexCell(gridRow));
            return gridRow;
        }

        // A lock change counts as an order change, so the row number cell is rebuilt for it as
        // well.
        boolean orderChanged = originalRow.getViewModelIndex() != row+1 || originalRow.isLocked() != rowInfo.isLocked;
        boolean modifiedRowWithId = dataChange.gridChange.isModifiedRowWithId(originalRow.getId());
        boolean parentChanged =  originalRow.isAllowExpand() != sheetEngineWrapper.isParentRow(row);

        // Any difference in level, parent status, modification, order or lock, or any task on the
        // old row, forces a copy so the old instance is never mutated for these.
        if (originalRow.getLevel() != rowInfo.level ||
                parentChanged ||
                modifiedRowWithId ||
                orderChanged ||
                originalRow.getTask() != null) {
            // Order, hierarchy or values changed, or the row has a task, so recreate.
            GridRow gridRow = new GridRow(originalRow, sheetEngineWrapper, row, rowInfo); // Copy old stuff
            gridRow.setLayoutRequested(true);
            if (orderChanged) {
                gridRow.setName(rowInfo.name);
                gridRow.setDisplayedRowNumber(rowInfo.displayedRowNumber);
                gridRow.setCell(0, new RowIndexCell(gridRow));
            }
            return gridRow;
        }

        // The untouched previous row is reused, and only needs layout when the column set changed.
        originalRow.setLayoutRequested(columnsModified);
        return originalRow;
    }

    /**
     * True only when the previous instance has the same column at this index, the same source
     * column for the row, and reports both display and type as identical.
     */
    public final boolean isColumnIdentical(OriginalDataInfo originalData, GridRow originalGridRow, ColumnViewModel sourceColumnViewModel, int columnViewModelIndex) {
        ColumnViewModel currentColumnViewModel = getColumn(columnViewModelIndex);
        ColumnViewModel originalColumnViewmodel = originalData.getOriginalColumnViewmodel(currentColumnViewModel);

        if (originalColumnViewmodel == null || originalColumnViewmodel.getColumnId() != currentColumnViewModel.getColumnId()) {
            return false;
        }

        // The source column is looked up in the previous instance at the old row's view-model
        // index, since that row may have moved.
        ColumnViewModel originalSourceColumnVM = originalData.getOriginalData().getSourceColumn(
                originalGridRow.getViewModelIndex(), columnViewModelIndex);

        if (originalSourceColumnVM == null || originalSourceColumnVM.getColumnId() != sourceColumnViewModel.getColumnId()) {
            return false;
        }

        boolean isDisplayIdentical = originalData.isOriginalColumnViewModelDisplayIdentical(currentColumnViewModel);
        // When the cell's source is the row-independent column, type identity comes from the
        // stored original comparison; otherwise the two source columns compare themselves
        // directly.
        boolean isTypeIdentical = (currentColumnViewModel == sourceColumnViewModel) ? originalData.isOriginalColumnViewModelTypeIdentical(currentColumnViewModel) : sourceColumnViewModel.isTypeIdentical(originalSourceColumnVM);

        return isDisplayIdentical && isTypeIdentical;
    }

    /**
     * contactCache and originalData may be null; with no original data, or no matching original
     * cell, a new MainGridCell is built.
     */
    public final void loadGridCell(
            SheetEngineWrapper engineWrapper,
            CellStyleManager cellStyleManager,
            HashMap<Contact, Contact> contactCache,
            DisplayValue displayValue,
            int row,
            GridRow gridRow,
            ColumnViewModel sourceColumnViewModel,
            int col,
            OriginalDataInfo originalData
    ) {


        // displayValue is overwritten for each cell, so the caller may reuse one instance across
        // calls.
        engineWrapper.getValue(col, row, displayValue);

        boolean isEditableCell = engineWrapper.isEditableCell(col, row);

        // Images need both the row to allow them and the source column to accept image input.
        boolean areImagesAllowed = gridRow.areImagesEnabled() && sourceColumnViewModel.canInputImage();
        // Cell editability 9: has formula, 10: has cross-sheet reference
        boolean hasFormula = engineWrapper.getCellEditability(col, row) == 9;
        boolean hasCrossSheetReference = engineWrapper.getCellEditability(col, row) == 10;
        if (hasFormula) {
            m_numFormulas.incrementAndGet();
        }
        if (hasCrossSheetReference) {
            m_numInboundCellLinks.incrementAndGet();
        }

        int columnViewModelIndex = col + 1;
        MainGridCell gridCell = null;
        GridRow originalGridRow;

        //If we have original view models and the cell is the same as an original, we can use the original cell so we don't recalculate things
        if (originalData != null && originalData.getOriginalData().getAllRowsCount() > 0 && (originalGridRow = originalData.getOriginalGridRow(gridRow)) != null
                && originalData.getOriginalData().isValidGridColumn(columnViewModelIndex)) {
            // The old cell is looked up by engine column, and kept only when its display,
            // editability, formula and image flags match and the column checks pass.
            gridCell = originalGridRow.getGridCell(col);
            if (gridCell != null && gridCell.isDisplayIdentical(cellStyleManager, displayValue, isEditableCell, hasFormula, areImagesAllowed)
                    && isColumnIdentical(originalData, originalGridRow, sourceColumnViewModel, columnViewModelIndex)) {
                //display values are same and editable states are the same.
            } else {
                //Either we couldn't find an original cell or the display data has changed
                gridCell = null;
            }
        }
        //If there is no cell data, load it from the sheet
        if (gridCell == null) {
            // A fresh cell is built from displayValue and the style manager passed in, which is
            // the task's own when called from LoadCellsTask.
            gridCell = new MainGridCell(cellStyleManager, contactCache, displayValue, isEditableCell, hasFormula, areImagesAllowed, true, m_headerCellValueFactory);
        }

        gridRow.setCell(columnViewModelIndex, gridCell);
    }

    /**
     * Must run after taskProcessor.complete, since the time span it reads is computed there.
     */
    public final void loadGanttCalendarInfo(ProjectCalendar calendar, TaskProcessor taskProcessor) {
        // Floating division keeps fractional values for a workday duration that is not a whole
        // multiple of the divisor.
        m_hoursInWorkingDay = calendar.getWorkdayDuration() / 3600000.0;
        m_projectTimeSpan = taskProcessor.getTimeSpan();
        // Days from project start to today; Joda returns a negative count when the project starts
        // in the future.
        m_today = Days.daysBetween(m_projectTimeSpan.getStartDate(), new LocalDate()).getDays();
        m_timelineCache.initialize(calendar, m_projectTimeSpan, m_hoursInWorkingDay);
    }

    /**
     * m_hasAddRow mirrors grid.canAddRows(), the same source as m_canAddRow, so both agree after
     * load.
     */
    public final void loadAddRow(Grid grid, Resources resources) {
        m_hasAddRow = grid.canAddRows();
        if (m_hasAddRow)
        {
            ActionRow actionRow = new ActionRow(resources.getString(R.string.add_row),
                    m_columns.size());
            // One cell per column, so the action row has the same width as grid rows for tiling
            // and drawing.
            m_allRows.add(actionRow);

            // Add empty cells to functionally join this to the main grid
            actionRow.setCell(0, new RowIndexCell(actionRow));
            for (int i = 1; i < m_columns.size(); ++i) {
                actionRow.setCell(i, new MainGridCell());
            }
        }
    }

    /**
     * Only refreshes heights over all rows; unlike rowExpansionStateChanged it does not recompute
     * visibility.
     */
    public final void refreshRowHeights() {
        m_gridTilingInfo.refreshRowHeights(m_allRows);
    }

    /**
     * Visibility must be rebuilt before tiles, which use each row's collapsed state.
     */
    public final void rowExpansionStateChanged() {
        calculateVisibleRows();
        m_gridTilingInfo.recalculateTiles(m_allRows, m_columns, true, true);
    }

    public abstract boolean isFilteringEnabled();

    /**
     * Walks rows 1..end once in sheet order; hierarchy hiding depends on the last row not skipped,
     * so the order matters.
     */
    public final void calculateVisibleRows() {
        m_visibleRows.clear();
        m_filteredRows.clear();

        RowViewModel.Visitor visitor = new RowViewModel.Visitor() {
            // Read once per pass, so toggling filtering takes effect on the next call.
            private final boolean m_isFilteringEnabled = isFilteringEnabled();
            // Level of the last processed collapsed row; any deeper row is hidden. MAX_VALUE means
            // nothing is collapsed above.
            private int m_ignoreLevel = Integer.MAX_VALUE;
            private boolean m_previousNotPassed;

            @Override
            public void visit(HeaderRow row) {
                // Always skip the header
            }

            @Override
            public void visit(GridRow gridRow) {
                // Filtered rows are collected before the collapse check, so m_filteredRows
                // includes rows hidden by a collapsed parent.
                boolean filteredOut = gridRow.isHiddenByFilter();
                if (!filteredOut) {
                    m_filteredRows.add(gridRow);
                }

                // With filtering, a passing child row that follows a filtered-out row is shown
                // even when it is below a collapsed parent.
                boolean isLevelIgnored = !(m_isFilteringEnabled && gridRow.getLevel() > 0 && !filteredOut
                        && m_previousNotPassed) && gridRow.getLevel() > m_ignoreLevel;



                // Example: A at level 0 collapsed sets the limit to 0, so B at level 1 is skipped;
                // with filtering on, B still shows if it passes and the last processed row failed
                // the filter.
                if (isLevelIgnored) {
                    gridRow.setChildOfCollapsedParent(true);
                    return;
                }

                if (!filteredOut) {
                    if (gridRow.isChildOfCollapsedParent()) {
                        gridRow.setChildOfCollapsedParent(false);
                    }
                    m_visibleRows.add(gridRow);
                }
                else if (!gridRow.isChildOfCollapsedParent()) {
                    gridRow.setChildOfCollapsedParent(true);
                }

                // Skipped rows return early and leave both fields unchanged, so the next row is
                // judged against the last row actually processed.
                m_previousNotPassed = filteredOut;
                // A filtered-out but collapsed row still hides its descendants.
                m_ignoreLevel = gridRow.isExpanded() ? Integer.MAX_VALUE : gridRow.getLevel();
            }

            @Override
            public void visit(ActionRow actionRow) {
                // The action row is listed last in m_visibleRows, which is why visible-row
                // accessors subtract one when m_canAddRow.
                if (m_canAddRow) {
                    m_visibleRows.add(actionRow);
                }
            }
        };

        // Skip header row (row 0)
        for (int i = 1, size = m_allRows.size(); i < size; ++i) {
            // accept dispatches to the visit overload for the row's concrete type.
            m_allRows.get(i).accept(visitor);
        }
    }

    /**
     * Example: columns [row-index, A, hidden B, C] give [A, C].
     */
    public final void calculateVisibleGridColumns() {
        // Skip row index column at index 0 (hidden column is not added)
        m_visibleGridColumns.clear();
        for (int i = 1, size = m_columns.size(); i < size; ++i) {
            ColumnViewModel column = m_columns.get(i);
            if (!column.isHidden()) {
                m_visibleGridColumns.add(column);
            }
        }
    }

    /**
     * Lanes and lane rows are replaced only when card view is configured; otherwise the earlier
     * arrays, empty at first, are kept. BoardProvider is always rebuilt.
     */
    public final void buildBoardData(Grid grid) {
        if (grid.isCardViewConfigured()) {
            Map<CardViewLane, int[]> laneToRowsMap = new HashMap<>();
            CardViewLane[] lanes = grid.getSheetEngineWrapper().collectCardLanes();
            for (CardViewLane lane : lanes) {
                int[] rows = grid.getSheetEngineWrapper().collectCardLaneRows(lane);
                laneToRowsMap.put(lane, rows);
            }
            m_cardLanes = lanes;
            m_laneRows = laneToRowsMap;
        }
        // Built after the lane maps are stored, since BoardProvider receives this instance.
        m_boardProvider = new BoardProvider(this, grid);
        m_lastCardViewFieldsToDisplay = grid.getFieldsToDisplay();
    }

    public final BoardProvider getBoardProvider() {
        return m_boardProvider;
    }
    public CardViewLane[] getCardLanes() {
        return m_cardLanes;
    }
    public int[] getRowIndexes(CardViewLane cardViewLane)
    {
        return m_laneRows.get(cardViewLane);
    }

    /**
     * Subtracting one drops the header: view-model index 1 is list row 0, and the header gives -1.
     */
    public static int getListViewRowIndexFromViewModelRowIndex(int rowViewModelIndex)
    {
        return rowViewModelIndex - 1;
    }

    public static int getTaskIndexFromViewModelRowIndex(int rowViewModelIndex)
    {
        return rowViewModelIndex - 1;
    }

    public abstract <V extends Visitor> V accept(V visitor);

    public abstract int getCutFlags(RowViewModel row);

    //
    // Accessors
    //

    public final GridDisplayCache.ScaledCache getScaledDisplayCache() {
        return m_scaledDisplayCache;
    }

    public final BitmapCache getBitmapCache() {
        return m_bitmapCache;
    }

    public final TimelineCache getTimelineCache() {
        return m_timelineCache;
    }

    public final TextWrapper getTextWrapper() {
        return m_wrapper;
    }

    // Row View model index of the first visible Grid Row that satisfies (index < rowViewModelIndex).
    // In the case where filtering is enabled the returned index will depend on whether the row is hidden by a filter.
    public int getFirstVisibleRowAboveCurrent(int rowViewModelIndex) {
        // Indices below 1 or past the end of m_allRows return -1 straight away.
        if (rowViewModelIndex - 1 < 0 || rowViewModelIndex - 1 >= m_allRows.size()) {
            return -1;
        }

        // Starts at the last visible grid row, skipping the trailing action row when one is
        // listed.
        int railIndex = m_canAddRow ? m_visibleRows.size() - 2 : m_visibleRows.size() - 1;
        // Example: visible grid rows at 1, 3 and 6 with a query of 6 skip 6 (greater than 5) and
        // stop at 3.
        while (railIndex >= 0 && ((GridRow)m_visibleRows.get(railIndex)).getViewModelIndex() > rowViewModelIndex - 1) {
            railIndex--;
        }

        // -1 when no visible grid row lies above the given index.
        return railIndex >= 0 ? ((GridRow)m_visibleRows.get(railIndex)).getViewModelIndex() : -1;
    }

    /**
     * indexOf returns -1 for a row that is not currently visible; the search is linear.
     */
    public final int getVisibleRowIndex(int rowViewModelIndex) {
        return m_visibleRows.indexOf(m_allRows.get(rowViewModelIndex));
    }

    public final int getAllRowsCount() {
        return m_allRows.size();
    }

    public final int getGridRowCount() {
        // Example: 5 engine rows plus header and action row give 7 entries, and 7 - 2 = 5.
        return m_allRows.size() - (m_hasAddRow ? 2 : 1);
    }

    public final int getFilteredGridRowCount() {
        return m_filteredRows.size();
    }

    public final int getVisibleGridRowCount() {
        // Leaves out the trailing action row when m_canAddRow.
        return m_visibleRows.size() - (m_canAddRow ? 1 : 0);
    }

    /**
     * Get all visible rows (hidden rows (due to parent collapsed) are excluded)
     */
    public final List<RowViewModel> getVisibleRows() {
        return m_visibleRows;
    }

    public final List<RowViewModel> getFilteredRows() {
        return m_filteredRows;
    }

    /**
     * Returns 0, the header's index, when no grid row is visible.
     */
    public final int getRowViewModelIndexOfFirstVisibleGridRow() {
        if (!hasGridRow()) {
            return 0;
        }

        GridRow row = (GridRow)m_visibleRows.get(0);
        return row.getViewModelIndex();
    }

    /**
     * Same empty case as above; otherwise the action row, if listed last, is skipped.
     */
    public final int getRowViewModelIndexOfLastVisibleGridRow() {
        if (!hasGridRow()) {
            return 0;
        }

        int railIndex = m_canAddRow ? m_visibleRows.size() - 2 : m_visibleRows.size() - 1;
        GridRow row = (GridRow)m_visibleRows.get(railIndex);
        return row.getViewModelIndex();
    }

    public final int getRowViewModelIndexOfLastVisibleRow() {
        // With an add row, the last visible row is the ActionRow at the end of m_allRows.
        return m_canAddRow ? m_allRows.size() - 1 : getRowViewModelIndexOfLastVisibleGridRow();
    }

    public final int getMaxLevel() {
        return m_maxLevel;
    }

    /**
     * False when nothing is visible or only the action row is.
     */
    public final boolean hasGridRow() {
        int visibleCount = m_visibleRows.size();
        return !(m_canAddRow && visibleCount == 1 || !m_canAddRow &&
                visibleCount == 0);
    }

    public final CellViewModel getCell(int row, int column) {
        return m_allRows.get(row).getCell(column);
    }

    public final RowViewModel getRow(int row) {
        return m_allRows.get(row);
    }

    /**
     * Takes a grid-row index and adds one to skip the header.
     */
    public final GridRow getGridRow(int gridRowIndex) {
        return (GridRow)m_allRows.get(gridRowIndex + 1);
    }

    public final GridRow getGridRowById(long rowId) {
        // Scans indices 1..getGridRowCount inclusive, covering every grid row but not the action
        // row; a missing id yields null.
        for (int i = 1, size = getGridRowCount(); i <= size; ++i) {
            GridRow row = (GridRow)m_allRows.get(i);
            if (row.getId() == rowId) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns a view-model index, never 0, or -1 when the id is absent.
     */
    public final int getRowIndexByRowId(long rowId) {
        GridRow row = getGridRowById(rowId);
        if (row == null) {
            return -1;
        }
        return row.getViewModelIndex();
    }

    /**
     * @return row view model index of the last descendant of the row, or the row itself if it has none.
     */
    public int getLastDescendantOfRow(int ancestorRowIndex, boolean includeHiddenRows) {
        // ancestorRowIndex must point at a GridRow; the scan stops at the first later row at the
        // same or a shallower level.
        int level = ((GridRow)getRow(ancestorRowIndex)).getLevel();
        int lastDescendant = ancestorRowIndex;
        for (int i = ancestorRowIndex + 1, size = getGridRowCount(); i <= size; ++i) {
            GridRow row = (GridRow)getRow(i);
            if (row.getLevel() <= level) {
                break;
            }
            // Rows under a collapsed parent are passed over unless requested but do not end the
            // scan, so a visible descendant past them still counts.
            if (includeHiddenRows || !row.isChildOfCollapsedParent()) {
                lastDescendant = i;
            }
        }
        return lastDescendant;
    }

    /**
     * Example: rows 2, 3, 4 at levels 0, 1, 2 then row 5 at level 0 give 2 descendants for row 2
     * with hidden rows included; without them the count is the distance in the visible list.
     */
    public int getDescendantCount(int ancestorRowIndex, boolean includeHiddenRows) {
        int lastDescendant = getLastDescendantOfRow(ancestorRowIndex, includeHiddenRows);
        if (includeHiddenRows) {
            return lastDescendant - ancestorRowIndex;
        }
        return getVisibleRowIndex(lastDescendant) - getVisibleRowIndex(ancestorRowIndex);
    }

    /**
     * Takes a grid-row index, but the parent index returned is in view-model numbering.
     */
    public int getParentRow(int rowIndex) {
        return getGridRow(rowIndex).getParentRowIndex();
    }

    public final ColumnViewModel getColumn(int columnViewModelIndex) {
        return m_columns.get(columnViewModelIndex);
    }

    public final ColumnViewModel getGridColumnById(long columnId) {
        for (int i = 1, size = m_columns.size(); i < size; ++i) {
            ColumnViewModel column = m_columns.get(i);
            if (column.getColumnId() == columnId) {
                return column;
            }
        }
        return null;
    }

    public final int getGridColumnCount() {
        return m_columns.size() - 1;
    }

    /**
     * Linear search of the visible columns; a hidden or unknown index throws rather than returning
     * -1.
     */
    public final int getVisibleGridColumnIndex(int columnViewModelIndex) {
        for (int i = 0, size = m_visibleGridColumns.size(); i < size; ++i) {
            ColumnViewModel column = m_visibleGridColumns.get(i);
            if (column.getViewModelIndex() == columnViewModelIndex) {
                return i;
            }
        }
        throw new IllegalStateException("columnViewModelIndex " + columnViewModelIndex + " is not visible");
    }

    public final int getColumnCount() {
        return m_columns.size();
    }

    public final boolean isVisibleGridColumn(int columnViewModelIndex) {
        // Index 0, the row-index column, is never a visible grid column.
        return columnViewModelIndex >= 1 &&
                columnViewModelIndex < getColumnCount() &&
                !getColumn(columnViewModelIndex).isHidden();
    }

    public final boolean isVisibleGridRow(int rowViewModelIndex) {
        if (rowViewModelIndex >= 1 &&
                rowViewModelIndex < getAllRowsCount()) {
            RowViewModel row = getRow(rowViewModelIndex);
            // The instanceof check excludes the header and the action row.
            return row instanceof GridRow && !row.isChildOfCollapsedParent();
        }

        return false;
    }

    public final boolean isValidGridColumn(int columnViewModelIndex) {
        return columnViewModelIndex >= 1 &&
                columnViewModelIndex < getColumnCount();
    }

    /**
     * Accepts 1..getGridRowCount, so the header and a trailing action row are both rejected.
     */
    public final boolean isValidGridRow(int rowViewModelIndex) {
        return rowViewModelIndex >= 1 &&
                rowViewModelIndex < getGridRowCount() + 1;
    }

    public final void getGridRegion(int row0, int row1, TileViewModel tileViewModel) {
        m_gridTilingInfo.getGridRegion(m_allRows, m_columns, row0, row1, tileViewModel);
    }

    public final void getColumnHeader(int column0, int column1, TileViewModel tileViewModel) {
        m_gridTilingInfo.getColumnHeader(m_allRows, m_columns, column0, column1, tileViewModel);
    }

    public final List<ColumnViewModel> getColumns() {
        // Callers get a read-only view, so all column changes go through this class.
        return Collections.unmodifiableList(m_columns);
    }

    public final List<ColumnViewModel> getVisibleGridColumns() {
        return m_visibleGridColumns;
    }

    public final int getVisibleGridColumnCount() {
        return m_visibleGridColumns.size();
    }

    public final int getColumnViewModelIndexOfFirstVisibleGridColumn() {
        if (m_visibleGridColumns.isEmpty()) {
            return 0;
        }

        ColumnViewModel column = m_visibleGridColumns.get(0);
        return column.getViewModelIndex();
    }

    public final int getColumnViewModelIndexOfLastVisibleGridColumn() {
        if (m_visibleGridColumns.isEmpty()) {
            return 0;
        }

        ColumnViewModel column = m_visibleGridColumns.get(m_visibleGridColumns.size() - 1);
        return column.getViewModelIndex();
    }

    /**
     * Scans from index 0, including the row-index column, and returns the first primary column
     * found.
     */
    public ColumnViewModel getPrimaryGridColumn() {
        for (int i = 0, n = m_columns.size(); i < n; ++i) {
            ColumnViewModel column = m_columns.get(i);
            if (column.isPrimary()) {
                return column;
            }
        }
        return null;
    }

    public final float getPhysicalPositionFromColumn(int columnViewModelIndex) {
        return m_gridTilingInfo.getPhysicalPositionFromColumn(m_columns, columnViewModelIndex);
    }

    public final float getLogicalPositionFromColumn(int columnViewModelIndex) {
        return m_gridTilingInfo.getLogicalPositionFromColumn(m_columns, columnViewModelIndex);
    }

    public final int getColumnFromPhysical(int pixelX) {
        return m_gridTilingInfo.getColumnFromPhysical(m_columns, pixelX, false);
    }

    public final int getColumnFromPhysicalWithHidden(int pixelX) {
        return m_gridTilingInfo.getColumnFromPhysical(m_columns, pixelX, true);
    }

    /**
     * Sums scaled widths of non-hidden columns before the index, including the row-index column.
     * Example: widths 40, 100, hidden B, 80 give getColumnLeft(3) = 140 and getColumnLeft(0) = 0.
     */
    public final float getColumnLeft(int columnViewModelIndex) {
        float position = 0;
        for (int i = 0; i < columnViewModelIndex; ++i) {
            ColumnViewModel column = m_columns.get(i);
            if (!column.isHidden()) {
                position += column.getScaledWidth(m_drawScale);
            }
        }
        return position;
    }

    public final void getRowHeader(int row0, int row1, TileViewModel tileViewModel)
    {
        m_gridTilingInfo.getRowHeader(m_allRows, m_columns, row0, row1, tileViewModel);
    }

    public final float getPhysicalPositionFromRow(int rowViewModelIndex) {
        return m_gridTilingInfo.getPhysicalPositionFromRow(m_allRows, rowViewModelIndex);
    }

    public final float getBottomPhysicalPositionFromRow(int rowViewModelIndex) {
        return m_gridTilingInfo.getBottomPhysicalPositionFromRow(m_allRows, rowViewModelIndex);
    }

    public final float getLogicalPositionFromRow(int rowViewModelIndex) {
        return m_gridTilingInfo.getLogicalPositionFromRow(m_allRows, rowViewModelIndex);
    }

    public final int getRowFromPhysical(int pixelY) {
        return m_gridTilingInfo.getRowFromPhysical(m_allRows, pixelY);
    }

    public final int getYExtent() {
        return m_gridTilingInfo.getYExtent();
    }

    public final int getXExtent() {
        return m_gridTilingInfo.getXExtent();
    }

    public final float getLogicalXExtent() {
        return m_gridTilingInfo.getLogicalXExtent();
    }

    public final int getColumnHeaderHeight() {
        return m_gridTilingInfo.getColumnHeaderHeight();
    }

    public final int getRowHeaderWidth() {
        return m_gridTilingInfo.getRowHeaderWidth();
    }

    public DrawScale getDrawScale() {
        return m_drawScale;
    }

    /**
     * loadColumns always adds the row-index column first, so this is only true before columns are
     * loaded.
     */
    public final boolean isEmpty() {
        return m_columns.isEmpty();
    }

    public final boolean isGanttEnabled() {
        return m_isGantt;
    }

    public final boolean isCalendarEnabled() {
        return m_isCalendar;
    }

    /**
     * 0 when no Gantt or calendar load has set a project time span.
     */
    public final int getRange() {
        return m_projectTimeSpan != null ? m_projectTimeSpan.getTotalDuration() : 0;
    }

    public final TrueTask getSelected() {
        return m_selected;
    }

    public final double getHoursInWorkingDay() {
        return m_hoursInWorkingDay;
    }

    public final boolean hasHierarchy() {
        return m_hasHierarchy;
    }

    public final int getToday() {
        return m_today;
    }

    public final Collection<Dependency> getDependencies() {
        return m_dependencies;
    }

    public final GridViewMode getLastViewMode() {
        return GridViewModeUtilKt.intIdToGridViewMode(m_lastViewMode);
    }

    public final ArrayList<Long> getLastCardViewFieldsToDisplay() {
        return m_lastCardViewFieldsToDisplay;
    }

    public final boolean isEditable() {
        return m_isEditable;
    }

    public final boolean isCommentable() {
        return m_isCommentable;
    }

    public final boolean isReadOnly() {
        return m_isReadOnly;
    }

    public final boolean isStructureEditable() {
        return m_isStructureEditable;
    }

    public final boolean isOwnerOrAdmin() {
        return m_isOwnerOrAdmin;
    }

    public final boolean areDependenciesEnabled() {
        return m_areDependenciesEnabled;
    }

    public final int getCommentThreadCount() {
        return m_commentThreadCount;
    }

    public final boolean hasUnreadConversations() {
        return m_hasUnreadConversations;
    }

    public final int getAttachmentCount() {
        return m_attachmentCount;
    }

    public final int getProofCount() {
        return m_proofCount;
    }

    public final String getGridName() {
        return m_gridName;
    }

    public CalendarLayout getCalendarLayout() {
        return m_calendarLayout;
    }

    public boolean isListViewEnabled() {
        return m_isListViewEnabled;
    }

    public boolean isCardViewEnabled() {
        return m_isCardViewEnabled;
    }

    public boolean isMobileViewEnabled() {
        return m_isMobileViewEnabled;
    }

    public boolean hasAttachmentLinkOptions() {
        return m_hasAttachmentLinkOptions;
    }

    /**
     * Either remote link types or local upload is enough; load pushes this value to the grid after
     * both are set.
     */
    public final boolean isAttachmentsEnabled() {
        return m_hasAttachmentLinkOptions || m_isLocalUploadEnabled;
    }

    public final boolean isLocalUploadEnabled() {
        return m_isLocalUploadEnabled;
    }

    public final void setCellUpdateListener(CellUpdateListener cellUpdateListener) {
        m_cellUpdateListener = cellUpdateListener;
    }


    /**
     * Replaces the cell with a copy holding the changed value, date and hyperlink, and measures it.
     *
     * @param changedCellValue  the new cell value
     * @param changedCellDate   the new cell date
     * @param changedCellHyperlink the new cell hyperlink
     */
    public void updateCellValue(CellDrawMeasure cellDrawMeasure, Object changedCellValue, LocalDate changedCellDate, CellHyperlink changedCellHyperlink, int rowViewModelIndex, int columnViewModelIndex) {
        // The existing cell is kept as the base of a new MainGridCell rather than changed in
        // place.
        MainGridCell updatingCell = (MainGridCell)getCell(rowViewModelIndex, columnViewModelIndex);
        MainGridCell newCell = new MainGridCell(updatingCell,
                changedCellValue, changedCellDate, changedCellHyperlink);

        // The new cell is measured before it replaces the old one in the row.
        measureCell(cellDrawMeasure, newCell, rowViewModelIndex, columnViewModelIndex);
        getRow(rowViewModelIndex).setCell(columnViewModelIndex, newCell);
    }

    /**
     * Loads the cell data from the sheet into the view model.
     *
     * @param engineWrapper The open sheet.
     * @param cellDrawMeasure
     * @param displayValue Loads the sheet data into this.
     * @param row engine row index
     * @param col engine column index
     */
    public void updateCellViewModelFromSheet(
            SheetEngineWrapper engineWrapper,
            CellDrawMeasure cellDrawMeasure,
            DisplayValue displayValue,
            int row,
            int col) {

        engineWrapper.getValue(col, row, displayValue);
        int rowViewModelIndex = row + 1;
        int columnViewModelIndex = col + 1;
        GridRow gridRow = (GridRow)getRow(rowViewModelIndex);
        // The source column decides whether images are allowed, while measurement below uses the
        // column from m_columns.
        ColumnViewModel columnViewModel = getSourceColumn(rowViewModelIndex, columnViewModelIndex);

        boolean areImagesEnabled = gridRow.areImagesEnabled() && columnViewModel.canInputImage();
        boolean isEditableCell = engineWrapper.isEditableCell(col, row);
        // Cell editability 9: has formula
        boolean hasFormula = engineWrapper.getCellEditability(col, row) == 9;
        // Unlike loadGridCell, this never reuses an old cell and does not update the formula or
        // link counters.
        MainGridCell gridCell = new MainGridCell(m_sharedCellStyleManager, displayValue, isEditableCell, hasFormula, areImagesEnabled, false, m_headerCellValueFactory);

        gridRow.setCell(columnViewModelIndex, gridCell);
        measureCell(cellDrawMeasure, gridRow, m_columns.get(columnViewModelIndex), gridCell);
    }

    public final long getTotalNumberFormulas() {
        return m_numFormulas.get();
    }

    public final long getTotalNumberInboundCellLinks() {
        return m_numInboundCellLinks.get();
    }

    public AtomicLong m_cellReused = new AtomicLong();

    /**
     * One row's cells are filled per handleCell call; each task owns its style manager,
     * DisplayValue and contact cache, and shares only the row models.
     */
    public class LoadCellsTask implements ParallelCellsTask {
        public final SheetEngineWrapper m_engineWrapper;
        public final GridViewModel.DataChange m_dataChange;
        public final OriginalDataInfo m_originalData;

        public final CellStyleManager m_myCellStyleManager = new CellStyleManager();
        public final DisplayValue m_displayValue;
        public final HashMap<Contact, Contact> m_contactCache = new HashMap<>();
        public final GridEventSheetChanges m_gridEventSheetChanges;

        public LoadCellsTask(SheetEngineWrapper engineWrapper,
                              GridViewModel.DataChange dataChange,
                              OriginalDataInfo originalData,
                              GridEventSheetChanges gridEventSheetChanges) {
            m_engineWrapper = engineWrapper;
            m_dataChange = dataChange;
            m_originalData = originalData;
            m_displayValue = new DisplayValue();
            m_gridEventSheetChanges = gridEventSheetChanges;
        }

        @Override
        public void handleCell(int row, int column) {
            int rowViewModelIndex = row + 1;
            GridRow gridRow = (GridRow)m_allRows.get(rowViewModelIndex);
            // With a sheet-change event, rows without cell changes keep the cells they already
            // have.
            if (m_gridEventSheetChanges != null && !m_gridEventSheetChanges.getRowIdsWithCellChanges().contains(gridRow.getId())) {
                return;
            }

            int columnViewModelIndex = column + 1;
            CellViewModel cell = gridRow.getCell(columnViewModelIndex);
            // Reused rows already hold cells and are skipped unless the change marks them as
            // modified; new rows have null cells and are always loaded.
            boolean isModifiedRow = cell != null && m_dataChange != null
                    && m_dataChange.gridChange.isModifiedRowWithId(gridRow.getId());

            if (cell == null || isModifiedRow) {
                // Row/columns may have changed, so set the data
                ColumnViewModel sourceColumnViewModel = getSourceColumn(rowViewModelIndex, columnViewModelIndex);
                loadGridCell(m_engineWrapper, m_myCellStyleManager, m_contactCache, m_displayValue, row, gridRow, sourceColumnViewModel, column, m_originalData);
            }
        }

        @Override
        public void close() {
            m_displayValue.close();
        }
    }

    /**
     * Lets callers branch on whether the data is a sheet or a report through the abstract accept
     * method.
     */
    public interface Visitor {
        void visit(SheetViewModel.SheetData sheetData);
        void visit(ReportViewModel.ReportData reportData);
    }

    /**
     * Delegate for callback from linkification task.
     */
    public interface LinkifyDelegate {
        /**
         * Determine if a cell should be linkified
         */
        boolean shouldLinkifyCell(GridRow row, MainGridCell cell);

        /**
         * Called when new lines were found and grid should be redrawn for rows listed
         */
        void onGridRowsRemeasured(int rowViewModelIndexFirst, int rowViewModelIndexLast, boolean invalidateEntireRowHeader);

        /**
         * Called when complete (the tiles should be updated to match the number of lines/rows
         */
        void onGridRowRemeasureComplete();
    }

    /**
     * Interface used for callback from GridViewModelData updates (e.g. hyperlinking)
     */
    public interface CellUpdateListener {
        /**
         * When started through startAsyncRemeasureAndLinkify, these calls come from the task on
         * the global dispatcher's async queue, not from the caller's thread.
         */
        void onGridRowsRemeasured(GridViewModelData viewModelData,
                                  int rowViewModelIndexFirst, int rowViewModelIndexLast, boolean invalidateEntireRowHeader);
        void onGridRowRemeasureComplete(GridViewModelData viewModelData);
    }
}
