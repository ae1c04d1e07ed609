/*
 * Gives Java callers a GridRowUtils class for reading an image from a row's cell.
 */
@file:JvmName("GridRowUtils")

package com.cytefen.android.activity.homenew.notifications.details.sheetpreview

import com.cytefen.android.activity.sheet.viewmodel.GridRow
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.celldisplay.ImageReference
import com.cytefen.android.model.CellValue

/**
 * The cast throws unless the cell at this index is a MainGridCell.
 */
fun GridRow.getCellImage(primaryColumnIndex: Int): ImageReference? =
    CellValue.getImage((getCell(primaryColumnIndex) as MainGridCell).value)
