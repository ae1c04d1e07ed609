/*
 * Holds a project's calendar settings and derives the daily working window from the workday
 * length. The companion decides, from the duration alone, whether a lunch hour fits and where the
 * day starts and ends. Instance fields are computed once at construction, in order: duration, then
 * start, then end from that start.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.UnixDuration

class ProjectCalendar(
    val startMonthOfYear: Int = 1,
    val startDayOfWeek: Weekday = Weekday.MONDAY,
    val workdays: List<Weekday> = listOf(Weekday.MONDAY, Weekday.TUESDAY, Weekday.WEDNESDAY, Weekday.THURSDAY, Weekday.FRIDAY),
    val workdayDurationMilliseconds: Long = UnixDuration.hours(8).millisecondsValue,
    val holidays: List<CellValue.DateValue> = listOf()
) {
    companion object {
        // Workday Start/End Times
        // ---------------------------------------------------------
        val workdayStartTimeWithLunch = UnixDuration.hours(8)
        val workdayStartTimeWithoutLunch = UnixDuration.hours(0)
        val lunchStartTime = UnixDuration.hours(12)
        val lunchDuration = UnixDuration.hours(1)
        val maxWorkdayDurationWithLunch = UnixDuration.hours(12)

        fun isWorkdayTooShortForLunch(workdayDuration: UnixDuration): Boolean {
            // A workday is too short for lunch when it is at most 12h - 8h = 4h, so a 4h day has
            // no lunch and a 5h day has one.
            return workdayDuration.millisecondsValue <= lunchStartTime.millisecondsValue - workdayStartTimeWithLunch.millisecondsValue
        }

        fun isWorkdayTooLongForLunch(workdayDuration: UnixDuration): Boolean {
            // Days over 12h skip lunch and start at hour 0.
            return workdayDuration.millisecondsValue > maxWorkdayDurationWithLunch.millisecondsValue
        }

        fun workdayIncludesLunch(workdayDuration: UnixDuration): Boolean {
            return !isWorkdayTooShortForLunch(workdayDuration) && !isWorkdayTooLongForLunch(workdayDuration)
        }

        fun workdayStartTime(workdayDuration: UnixDuration): UnixDuration {
            return if (isWorkdayTooLongForLunch(workdayDuration)) {
                workdayStartTimeWithoutLunch
            } else {
                workdayStartTimeWithLunch
            }
        }

        fun workdayEndTime(startTime: UnixDuration, workdayDuration: UnixDuration): UnixDuration {
            return if (workdayIncludesLunch(workdayDuration)) {
                // With lunch, end = 8h + 1h + duration, so an 8h day ends at 17h. startTime is not
                // used here, but it is always 8h in this case.
                UnixDuration(workdayStartTimeWithLunch.millisecondsValue + lunchDuration.millisecondsValue + workdayDuration.millisecondsValue)
            } else {
                // Without lunch, the end is start + duration: a 3h day ends at 11h, and a 14h day
                // ends at 14h.
                UnixDuration(startTime.millisecondsValue + workdayDuration.millisecondsValue)
            }
        }
    }

    internal val workdayDuration = UnixDuration(workdayDurationMilliseconds)
    internal val workdayStart = workdayStartTime(workdayDuration)
    /**
     * Must come after workdayStart, which it reads.
     */
    internal val workdayEnd = workdayEndTime(workdayStart, workdayDuration)
    val workdayIncludesLunch = workdayIncludesLunch(workdayDuration)
}
