package com.cytefen.mobileshared.sheetengine.events.data

/**
 * Event which is sent when a row has been deleted on the server.
 */
data class RowDeleteEventData(
    val rowId: Long,
    override val gridId: Long,
    override val timestamp: Long
) : ServerRowEventData(
    gridId = gridId,
    timestamp = timestamp,
    type = GridEventData.Type.ROW_DELETE
)
