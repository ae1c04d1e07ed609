/*
 * Carries untyped raw column update records for one grid as a server COLUMN_UPDATE event.
 */
package com.cytefen.mobileshared.sheetengine.events.data

public data class ServerColumnEventData(
    override val gridId: Long,
    val rawColumnUpdateRecords: List<Any>,
    override val timestamp: Long,
) : ServerGridEventData(gridId = gridId, type = Type.COLUMN_UPDATE, timestamp = timestamp)
