/*
 * Pairs a cell with a timestamp; an equal timestamp still counts as more recent, so a tie
 * replaces.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

import com.cytefen.mobileshared.sheetengine.data.Cell

data class CellInfo(val cell: Cell, val timestamp: Long) {
    fun isMoreRecentThan(cellInfo: CellInfo): Boolean {
        return timestamp >= cellInfo.timestamp
    }
}
