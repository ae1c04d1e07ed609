package com.cytefen.android.metrics.firebase

object FirebaseMetricsUtil {
    /**
     * Places the sheet into a size category by its number of rows.
     */
    @JvmStatic
    fun getSheetCategory(numRows: Long): SheetCategory {
        return when {
            // Bounds are inclusive: 5000 rows is SMALL, 5001 is MEDIUM, and anything above 19000
            // is XX_LARGE.
            numRows <= 5000 -> SheetCategory.SMALL
            numRows <= 10000 -> SheetCategory.MEDIUM
            numRows <= 15000 -> SheetCategory.LARGE
            numRows <= 19000 -> SheetCategory.X_LARGE
            else -> SheetCategory.XX_LARGE
        }
    }

    /**
     * Places the dashboard into a size category by its number of widgets.
     */
    fun getDashboardCategory(numWidgets: Long) = when {
        // Bounds are inclusive: 9 widgets is SMALL, 10 to 41 is MEDIUM, and 42 or more is LARGE.
        numWidgets <= 9 -> DashboardCategory.SMALL
        numWidgets <= 41 -> DashboardCategory.MEDIUM
        else -> DashboardCategory.LARGE
    }

    fun getSheetCellAmountCategory(rowCount: Int, columnCount: Int): SheetCellAmountCategory {
        // For example, 200 rows by 30 columns gives 6000 cells, which is SMALL.
        val totalCells = rowCount*columnCount
        return when {
            // Zero or negative totals also land in EXTRA_SMALL.
            totalCells <= 5000 -> SheetCellAmountCategory.EXTRA_SMALL
            totalCells in 5001..10000 -> SheetCellAmountCategory.SMALL
            totalCells in 10001..50000 -> SheetCellAmountCategory.MEDIUM
            else -> SheetCellAmountCategory.LARGE
        }
    }
}
