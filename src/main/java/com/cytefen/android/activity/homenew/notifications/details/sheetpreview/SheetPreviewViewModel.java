/*
 * Builds a read-only grid model for a notification's sheet preview: a header row, then one row per
 * sheet row, with a row-index column and up to two info columns (attachments, comments) placed
 * before the sheet's own columns. The constructor works out how many of those leading columns
 * exist, loads columns and rows from the Sheet, then hands the finished model to a ViewModelDraw,
 * which draws it and does hit testing. All rows share one list whose entry 0 is the header, so
 * sheet row i sits at index i + 1. Cell values are filled in by parallel tasks after every row
 * exists, and row titles are read from the primary column only after that.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.Context;
import android.text.SpannableString;

import com.cytefen.android.activity.sheet.view.grid.HitTest.HitHandler;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.HeaderRow;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.celldisplay.CellFormatter;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.notifications.NotificationSheetPreview;
import com.cytefen.android.util.ParallelCellProcessor;
import com.cytefen.android.util.ParallelCellsTask;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.VerticalAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides view model for view notifications in grid preview format
 */
public final class SheetPreviewViewModel {
    private final CellStyleManager m_cellStyleManager;
    private final ViewModelDraw m_viewModelDraw;
    private final boolean m_shouldIncludeAttachmentDetails;
    private final boolean m_shouldIncludeCommentDetails;
    /**
     * Number of leading non-sheet columns: 3 with both info columns, 2 with one, 1 with none.
     * Every sheet column index is shifted by this amount in the grid.
     */
    private int m_adjustedAdditionalColumnsCount;
    private final SpannableString m_clickableSheetName;
    private final Sheet m_grid;

    private List<RowViewModel> m_allRows;
    private List<ColumnViewModel> m_columns;
    private boolean m_hasHierarchy;

    public SheetPreviewViewModel(Context context, Session session, Sheet sheet, List<NotificationSheetPreview.RowData> rowsInfoData, String sheetName, SpannableString clickableSheetName, boolean shouldIncludeAttachmentDetails, boolean shouldIncludeCommentDetails) {
        m_grid = sheet;
        m_cellStyleManager = new CellStyleManager();
        m_shouldIncludeAttachmentDetails = shouldIncludeAttachmentDetails;
        m_shouldIncludeCommentDetails = shouldIncludeCommentDetails;
        // Starts from row index + attachments + comments and drops one for each flag that is off.
        // With attachments off and comments on the count is 2, so sheet column 0 lands at grid
        // column 2.
        int m_additionalColumnsCount = 3;
        m_adjustedAdditionalColumnsCount = m_additionalColumnsCount;
        if (!shouldIncludeAttachmentDetails) {
            m_adjustedAdditionalColumnsCount = m_additionalColumnsCount - 1;
        }
        if (!shouldIncludeCommentDetails) {
            m_adjustedAdditionalColumnsCount--;
        }

        m_viewModelDraw = new ViewModelDraw(context, session);
        // load must finish before m_viewModelDraw.load(this), because the drawer reads the rows
        // and columns through this object's getters.
        load(rowsInfoData, sheetName);
        m_viewModelDraw.load(this);
        m_clickableSheetName = clickableSheetName;
    }

    public void destroy() {
        m_viewModelDraw.destroy();
    }

    /**
     * Adds 1 to skip the header row at list index 0. The cast holds only for sheet rows, never for
     * the header.
     */
    public GridRow getGridRow(int row) {
        return (GridRow) m_allRows.get(row + 1);
    }

    public boolean hitTest(int x, int y, HitHandler hitHandler) {
        return m_viewModelDraw.hitTest(x, y, hitHandler);
    }

    /**
     * Returns the leading column count, which is the grid column where sheet column 0 begins.
     */
    public int getPrimaryColumnOffset() {
        return m_adjustedAdditionalColumnsCount;
    }

    ViewModelDraw getViewModelDraw() {
        return m_viewModelDraw;
    }

    List<RowViewModel> getRows() {
        return m_allRows;
    }

    List<ColumnViewModel> getColumns() {
        return m_columns;
    }

    boolean hasHierarchy() {
        return m_hasHierarchy;
    }

    SpannableString getClickableSheetName() {
        return m_clickableSheetName;
    }

    private void load(List<NotificationSheetPreview.RowData> rowsInfoData, String sheetName) {
        m_hasHierarchy = m_grid.hasRowHierarchy();
        m_allRows = new ArrayList<>();
        m_columns = new ArrayList<>();

        // CellFormatter here and the ColumnInfo created in loadColumns are registered with c, so
        // both are closed when this block exits, including on an exception.
        try (MultiClose c = new MultiClose()) {
            CellFormatter cellFormatter = c.add(new CellFormatter());
            LoadColumnsInfo columnsInfo = new LoadColumnsInfo();
            // loadColumns appends the header row to m_allRows, so it has to run before any loadRow
            // call to keep the header at index 0.
            loadColumns(c, m_grid, columnsInfo);
            int columnCount = m_grid.getWidth();
            int rowCount = m_grid.getHeight();
            RowInfo rowInfo = new RowInfo();
            for (int i = 0; i < rowCount; i++) {
                // rowsInfoData is indexed by sheet row and must hold at least rowCount entries, or
                // get throws IndexOutOfBoundsException.
                NotificationSheetPreview.RowData rowData = rowsInfoData.get(i);
                // Each row is sized by m_columns.size(), which already includes the leading
                // columns.
                GridRow row = (GridRow) loadRow(m_grid, rowInfo, i, m_columns.size());
                CellStyleManager.Style style = createRowIndexStyle(m_cellStyleManager, cellFormatter, sheetName, rowData.isNew);
                row.setCell(0, new RowIndexCell(row, style));
                if (m_shouldIncludeAttachmentDetails) {
                    row.setCell(1, new InfoCell(m_cellStyleManager, cellFormatter, sheetName, rowData.hasAttachments, rowData.isNew || rowData.attachmentsChanged));
                }
                if (m_shouldIncludeCommentDetails) {
                    // The comments column moves to 1 when there is no attachments column.
                    int col = m_shouldIncludeAttachmentDetails ? 2 : 1;
                    row.setCell(col, new InfoCell(m_cellStyleManager, cellFormatter, sheetName, rowData.hasDiscussions, rowData.isNew || rowData.discussionsChanged));
                }
            }
            // Fills every sheet cell through LoadCellsTask instances made by the factory, so each
            // task has its own DisplayValue.
            ParallelCellProcessor.processCells(rowCount, columnCount, 200L,
                    () -> new LoadCellsTask(m_grid));

            // Titles run only after cell loading, because createRowTitle reads the MainGridCells
            // that the tasks put in place.
            for (int i = 0; i < rowCount; i++) {
                GridRow gridRow = getGridRow(i);
                // The sheet's primary index is shifted by the leading count. It stays -1 when no
                // column is primary, which makes every title null.
                gridRow.setText((columnsInfo.sheetEnginePrimaryColumnIdx >= 0)
                        ? createRowTitle(gridRow, columnsInfo.sheetEnginePrimaryColumnIdx + m_adjustedAdditionalColumnsCount)
                        : createRowTitle(gridRow, -1));
            }
        }
    }

    /**
     * Uses the image's alt text when the cell holds an image, and otherwise the cell text. Empty
     * text is turned into null, so callers only need a null check.
     */
    private String createRowTitle(GridRow gridRow, int primaryColumnIndex) {
        String primaryTitle = null;
        if (primaryColumnIndex >= 0) {
            ImageReference imageReference = GridRowUtils.getCellImage(gridRow, primaryColumnIndex);
            MainGridCell cell = (MainGridCell) gridRow.getCell(primaryColumnIndex);
            if (imageReference != null) {
                primaryTitle = imageReference.altText;
            } else {
                primaryTitle = cell.getText();
            }
        }
        if (primaryTitle == null || primaryTitle.isEmpty()) {
            return null;
        } else {
            return primaryTitle;
        }
    }

    /**
     * Leading column models take grid indices 0 up to the leading count, so when the two optional
     * blocks finish, columnStartIndex equals m_adjustedAdditionalColumnsCount.
     */
    private void loadColumns(MultiClose c, Sheet sheet, LoadColumnsInfo columnsInfo) {
        m_columns.add(new ColumnViewModel(ColumnViewModel.SpecialType.RowIndex, 0));

        int columnStartIndex = 1;
        if (m_shouldIncludeAttachmentDetails) {
            m_columns.add(new ColumnViewModel(ColumnViewModel.SpecialType.Attachments, columnStartIndex));
            columnStartIndex++;
        }
        if (m_shouldIncludeCommentDetails) {
            m_columns.add(new ColumnViewModel(ColumnViewModel.SpecialType.CommentThreads, columnStartIndex));
            columnStartIndex++;
        }
        int columnCount = sheet.getWidth();
        // The header row is created here so that it becomes entry 0 of m_allRows.
        RowViewModel header = loadHeaderRow(columnCount + m_adjustedAdditionalColumnsCount);
        long sheetId = sheet.getSheetId();
        // One ColumnInfo is reused for every column and refilled by getColumn on each pass.
        ColumnInfo columnInfo = c.add(new ColumnInfo());
        for (int i = 0; i < columnCount; i++) {
            sheet.getColumn(i, sheetId, columnInfo);
            ColumnViewModel columnViewModel = new ColumnViewModel(columnInfo, i + columnStartIndex, true, false);
            m_columns.add(columnViewModel);
            ColumnHeaderCell headerCell = new ColumnHeaderCell(columnInfo);
            header.setCell(m_adjustedAdditionalColumnsCount + i, headerCell);
            // If several columns are flagged primary, the last one wins.
            if (columnInfo.isPrimary) {
                columnsInfo.sheetEnginePrimaryColumnIdx = i;
            }
        }
    }

    /**
     * Appends to m_allRows, so rows must be loaded in order for sheet row i to land at index i +
     * 1. Rows are built read-only.
     */
    private RowViewModel loadRow(Sheet sheet, RowInfo rowInfo, int rowIndex, int columnCount) {
        sheet.getRow(rowIndex, rowInfo);
        RowViewModel row = new GridRow(sheet, rowIndex, rowInfo, columnCount, 0, 0, 0, Row.Editability.Readonly);
        m_allRows.add(row);
        return row;
    }

    /**
     * The header covers all grid columns. Only the leading cells get InfoHeaderCell here, and
     * loadColumns fills the rest.
     */
    private RowViewModel loadHeaderRow(int columnCount) {
        RowViewModel row = new HeaderRow(columnCount);
        m_allRows.add(row);

        for (int i = 0; i < m_adjustedAdditionalColumnsCount; i++) {
            row.setCell(i, new InfoHeaderCell());
        }
        return row;
    }

    private void loadGridCell(Sheet sheet, DisplayValue displayValue, int rowIndex, RowViewModel row, int columnIndex) {
        sheet.getValue(columnIndex, rowIndex, displayValue);
        // The cell counts as editable only when getCellEditability returns exactly 9.
        boolean editable = sheet.getCellEditability(columnIndex, rowIndex) == 9;
        MainGridCell cellViewModel = new MainGridCell(m_cellStyleManager, displayValue, false, editable, false, false);
        if (cellViewModel.containsMultiPicklist()) {
            cellViewModel.setShouldTokenize(true);
        }
        // Writes the cell at its shifted grid column. The task's DisplayValue is overwritten by
        // each getValue call.
        row.setCell(columnIndex + m_adjustedAdditionalColumnsCount, cellViewModel);
    }

    /**
     * The two branches differ only in the second argument passed to format: new rows pass the
     * sheet name and other rows pass an empty string. Both results are centered on both axes.
     */
    private CellStyleManager.Style createRowIndexStyle(CellStyleManager styleManager, CellFormatter cellFormatter, String header, boolean isNew) {
        DisplayValue displayValue;
        CellStyleManager.Style cellStyles;
        CellStyleManager.Style base;
        if (isNew) {
            cellFormatter.format("", header, null);
            displayValue = cellFormatter.getDisplayValue();
            cellStyles = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);

            base = styleManager.obtainStyle(cellStyles, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);
        } else {
            cellFormatter.format("", "", null);
            displayValue = cellFormatter.getDisplayValue();
            cellStyles = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);

            base = styleManager.obtainStyle(cellStyles, HorizontalAlign.CENTER, VerticalAlign.MIDDLE);
        }

        return base;
    }

    /**
     * Used by ParallelCellProcessor. handleCell receives sheet coordinates, and close releases the
     * task's DisplayValue.
     */
    private final class LoadCellsTask implements ParallelCellsTask {
        private final Sheet m_engineSheet;
        private final DisplayValue m_displayValue;

        LoadCellsTask(Sheet engineSheet) {
            m_engineSheet = engineSheet;
            m_displayValue = new DisplayValue();
        }

        @Override
        public void handleCell(int row, int column) {
            // Adds 1 to skip the header row.
            RowViewModel viewModel = m_allRows.get(row + 1);
            loadGridCell(m_engineSheet, m_displayValue, row, viewModel, column);
        }

        @Override
        public void close() {
            m_displayValue.close();
        }
    }

    /**
     * Lets loadColumns report the primary column back to load. -1 means none was found.
     */
    private static class LoadColumnsInfo {
        int sheetEnginePrimaryColumnIdx = -1;
    }
}
