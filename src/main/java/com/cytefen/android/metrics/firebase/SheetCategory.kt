/*
 * Sorts sheets into five sizes under the Category label, the same one DashboardCategory uses.
 */
package com.cytefen.android.metrics.firebase

enum class SheetCategory(override val value: String) : Attribute {
    SMALL("Small (<=5k)"),
    MEDIUM("Medium (5-10k)"),
    LARGE("Large (10k+)"),
    X_LARGE("X-large (15-19k)"),
    XX_LARGE("XX-large (19k+)");

    override val label: String
        get() = "Category"
}
