/*
 * Column type wrapping a BooleanCell, with booleanType reading back that cell's type.
 */
package com.cytefen.mobileshared.sheetengine.data

class BooleanColumn(
        booleanType: BooleanCellType
) : ColumnType((BooleanCell(booleanType))) {
    companion object

    val booleanType = (sheetCellType as BooleanCell).type
}
