package com.cytefen.mobileshared.sheetengine.data

/** Whether a cell can be edited, or why not. */
enum class CellEditability {
    EDITABLE,
    NOT_IN_GRID,
    NOT_IN_SOURCE_SHEET,
    VIEWER,
    LOCKED,
    SYSTEM_COLUMN,
    SYNTHETIC_COLUMN,
    PREDECESSOR_NON_SHEET,
    GANTT_END_DATE,
    HAS_FORMULA,
    BASELINE_COLUMN,
    HAS_INBOUND_LINK,
    REPORT_HEADING
}
