package com.cytefen.android.metrics.firebase

enum class UILabel(override val firebaseString: String) : Label {
    /**
     * firebaseString is sent as the event name. Firebase limits event names to 40 characters, so
     * some below are shortened, like "attach_list" and "convthreadlist".
     */
    SHEET_LOAD_UI_AVAILABLE("sheet_load_ui_available"),
    SHEET_LOAD_UI_COMPLETE("sheet_load_ui_complete"),

    SHEET_SAVE_UI_AVAILABLE("sheet_save_ui_available"),
    SHEET_SAVE_UI_COMPLETE("sheet_save_ui_complete"),

    DASHBOARD_LOAD_UI_AVAILABLE("dashboard_load_ui_available"),

    REPORT_LOAD_UI_AVAILABLE("report_load_ui_available"),

    REPORT_SAVE_UI_AVAILABLE("report_save_ui_available"),

    FORM_LOAD_UI_AVAILABLE("form_load_ui_available"),

    FORM_SUBMIT_UI_AVAILABLE("form_submit_ui_available"),

    ATTACHMENT_LIST_LOAD_UI_AVAILABLE("attach_list_load_ui_available"),

    SEARCH_RESULTS_UI_AVAILABLE("search_results_ui_available"),

    CONVERSATIONS_THREAD_LIST_LOAD_UI_AVAILABLE("convthreadlist_load_ui_available"),

    CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE("convdetail_load_ui_available"),

    FAVORITES_LOAD_UI_AVAILABLE("favorites_load_ui_available"),

    HOME_LOAD_UI_AVAILABLE("home_load_ui_available"),

    RECENTS_LOAD_UI_AVAILABLE("recents_load_ui_available"),

    NOTIFICATIONS_LOAD_UI_AVAILABLE("notifications_load_ui_available"),

    SEARCH_LOAD_UI_AVAILABLE("search_load_ui_available"),
}
