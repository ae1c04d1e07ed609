/*
 * Declares a suspending step that turns one grid event into another, or into null.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.GridEventData

interface GridEventsProcessor {

    /**
     * Thrown when the grid's data must be fetched again instead of yielding a result.
     */
    @Throws(GridRefreshRequiredException::class)
    suspend fun processEvent(eventData: GridEventData): GridEventData?
}
