/*
 * Names a dashboard's desktop or mobile layout, reported under the View label.
 */
package com.cytefen.android.metrics.firebase

enum class DashboardViewType(override val value: String) : Attribute {
    DESKTOP("Desktop"),
    MOBILE("Mobile");

    override val label: String
        get() = "View"
}
