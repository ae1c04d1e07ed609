/*
 * Orders grid events by their type's natural ordering.
 */
package com.cytefen.mobileshared.sheetengine.events.sorting

import com.cytefen.mobileshared.sheetengine.events.data.GridEventData

internal class GridEventDataTypeComparator : Comparator<GridEventData> {
    override fun compare(a: GridEventData, b: GridEventData): Int {
        // Acts as the tie-breaker after row index in getSortedEvents.
        return a.type.compareTo(b.type)
    }
}
