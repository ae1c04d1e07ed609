/*
 * Sentinel values meaning none: zero for row, column and sheet ids, minus one for indexes.
 */
package com.cytefen.android.model

val NO_ROW_ID = RowId(0)

val NO_COLUMN_ID = ColumnId(0)

val NO_SHEET_ID = SheetId(0)

val NO_VIEWMODEL_ROW_INDEX = ViewModelRowIndex(-1)

val NO_VIEWMODEL_COL_INDEX = ViewModelColumnIndex(-1)

val NO_SHEET_ROW_INDEX = SheetRowIndex(-1)

val NO_SHEET_COL_INDEX = SheetColumnIndex(-1)
