package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.R
import com.cytefen.android.activity.row.RowEditorController
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell

/**
 * A data source implementation for sheet summary
 *
 * @param data data for the parent, which contains the summary data
 */
class SheetSummaryDataSource(data: GridViewModelData) : RowEditorController.DataSource {
    /**
     * The summary is exposed as one read-only page with one row, summaryFields[1], which follows
     * the header row at index 0.
     */
    private val sheetData: SheetViewModel.SheetData

    init {
        // Only SheetData carries summary data; any other GridViewModelData makes this cast throw
        // at construction.
        this.sheetData = data as SheetViewModel.SheetData
    }

    /**
     * {@inheritDoc}
     */
    override fun getItemCount(): Int {
        val summaryHeaders = sheetData.summaryHeaders
        // No headers loaded means no items.
        return summaryHeaders?.size ?: 0
    }

    /**
     * {@inheritDoc}
     */
    override fun getItemPositionFromColumnViewModelIndex(columnViewModelIndex: Int) = columnViewModelIndex

    /**
     * For sheet summary, the content description resource represents the root sheet summary name.
     */
    override fun getContentDescriptionResId() = R.string.sheet_summary_root_description

    /**
     * {@inheritDoc}
     */
    override fun getColumnViewModelIndexFromItemPosition(itemPosition: Int) = itemPosition

    /**
     * {@inheritDoc}
     */
    override fun getPageCount() = 1

    /**
     * {@inheritDoc}
     */
    override fun getPagePositionFromRowViewModelIndex(rowViewModelIndex: Int) = 0

    /**
     * {@inheritDoc}
     */
    override fun getRowViewModelIndexFromRowId(rowId: Long) = 1

    /**
     * {@inheritDoc}
     */
    override fun getRowViewModelIndexFromPagePosition(pagePosition: Int) = 1

    /**
     * {@inheritDoc}
     */
    override fun getTotalRowCount() = 1

    /**
     * {@inheritDoc}
     */
    override fun isValidRowViewModelIndex(rowIndex: Int) = true

    /**
     * {@inheritDoc}
     */
    override fun isReadOnly() = true

    /**
     * {@inheritDoc}
     */
    override fun getCell(rowViewModelIndex: Int, columnViewModelIndex: Int) : MainGridCell {
        // The cast to a non-null type throws when summaryFields is null or the row yields no cell.
        return sheetData.summaryFields?.get(rowViewModelIndex)?.getCell(columnViewModelIndex) as MainGridCell
    }

    /**
     * {@inheritDoc}
     */
    override fun getRow(rowViewModelIndex: Int) = sheetData.summaryFields?.get(1) as GridRow

    /**
     * Disabled comment menu item for a row.
     *
     * {@inheritDoc}
     */
    override fun shouldShowCommentItem(isRowDirty: Boolean) = false

    /**
     * There isn't a send menu item for row detail for sheet summary.
     *
     * {@inheritDoc}
     */
    override fun shouldShowSendMenuItem(isRowDirty: Boolean) = false

    /**
     * Disabled update request menu item for a row.
     *
     * {@inheritDoc}
     */
    override fun shouldShowUpdateRequestMenuItem(isRowDirty: Boolean, rowViewModelIndex: Int) = false

    /**
     * Remove attachment item for a row.
     *
     * {@inheritDoc}
     */
    override fun shouldShowAttachmentItem(isRowDirty: Boolean) = false

    /**
     * {@inheritDoc}
     */
    override fun shouldShowLockedIconForNonEditableCells() = false

    /**
     * {@inheritDoc}
     */
    override fun getSourceColumn(rowViewModelIndex: Int, columnViewModelIndex: Int): ColumnViewModel? {
        val summaryHeaders = sheetData.summaryHeaders
        // Column view model indices equal item positions here and index the 0-based header list
        // directly; null headers give null.
        return summaryHeaders?.get(columnViewModelIndex)
    }
}
