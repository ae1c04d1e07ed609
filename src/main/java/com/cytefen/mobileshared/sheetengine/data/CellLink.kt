/*
 * Describes one cell link as a status plus the target column, row, sheet id and sheet name.
 */
package com.cytefen.mobileshared.sheetengine.data

data class CellLink(
    val statusType: StatusType,
    val colId: Long,
    val rowId: Long,
    val sheetId: Long,
    val sheetName: String
) {
    companion object {
        val colIdDefaultValue = 0L
        val rowIdDefaultValue = 0L
        val sheetIdDefaultValue = 0L
    }

    /**
     * The no-arg constructor gives an INVALID link with zero ids and an empty sheet name.
     */
    constructor() : this(
        StatusType.INVALID,
        colIdDefaultValue,
        rowIdDefaultValue,
        sheetIdDefaultValue,
        ""
    )
}
