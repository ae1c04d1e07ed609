package com.cytefen.mobileshared.sheetengine.events.data

/**
 * This class represents row updates that we receive from the sheet server.
 *
 * @param gridId grid id of this update.
 * @param timestamp timestamp of event when it happened on the sheet server.
 */
public sealed class ServerRowEventData(
    gridId: Long,
    timestamp: Long,
    type: Type,
) : ServerGridEventData(gridId = gridId, timestamp = timestamp, type = type)
