/*
 * Builds a ProjectCalendar from a parsed JSON map, using defaults for missing keys. Weekday, month
 * and working-day parsing is handled by ProjectCalendarUtil.
 */
@file:JvmName("ProjectCalendarKt")

package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException
import com.cytefen.mobileshared.sheetengine.util.ProjectCalendarUtil
import com.cytefen.mobileshared.sheetengine.util.ensureLongValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureDoubleValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue

@Throws(ResponseParsingException.BadType::class)
fun ProjectCalendar.Companion.createFromJsonObject(map: Map<*, *>) : ProjectCalendar {
    // A missing key defaults to Sunday here, unlike the constructor's Monday default.
    val startDayOfWeek =
        ProjectCalendarUtil.weekdayFromString(findAndEnsureStringValue(map, "firstDayOfWeek") ?: "SUNDAY")

    val startMonthOfYear =
        ProjectCalendarUtil.monthFromString(findAndEnsureStringValue(map, "fiscalYearBegins") ?: "JANUARY")

    val workingDays = ProjectCalendarUtil.parseWorkingDays(findAndEnsureArrayValue(map, "workingDays"))

    val workdayDurationHours = findAndEnsureDoubleValue(map, "hoursInWorkingDay")
    // Hours are converted to milliseconds and truncated, so 7.5 becomes 27,000,000. A missing
    // value means 8 hours.
    val workdayDurationMilliseconds = workdayDurationHours?.let {
        (it * 3600000).toLong()
    } ?: (8 * 60 * 60 * 1000L)

    // Null entries, and entries that ensureLongValue rejects, are silently dropped. The rest
    // become DateValues. A missing array gives an empty list.
    val holidays = findAndEnsureArrayValue(map, "holidays")?.let {
        it.mapNotNull {
            try {
                it?.ensureLongValue()
            } catch (e: Exception) {
                null
            }
        }.map { CellValue.DateValue(it) }
    } ?: listOf()

    return ProjectCalendar(
        startMonthOfYear = startMonthOfYear,
        startDayOfWeek = startDayOfWeek,
        workdays = workingDays,
        workdayDurationMilliseconds = workdayDurationMilliseconds,
        holidays = holidays
    )
}
