package com.cytefen.android.metrics.firebase

enum class SheetCellAmountCategory(override val value: String) : Attribute {
    /**
     * value labels are sent verbatim under the CellAmount key; bounds are those of
     * FirebaseMetricsUtil.getSheetCellAmountCategory.
     */
    EXTRA_SMALL("Extra small (<=5k)"),
    SMALL("Small (5-10k)"),
    MEDIUM("Medium (10-50k)"),
    LARGE("Large (50k+)");

    override val label: String
        get() = "CellAmount"
}
