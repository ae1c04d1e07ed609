/*
 * Identifies a cell by row and column ids; value equality lets it serve as a map key.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

data class CellLocation(val rowId: Long, val columnId: Long)
