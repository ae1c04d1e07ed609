package com.cytefen.android.framework.model

/**
 * The kinds of item the app shows and stores. dbType is the type string that item ids
 * (CytefenItemId.type) and the unified items table carry; the home sections have their own.
 */
enum class CytefenItemType(val dbType: String) {
    ATTACHMENT("attachment"),
    COLLECTION("collection"),
    COMMENT("comment"),
    COMMENT_THREAD("comment_thread"),
    DASHBOARD("sight"),
    DYNAMICVIEW("dynamic_view"),
    FOLDER("folder"),
    FORM("form"),
    NOTIFICATION("notification"),
    PROOF("proof"),
    REPORT("report"),
    ROW("row"),
    SHEET("sheet"),
    SUMMARY_FIELD("summary_field"),
    USER_TEMPLATE("template"),
    WORKAPP("workapp"),
    WORKAPP_DASHBOARD("workapp_dashboard"),
    WORKAPP_PORTFOLIO_PROJECT_LIST("workapp_portfolio_project_list"),
    WORKAPP_REPORT("workapp_report"),
    WORKAPP_SHEET("workapp_sheet"),
    WORKSPACE("workspace"),
    WWW("www"),
    HOME_ALL_ITEMS("all_items"),
    HOME_ALL_NOTIFICATIONS("notifications"),
    HOME_ERRORS("errors"),
    HOME_FAVORITES("favorites"),
    HOME_NEW_ITEM("new_item"),
    HOME_OFFLINE("offline"),
    HOME_RECENTS("recents"),
    HOME_SEARCH("search"),
    HOME_UNSUPPORTED_FILTER("unsupported_filter"),
    HOME_WORKAPPS("workapps"),
    HOME_WORKSPACES("workspaces");

    /** An item of a work app (the app itself or one of its pages); the home section is none. */
    val isWorkappResource: Boolean
        get() = name.startsWith("WORKAPP")

    companion object {
        /**
         * The type whose dbType is the given string; an unknown string throws
         * IllegalArgumentException, which callers that read server data catch and skip.
         */
        @JvmStatic
        fun fromDbType(dbType: String): CytefenItemType =
            entries.firstOrNull { it.dbType == dbType }
                ?: throw IllegalArgumentException("unknown item type: $dbType")
    }
}
