package com.cytefen.mobileshared.sheetengine.data

/**
 * A column's role in the project and calendar views; each sets one bit of the column's tag value
 * (baseline tags are bits 11-13, dependency tags bits 2, 3, 4, 6 and 7; bit 5 marks the rows' label column).
 */
enum class ColumnTag(private val bitShift: Int) {
    CALENDAR_START_DATE(0),
    CALENDAR_END_DATE(1),
    GANTT_START_DATE(2),
    GANTT_END_DATE(3),
    GANTT_PERCENT_COMPLETE(4),
    GANTT_DISPLAY_LABEL(5),
    GANTT_PREDECESSOR(6),
    GANTT_DURATION(7),
    REPORT_SHEET_LINK(10),
    BASELINE_START_DATE(11),
    BASELINE_END_DATE(12),
    BASELINE_VARIANCE(13);

    fun getBitShiftValue(): Int = bitShift

    companion object
}

/** The tag the server names, or null for a tag this engine does not use. */
fun tagFromString(string: String): ColumnTag? = ColumnTag.values().firstOrNull { it.name == string }
