/*
 * Builds a read-only grid model for a sheet preview shown in a notification: one header row, then
 * one GridRow per sheet row, with leading synthetic columns ahead of the sheet's own columns. The
 * synthetic columns are the row index and, optionally, attachments and comment threads. The
 * constructor works out how many leading columns there are, then load() builds the columns and
 * header, then the rows with their index and info cells. It then fills the cell values in parallel
 * through LoadCellsTask and sets each row's title from the primary column, after which
 * ViewModelDraw is loaded from this model. The header sits at m_allRows index 0, so sheet row r is
 * at r+1, and sheet column c is at model column c plus the leading-column count.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.content.Context;
import android.text.SpannableString;

import com.cytefen.android.activity.sheet.view.grid.HitTest;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.HeaderCellValueFactory;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.notifications.NotificationSheetPreview;
import com.cytefen.android.util.ParallelCellProcessor;
import com.cytefen.android.util.ParallelCellsTask;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.VerticalAlign;

import java.util.ArrayList;
import java.util.List;

public final class SheetPreviewViewModel {
    public final ViewModelDraw m_viewModelDraw;

    public final CellStyleManager  m_cellStyleManager;
    public final HeaderCellValueFactory m_headerCellValueFactory;
    public final boolean m_shouldIncludeAttachmentDetails;
    public final boolean m_shouldIncludeCommentDetails;
    public final SpannableString m_clickableSheetName;
    /**
     * Number of leading non-sheet columns. It starts at 3 (row index, attachments, comments) and
     * loses one for each excluded info column, so it ranges from 1 to 3; with attachments only it
     * is 2.
     */
    public int m_adjustedAdditionalColumnsCount;

    // reference to the sheet that the view model is based on
    public final Sheet m_grid;

    public boolean m_hasHierarchy;
    public List<RowViewModel> m_allRows;
    public List<ColumnViewModel> m_columns;

    /**
     * sheetPreviewData is read by row index for every sheet row, so it needs at least as many
     * entries as the sheet has rows, in the same order.
     */
    public SheetPreviewViewModel(Context context, Session session, Sheet grid, List<NotificationSheetPreview.RowData> sheetPreviewData, String changed_item_format, SpannableString clickableSheetName, boolean shouldIncludeAttachmentDetails, boolean shouldIncludeCommentDetails) {
        m_grid = grid;

        m_cellStyleManager = new CellStyleManager();
        m_headerCellValueFactory = new HeaderCellValueFactory(context.getResources());
        m_shouldIncludeAttachmentDetails = shouldIncludeAttachmentDetails;
        m_shouldIncludeCommentDetails = shouldIncludeCommentDetails;
        m_adjustedAdditionalColumnsCount = 3;
        if (!m_shouldIncludeAttachmentDetails) {
            m_adjustedAdditionalColumnsCount -= 1;
        }
        if (!m_shouldIncludeCommentDetails) {
            m_adjustedAdditionalColumnsCount -= 1;
        }

        m_viewModelDraw = new ViewModelDraw(context, session);

        // Must run before m_viewModelDraw.load(this), because the draw object reads the rows and
        // columns that load() builds.
        load(sheetPreviewData, changed_item_format);
        m_viewModelDraw.load(this);
        m_clickableSheetName = clickableSheetName;
    }

    public void destroy()
    {
        m_viewModelDraw.destroy();
    }

    public GridRow getGridRow(int rowIndex)
    {
        // The header row takes index 0, which shifts every sheet row up by one. The cast assumes
        // the index is not the header.
        return (GridRow)m_allRows.get(rowIndex + 1);
    }

    public boolean hitTest(int x, int y, final HitTest.HitHandler handler)
    {
        return m_viewModelDraw.hitTest(x, y, handler);
    }

    /**
     * Model column of sheet column c is c plus this value; for example, with both info columns,
     * sheet column 0 is model column 3.
     */
    public int getPrimaryColumnOffset() { return m_adjustedAdditionalColumnsCount; }

    public ViewModelDraw getViewModelDraw()
    {
        return m_viewModelDraw;
    }

    public List<RowViewModel> getRows() { return m_allRows; }

    public List<ColumnViewModel> getColumns() { return m_columns; }

    public boolean hasHierarchy() { return m_hasHierarchy; }

    public SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    /**
     * Rebuilds both lists from scratch. Objects registered with the MultiClose, here the
     * CellFormatter and the ColumnInfo, are closed when the try block ends.
     */
    public void load(List<NotificationSheetPreview.RowData> sheetPreviewData, String changed_item_format) {
        m_hasHierarchy = m_grid.hasRowHierarchy();
        m_allRows = new ArrayList<>();
        m_columns = new ArrayList<>();

        try(MultiClose close = new MultiClose()) {
            CellFormatter cellFormatter = close.add(new CellFormatter());
            LoadColumnsInfo loadColumnsInfo = new LoadColumnsInfo();
            // Must come first: it appends the header row to the empty m_allRows, so the sheet rows
            // appended below land at index r+1.
            loadColumns(close, m_grid, loadColumnsInfo);

            final int columnCount = m_grid.getWidth();
            final int rowCount = m_grid.getHeight();

            RowInfo rowInfo = new RowInfo();
            // Adds load of rows, but does not load cell values since that can be asynchronous
            for (int r = 0; r < rowCount; r++) {
                NotificationSheetPreview.RowData rowData = sheetPreviewData.get(r);
                // Passes m_columns.size(), which already includes the leading columns, so each row
                // has room for the index, info and sheet cells.
                GridRow row = (GridRow) loadRow(m_grid, rowInfo, r, m_columns.size());
                CellStyleManager.Style style = createRowIndexStyle(m_cellStyleManager, cellFormatter, changed_item_format, rowData.isNew);
                row.setCell(0, new RowIndexCell(row, style));
                if (m_shouldIncludeAttachmentDetails) {
                    row.setCell(1, new InfoCell(m_cellStyleManager, cellFormatter, changed_item_format, rowData.hasAttachments, rowData.isNew || rowData.attachmentsChanged));
                }
                if (m_shouldIncludeCommentDetails) {
                    // The comment column is at 2 when the attachments column exists and at 1
                    // otherwise, matching the order loadColumns used.
                    int columnIndex = m_shouldIncludeAttachmentDetails ? 2 : 1;
                    row.setCell(columnIndex, new InfoCell(m_cellStyleManager, cellFormatter, changed_item_format, rowData.hasDiscussions, rowData.isNew || rowData.discussionsChanged));
                }
            }

            // Loads cell values through ParallelCellProcessor
            ParallelCellProcessor.processCells(rowCount, columnCount, 200L,
                    () -> new LoadCellsTask(m_grid));

            // Now set row texts
            for (int r = 0; r < rowCount; r++) {
                GridRow row = getGridRow(r);
                String rowTitle;
                int primaryCol = loadColumnsInfo.sheetEnginePrimaryColumnIdx;
                // Stays -1 when no column was flagged primary; the row title is then null.
                if (primaryCol >= 0) {
                    rowTitle = createRowTitle(row, primaryCol + m_adjustedAdditionalColumnsCount);
                } else {
                    rowTitle = createRowTitle(row, -1);
                }

                row.setText(rowTitle);
            }
        }
    }

    /**
     * Uses the image's alt text when the cell holds an image, otherwise the cell's text. It
     * returns null when the index is negative or the text is null or empty. Example: primary sheet
     * column 2 with an offset of 3 reads model column 5.
     */
    public String createRowTitle(GridRow row, int globalColumnIndex) {
        String primaryColumnText = null;

        if (globalColumnIndex >= 0) {
            ImageReference primaryImg = GridRowUtils.getCellImage(row, globalColumnIndex);
            MainGridCell primaryCell = (MainGridCell) row.getCell(globalColumnIndex);

            if (primaryImg != null) {
                primaryColumnText = primaryImg.altText;
            } else {
                primaryColumnText = primaryCell.getText();
            }
        }

        // No title when the primary value is missing or empty
        if (primaryColumnText == null || primaryColumnText.isEmpty()) {
            return null;
        }

        return primaryColumnText;
    }

    /**
     * Adds the leading columns with model indexes 0 to offset−1, then one column per sheet column.
     * It also builds the header row, sized to the sheet width plus the offset. If several columns
     * report isPrimary, the last one wins.
     */
    public void loadColumns(MultiClose multiClose, Sheet engineSheet, LoadColumnsInfo outLoadColumnsInfo) {

        final ColumnViewModel idxViewModel = new ColumnViewModel(ColumnViewModel.SpecialType.RowIndex, 0);
        m_columns.add(idxViewModel);
        int modelColumnIndex = 1;
        if (m_shouldIncludeAttachmentDetails) {
            ColumnViewModel attachmentViewModel = new ColumnViewModel(ColumnViewModel.SpecialType.Attachments, 1);
            m_columns.add(attachmentViewModel);
            modelColumnIndex++;
        }
        if (m_shouldIncludeCommentDetails) {
            ColumnViewModel commentViewModel = new ColumnViewModel(ColumnViewModel.SpecialType.CommentThreads, modelColumnIndex);
            m_columns.add(commentViewModel);
            modelColumnIndex++;
        }

        final int columnCount = engineSheet.getWidth();

        // Be sure to add the additional columns count to column count for header row (row index. attachment/comment threads)
        RowViewModel headerRowViewModel = loadHeaderRow(columnCount + m_adjustedAdditionalColumnsCount);
        long sheetId = engineSheet.getSheetId();

        ColumnInfo ci = multiClose.add(new ColumnInfo());

        int sheetEngineColumnIndex = 0;
        // i and sheetEngineColumnIndex advance together, so both cover 0 to columnCount−1.
        for (int i = 0; i < columnCount; sheetEngineColumnIndex++) {
            // The same ColumnInfo is refilled on each pass; each ColumnViewModel and
            // ColumnHeaderCell receives it right after it is filled.
            engineSheet.getColumn(sheetEngineColumnIndex, sheetId, ci);
            // modelColumnIndex equals the leading-column count at this point, so the model index
            // matches getPrimaryColumnOffset().
            ColumnViewModel viewModel = new ColumnViewModel(ci, sheetEngineColumnIndex + modelColumnIndex, true, false);
            m_columns.add(viewModel);

            ColumnHeaderCell columnHeaderCell = new ColumnHeaderCell(ci);
            headerRowViewModel.setCell(i + m_adjustedAdditionalColumnsCount, columnHeaderCell);

            if (ci.isPrimary) {
                outLoadColumnsInfo.sheetEnginePrimaryColumnIdx = sheetEngineColumnIndex;
            }

            ++i;
        }
    }

    public RowViewModel loadRow(Sheet engineSheet, RowInfo rowInfo, int engineRowIdx, int columnCount) {
        engineSheet.getRow(engineRowIdx, rowInfo);

        final RowViewModel viewModel = new GridRow(engineSheet, engineRowIdx, rowInfo, columnCount, 0, 0, 0, Row.Editability.Readonly);
        m_allRows.add(viewModel);
        return viewModel;
    }

    /**
     * Appends to m_allRows, so it has to be called while the list is empty to keep the header at
     * index 0.
     */
    public RowViewModel loadHeaderRow(int columnCount) {
        RowViewModel viewModel = new HeaderRow(columnCount);
        m_allRows.add(viewModel);

        // Header cells for the row index and info columns
        for (int i = 0; i < m_adjustedAdditionalColumnsCount; ++i) {
            InfoHeaderCell cellModel = new InfoHeaderCell();
            viewModel.setCell(i, cellModel);
        }

        return viewModel;
    }

    /**
     * The passed DisplayValue is overwritten by getValue on every call, so a caller that reuses
     * one must not share it across threads. Cells holding a multi-picklist are set to tokenize.
     */
    public void loadGridCell(Sheet engineSheet, DisplayValue displayValue, int engineRowIdx, RowViewModel rowModel, int engineColumnIdx) {
        engineSheet.getValue(engineColumnIdx, engineRowIdx, displayValue);

        long editabilityMask = engineSheet.getCellEditability(engineColumnIdx, engineRowIdx);
        boolean readOnly = (editabilityMask == 9);
        MainGridCell cell = new MainGridCell(m_cellStyleManager, displayValue, false, readOnly, false, false, m_headerCellValueFactory);
        if (cell.containsMultiPicklist()) {
            cell.setShouldTokenize(true);
        }

        rowModel.setCell(engineColumnIdx + m_adjustedAdditionalColumnsCount, cell);
    }

    /**
     * Both branches format an empty value. New rows use changed_item_format and other rows an
     * empty format, and both results are centred horizontally and vertically.
     */
    public CellStyleManager.Style createRowIndexStyle(CellStyleManager styleManager, CellFormatter cellFormatter, String changed_item_format, boolean isNew) {
        CellStyleManager.Style style;
        final DisplayValue displayValue;
        if (isNew) {
            cellFormatter.format("", changed_item_format, null);
            displayValue = cellFormatter.getDisplayValue();
            style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);
            return styleManager.obtainStyle(style, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);
        } else {
            cellFormatter.format("", "", null);
            displayValue = cellFormatter.getDisplayValue();
            style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);
            return styleManager.obtainStyle(style, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);
        }
    }

    /**
     * Represents interesting info that is discovered in loadColumns() that is needed later in the algorithm.
     */
    public static class LoadColumnsInfo {
        /**
         * Column index for the sheet engine's primary column.
         */
        public int sheetEnginePrimaryColumnIdx = -1;
    }

    /**
     * The factory passed to processCells makes a new task, with its own DisplayValue, each time it
     * is called; close() releases that DisplayValue. Sheet row r maps to m_allRows index r+1
     * because of the header.
     */
    public final class LoadCellsTask implements ParallelCellsTask
    {
        public final Sheet m_engineSheet;

        public final DisplayValue m_displayValue;

        public LoadCellsTask(Sheet engineSheet)
        {
            m_engineSheet = engineSheet;
            m_displayValue = new DisplayValue();
        }

        @Override
        public void handleCell(int engineRowIdx, int engineColumnIdx)
        {
            RowViewModel rowModel = m_allRows.get(engineRowIdx+1);
            loadGridCell(m_engineSheet, m_displayValue, engineRowIdx, rowModel, engineColumnIdx);
        }

        @Override
        public void close()
        {
            m_displayValue.close();
        }
    }
}
