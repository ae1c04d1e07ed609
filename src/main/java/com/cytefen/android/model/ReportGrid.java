/*
 * A read-only grid for a report sheet: it turns off row adding, column editing, dependencies and
 * version updates, and addresses itself by the content root plus a "report" or "workapp_report"
 * item. loadPage builds a load-report call whose RefreshResponseProcessor fills a fresh
 * ReportGridData and pushes sources, columns, rows, group headers and result rows into the sheet
 * builder. end() then swaps that data into the grid before the base end runs. Truncation is
 * written straight onto the grid and makes getTotalRowCount report zero. Page size depends on
 * whether the session has report grouping enabled.
 */
package com.cytefen.android.model;

import androidx.annotation.NonNull;

import com.cytefen.android.apiclientprovider.service.ApiService;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineWrapperResult;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.remote.requests.LoadReportCall;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReportGrid extends Grid {
    /**
     * Set directly by RefreshResponseProcessor.setIsTruncatedData during a load; while true,
     * getTotalRowCount returns 0 instead of the stored count.
     */
    public boolean m_isTruncatedData;
    /**
     * Replaced as a whole by RefreshResponseProcessor.end, so readers see either the previous
     * load's data or the new one, not an object being filled.
     */
    public ReportGridData m_reportGridData = new ReportGridData();
    /**
     * Adds to GridData the server's total row count and whether the report groups or summarizes
     * rows.
     */
    public static final class ReportGridData extends GridData {
        public int totalRowCount;
        /**
         * When true, isListViewEnabled returns false.
         */
        public boolean hasGroupingOrSummary;

        public void setHasGroupingOrSummary(boolean hasGroupingOrSummary) { this.hasGroupingOrSummary = hasGroupingOrSummary; }
        public boolean hasGroupingOrSummary() { return hasGroupingOrSummary; }

        public ReportGridData() {
        }

    }
    /**
     * Taken once in the constructor, whereas getRowsPerPage re-reads the session on each call, so
     * the two can differ if the grouping setting changes later.
     */
    public final int m_rowsPerPage;

    static public Locator<ReportGrid> getLocator(long reportId) {
        return new Locator<>(getPath(reportId), ReportGrid.class);
    }

    public static Locator<ReportGrid> getWorkAppLocator(final long reportId) {
        return new Locator<>(getWorkAppPath(reportId), ReportGrid.class);
    }

    @NotNull
    @Override
    public Locator<ReportGrid> getLocator() {
        // Work-app reports use a different path item type, so the locator follows m_isWorkApp the
        // same way getPath does.
        if (m_isWorkApp) {
            return getWorkAppLocator(getSheetEngineWrapper().getSheetId());
        }
        return getLocator(getSheetEngineWrapper().getSheetId());
    }

    @Override
    public <V extends Visitor> @NotNull V accept(@NotNull V visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public boolean areDependenciesEnabled() {
        return false;
    }

    @Override
    public boolean canAddRows() {
        return false;
    }

    @Override
    public boolean isListViewEnabled() {
        // List view is offered only for flat reports; a grouped or summarized report turns it off.
        return !this.m_reportGridData.hasGroupingOrSummary();
    }

    public int getTotalRowCount() {
        // A truncated report does not hold every row, so callers get 0 rather than the stored
        // count.
        if (isTruncatedData()) {
            return 0;
        }

        return m_reportGridData.totalRowCount;
    }

    public int getRowsPerPage() {
        // 2500 rows per page with report grouping enabled, otherwise 300; the same value drives
        // the in-page index in getLastRowIndexForKMM.
        return getSession().isReportGroupingEnabled() ? 2500 : 300;
    }

    public boolean isTruncatedData() {
        return m_isTruncatedData;
    }

    public ReportGrid(Session session, long version, boolean workAppSheetType, AccessLevel overrideAccessLevel, ApiService apiService, GridCallFactory gridCallFactory, LocalSettingsRepository localSettingsRepository, GridConfiguration gridConfiguration, SheetEngineProvider sheetEngineProvider) {
        // Fixes the sheet type to Sheet.Type.Report; the other arguments go through to Grid
        // unchanged.
        super(session, version, Sheet.Type.Report, workAppSheetType, overrideAccessLevel, gridCallFactory, apiService, localSettingsRepository, gridConfiguration, sheetEngineProvider);
        // The page size is recorded here as it stood at construction.
        m_rowsPerPage = getRowsPerPage();
    }

    @Override
    public boolean updateVersion(long version) {
        // Version updates are ignored for reports; this always returns false.
        return false;
    }

    @Override
    public boolean isColumnEditingEnabled() {
        return false;
    }

    @Override
    public boolean isModifiedByOthers(long knownModified) {
        // A report is never reported as modified by others, whatever the known timestamp.
        return false;
    }

    /**
     * Content root followed by a "report" item for the sheet id; id 42 gives [CONTENT, (42,
     * "report")]. Row.getPath appends its row item to this list.
     */
    public static List<CytefenItemId> getPath(final long sheetId) {
        final List<CytefenItemId> list = new ArrayList<>();
        list.add(CytefenItemId.CONTENT);
        list.add(new CytefenItemId(sheetId, "report"));
        return list;
    }

    /**
     * Same shape as getPath but with the "workapp_report" item type; reached through
     * getWorkAppLocator and the instance getPath.
     */
    private static List<CytefenItemId> getWorkAppPath(final long appSheetId) {
        final List<CytefenItemId> list = new ArrayList<>();
        list.add(CytefenItemId.CONTENT);
        list.add(new CytefenItemId(appSheetId, "workapp_report"));
        return list;
    }

    @Override
    public List<CytefenItemId> getPath() {
        if (m_isWorkApp) {
            return getWorkAppPath(getSheetEngineWrapper().getSheetId());
        } else {
            return getPath(getSheetEngineWrapper().getSheetId());
        }
    }

    @NotNull
    @Override
    public String getDbType() {
        return "report";
    }

    @NotNull
    @Override
    public GridData getGridData() {
        return m_reportGridData;
    }

    /**
     * Receives the parts of a load-report response in turn. Per-load values go into
     * m_newReportGridData and reach the grid only in end(); truncation goes to the grid at once.
     */
    public class RefreshResponseProcessor extends Grid.RefreshResponseProcessor implements LoadReportCall.ResponseProcessor<Void> {
        public final ReportGridData m_newReportGridData = new ReportGridData();

        @Override
        public void end() {
            // Published before super.end() so that any base completion logic reading getGridData
            // sees the new data.
            m_reportGridData = m_newReportGridData;

            super.end();
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void setTotalRows(int totalRows) {
            // Stored in the pending data; getTotalRowCount shows it after end() unless the report
            // is truncated.
            m_newReportGridData.totalRowCount = totalRows;
        }

        @Override
        public void setSelf(@NonNull StructuredObject source, long surrogateId) throws IOException {
            // ReportGridItemBean wraps a ReportGrid.Bean, so the loaded self bean always has
            // dependencies disabled.
            final GridItem.Bean self = new ReportGridItemBean();
            self.load(source, surrogateId);
            setSelf(self);
        }

        @Override
        public void setSelf(@NonNull Map<String, Object> source) throws IOException {
            final GridItem.Bean self = new ReportGridItemBean();
            self.load(source);
            setSelf(self);
        }

        @Override
        public void addSource(long sourceId, boolean grouped, boolean foldedIn, @NonNull AccessLevel accessLevel) {
            // Keeps whichever of the override and the server level has the smaller ordinal;
            // override ordinal 1 with server ordinal 3 yields ordinal 1.
            if (m_overrideAccessLevel != null) {
                accessLevel = AccessLevel.values()[Math.min(m_overrideAccessLevel.ordinal(), accessLevel.ordinal())];
            }
            getSheetBuilderWrapper().addSource(sourceId, grouped, foldedIn, accessLevel);
        }

        @Override
        public void addSourceColumn(long sourceId, @NonNull StructuredObject source, long surrogateId) throws IOException {
            // Source columns are added under the given source sheet id, while addColumn uses the
            // report's own sheet id.
            addColumn(sourceId, source, surrogateId);
        }

        @Override
        public void reserve(int rowCount, int columnCount) {
            // The builder receives the column count before the row count, the reverse of this
            // method's parameter order.
            getSheetBuilderWrapper().reserve(columnCount, rowCount);
        }

        @Override
        public void addColumn(@NonNull StructuredObject source, long surrogateId) throws IOException {
            addColumn(getSheetEngineWrapper().getSheetId(), source, surrogateId);
        }

        @Override
        public void addRow(@NonNull StructuredObject source, long surrogateId) throws IOException {
            super.doAddRow(source, surrogateId);
        }

        @Override
        public void createRow(@NonNull StructuredObject source, long surrogateId) throws IOException {
            super.doCreateRow(source, surrogateId);
        }

        @Override
        public void addFilter(@NonNull StructuredObject source, long surrogateId) {
            // Filters are not applied to reports; the call is only logged as a warning.
            Logger.w("attempt to add filter to report");
        }

        @Override
        public void addCommentThread(@NonNull StructuredObject source, long surrogateId) {
            Logger.w("attempt to add comment thread to report");
        }

        @Override
        public void addRowCommentThread(@NonNull StructuredObject source, long surrogateId) throws IOException {
            // The thread is attached to getCurrentRow(), so it depends on a row having been made
            // current earlier in the response.
            addCommentThread(getCurrentRow(), source, surrogateId);
        }

        @Override
        public void addAttachment(@NonNull StructuredObject source, long surrogateId) {
            Logger.w("attempt to add attachment to report");
        }

        @Override
        public void addRowAttachment(@NonNull StructuredObject source, long surrogateId) throws IOException {
            addAttachment(getCurrentRow(), source, surrogateId);
        }

        @Override
        public void addCommentAttachment(@NonNull StructuredObject source, long surrogateId) throws IOException {
            addAttachment(getCurrentCommentThread(), source, surrogateId);
        }

        /**
         * Map-based filters are dropped without the warning that the StructuredObject variant
         * logs.
         */
        @Override
        public void addFilter(@NonNull Map<?, ?> source) throws IOException {
            // Do nothing
        }

        @Override
        public void addRowAttachment(@NonNull Map<String, Object> source) throws IOException {
            addAttachment(getCurrentRow(), source);
        }

        @Override
        public void addCommentAttachment(@NonNull Map<String, Object> source) throws IOException {
            addAttachment(getCurrentCommentThread(), source);
        }

        @Override
        public void addAttachment(@NonNull Map<String, Object> source) throws IOException {
            // Do nothing
        }

        @Override
        public void addRowCommentThread(@NonNull Map<String, Object> source) throws IOException {
            addCommentThread(getCurrentRow(), source);
        }

        @Override
        public void addCommentThread(@NonNull Map<String, Object> source) throws IOException {
            // Do nothing
        }

        @Override
        public void addProof(@NonNull Map<String, Object> source) throws IOException {
            // Proofs go onto the current row; with a map source the row's own id serves as the
            // surrogate id.
            addProof(getCurrentRow(), source, getCurrentRow().getId());
        }

        @Override
        public void addProof(@NonNull StructuredObject source, long surrogateId) throws IOException {
            addProof(getCurrentRow(), source, surrogateId, getCurrentRow().getId());
        }

        @Override
        public void setRowForKMMSheetEngine(@Nullable Map<String, Object> row) throws IOException {
            final long currentSheetId = getSheetEngineWrapper().getSheetId();
            // The map holds sheetId as a Double, so it is unboxed and then narrowed to long, e.g.
            // 12345.0 becomes 12345; rows without the key fall back to the report's sheet id.
            final long sourceSheetId = row.containsKey("sheetId") ? (long) (double) (Double) row.get("sheetId") : currentSheetId;
            setCurrentRowForKMMSheetEngine(row, sourceSheetId);
        }

        @Override
        public int getLastRowIndexForKMM() {
            // Turns the 1-based displayed row number into a 0-based index within its page: with
            // 2500 per page, row 2501 gives 0 and row 2500 gives 2499.
            return (getCurrentRow().getDisplayedRowNumber() - 1) % getRowsPerPage();
        }

        @Override
        public void listGroupRow(@NonNull StructuredObject source, long surrogateId) throws IOException {
            getSheetBuilderWrapper().listGroupRow(source, surrogateId);
        }

        @Override
        public long addVirtualGroupHeaderRow(@NonNull StructuredObject source, long index, int grouping) throws IOException {
            final SheetEngineWrapperResult sheetEngineWrapperResult = getSheetBuilderWrapper().addVirtualGroupHeaderRow(source, index, grouping);
            // A NoOp result from the builder becomes an IOException that aborts the response;
            // otherwise the builder's value is returned.
            if (sheetEngineWrapperResult instanceof SheetEngineWrapperResult.NoOp) {
                throw new IOException();
            } else {
                return sheetEngineWrapperResult.getValue();
            }
        }

        @Override
        public long addResultRow(@NonNull StructuredObject source, long index, int grouping) throws IOException {
            final SheetEngineWrapperResult sheetEngineWrapperResult = getSheetBuilderWrapper().addResultRow(source, index, grouping);
            // Same NoOp-to-IOException handling as addVirtualGroupHeaderRow.
            if (sheetEngineWrapperResult instanceof SheetEngineWrapperResult.NoOp) {
                throw new IOException();
            } else {
                return sheetEngineWrapperResult.getValue();
            }
        }

        @Override
        public void setIsTruncatedData(boolean isTruncatedData) {
            // Written straight to the grid instead of the pending data, so it takes effect before
            // end() runs.
            ReportGrid.this.m_isTruncatedData = isTruncatedData;
        }

        @NonNull
        @Override
        public Grid.GridData getData() {
            return m_newReportGridData;
        }

        public RefreshResponseProcessor() {
        }

        @Nullable
        @Override
        public Void getResult() {
            return null;
        }

        @Override
        public void setHasGroupingOrSummary(boolean hasGroupingOrSummary) {
            m_newReportGridData.setHasGroupingOrSummary(hasGroupingOrSummary);
        }
    }

    @NotNull
    public CallbackFuture<?> loadPage(final int rowNumber, final boolean forceRefresh) {
        // Without forceRefresh, a grid already loaded from the server gets an already-completed
        // future and no call is made.
        if (!forceRefresh && isRemoteLoaded()) {
            return new ImmediateFuture<>();
        }

        final Session session = getSession();
        // rowNumber selects the page to fetch; a new processor per call gives each load its own
        // ReportGridData.
        final LoadReportCall loadReportCall = m_gridCallFactory.createLoadReportCall(session.getCallContext(), getSheetEngineWrapper().getSheetId(), rowNumber, new RefreshResponseProcessor(), session.isReportGroupingEnabled());
        // If local data is already loaded only the remote call runs; otherwise local loading runs
        // first inside the same remote task, before the report call.
        if (isLocalLoaded()) {
            return remoteExecute(loadReportCall);
        } else {
            return remoteExecute(() -> {
                loadLocalData();
                loadReportCall.call();
                return null;
            });
        }
    }

    public static final class Bean extends Grid.Bean {
        public Bean() {
        }

        @Override
        public void load(@NonNull StructuredObject source, long surrogateId) throws IOException {
            super.load(source, surrogateId);
            // Set after super.load so any loaded value is overridden; this keeps beans consistent
            // with areDependenciesEnabled returning false.
            dependenciesEnabled = false;
        }

        @Override
        public void load(@NonNull Map<String, Object> source) throws IOException {
            super.load(source);
            dependenciesEnabled = false;
        }
    }

    /**
     * Item bean whose grid bean is a ReportGrid.Bean; the processor's setSelf methods load into
     * it.
     */
    public static final class ReportGridItemBean extends GridItem.Bean {
        public ReportGridItemBean() {
            super(new ReportGrid.Bean());
        }
    }
}
