/*
 * Names the kinds a dashboard widget's type field may hold, including UNKNOWN.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

enum class DashboardWidgetType {
    CHART,
    IMAGE,
    METRIC,
    SHEETSUMMARY,
    CELLLINK,
    SHORTCUT,
    SHORTCUTLIST,
    SHORTCUTICON,
    GRIDGANTT,
    RICHTEXT,
    TITLE,
    WEBCONTENT,
    UNKNOWN
}
