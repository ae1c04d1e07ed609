package com.cytefen.android.model.util

class ColumnInfoUtils {
    companion object {
        // Tag bits that mark a schedule baseline column
        const val BASELINE_MASK = 14336

        @JvmStatic
        fun isBaselineColumn(tags: Int): Boolean {
            // True when any of the mask's bits is set, not only when all of them are.
            return (tags and BASELINE_MASK) != 0
        }
    }
}
