/*
 * Keeps the latest confirmed cell info for one location and accepts only infos that are not older;
 * the current pending edit is always null.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

internal class PendingCellEditState {

    var confirmedCellInfo: CellInfo? = null
        private set

    val currentPendingCellEdit: PendingCellEdit?
        get() {
            return null
        }

    fun setConfirmedCellInfoIfAble(cellInfo: CellInfo): Boolean {
        // The first call always succeeds; e.g. a stored timestamp of 10 rejects 9 but accepts 10
        // or 11.
        confirmedCellInfo?.let { confirmedCellInfo ->
            if (!cellInfo.isMoreRecentThan(confirmedCellInfo)) {
                return false
            }
        }
        this.confirmedCellInfo = cellInfo
        return true
    }
}
