/*
 * Declares how grid cells are measured and hit-tested. It can size one cell, every cell, or rows
 * from a start index, and can rescale to a DrawScale. It also maps touch points to URLs or to the
 * expand/collapse caret. Each measuring call takes the SymbolScaledCache, TextWrapper and
 * hierarchy-view flag to measure with.
 */
package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.text.TextWrapper

/**
 * Makes Java implementers see List<ColumnViewModel> rather than List<? extends ColumnViewModel> in
 * these signatures.
 */
@JvmSuppressWildcards
interface CellDrawMeasure {
    /**
     * Measure the view bounds of the cell
     *
     * @param row The row view data
     * @param column The column view data
     * @param cell The cell view data
     */
    fun measureCell(row: RowViewModel, column: ColumnViewModel, cell: MainGridCell, scaledCache: SymbolScaledCache, wrapper: TextWrapper, isHierarchyView: Boolean)

    fun measureEverything(
        columns: List<ColumnViewModel>,
        rows: List<RowViewModel>,
        scaledCache: SymbolScaledCache,
        wrapper: TextWrapper,
        isHierarchyView: Boolean,
        measureStartRowIndex: Int?
    )

    /**
     * Takes the same inputs as measureEverything, plus an optional LinkifyDelegate used while the
     * rows are remeasured.
     */
    fun remeasureRowsAndLinkifyCells(
        columns: List<ColumnViewModel>,
        rows: List<RowViewModel>,
        linkifyDelegate: GridViewModelData.LinkifyDelegate?,
        scaledCache: SymbolScaledCache,
        wrapper: TextWrapper,
        isHierarchyView: Boolean,
        measureStartRowIndex: Int?
    )

    /**
     * Rescale everything and measure everything again based on the [drawScale].
     */
    fun rescaleEverything(
        drawScale: DrawScale,
        columns: List<ColumnViewModel>,
        rows: List<RowViewModel>,
        scaledCache: SymbolScaledCache,
        wrapper: TextWrapper,
        isHierarchyView: Boolean
    )

    /**
     * Maps a point inside the cell, whose bounds are given as left, top, right and bottom, to an
     * Int, using the same scale and wrapper as measurement.
     */
    fun findUrlAt(
        x: Float,
        y: Float,
        drawScale: DrawScale,
        row: RowViewModel,
        column: ColumnViewModel,
        cell: MainGridCell,
        wrapper: TextWrapper,
        isHierarchyViewVisible: Boolean,
        cellLeft: Float,
        cellTop: Float,
        cellRight: Float,
        cellBottom: Float
    ): Int

    /**
     * Decides from the x coordinate relative to rowStart, the row's indent level and the draw
     * scale whether the caret was hit.
     */
    fun didClickOnExpandCollapseCaret(
        drawScale: DrawScale,
        rowStart: Float,
        xCoordinate: Float,
        indentLevel: Int,
    ): Boolean
}
