package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color

/**
 * Represents an event in the sheet
 * @property startDate represents the starting date of the event
 * @property endDate represents the end date of the event (can be null)
 * @property eventColor color for the event
 */
class EventInfo(
        var startDate: CellValue.DateValue?,
        var endDate: CellValue.DateValue?,
        var eventColor: Color
) {
    /**
     * The properties are vars, so changing one alters equality and hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventInfo) return false

        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (eventColor != other.eventColor) return false

        return true
    }

    /**
     * hashCode on a null date gives 0, so events without dates still hash.
     */
    override fun hashCode(): Int {
        var result = startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + eventColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventInfo(startDate=$startDate, endDate=$endDate, eventColor=$eventColor)"
    }
}
