package com.cytefen.mobileshared.sheetengine.data

/** What a hyperlink points at, as the app sees it. */
enum class HyperlinkType {
    NONE,
    URL,
    SHEET,
    REPORT,
    DASHBOARD,
    PENDING_DELETE
}
