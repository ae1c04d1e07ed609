/*
 * Sorts dashboards by widget count into three sizes, under the Category label.
 */
package com.cytefen.android.metrics.firebase

enum class DashboardCategory(override val value: String) : Attribute {
    SMALL("Small (<= 9 widgets)"),
    MEDIUM("Medium (10-41 widgets)"),
    LARGE("Large (42+ widgets)");

    override val label: String
        get() = "Category"
}
