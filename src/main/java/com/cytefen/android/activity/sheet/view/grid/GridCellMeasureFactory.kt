/*
 * Builds GridCellDraw measurers. All of them share one GridPaintCache, made from the settings at
 * construction, along with the factory's context, display cache and bitmap cache. Each newInstance
 * call returns a new measurer.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.content.Context
import com.cytefen.android.framework.util.BitmapCache

class GridCellMeasureFactory(
    private val _context: Context,
    private val _displayCache: GridDisplayCache,
    private val _bitmapCache: BitmapCache,
    settings: GridViewSettings
) : CellDrawMeasureFactory {

    private val paintCache = GridPaintCache(_context.resources, settings)

    override fun newInstance(): CellDrawMeasure {
        return GridCellDraw(_context, _displayCache, _bitmapCache, paintCache)
    }
}
