/*
 * Names network timing events by the string each one reports. Sheet load and save, report save and
 * load, dashboard load, and form load and submit each get a pair of entries: one for the API
 * response and one for the data transfer.
 */
package com.cytefen.android.metrics.firebase

/**
 * Unlike the Attribute enums, these implement Label and carry only a firebaseString, with no
 * separate label name.
 */
enum class NetworkLabel(override val firebaseString: String) : Label {
    SHEET_LOAD_API_RESPONSE("sheet_load_api_response"),
    SHEET_LOAD_DATA_TRANSFER("sheet_load_data_transfer"),

    SHEET_SAVE_API_RESPONSE("sheet_save_api_response"),
    SHEET_SAVE_DATA_TRANSFER("sheet_save_data_transfer"),

    REPORT_SAVE_API_RESPONSE("report_save_api_response"),
    REPORT_SAVE_DATA_TRANSFER("report_save_data_transfer"),

    DASHBOARD_LOAD_API_RESPONSE("dashboard_load_api_response"),
    DASHBOARD_LOAD_DATA_TRANSFER("dashboard_load_data_transfer"),

    REPORT_LOAD_API_RESPONSE("report_load_api_response"),
    REPORT_LOAD_DATA_TRANSFER("report_load_data_transfer"),

    FORM_LOAD_API_RESPONSE("form_load_api_response"),
    FORM_LOAD_DATA_TRANSFER("form_load_data_transfer"),

    FORM_SUBMIT_API_RESPONSE("form_submit_api_response"),
    FORM_SUBMIT_DATA_TRANSFER("form_submit_data_transfer"),
}
