/*
 * Answers the grid state machine's questions about a grid's size, visible range, row and column
 * ids and whether a selection may be edited, by reading the view model's current data on every
 * call. Both lambdas are called anew each time, so the provider follows whatever grid and view
 * model they return then. Sheet and report grids are told apart with a result visitor, and report
 * grids give fixed answers: filter 0, no row moves, no unhiding. Editability is built from the
 * row, then the column, then the single cell, and the row and column results are merged with
 * Editability.intersect.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.activity.sheet.statemachine.GridSelection
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine
import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.model.Grid
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.SheetGrid
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.ColumnType
import kotlin.math.min

/**
 * @class Implementation of the providers for each grid.
 *
 * @param _getGrid Function called for each provider method on this class to retrieve the grid that will service that call.
 */
open class GridProvider(
    private val _getGrid: () -> Grid,
    private val _getViewModel: () -> GridViewModel
) : GridStateMachine.GridProvider {

    override fun getColumnCount(): Int = viewModelData.columnCount

    override fun getRowCount(): Int = viewModelData.gridRowCount

    override fun getVisibleRowCount(): Int = viewModelData.visibleGridRowCount

    override fun isGridCommentOnly(): Boolean = viewModelData.isCommentable && !viewModelData.isEditable

    override fun isGridViewOnly(): Boolean = !viewModelData.isEditable && !viewModelData.isCommentable

    override fun getSupportsColumnToolbar(): Boolean = true

    override fun isReport(): Boolean = (_getViewModel() is ReportViewModel)

    override fun getActiveFilterId(): Long {
        return _getGrid().acceptResult(object : Grid.ResultVisitor<Long>() {
            override fun visit(grid: SheetGrid) {
                result = grid.activeFilterId
            }

            override fun visit(grid: ReportGrid) {
                result = 0L
            }
        })
    }

    /**
     * Only sheet grids allow moves, and then only if the whole-row selection for this row is
     * editable by getEditability.
     */
    override fun canMoveRow(row: Int): Boolean {
        return _getGrid().acceptResult(object : Grid.ResultVisitor<Boolean>() {
            override fun visit(grid: SheetGrid) {
                result = getEditability(GridSelection.forRow(row)).isEditable
            }

            override fun visit(grid: ReportGrid) {
                result = false
            }
        })
    }

    override fun canUnhideColumn(column: Int): Boolean {
        return _getGrid().acceptResult(object : Grid.ResultVisitor<Boolean>() {
            override fun visit(grid: SheetGrid) {
                // Only sheet data carries column operation flags; other data kinds answer false.
                val data = viewModelData
                // 0x10 is the "can unhide" column operation flag
                result = if (data is SheetViewModel.SheetData) {
                    (data.getColumnOperationFlags(column) and 0x10) != 0
                } else {
                    false
                }
            }

            override fun visit(grid: ReportGrid) {
                result = false
            }
        })
    }

    override fun canEditColumns(): Boolean {
        // False when the view model is not a SheetViewModel or has no current data.
        return (_getViewModel() as? SheetViewModel)?.currentData?.isStructureEditable ?: false
    }

    override fun getEditability(selection: GridSelection): GridStateMachine.GridProvider.Editability {
        // An empty selection is ALLOWED even on a read-only grid, because this test comes before
        // the read-only check.
        if (!selection.hasSelection()) {
            return GridStateMachine.GridProvider.Editability.ALLOWED
        }

        if (viewModelData.isReadOnly) {
            return GridStateMachine.GridProvider.Editability.CANNOT_BE_MODIFIED
        }

        // Whole-row and whole-column selections are judged by that axis alone, with no cell check.
        if (selection.isRow) {
            return getRowEditability(selection)
        }

        if (selection.isColumn) {
            return getColumnEditability(selection)
        }

        // For a single cell the row is tested first, so a locked row for a non-admin, non-owner
        // user returns LOCKED without the column being looked at.
        val rowCompoundEditability = getRowEditability(selection)
        if (!rowCompoundEditability.isEditable) {
            return rowCompoundEditability
        }

        val columnCompoundEditability = getColumnEditability(selection)
        if (!columnCompoundEditability.isEditable) {
            return columnCompoundEditability
        }

        // The source column for (y, x) gives the viewModelIndex that indexes the row's cells; the
        // cast throws if the cell is not a MainGridCell.
        val column = viewModelData.getSourceColumn(selection.y, selection.x)
        val cell = viewModelData.getRow(selection.y).getCell(column.viewModelIndex)
        if (!(cell as MainGridCell).isEditable) {
            return GridStateMachine.GridProvider.Editability.CANNOT_BE_MODIFIED
        }

        return GridStateMachine.GridProvider.Editability.intersect(
            rowCompoundEditability,
            columnCompoundEditability
        )
    }

    fun isSelectionCommentable(selection: GridSelection): Boolean {
        // Only the row at selection.y matters; rows that are not GridRow cannot be commented.
        return when (val row = viewModelData.getRow(selection.y)) {
            is GridRow -> row.isCommentable
            else -> false
        }
    }

    override fun hasFormula(selection: GridSelection): Boolean {
        val column = viewModelData.getSourceColumn(selection.y, selection.x)
        val cell = viewModelData.getRow(selection.y).getCell(column.viewModelIndex)

        // Cells other than MainGridCell report no formula.
        return when (cell) {
            is MainGridCell -> cell.hasFormula
            else -> false
        }
    }

    fun getColumnEditability(selection: GridSelection): GridStateMachine.GridProvider.Editability {
        // A whole-column selection looks the column up by x alone; a cell or row selection
        // resolves the source column for the row at y.
        val column = if (selection.isColumn)
            viewModelData.getColumn(selection.x)
        else
            viewModelData.getSourceColumn(selection.y, selection.x)

        // A system-generated column wins over a lock, and a locked column stays editable as
        // ALLOWED_LOCKED only for Admin or Owner access; a null column counts as ALLOWED.
        return if (column != null && column.systemType != null && column.systemType != ColumnType.SystemType.NONE) {
            GridStateMachine.GridProvider.Editability.SYSTEM_GENERATED
        } else if (column?.isLocked == true) {
            val accessLevel = column.accessLevel
            if (accessLevel == AccessLevel.Admin || accessLevel == AccessLevel.Owner)
                GridStateMachine.GridProvider.Editability.ALLOWED_LOCKED
            else
                GridStateMachine.GridProvider.Editability.LOCKED
        } else {
            GridStateMachine.GridProvider.Editability.ALLOWED
        }
    }

    fun getRowEditability(selection: GridSelection): GridStateMachine.GridProvider.Editability {
        val row = viewModelData.getRow(selection.y)
        if (row !is GridRow) {
            return GridStateMachine.GridProvider.Editability.CANNOT_BE_MODIFIED
        }

        val accessLevel = row.accessLevel
        // Locks are checked before isEditable, so a locked row for other access levels is LOCKED
        // even when editable, and GROUP_HEADING is only reached for a row that is neither locked
        // nor editable.
        return if (row.isLocked && (accessLevel == AccessLevel.Admin || accessLevel == AccessLevel.Owner)) {
            GridStateMachine.GridProvider.Editability.ALLOWED_LOCKED
        } else if (row.isLocked) {
            GridStateMachine.GridProvider.Editability.LOCKED
        } else if (row.isEditable) {
            GridStateMachine.GridProvider.Editability.ALLOWED
        } else if (row.isGroupHeading) {
            GridStateMachine.GridProvider.Editability.GROUP_HEADING
        } else {
            GridStateMachine.GridProvider.Editability.CANNOT_BE_MODIFIED
        }
    }

    override fun getColumnInfo(column: Int, row: Int): GridStateMachine.GridProvider.ColumnInfo {
        // The column is resolved once here and captured by the returned object rather than looked
        // up on each call.
        val columnViewModel = viewModelData.getSourceColumn(row, column)
        val cellType = columnViewModel.cellType
        return object : GridStateMachine.GridProvider.ColumnInfo {
            override fun hasOptions(): Boolean {
                return columnViewModel.options?.isNotEmpty() == true
            }

            override fun getCellType(): ColumnType.CellType {
                // Throws if the column had no cell type when this ColumnInfo was made.
                return cellType!!
            }

            override fun hasPreferredContacts(): Boolean {
                return columnViewModel.hasPreferredContacts()
            }

            override fun isMultiSelect(): Boolean {
                return columnViewModel.allowsMultipleValues()
            }

            override fun isValidated(): Boolean {
                return columnViewModel.isValidated
            }

            override fun isFormulaColumn(): Boolean {
                return columnViewModel.isFormulaColumn
            }

            override fun isBaselineColumn(): Boolean {
                return columnViewModel.isBaselineColumn
            }
        }
    }

    override fun getFirstVisibleRowAboveCurrent(gridRowIndex: Int): Int {
        return viewModelData.getFirstVisibleRowAboveCurrent(gridRowIndex)
    }

    override fun getFirstVisibleColumnIndex(): Int {
        return viewModelData.columnViewModelIndexOfFirstVisibleGridColumn
    }

    override fun getFirstVisibleRowIndex(): Int {
        return viewModelData.rowViewModelIndexOfFirstVisibleGridRow
    }

    override fun getLastVisibleRowIndex(): Int {
        return viewModelData.rowViewModelIndexOfLastVisibleGridRow
    }

    override fun getLeftmostOnscreenColumnIndex(): Int {
        val viewModel = _getViewModel()
        // scrollX is clamped to xExtent before mapping to a column, so with scrollX 5000 and
        // xExtent 4000 the column at physical position 4000 is returned.
        return viewModelData.getColumnFromPhysical(
            min(
                viewModel.gridDisplayState.scrollX,
                viewModel.currentData!!.xExtent
            )
        )
    }

    override fun getTopOnscreenRowIndex(): Int {
        // Same clamp as for columns, using scrollY and yExtent.
        return viewModelData.getRowFromPhysical(
            min(
                _getViewModel().gridDisplayState.scrollY,
                _getViewModel().currentData!!.yExtent
            )
        )
    }

    override fun isVisibleGridColumn(column: Int): Boolean {
        return viewModelData.isVisibleGridColumn(column)
    }

    override fun isVisibleGridRow(row: Int): Boolean {
        return viewModelData.isVisibleGridRow(row)
    }

    override fun isValidGridRow(row: Int): Boolean {
        return viewModelData.isValidGridRow(row)
    }

    override fun getRowIdFromIndex(rowIndex: Int): Long {
        // An index at or past allRowsCount, or a row that is not a GridRow, yields 0L.
        if (rowIndex >= viewModelData.allRowsCount) return 0L

        val row = viewModelData.getRow(rowIndex)
        return if (row is GridRow) row.id else 0L
    }

    override fun getColumnIdFromIndex(columnIndex: Int): Long {
        // An index at or past columnCount yields 0L.
        if (columnIndex >= viewModelData.columnCount) return 0L

        val column = viewModelData.getColumn(columnIndex)
        return column.columnId
    }

    override fun getRowIndexFromIdIfVisible(rowId: Long): Int {
        val gridRow = viewModelData.getGridRowById(rowId)
        // -1 when the id is unknown or the row sits under a collapsed parent.
        return if (gridRow == null || gridRow.isChildOfCollapsedParent) {
            -1
        } else gridRow.viewModelIndex
    }

    override fun getColumnIndexFromIdIfVisible(columnId: Long): Int {
        val gridColumn = viewModelData.getGridColumnById(columnId)
        // -1 when the id is unknown or the column is hidden.
        return if (gridColumn == null || gridColumn.isHidden) {
            -1
        } else gridColumn.viewModelIndex
    }

    override fun getRowIndexFromId(rowId: Long): Int? {
        // Unlike the visible-index lookups, this gives null instead of -1, ignores collapsing, and
        // does not throw when there is no current data.
        val sheetData = _getViewModel().currentData as? SheetViewModel.SheetData
        return sheetData?.getGridRowById(rowId)?.viewModelIndex
    }

    override fun hasPendingChanges(): Boolean {
        // False when there is no edit context.
        return _getViewModel().editContext?.hasEdits() ?: false
    }

    override fun isPasteAboveBlocked(rowIndex: Int): Boolean {
        // False unless the current data is sheet data with a move context.
        return (_getViewModel().currentData as? SheetViewModel.SheetData)?.moveContext?.isPasteAboveBlocked(
            rowIndex
        ) ?: false
    }

    override fun getParentRow(rowIndex: Int): Int {
        return viewModelData.getParentRow(rowIndex)
    }

    /**
     * Read afresh on every access; throws if the view model has no current data, so methods
     * reading it need loaded data.
     */
    val viewModelData: GridViewModelData
        get() = _getViewModel().currentData!!
}
