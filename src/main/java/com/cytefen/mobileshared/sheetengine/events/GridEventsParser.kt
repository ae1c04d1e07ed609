/*
 * Converts one untyped event map into a list of server grid events.
 */
package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData

internal fun interface GridEventsParser {
    fun parseEvent(eventData: Map<*, *>): List<ServerGridEventData>
}
