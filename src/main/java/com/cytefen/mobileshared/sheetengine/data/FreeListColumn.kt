package com.cytefen.mobileshared.sheetengine.data

/**
 * Use this column to create a new column where the options are user defined.
 *
 * For this column, the user cannot edit the options, and the options are fixed once the column is created.
 *
 * For example, this is useful for:
 * - a "genre" column containing options like "blues, jazz, reggae"
 * - a "state" column containing options such as "CA, WA, NY", or "California, N/A"
 *
 * You may also choose whether to allow multi-select (make sure your options are unique if you do!)
 *
 * If the options can be parsed into numbers (such as years "1999, 2003"), they will be display formatted into that type.
 *
 * Use a PicklistColumn if you want the user to be able to edit the allowed options.
 */
class FreeListColumn(options: List<String>, doesAllowMultiple: Boolean = false): PickListColumn(
    FreeListCell(doesAllowMultiple, options)
) {
    /**
     * The cast holds because the constructor always builds a FreeListCell. Reading the flag back
     * from the cell keeps column and cell from disagreeing.
     */
    val doesAllowMultiple: Boolean = (sheetCellType as FreeListCell).doesAllowMultiple
}
