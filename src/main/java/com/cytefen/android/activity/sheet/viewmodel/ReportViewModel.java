/*
 * Holds a report grid that is loaded one page at a time, with its page-navigation state and the
 * remote calls that fetch pages and modify rows. The nested ReportData captures one loaded page:
 * paging counts copied from the ReportGrid, plus a cache of column view models keyed by source id,
 * which getSourceColumn reads through each row's source id. Navigation takes two steps: goToNext
 * or goToPrevious only set m_nextPage, and refreshGrid copies it into m_currentPage before asking
 * the grid for that page. makeReloadCall builds a fresh ReportData under the sheet engine's read
 * lock, measures it and records a full or partial refresh metric.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.AppController;
import com.cytefen.android.BackgroundOperation;
import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasure;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.view.grid.GridDisplayCache;
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.Label;
import com.cytefen.android.metrics.firebase.RequiredRefresh;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * ReportViewModel
 * View model for a paged report grid.
 */
public final class ReportViewModel extends GridViewModel {

    /**
     * Data for one loaded report page; makeReloadCall builds a new instance for every reload
     * instead of updating the current one.
     */
    public static final class ReportData extends GridViewModelData {

        /**
         * Each list holds one ColumnViewModel per sheet engine column, in column order, so a
         * column view model index N is found at list position N - 1.
         */
        public final TLongObjectMap<List<ColumnViewModel>> m_columnViewModelMap = new TLongObjectHashMap<>();  // caches source columns list per source id

        public boolean m_isTruncatedData;
        public int m_rowsPerPage;         // count of rows per page in a report
        public int m_totalRowCount;       // total # of rows in the report
        /**
         * Ceiling of m_totalRowCount / m_rowsPerPage, computed in load.
         */
        public int m_lastPage;            // last (1 based) page number of a report

        /**
         * Initialize GridData from Grid and Data Change
         *
         * @param grid                   loaded Grid containing data
         * @param resources              resources used while loading
         * @param dataChange             Will be null if this is a full reload of all data
         * @param editedRowId            id of edited row, otherwise null
         * @param originalData           previously loaded data, or null
         * @param gridEventSheetChanges  sheet changes event data, or null
         */
        public void load(final ReportGrid grid, final Resources resources, final DataChange dataChange, final Long editedRowId, final GridViewModelData originalData, final GridEventSheetChanges gridEventSheetChanges) {
            m_isTruncatedData = grid.isTruncatedData();
            m_rowsPerPage = grid.getRowsPerPage();
            m_totalRowCount = grid.getTotalRowCount();
            // Ceiling division: 250 rows at 100 per page gives 2 + 1 = 3, 200 rows gives 2 + 0 =
            // 2, and 0 rows gives 0.
            m_lastPage = (m_totalRowCount / m_rowsPerPage) + ((m_totalRowCount % m_rowsPerPage) > 0 ? 1 : 0);
            super.load(grid, resources, dataChange, originalData, editedRowId, gridEventSheetChanges);
        }

        public boolean isTruncatedData() {
            return m_isTruncatedData;
        }

        public int getRowsPerPage() {
            return m_rowsPerPage;
        }

        public int getTotalRowCount() {
            return m_totalRowCount;
        }

        public int getLastPage() {
            return m_lastPage;
        }

        @Override
        public <V extends Visitor> V accept(V visitor) {
            // Calls the visitor's ReportData overload and returns the same visitor, so the caller
            // can read the result fields it set, as RowEditorDataSource does.
            visitor.visit(this);
            return visitor;
        }

        public ReportData(final GridDisplayCache displayCache, final DrawScale drawScale, final CellStyleManager cellStyleManager, final BitmapCache bitmapCache) {
            // Display settings are taken from the display cache rather than passed in separately.
            super(displayCache.getDisplaySettings(), displayCache, drawScale, cellStyleManager, bitmapCache);
        }

        /**
         * Load source column view models into m_columnViewModelMap if they are not already there
         *
         * @param grid          grid to query for columns
         * @param dataChange    dataChange to process, if any
         */
        @Override
        public void loadColumnViewModelMapIfNecessary(final Grid grid, @Nullable final DataChange dataChange) {
            // A non-null DataChange marks a partial update; its originalData must be a ReportData
            // because it is cast without a check, and the same list objects are shared with that
            // original data rather than rebuilt.
            if (dataChange != null) {
                // For partial updates, copy source columns from the original data
                m_columnViewModelMap.putAll(((ReportData)dataChange.originalData).m_columnViewModelMap);
                return;
            }
            // Full reload: the cache is emptied and rebuilt from the sheet engine.
            m_columnViewModelMap.clear();
            final SheetEngineWrapper wrapper = grid.getSheetEngineWrapper();
            final int columnCount = wrapper.getWidth();

            // Rows are scanned by source id, so columns are fetched once per distinct source id;
            // for example, 500 rows drawn from two sources cause only two column scans.
            final int rowCount = wrapper.getHeight();
            // One ColumnInfo is reused for every getColumn call and is closed when the loop ends,
            // even if it throws.
            try (final ColumnInfo columnInfo = new ColumnInfo()) { // ensure we close this
                for (int i = 0; i < rowCount; i++) {
                    final long sourceRowId = getGridRow(i).getSourceId();
                    if (m_columnViewModelMap.get(sourceRowId) == null) {
                        final List<ColumnViewModel> columns = new ArrayList<>();
                        m_columnViewModelMap.put(sourceRowId, columns);

                        final boolean isDependencyEnabled = wrapper.areDependenciesEnabled(sourceRowId);
                        for (int j = 0; j < columnCount; j++) {
                            wrapper.getColumn(j, sourceRowId, columnInfo);
                            // Column view model indexes are 1-based, so engine column 0 becomes
                            // index 1.
                            columns.add(new ColumnViewModel(columnInfo, j + 1, isDependencyEnabled, false));
                            if (columnInfo.getType() != null) { // type can be null
                                // The type held by columnInfo is closed before the next getColumn
                                // call overwrites it.
                                columnInfo.getType().close();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public ColumnViewModel getSourceColumn(int rowViewModelIndex, int columnViewModelIndex) {
            // Turns the 1-based column index back into a list position; the row's source id is
            // expected to be in the map that loadColumnViewModelMapIfNecessary filled.
            final GridRow row = (GridRow)getRow(rowViewModelIndex);
            return m_columnViewModelMap.get(row.getSourceId()).get(columnViewModelIndex - 1);
        }

        /**
         * Return any flags set on the row for cut operations
         * @param row the RowViewModel row
         * @return combination of cut flags
         */
        @Override
        public int getCutFlags(final RowViewModel row) {
            // Not supported
            return 0;
        }

        @Override
        public boolean isFilteringEnabled() {
            // Not enabled on reports
            return false;
        }
    }

    /**
     * Page-load call, created with CancelOnReset; it is cancelled when a row modification starts
     * and when the view model is destroyed.
     */
    public final PendingModelCall m_currentRemoteCall;
    /**
     * Created with no options; preserveCurrentRowOperation can hand its future to the background
     * processor.
     */
    public final PendingModelCall m_modifyRowCall; // long lived call for adding and editing rows.
    /**
     * 1-based page that is loaded or being loaded; m_nextPage is the page the next refreshGrid
     * will load.
     */
    public int m_currentPage;
    public int m_nextPage;
    /**
     * Info map saved with the modify-row future and passed into the background operation when that
     * future is preserved.
     */
    public Map<String, Object> m_modifyRowCallInfo;

    @SuppressWarnings("checkstyle:parametername")
    public ReportViewModel(final ReportGrid grid, final Resources.Theme theme,
            final Resources resources, final GridViewSettings viewSettings,
            final CallbackFactory factory, final BitmapCache bitmapCache,
            final HomeRepository homeRepository, final EnvironmentSettingsProvider environmentSettingsProvider,
            final boolean isContinuousSaveEnabled) {
        super(grid, theme, resources, viewSettings, factory, bitmapCache, null,
                homeRepository, environmentSettingsProvider, isContinuousSaveEnabled);

        m_currentRemoteCall = new PendingModelCall(factory, EnumSet.of(PendingModelCall.Option.CancelOnReset));
        m_modifyRowCall = new PendingModelCall(factory, EnumSet.noneOf(PendingModelCall.Option.class));
        // Both start at 1, so the first refresh loads page 1.
        m_currentPage = 1;
        m_nextPage = 1;

        // An empty ReportData is set at construction; each reload built by makeReloadCall produces
        // a new one.
        final ReportData data = new ReportData(getDisplayCache(), getDrawScale(), getCellStyleManager(), getBitmapCache());
        setData(data);
    }

    @Override
    public void destroy() {
        // The page load is cancelled, while the row-modify call is only detached, without a
        // cancel.
        m_currentRemoteCall.detachAndCancel();
        m_modifyRowCall.detach();
        super.destroy();
    }

    @Override
    public ReportData getCurrentData() {
        return (ReportData)super.getCurrentData();
    }

    @Override
    public Locator<ReportGrid> getLocator() {
        return getGrid().getLocator();
    }

    @Override
    public void refreshGrid(final CytefenActivity activity,
            final RowPosition position, final boolean forceReload, @Nullable final Long measureStartRowIdParam,
            final RefreshGridListener refreshGridListener) {
        onRefreshStarted();
        // Commits the page picked by goToNext, goToPrevious or setCurrentPage; until this step
        // those moves do not change what is loaded.
        m_currentPage = m_nextPage;

        // Runs through m_currentRemoteCall, so a later setCurrentRowCall or destroy can cancel
        // this page load.
        doRefreshGrid(activity, getGrid().loadPage(m_currentPage, forceReload), m_currentRemoteCall, position, measureStartRowIdParam, refreshGridListener);
    }

    @Nullable
    @Override
    public Callable<Void> makeApplyGridSettingsCall(LaneSpec request, RefreshGridListener refreshGridListener) {
        // Reports return no callable for either settings request type.
        return null;
    }

    @Nullable
    @Override
    public  Callable<Void> makeApplyGridSettingsCall(UpdateCardSettingsParams request, RefreshGridListener refreshGridListener){
        return null;
    }

    // Report-Only:
    /**
     * Moves the "pen" to the next page in the report, does not actually transition the report itself
     * @return true if a next page was found
     */
    public boolean goToNext() {
        // With no data loaded the paging counts are unknown, so no next page is reported.
        final ReportData data = getCurrentData();
        if (data == null) {
            return false;
        }

        final int perPage = data.getRowsPerPage();
        final int rowCount = data.getTotalRowCount();
        // A next page exists while the rows up to the end of the current page are fewer than the
        // total: at 100 per page on page 2 with 250 rows, 200 < 250 gives page 3; on page 3, 300 <
        // 250 fails.
        if (perPage * m_currentPage < rowCount) {
            m_nextPage = m_currentPage + 1;
            return true;
        }
        return false;
    }

    /**
     * Moves the "pen" to the previous page in the report, does not actually transition the report itself
     * @return true if previous page is found (min = 1), else false if current page is already 1 (1 based)
     */
    public boolean goToPrevious() {
        // Pages are 1-based, so page 1 has no previous page; m_currentPage stays unchanged until
        // refreshGrid.
        if (m_currentPage > 1) {
            m_nextPage = m_currentPage - 1;
            return true;
        }
        return false;
    }

    public int getCurrentPage() { return m_currentPage; }
    public void setCurrentPage(int currentPage) {
        // Sets both fields so no earlier pending move survives, and the next refreshGrid loads
        // exactly this page.
        m_currentPage = m_nextPage = currentPage;
    }

    @Override
    public ReportGrid getGrid() {
        return (ReportGrid)super.getGrid();
    }

    @Override
    public Callable<ReloadDataResult> makeReloadCall(final RowPosition position, @Nullable final Long measureStartRowIdParam,
            @Nullable final DataChange dataChange, @Nullable final GridViewModelData originalData, @Nullable final GridEventSheetChanges gridEventSheetChanges) {
        // The work happens only when the returned Callable runs; the read lock covers building and
        // measuring the data and is released in finally even if loading throws.
        return () -> {
            final ReportGrid grid = getGrid();
            final SheetEngineWrapper wrapper = grid.getSheetEngineWrapper();
            wrapper.lockForRead();
            try {
                final long startTime = System.currentTimeMillis();

                final ReportData data = new ReportData(getDisplayCache(), getDrawScale(), getCellStyleManager(), getBitmapCache());
                data.load(grid, getResources(), dataChange, getAndClearEditedRowId(), originalData, gridEventSheetChanges);

                final CellDrawMeasure measure = newCellDrawMeasure();
                // Measurements are computed synchronously before the result is returned; the
                // remeasure and linkify pass is then started asynchronously with a new
                // ScaledCache.
                data.calculateMeasurements(measure, null);
                data.startAsyncRemeasureAndLinkify(dataChange, null, measure, getDisplayCache().new ScaledCache());

                final boolean fullReload = dataChange == null;

                // A full reload is tagged FULL, and a partial one is tagged PARTIAL only when it
                // added rows; any other partial update adds no refresh attribute.
                if (fullReload) {
                    FirebaseReporter.INSTANCE.addAttribute(getGridSaveMetricsLabel(), RequiredRefresh.FULL);
                } else if (dataChange.containsAdditionalRows) {
                    FirebaseReporter.INSTANCE.addAttribute(getGridSaveMetricsLabel(), RequiredRefresh.PARTIAL);
                }

                // Wall-clock milliseconds, logged and carried in the result.
                final long duration = System.currentTimeMillis() - startTime;

                Logger.d("Report building time: " + duration + " ms");

                return new ReloadDataResult(new DataReference(data), position, fullReload, duration);
            } finally {
                wrapper.unlockForRead();
            }
        };
    }

    @Override
    public Label getGridUiAvailableMetricsLabel() {
        return UILabel.REPORT_LOAD_UI_AVAILABLE;
    }

    @Override
    public Label getGridSaveMetricsLabel() {
        return UILabel.REPORT_SAVE_UI_AVAILABLE;
    }

    @Override
    public void setCurrentRowCall(@NonNull final CallbackFuture<?> future,
                                  @NonNull final Callback callback, @NonNull final Map<String, Object> callInfoMap) {
        // Any page load in flight is cancelled before the row call becomes current, and the info
        // map is kept for preserveCurrentRowOperation.
        m_currentRemoteCall.cancelCall();
        m_modifyRowCallInfo = callInfoMap;
        m_modifyRowCall.setCurrent(future, callback);
    }

    @Override
    public void preserveCurrentRowOperation(@NonNull Context context) {
        // Detaching first returns the in-flight future so it can be handed off; the hand-off
        // happens only when both the future and its info map exist.
        final CallbackFuture oldFuture = m_modifyRowCall.detach();
        if (oldFuture != null && m_modifyRowCallInfo != null) {
            BackgroundOperation.Future pendingFuture = new BackgroundOperation.Future(m_modifyRowCallInfo, oldFuture);
            String key = getBackgroundKey();
            // Registered with the application's background processor under this view model's
            // background key.
            AppController.getInstance().getBackgroundProcessor().keepInBackground(context, key, pendingFuture);
        }
        // Runs in every case, including after a hand-off.
        m_modifyRowCall.detachAndCancel();
    }
}
