/*
 * Parses a report response into a report grid, either from a decoded map or from a token-based
 * structured object. Both paths set total rows, grouping and truncation flags and the report's own
 * properties before the grid content. In the token path, a report without groups is handed to the
 * base grid handler, while a grouped one is walked here: columns, flat rows, associated data, then
 * the group tree, whose header and result rows are added with a nesting level. Long loops check
 * for thread interruption and stop with InterruptedIOException.
 */
package com.cytefen.android.model.remote.requests;

import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.mobileshared.sheetengine.util.ResponseParsingKt;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.Objects;

public final class ReportResponseHandler<T>
    extends GridResponseHandler<T>
{
    public interface ResponseProcessor<T> extends GridResponseHandler.ResponseProcessor<T>
    {
        void setSelf(StructuredObject self, long selfTok) throws IOException;

        void setSelf(Map<String, Object> self) throws IOException;

        void setTotalRows(int totalRows);

        long addResultRow(StructuredObject result, long rowTok, int level) throws IOException;

        long addVirtualGroupHeaderRow(StructuredObject result, long rowTok, int level) throws IOException;

        void addSource(long sourceId, boolean isDependenciesEnabled, boolean isCellImageUploadEnabled, AccessLevel accessLevel);

        void addSourceColumn(long sourceId, StructuredObject result, long colTok) throws IOException;

        void setHasGroupingOrSummary(boolean hasGroups);

        default void setIsTruncatedData(boolean isTruncatedData)
        {
        }

        void createRow(StructuredObject so, long rowTok) throws IOException;

        void listGroupRow(StructuredObject result, long rowTok) throws IOException;
    }

    public final ResponseProcessor<T> m_responseProcessor;
    public final ReportGrid.RefreshResponseProcessor m_refreshResponseProcessor;

    public ReportResponseHandler(ResponseProcessor<T> responseProcessor)
    {
        super(responseProcessor);
        m_responseProcessor = responseProcessor;
        // The processor must also implement ReportGrid.RefreshResponseProcessor; the cast throws
        // ClassCastException otherwise, and the KMM flag is read from it once here at
        // construction.
        m_refreshResponseProcessor = (ReportGrid.RefreshResponseProcessor) responseProcessor;
        setKMMEnabled(m_refreshResponseProcessor.isKMMSheetEngineEnabled());
    }

    @Override
    public GridResponseHandler.ResponseProcessor<T> getResponseProcessor()
    {
        return m_responseProcessor;
    }

    @Override
    public void processResult(Map<String, Object> responseMap)
        throws IOException
    {
        try
        {
            // An empty map skips all processing, including the base handler, and leaves the
            // processor untouched.
            if (!responseMap.isEmpty())
            {
                // The raw map is stored on the sheet builder before any field is read from it.
                m_refreshResponseProcessor.getSheetBuilderWrapper().setSheetMap(responseMap);

                // Set total rows for report
                if (responseMap.containsKey("totalRowCount"))
                {
                    // Numbers in this map arrive as Double, so a count of 120.0 is cast down to
                    // the int 120; requireNonNull fails on a key present with a null value.
                    double totalRowCount = (Double) Objects.requireNonNull(responseMap.get("totalRowCount"));
                    m_responseProcessor.setTotalRows((int) totalRowCount);
                }

                // Check and set if report has grouping and summary
                if (responseMap.containsKey("reportGroups")
                    && !ResponseParsingKt.getAndEnsureArrayValue(responseMap, "reportGroups").isEmpty())
                {
                    // Only a non-empty group array sets the flag, and it is only ever set to true
                    // here; the processor keeps its earlier value otherwise.
                    m_responseProcessor.setHasGroupingOrSummary(true);
                }

                //Set if report data is truncated data or not
                if (responseMap.get("partialReportGroups") != null)
                {
                    // The value is cast to boolean, so a present value of another type throws
                    // ClassCastException.
                    m_responseProcessor.setIsTruncatedData((boolean) responseMap.get("partialReportGroups"));
                }
                else
                {
                    m_responseProcessor.setIsTruncatedData(false);
                }

                m_responseProcessor.setSelf(responseMap);
                // Unlike the token path, the map path hands the map to the base handler whether
                // the report is grouped or not.
                super.processResult(responseMap);
            }
        }
        catch (IOException e)
        {
            // The exception is reported and rethrown, so the caller sees the failure when
            // processing stopped partway.
            MetricsReporter.getInstance().reportException(e, "Trying to access a field that does not exists in KMM Sheet Engine map");
            throw e;
        }
    }

    @Override
    public void processResult(StructuredObject result, long tok)
        throws IOException
    {
        // Source sheets and their columns are registered before any grid content is added.
        long sourceSheetsTok = result.getMapFieldValueToken(tok, "sourceSheets");
        if (sourceSheetsTok != 0L)
        {
            int n = result.getArraySize(sourceSheetsTok);
            for (int i = 0; i < n; ++i)
            {
                long sourceSheetTok = result.getArrayElementValueToken(sourceSheetsTok, i);
                processSourceSheet(result, sourceSheetTok);
            }
        }

        long totalRowCountTok = result.getMapFieldValueToken(tok, "totalRowCount");
        if (totalRowCountTok != 0)
        {
            // The count arrives as a double and is truncated to int, e.g. 250.0 becomes 250.
            m_responseProcessor.setTotalRows((int) result.getDouble(totalRowCountTok));
        }

        // Check and set if report has grouping and summary
        long reportGroupsTok = result.getMapFieldValueToken(tok, "reportGroups");
        // Grouping needs a present "reportGroups" field with at least one element; an empty array
        // counts as no grouping.
        boolean hasGroupingOrSummary = reportGroupsTok != 0L && result.getArraySize(reportGroupsTok) > 0;

        if (hasGroupingOrSummary)
        {
            m_responseProcessor.setHasGroupingOrSummary(true);
        }

        // Check and set if report data is truncated data
        long partialReportGroupsTok = result.getMapFieldValueToken(tok, "partialReportGroups");
        // A missing field and an explicit false both record the data as complete.
        if (partialReportGroupsTok != 0 && result.getBoolean(partialReportGroupsTok))
        {
            m_responseProcessor.setIsTruncatedData(true);
        }
        else
        {
            m_responseProcessor.setIsTruncatedData(false);
        }

        m_responseProcessor.setSelf(result, tok);

        if (!hasGroupingOrSummary)
        {
            // Without groups the base grid handler parses the columns and rows.
            super.processResult(result, tok);
        }
        else
        {
            // Here is the result for a report with grouping
            int nrReportColumns = 0;
            int nrReportRows = 0;

            long columnsTok = result.getMapFieldValueToken(tok, "columns");
            long rowsTok = result.getMapFieldValueToken(tok, "rows");

            if (columnsTok != 0L)
            {
                nrReportColumns = result.getArraySize(columnsTok);
            }

            if (rowsTok != 0L)
            {
                nrReportRows = result.getArraySize(rowsTok);
            }

            // Storage is reserved only when both counts are positive, passing rows first, then
            // columns.
            if (nrReportColumns > 0 && nrReportRows > 0)
            {
                m_responseProcessor.reserve(nrReportRows, nrReportColumns);
            }

            if (columnsTok != 0)
            {
                processColumns(result, columnsTok, nrReportColumns);
            }

            if (rowsTok != 0)
            {
                listReportRows(result, rowsTok, nrReportRows);
            }

            // Associated data is read after all rows exist, and the group section comes last, so
            // group rows are added after the flat row list is complete.
            processAssociatedData(result, tok);
            processReportGroupSection(result, tok);
        }
    }

    /**
     * Creates each flat row, reads that row's associated data and then lists it as a group row,
     * all in array order. The interrupt check runs after each row, so a cancelled load stops
     * between rows with InterruptedIOException; Thread.interrupted also clears the thread's
     * interrupt flag.
     */
    public void listReportRows(StructuredObject result, long tok, int nrRows)
        throws IOException
    {
        for (int i = 0; i < nrRows; i++)
        {
            long rowTok = result.getArrayElementValueToken(tok, i);
            m_responseProcessor.createRow(result, rowTok);
            processRowAssociatedData(result, rowTok);
            m_responseProcessor.listGroupRow(result, rowTok);
            if (Thread.interrupted())
            {
                throw new InterruptedIOException();
            }
        }
    }

    public final void processSourceSheet(StructuredObject result, long tok)
        throws IOException
    {
        // The id is required; the two feature flags default to false and the access level to
        // "VIEWER" when the parser falls back to its default.
        long sourceSheetId = JsonUtil.parseLongValue("id", result, result.getMapFieldValueToken(tok, "id"));

        long dependenciesEnabledTok = result.getMapFieldValueToken(tok, "dependenciesEnabled");
        boolean isDependenciesEnabled = JsonUtil.parseBooleanValue("dependenciesEnabled", result, dependenciesEnabledTok, false);

        long cellImageUploadEnabledTok = result.getMapFieldValueToken(tok, "cellImageUploadEnabled");
        boolean isCellImageUploadEnabled = JsonUtil.parseBooleanValue("cellImageUploadEnabled", result, cellImageUploadEnabledTok, false);

        long accessLevelTok = result.getMapFieldValueToken(tok, "accessLevel");
        String accessLevelString = JsonUtil.parseStringValue("accessLevel", result, accessLevelTok, "VIEWER");
        AccessLevel accessLevel;
        // Server access-level names are mapped to AccessLevel; "EDITOR_SHARE" becomes
        // EditorCanShare and any unknown name falls back to Viewer.
        switch (accessLevelString)
        {
            case "ADMIN":
                accessLevel = AccessLevel.Admin;
                break;
            case "EDITOR":
                accessLevel = AccessLevel.Editor;
                break;
            case "EDITOR_SHARE":
                accessLevel = AccessLevel.EditorCanShare;
                break;
            case "VIEWER":
                accessLevel = AccessLevel.Viewer;
                break;
            case "COMMENTER":
                accessLevel = AccessLevel.Commenter;
                break;
            case "OWNER":
                accessLevel = AccessLevel.Owner;
                break;
            default:
                accessLevel = AccessLevel.Viewer;
                break;
        }

        // The source is added before its columns, so each addSourceColumn call names an already
        // registered id.
        m_responseProcessor.addSource(sourceSheetId, isDependenciesEnabled, isCellImageUploadEnabled, accessLevel);

        long columnsTok = result.getMapFieldValueToken(tok, "columns");

        if (columnsTok != 0)
        {
            int nrColumns = result.getArraySize(columnsTok);
            for (int i = 0; i < nrColumns; ++i)
            {
                long columnTok = result.getArrayElementValueToken(columnsTok, i);
                m_responseProcessor.addSourceColumn(sourceSheetId, result, columnTok);
            }
        }
    }

    public final void processReportGroupSection(StructuredObject result, long tok)
        throws IOException
    {
        long reportGroups = result.getMapFieldValueToken(tok, "reportGroups");

        if (reportGroups != 0L)
        {
            int nrReportGroup = result.getArraySize(reportGroups);
            if (nrReportGroup == 0)
            {
                return;
            }

            // Starts as the last index; with groups [A, B, TOTALGROUP] it drops to 1 below, giving
            // the order TOTALGROUP, A, B. Without a total group, all groups run in array order
            // from index 0.
            int lastNonTotalGroupInd = nrReportGroup - 1;
            long lastReportGroupTok = result.getArrayElementValueToken(reportGroups, lastNonTotalGroupInd);
            // A group without a columnKey field is not treated as the total group.
            String columnKey = JsonUtil.parseStringValue("columnKey", result, result.getMapFieldValueToken(
                lastReportGroupTok, "columnKey"), "");

            // The grand total group is processed first
            if (columnKey.equals("TOTALGROUP"))
            {
                // The total group starts at level 0 like every other top-level group.
                processReportGroup(result, lastReportGroupTok, 0);
                lastNonTotalGroupInd--; //Can skip processing last group, as it is fully processed already
            }

            for (int i = 0; i <= lastNonTotalGroupInd; i++)
            {
                long reportGroupTok = result.getArrayElementValueToken(reportGroups, i);
                processReportGroup(result, reportGroupTok, 0);
            }
        }
    }

    /**
     * Recursion through processGroupCoreInfo nests the levels: a top group's header sits at level
     * 0, its own rows and a child group's header at 1, and that child's rows at 2. Recursion depth
     * grows with group nesting.
     */
    public final void processReportGroup(StructuredObject result, long tok, int level)
        throws IOException
    {
        // Header row of the group, then its rows and child groups one level deeper
        processGroupHeader(result, tok, level);
        if (Thread.interrupted())
        {
            throw new InterruptedIOException();
        }

        ++level;
        processGroupCoreInfo(result, tok, level);
    }

    /**
     * All result rows of a group are added before any of its child groups, and interruption is
     * checked after each row and after each child group.
     */
    public final void processGroupCoreInfo(StructuredObject result, long tok, int level)
        throws IOException
    {
        long currResultRowsTok = result.getMapFieldValueToken(tok, "resultRows");
        if (currResultRowsTok != 0L)
        {
            int rowNum = result.getArraySize(currResultRowsTok);
            for (int i = 0; i < rowNum; i++)
            {
                long resultRowTok = result.getArrayElementValueToken(currResultRowsTok, i);
                processResultRow(result, resultRowTok, level);
                if (Thread.interrupted())
                {
                    throw new InterruptedIOException();
                }
            }
        }

        long nestedReportGroupsTok = result.getMapFieldValueToken(tok, "childGroups");
        if (nestedReportGroupsTok != 0L)
        {
            int childGroupNum = result.getArraySize(nestedReportGroupsTok);
            for (int i = 0; i < childGroupNum; i++)
            {
                long nestedReportGroupTok = result.getArrayElementValueToken(nestedReportGroupsTok, i);
                processReportGroup(result, nestedReportGroupTok, level);
                if (Thread.interrupted())
                {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    public final void processGroupHeader(StructuredObject result, long tok, int level)
        throws IOException
    {
        m_responseProcessor.addVirtualGroupHeaderRow(result, tok, level);
    }

    public final void processResultRow(StructuredObject so, long rowTok, int level)
        throws IOException
    {
        m_responseProcessor.addResultRow(so, rowTok, level);
    }
}
