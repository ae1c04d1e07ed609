/*
 * Declares how grid drawing code gets its paints: three fixed Paint objects for loading images and
 * list tokens, and pools of SizedTextPaint for avatar text, main cells (with a link flag), row
 * index cells and column headers, the last two taking a nullable cell or column.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.graphics.Paint
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell
import com.cytefen.android.util.ObjectPool
import com.cytefen.android.util.SizedTextPaint

interface PaintProvider {
    fun getLoadingImagePaint(): Paint
    fun getUnselectedTokenPaint(): Paint
    fun getMultiFreeListTokenPaint(): Paint
    fun getMainCellAvatarTextPaintPool(): ObjectPool<SizedTextPaint>
    fun getMainCellTextPaintPool(cell: MainGridCell, isLink: Boolean): ObjectPool<SizedTextPaint>
    fun getRowIndexTextPaintPool(cell: RowIndexCell?): ObjectPool<SizedTextPaint>
    fun getColumnHeaderTextPaintPool(viewModel: ColumnViewModel?): ObjectPool<SizedTextPaint>
}
