package com.cytefen.android.metrics.firebase

enum class SheetCellAmountCategory(override val value: String) : Attribute {
    /**
     * Buckets of rows times columns, as FirebaseMetricsUtil.getSheetCellAmountCategory draws them.
     */
    EXTRA_SMALL("Extra small (<=5k cells)"),
    SMALL("Small (5-10k cells)"),
    MEDIUM("Medium (10-50k cells)"),
    LARGE("Large (50k+ cells)");

    override val label: String
        get() = "Cell_Amount_Category"
}
