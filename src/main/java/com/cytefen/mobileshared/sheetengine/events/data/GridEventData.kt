package com.cytefen.mobileshared.sheetengine.events.data

import com.cytefen.mobileshared.sheetengine.data.Sheet

/**
 * Base of every grid event, as received from the server or after processing.
 *
 * @param gridId grid (sheet or report) the event belongs to.
 * @param canBeHandledByReport whether a report shows the change too.
 * @param type kind of event; events at the same row are applied in the order of [Type].
 */
public sealed class GridEventData(
    public open val gridId: Long,
    public val canBeHandledByReport: Boolean = false,
    public val type: Type,
) {
    public enum class Type {
        ROW_INSERT,
        ROW_UPDATE,
        ROW_MOVE,
        CELL_UPDATE,
        ROW_DELETE,
        COLUMN_UPDATE,
    }

    /**
     * Checks the sheet against this event after the batch was applied; throws
     * IllegalStateException on a mismatch. Events that carry no position check nothing.
     */
    public open fun validate(sheet: Sheet) {
    }
}
