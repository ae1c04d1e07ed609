package com.cytefen.android.activity.sheet.viewmodel

import android.content.res.Resources

import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell
import com.cytefen.android.activity.sheet.viewmodel.grid.HeaderCellValueFactory
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.smsheet.ColumnInfo
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.MultiClose
import com.cytefen.smsheet.RowInfo

/**
 * ViewModel for the sheet summary grid.
 * Handles loading the sheet summary fields and column header info from the sheet engine.
 */
class SheetSummaryViewModel {
    /**
     * Null until load; afterwards index 0 is the header row and index 1 the fields row.
     */
    var summaryFields: MutableList<RowViewModel>? = null
        private set
    var summaryHeaders: MutableList<ColumnViewModel>? = null
        private set
    private lateinit var headerCellValueFactory : HeaderCellValueFactory

    fun load(summarySheet: SheetEngineWrapper, grid: SheetGrid, cellStyleManager: CellStyleManager, resources: Resources) {
        // Fresh lists on every load, so a second load rebuilds instead of appending.
        summaryHeaders = ArrayList()
        summaryFields = ArrayList()
        // Lateinit; calling loadSummaryFields before load throws because this factory and the
        // lists are unset.
        headerCellValueFactory = HeaderCellValueFactory(resources)

        // Headers must load first: fields read summaryHeaders by index and insert after the header
        // row at index 0.
        loadSummaryHeaders(summarySheet)
        loadSummaryFields(summarySheet, grid, cellStyleManager)
    }

    /**
     * Loads sheet summary column headers.
     *
     * @param summarySheet the sheet engine wrapper that has sheet summary loaded
     */
    fun loadSummaryHeaders(summarySheet: SheetEngineWrapper) {
        // Kotlin's use closes the MultiClose when the block exits, including on exception.
        MultiClose().use { close ->
            // The summary header is represented by a special header row model, which is placed at the begining of the
            // fields row models list.
            val columnCount = summarySheet.width
            // Engine column 0 is skipped, so a width of 5 gives 4 header cells at positions 0 to
            // 3.
            val headerRow = HeaderRow(columnCount - 1)
            summaryFields!!.add(headerRow)

            // Create the ColumnViewModels and ColumnHeaderCells for the header row.
            val summarySheetId = summarySheet.sheetId
            val areDependenciesEnabled = summarySheet.areDependenciesEnabled(summarySheetId)
            val columnInfo = close.add(ColumnInfo())

            // Starts at index 1, skipping the first sheet engine column.
            for (i in 1 until columnCount) {
                // Create ColumnViewModel containing fundamental column information.
                summarySheet.getColumn(i, summarySheetId, columnInfo)
                // The view model keeps the engine index i, while its position in summaryHeaders is
                // i - 1; e.g. engine column 3 sits at summaryHeaders[2].
                val columnViewModel = ColumnViewModel(columnInfo, i, areDependenciesEnabled, true /* sheetSummary */)
                summaryHeaders!!.add(columnViewModel)

                // Create the ColumnHeaderCell to hold the visible header data.
                // NOTE: summaryHeaders index starts from 0, but summaryFields index = grid index, which means the cell
                // index should start from 0 for the row, and hence decrease by 1 from grid index (which starts from 1).
                headerRow.setCell(i - 1, ColumnHeaderCell(columnInfo))

                // TODO: optimize memory by not closing following object, so it can be reused in the loop.
                columnInfo.type?.close()
            }
        }
    }

    /**
     * Loads sheet summary fields.
     *
     * @param summarySheet the sheet engine wrapper that has sheet summary loaded
     */
    fun loadSummaryFields(summarySheet: SheetEngineWrapper, grid: SheetGrid, cellStyleManager: CellStyleManager) {
        val rowInfo = RowInfo()
        // get the info for first row similar to other RowViewModels
        summarySheet.getRow(0, rowInfo)

        // There is no rowIndex for this row.
        val rowIndex = 0
        // One cell per header, i.e. width - 1 cells.
        val rowViewModel = GridRow(
                summarySheet,
                grid,
                rowIndex,
                rowInfo,
                summaryHeaders!!.size
        )

        // The summary has a single row 0 for the summary fields and rows 1 and greater
        // correspond to the summary headers, so iterate over the columns 1 and greater
        DisplayValue().use { displayValue ->
            for (i in 1 until summarySheet.width) {
                // NOTE: summaryHeaders index starts from 0, which is 1 less (excluding comment/attachment column)
                // from sheet engine column index i (summaryHeaders index = i-1). And sheet engine row index starts from
                // grid index 0.
                val columnViewModel = summaryHeaders!![i - 1]
                summarySheet.getValue(i, 0, displayValue)

                val isEditable = summarySheet.isEditableCell(i, 0)
                val isLocked = summarySheet.getCellEditability(i, 0) == 9
                // Image input needs both images enabled on the row and the column allowing it.
                val canInputImage = rowViewModel.areImagesEnabled() &&
                        columnViewModel.canInputImage()

                // NOTE: cell index starts from 0.
                rowViewModel.setCell(i - 1,
                        MainGridCell(
                            cellStyleManager,
                            displayValue,
                            isEditable,
                            isLocked,
                            canInputImage,
                            true, /* sheetSummary */
                            headerCellValueFactory)
                )
            }
        }
        // Index 1 requires the header row already at index 0; on an empty list this add throws.
        summaryFields!!.add(1, rowViewModel)
    }

    companion object
}
