/*
 * Adapts one GridViewModelData to the row editor's DataSource interface, with one editor page per
 * loaded grid row. Row view model indexes are 1-based while page positions are 0-based, and the
 * two conversion methods shift between them by one. Behaviour that differs between sheets and
 * reports is chosen with a GridViewModelData.Visitor: a report supplies its own total row count
 * and never shows the send or update-request menu items.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;

public class RowEditorDataSource implements RowEditorController.DataSource {
    /**
     * Every query in this class reads this one data object.
     */
    public final GridViewModelData m_data;

    public RowEditorDataSource(final GridViewModelData data) {
        m_data = data;
    }

    @Override
    public int getPageCount() { // one page per grid row
        return m_data.getGridRowCount();
    }

    @Override
    public boolean isValidRowViewModelIndex(final int rowViewModelIndex) {
        final int gridRowCount = m_data.getGridRowCount();
        // Accepts 1 through gridRowCount inclusive, so 5 rows accepts 1..5. Always false when
        // there are no rows.
        return gridRowCount != 0 && (1 <= rowViewModelIndex && rowViewModelIndex <= gridRowCount);
    }

    @Override
    public int getRowViewModelIndexFromRowId(final long rowId) {
        final GridRow row = m_data.getGridRowById(rowId);
        // Returns -1 when no grid row has that id.
        return (row == null) ? -1 : row.getViewModelIndex();
    }

    @Override
    public GridRow getRow(final int rowViewModelIndex) {
        // Returns null, instead of failing, for indexes the data does not accept as grid rows.
        return (!m_data.isValidGridRow(rowViewModelIndex)) ? null : (GridRow)m_data.getRow(rowViewModelIndex);
    }

    @Override
    public int getTotalRowCount() {
        // Local visitor that stores the count for whichever data type accepts it; accept returns
        // the same visitor, so count can be read right away.
        class RowCountVisitor implements GridViewModelData.Visitor {
            public int count;
            @Override
            public void visit(final SheetViewModel.SheetData data) {
                count = data.getGridRowCount();
            }
            @Override
            public void visit(final ReportViewModel.ReportData data) {
                // For a report the count comes from its paging data, not from the loaded grid rows
                // that getPageCount counts.
                count = data.getTotalRowCount();
            }
        }
        return m_data.accept(new RowCountVisitor()).count;
    }

    @Override
    public int getItemCount() {
        // Items are the visible grid columns; a column outside that list has no item position.
        return m_data.getVisibleGridColumns().size();
    }

    @Override
    public int getItemPositionFromColumnViewModelIndex(final int columnViewModelIndex) {
        return m_data.getVisibleGridColumnIndex(columnViewModelIndex);
    }

    @Override
    public int getColumnViewModelIndexFromItemPosition(final int itemPosition) {
        // Inverse of getItemPositionFromColumnViewModelIndex: reads the column at that position in
        // the visible list.
        return m_data.getVisibleGridColumns().get(itemPosition).getViewModelIndex();
    }

    @Override
    public ColumnViewModel getSourceColumn(final int rowViweModelIndex, final int columnViewModelIndex) {
        return m_data.getSourceColumn(rowViweModelIndex, columnViewModelIndex);
    }

    @Override
    public MainGridCell getCell(final int rowViewModelIndex, final int columnViewModelIndex) {
        return (MainGridCell)m_data.getCell(rowViewModelIndex, columnViewModelIndex);
    }

    @Override
    public boolean shouldShowSendMenuItem(final boolean isRowDirty) {
        return m_data.accept(new GridViewModelData.Visitor() {
            public boolean shouldShowSendMenuItem;

            @Override
            public void visit(final SheetViewModel.SheetData data) {
                // The row must not be dirty, and the sheet must not be readonly
                shouldShowSendMenuItem = !isRowDirty && !data.isReadOnly();
            }

            @Override
            public void visit(final ReportViewModel.ReportData data) {
                // Reports never offer the send item, whatever the row state.
                shouldShowSendMenuItem = false;
            }
        }).shouldShowSendMenuItem;
    }

    @Override
    public boolean shouldShowUpdateRequestMenuItem(final boolean isRowDirty, final int rowViewModelIndex) {
        return m_data.accept(new GridViewModelData.Visitor() {
            public boolean shouldShowUpdateRequestMenuItem;

            @Override
            public void visit(final SheetViewModel.SheetData data) {
                // Only in editing mode, and only when the row has not been modified,
                // and the row is editable and not locked
                final GridRow row = (GridRow)m_data.getRow(rowViewModelIndex);
                shouldShowUpdateRequestMenuItem = !data.isReadOnly() && !isRowDirty && row.isEditable() && !row.isLocked();
            }

            @Override
            public void visit(final ReportViewModel.ReportData data) {
                shouldShowUpdateRequestMenuItem = false;
            }
        }).shouldShowUpdateRequestMenuItem;
    }

    @Override
    public boolean isReadOnly() {
        return m_data.isReadOnly();
    }

    @Override
    public int getPagePositionFromRowViewModelIndex(final int rowViewModelIndex) {
        // Page position 0 is row view model index 1, so index 5 maps to position 4.
        return rowViewModelIndex - 1;
    }

    @Override
    public int getRowViewModelIndexFromPagePosition(final int pagePosition) {
        return pagePosition + 1;
    }

    @Override
    public boolean shouldShowAttachmentItem(final boolean isRowDirty) {
        // Attachment and comment items are offered only while the row has no unsaved edits.
        return !isRowDirty;
    }

    @Override
    public boolean shouldShowCommentItem(final boolean isRowDirty) {
        return !isRowDirty;
    }
}
