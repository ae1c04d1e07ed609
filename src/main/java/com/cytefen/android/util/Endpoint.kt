/*
 * Lists server call kinds as constants, with no data or behavior attached.
 */
package com.cytefen.android.util

enum class Endpoint {
    LOAD_SHEET_CALL,
    LOAD_REPORT_CALL,
    LOAD_DASHBOARD_CALL,
    LOAD_FORM_CALL,
    SAVE_GRID_CALL,
    ADD_ROW_CALL,
    SUBMIT_FORM_CALL
}
