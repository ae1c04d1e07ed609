package com.cytefen.mobileshared.sheetengine.events.data

/**
 * This is the sealed base class that represents "event data" that is coming from the sheet server.
 *
 * Subclasses of this class should only represent data that
 *  - Is coming from the server
 *  - Represents updates for a grid
 *
 */
public sealed class ServerGridEventData(
    gridId: Long,
    canBeHandledByReport: Boolean = false,
    type: Type,
    public open val timestamp: Long,
) : GridEventData(gridId = gridId, canBeHandledByReport = canBeHandledByReport, type = type)
