package com.cytefen.android.activity.sheet.viewmodel

import gnu.trove.map.hash.TLongIntHashMap
import gnu.trove.map.hash.TLongObjectHashMap

/**
 * Keep track of all information regarding our original data.
 */
class OriginalDataInfo(val originalData: GridViewModelData, currentColumns: List<ColumnViewModel>, private val _originalRowMapById: TLongObjectHashMap<GridRow>, private val _originalColumnMapById: TLongObjectHashMap<ColumnViewModel>) {
    // Keep track of the columns that are still the same, between the original and the current columns.
    private val columnChangedMap: TLongIntHashMap = TLongIntHashMap()

    /**
     * Only columns that are not the row index and have an original match get an entry; a missing
     * entry makes both identity checks return false.
     */
    init {
        for (currentColumn in currentColumns) {
            if (currentColumn.isRowIndex) {
                // Ignore row index.
                continue
            }

            val originalColumn = getOriginalColumnViewmodel(currentColumn) ?: continue
            // Bit 1: display identical, bit 2: type identical.
            var flags = if (currentColumn.isDisplayIdentical(originalColumn)) 1 else 0
            // E.g. same display but changed type gives 1; both unchanged gives 3; both changed
            // gives 0.
            flags = flags or if (currentColumn.isTypeIdentical(originalColumn)) 2 else 0

            columnChangedMap.put(currentColumn.getColumnId(), flags)
        }
    }

    fun getOriginalGridRow(gridRow: GridRow): GridRow? {
        // viewModelIndex is 1-based, so a row at viewModelIndex 3 is compared with original
        // position 2.
        val column_index = gridRow.viewModelIndex - 1
        // Positions past the original row count skip the positional check and go straight to the
        // ID lookup.
        val originalRow = if (column_index >= originalData.getGridRowCount()) null else originalData.getGridRow(column_index)

        // Either the row and the original row at the same position are the same, then we do not need to look further.
        if (originalRow != null && originalRow.id.equals(gridRow.id)) {
            return originalRow
        }

        // Or we have the original row mapped by its ID (usually rows with a different position than the one in the original data but that were already in the original data)
        return _originalRowMapById.get(gridRow.id)

        // else, there are no original row matching the provided row.
    }

    fun getOriginalColumnViewmodel(columnViewModel: ColumnViewModel): ColumnViewModel? {
        val column_index = columnViewModel.viewModelIndex - 1
        val originalColumn = if (column_index >= originalData.getGridColumnCount()) null else originalData.getColumn(columnViewModel.viewModelIndex)

        // A positional hit is kept only when the IDs agree; otherwise the column is looked up by
        // ID.
        if (originalColumn != null && originalColumn.id == columnViewModel.id) {
            return originalColumn
        }
        return _originalColumnMapById.get(columnViewModel.columnId)

        // else, there are no original column matching the provided column.
    }

    fun isOriginalColumnViewModelDisplayIdentical(columnViewModel: ColumnViewModel): Boolean {
        // Checked first so an absent column reads as not identical rather than as the map's
        // default value.
        if (!columnChangedMap.containsKey(columnViewModel.getColumnId())) {
            return false
        }
        return (columnChangedMap.get(columnViewModel.getColumnId()) and 1) == 1
    }

    fun isOriginalColumnViewModelTypeIdentical(columnViewModel: ColumnViewModel): Boolean {
        if (!columnChangedMap.containsKey(columnViewModel.getColumnId())) {
            return false
        }
        return (columnChangedMap.get(columnViewModel.getColumnId()) and 2) == 2
    }
}
