/*
 * Converts GridViewMode values to integer ids and back, and the two functions must mirror each
 * other so that ids round-trip. An unknown id maps to null.
 */
package com.cytefen.android.model.util

import com.cytefen.android.framework.model.GridViewMode

fun intIdToGridViewMode(id: Int) =
    when (id) {
        0 -> GridViewMode.Grid
        1 -> GridViewMode.List
        2 -> GridViewMode.Gantt
        3 -> GridViewMode.Calendar
        4 -> GridViewMode.Card
        5 -> GridViewMode.Mobile
        6 -> GridViewMode.ListActionView
        else -> null
    }

/**
 * The branches are listed in a different order from the ids, but each mode returns the id that
 * intIdToGridViewMode maps back to it.
 */
fun gridViewModeToInt(gridViewMode: GridViewMode) =
    when (gridViewMode) {
        GridViewMode.Grid -> 0
        GridViewMode.List -> 1
        GridViewMode.Card -> 4
        GridViewMode.Calendar -> 3
        GridViewMode.Gantt -> 2
        GridViewMode.Mobile -> 5
        GridViewMode.ListActionView -> 6
    }
