package com.cytefen.android.model

import com.cytefen.smsheet.SheetEditor

/**
 * Parameters required to add a card into a grid.
 *
 * @param pivotColumnIndex Index of column in backing grid/sheet that determines both the destination stacked view
 * and its associated sort order.
 * @param pivotColumnValueIndex Index of value within pivotColumn that determines the particular stack into that
 * the new card should be added to.
 * @param rowIndex Index of the row in the stack to place the new card.
 * @param rowInsertPolicy Policy determining whether the new card is inserted under or above its sibling
 * at [rowIndex] in the stack.
 */
data class AddCardParams(
    val pivotColumnIndex: SheetColumnIndex = NO_SHEET_COL_INDEX,
    val pivotColumnValueIndex: Int = -1,
    val rowIndex: ViewModelRowIndex = NO_VIEWMODEL_ROW_INDEX,
    val rowInsertPolicy: SheetEditor.RowInsertPolicy = SheetEditor.RowInsertPolicy.SiblingAbove
) {

    /**
     * Unwrapped Int form of the column index; with the defaults this gives the raw value of
     * NO_SHEET_COL_INDEX, not a real column.
     */
    val pivotColumnIndexAsInt get() = pivotColumnIndex.asInt()
    val rowIndexAsInt get() = rowIndex.asInt()

    /**
     * An empty companion lets other code declare extension members on AddCardParams.Companion.
     */
    companion object
}
