/*
 * Wraps the raw Long and Int ids and indexes of grid view-model objects in typed RowId, ColumnId
 * and index classes. Lookups by id or index first check validity and return null for an invalid
 * value instead of calling the underlying getter.
 */
package com.cytefen.android.activity.sheet.viewmodel

import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.model.ColumnId
import com.cytefen.android.model.RowId
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

fun GridViewModelData.getRowIndex(rowId: RowId) = ViewModelRowIndex(getRowIndexByRowId(rowId.asLong()))

fun GridViewModelData.getGridRow(rowId: RowId): GridRow? =
    rowId.takeIf { it.isValid }?.let { getGridRowById(it.asLong()) }

/**
 * The view-model index is turned into a sheet row index before the lookup, unlike getRow below,
 * which passes the view-model index itself.
 */
fun GridViewModelData.getGridRow(index: ViewModelRowIndex): GridRow? =
    index.takeIf { it.isValid() }?.asSheetRowIndex()?.let { getGridRow(it.asInt()) }

fun GridViewModelData.getGridColumn(colId: ColumnId): ColumnViewModel? =
    colId.takeIf { it.isValid }?.let { getGridColumnById(it.asLong) }

fun GridViewModelData.getRow(index: ViewModelRowIndex): RowViewModel? =
    index.takeIf { it.isValid() }?.let { getRow(it.asInt()) }

/**
 * Gives the sheet column index, while columnViewModelIndex keeps the raw view-model position
 * unconverted.
 */
val ColumnViewModel.index get() = ViewModelColumnIndex(viewModelIndex).asSheetColumnIndex()

val ColumnViewModel.columnViewModelIndex get() = ViewModelColumnIndex(viewModelIndex)

val ColumnViewModel.id get() = ColumnId(columnId)

val GridRow.rowId: RowId get() = RowId(id)

val GridRow.rowViewModelIndex: ViewModelRowIndex get() = ViewModelRowIndex(viewModelIndex)

fun GridRow.getGridCell(col: ViewModelColumnIndex): MainGridCell = this.getGridCell(col.asSheetColumnIndex().asInt())
