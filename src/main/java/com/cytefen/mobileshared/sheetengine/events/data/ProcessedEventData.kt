package com.cytefen.mobileshared.sheetengine.events.data

/**
 * Base type for grid events that have already been processed and are ready to apply.
 */
sealed class ProcessedEventData(
    gridId: Long,
    canBeHandledByReport: Boolean,
    type: GridEventData.Type
) : GridEventData(
    gridId = gridId,
    canBeHandledByReport = canBeHandledByReport,
    type = type
)
