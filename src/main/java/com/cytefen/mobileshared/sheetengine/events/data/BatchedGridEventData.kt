/*
 * Groups a list of grid events so they can be carried together as one batch.
 */
package com.cytefen.mobileshared.sheetengine.events.data

data class BatchedGridEventData(
    val gridEventsData: List<GridEventData>
)
