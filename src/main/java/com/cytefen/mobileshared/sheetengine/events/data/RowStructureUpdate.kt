/*
 * Holds row structure items for one grid as processed ROW_MOVE event data, flagged as not
 * handleable by a report.
 */
package com.cytefen.mobileshared.sheetengine.events.data

public data class RowStructureUpdate(
    override val gridId: Long,
    public val rowStructureItems: List<RowStructureItem>,
    public val timestamp: Long,
) : ProcessedEventData(gridId, canBeHandledByReport = false, type = Type.ROW_MOVE) {
    public companion object {
        /**
         * Takes only the grid id and timestamp from the row update event; the items come from the
         * caller.
         */
        public fun createWithEvent(
            event: RowUpdateEventData,
            rowStructureItems: List<RowStructureItem>
        ): RowStructureUpdate {
            return RowStructureUpdate(
                gridId = event.gridId,
                rowStructureItems = rowStructureItems,
                timestamp = event.timestamp
            )
        }
    }
}
