/*
 * Returns the image reference held in a row's cell at the given column through CellValue.getImage;
 * the cell is cast to MainGridCell, so any other cell type throws ClassCastException.
 */
@file:JvmName("GridRowUtils")

package com.cytefen.android.activity.notifications.details.sheetpreview

import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.ux.celldraw.ImageReference

fun GridRow.getCellImage(primaryColumnIndex: Int): ImageReference? =
    CellValue.getImage((getCell(primaryColumnIndex) as MainGridCell).value)
