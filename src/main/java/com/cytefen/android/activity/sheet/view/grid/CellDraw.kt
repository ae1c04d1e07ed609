/*
 * Casts a row's first cell to RowIndexCell, throwing on any other type.
 */
package com.cytefen.android.activity.sheet.view.grid

import com.cytefen.android.activity.sheet.viewmodel.RowViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell

fun RowViewModel.getIndexCell() = getCell(0) as RowIndexCell
