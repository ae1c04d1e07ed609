package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.filtering.CalculationContext

/**
 * Represents a duration cell value in a project sheet
 */
data class ProjectDuration(
        val elapsed: Boolean,
        val weeks: Double,
        val days: Double,
        val hours: Double,
        val minutes: Double,
        val seconds: Double,
        val milliseconds: Double,
        val isLegacyMilestone: Boolean,
        val negative: Boolean = false) {

    /**
     * Built once from the constructor fields. All fields are vals, so it never drifts from them,
     * and "negative" carries the sign.
     */
    internal val duration = Duration(elapsed, weeks, days, hours, minutes, seconds, milliseconds, negative)

    /**
     * Uses only the six amounts, so a negative zero duration still counts as a milestone.
     */
    fun isMilestone(): Boolean {
        // If all of the fields in this ProjectDuration are zero, it is a milestone
        // The "negative" field does not affect the milestone state
        return weeks == 0.0 && days == 0.0 && hours == 0.0 && minutes == 0.0 && seconds == 0.0 && milliseconds == 0.0
    }

    /**
     * @param context
     * @return If this object is a legacy milestone, 0.0; otherwise the total work days for the calendar represented by [context]
     */
    fun totalWorkDaysForFormula(context: CalculationContext): Double {
        // A legacy milestone yields 0.0 without asking the calendar, whatever its stored amounts
        // are.
        return if (this.isLegacyMilestone) {
            0.0
        } else {
            duration.totalWorkDaysForFormula(context)
        }
    }

    /**
     * @param context
     * @return If this object is a legacy milestone, 0.0; otherwise the total work days for filters using the calendar represented by [context]
     */
    fun totalWorkDaysForFilter(context: CalculationContext): Double {
        return if (this.isLegacyMilestone) {
            0.0
        } else {
            duration.totalWorkDaysForFilter(context)
        }
    }

    /**
     * Its amounts are all zero, so isMilestone() is also true, and data class equality matches any
     * identical instance.
     */
    companion object {
        /** Singleton instance we use to represent "legacy" milestone values. */
        val legacyMilestoneValue = ProjectDuration(false, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, true, false)
    }
}
