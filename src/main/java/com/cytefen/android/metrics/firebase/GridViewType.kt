/*
 * Names each mode a grid can be shown in. It is reported under the View label, the same one
 * DashboardViewType uses.
 */
package com.cytefen.android.metrics.firebase

enum class GridViewType(override val value: String) : Attribute {
    GRID("Grid"),
    CARD("Card"),
    LIST("List"),
    CALENDAR("Calendar"),
    GANTT("Gantt"),
    ACTION("Action"),
    MOBILE("Mobile"),
    LIST_ACTION_VIEW("ListActionView"),
    UNDEFINED("Undefined");

    override val label: String
        get() = "View"
}
