/*
 * Exception for grid-event provider failures, carrying the affected grid ids.
 */
package com.cytefen.mobileshared.sheetengine.events.exceptions

internal class GridEventsProviderException(
    message: String,
    val gridId: List<Long>
) : Exception(message)
