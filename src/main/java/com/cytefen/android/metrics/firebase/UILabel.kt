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

    SEARCH_RESULTS_ITEM_SELECTED("search_results_item_selected"),

    CONVERSATIONS_THREAD_LIST_LOAD_UI_AVAILABLE("convthreadlist_load_ui_available"),

    CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE("convdetail_load_ui_available"),

    FAVORITES_LOAD_UI_AVAILABLE("favorites_load_ui_available"),

    HOME_LOAD_UI_AVAILABLE("home_load_ui_available"),

    RECENTS_LOAD_UI_AVAILABLE("recents_load_ui_available"),

    NOTIFICATIONS_LOAD_UI_AVAILABLE("notifications_load_ui_available"),

    SEARCH_LOAD_UI_AVAILABLE("search_load_ui_available"),

    HOME_DOWNLOAD("home_download"),

    HOME_NETWORK_TO_DB("home_network_to_db"),

    HOME_SHEETS_DB_TO_REPO_ITEMS("home_sheets_db_to_repo_items"),

    HOME_SHEETS_REPO_ITEMS_TO_HOME_ITEMS("home_sheets_repo_items_to_home_items"),

    HOME_WORKSPACES_DB_TO_REPO_ITEMS("home_workspaces_db_to_repo_items"),

    RECENTS_DOWNLOAD("recents_download"),

    RECENTS_NETWORK_TO_DB("recents_network_to_db"),

    RECENTS_DB_TO_REPO_ITEMS("recents_db_to_repo_items"),

    RECENTS_REPO_ITEMS_TO_HOME_ITEMS("recents_repo_items_to_home_items"),

    NOTIFICATIONS_DOWNLOAD("notifications_download"),

    NOTIFICATIONS_DOWNLOAD_METRIC_PAGECOUNT("notifications_download_metric_pagecount"),

    NOTIFICATIONS_DOWNLOAD_UPDATES("notifications_download_updates"),

    NOTIFICATIONS_DOWNLOAD_UPDATES_METRIC_PAGECOUNT("notif_download_updates_metric_pagecount"),
}
