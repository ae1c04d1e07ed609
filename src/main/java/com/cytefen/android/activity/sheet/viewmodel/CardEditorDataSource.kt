/*
 * Presents the single row named by rowId to the row editor as one page, with the visible grid
 * columns as its items, by forwarding index lookups to the shared GridViewModelData. setRowId can
 * retarget the same instance, and each later lookup reads the new id, since nothing is cached. The
 * send and update-request menu decisions use the data's visitor, so sheet data and report data
 * each get their own rule.
 */
package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell

/**
 * Presents exactly one row, identified by rowId, to the row editor as a single page: the card
 * editor's data source.
 */
open class CardEditorDataSource(
    private val _data: GridViewModelData,
    private var rowId: Long
) : RowEditorController.DataSource {
    /**
     * Starts at rowId 0 until setRowId supplies the real row.
     */
    constructor(_data: GridViewModelData) : this(_data, 0)

    fun setRowId(rowId: Long) {
        this.rowId = rowId
    }

    override fun getPageCount(): Int = 1

    override fun getPagePositionFromRowViewModelIndex(rowViewModelIndex: Int): Int = 0

    /**
     * Every page position maps to the row's current index, looked up afresh each call; if rowId is
     * not found, the last grid row is used instead (for example gridRowCount 5 gives 4).
     */
    override fun getRowViewModelIndexFromPagePosition(pagePosition: Int): Int {
        val row = _data.getRowIndexByRowId(rowId)
        return if (row >= 0) row else _data.gridRowCount - 1
    }

    override fun getTotalRowCount(): Int  = 1

    /**
     * Only the index where rowId currently sits counts as valid, so other rows in the grid are
     * rejected.
     */
    override fun isValidRowViewModelIndex(rowViewModelIndex: Int): Boolean =
            _data.getRowIndexByRowId(rowId) == rowViewModelIndex


    override fun isReadOnly(): Boolean = false

    /**
     * Looks up any id, not just rowId, and returns -1 when no grid row has it.
     */
    override fun getRowViewModelIndexFromRowId(id: Long): Int {
        return _data.getGridRowById(id)?.viewModelIndex ?: -1
    }

    override fun getRow(rowViewModelIndex: Int): GridRow? {
        return if (!_data.isValidGridRow(rowViewModelIndex)) {
            null
        } else _data.getRow(rowViewModelIndex) as GridRow
    }

    override fun getItemCount(): Int {
        return _data.visibleGridColumns.size
    }

    /**
     * Item positions are indexes into visibleGridColumns, so hidden columns have no item; the
     * reverse lookup below reads the column's viewModelIndex back out of the same list.
     */
    override fun getItemPositionFromColumnViewModelIndex(columnViewModelIndex: Int): Int {
        return _data.getVisibleGridColumnIndex(columnViewModelIndex)
    }

    override fun getColumnViewModelIndexFromItemPosition(itemPosition: Int): Int {
        return _data.visibleGridColumns[itemPosition].viewModelIndex
    }

    override fun getSourceColumn(rowViewModelIndex: Int, columnViewModelIndex: Int): ColumnViewModel {
        return _data.getSourceColumn(rowViewModelIndex, columnViewModelIndex)
    }

    override fun getCell(rowViewModelIndex: Int, columnViewModelIndex: Int): MainGridCell {
        return _data.getCell(rowViewModelIndex, columnViewModelIndex) as MainGridCell
    }

    /**
     * As in the row editor: attachments and conversations wait until the row's edits are saved.
     */
    override fun shouldShowAttachmentItem(isRowDirty: Boolean): Boolean = !isRowDirty

    override fun shouldShowCommentItem(isRowDirty: Boolean): Boolean = !isRowDirty

    /**
     * accept hands back the visitor, whose flag is read once the matching visit has run; a clean
     * row on writable sheet data shows Send, while report data never does.
     */
    override fun shouldShowSendMenuItem(isRowDirty: Boolean): Boolean {
        return _data.accept(object : GridViewModelData.Visitor {
            var shouldShowSendMenuItem = false
                private set

            override fun visit(data: SheetViewModel.SheetData) {
                // Report and readonly data source not support row action
                this.shouldShowSendMenuItem = !(isRowDirty || data.isReadOnly)
            }

            override fun visit(data: ReportViewModel.ReportData) {
                this.shouldShowSendMenuItem = false
            }
        }).shouldShowSendMenuItem
    }

    override fun shouldShowUpdateRequestMenuItem(isRowDirty: Boolean, rowViewModelIndex: Int): Boolean {
        return _data.accept(object : GridViewModelData.Visitor {
            var shouldShowUpdateRequestMenuItem = false
                private set

            override fun visit(data: SheetViewModel.SheetData) {
                // The row is fetched inside the sheet branch because editability and lock state
                // are checked only there.
                val row = _data.getRow(rowViewModelIndex) as GridRow
                // Readonly grid, dirty, non-editable or locked rows not support update request
                this.shouldShowUpdateRequestMenuItem = !(data.isReadOnly
                        || isRowDirty
                        || !row.isEditable || row.isLocked)
            }

            override fun visit(data: ReportViewModel.ReportData) {
                // Report data source not support update request
                this.shouldShowUpdateRequestMenuItem = false
            }
        }).shouldShowUpdateRequestMenuItem
    }
}
