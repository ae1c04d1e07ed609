/*
 * Turns upper-case day and month names from a response into Weekday values and month numbers, and
 * throws ResponseParsingException.BadType for any other spelling. parseWorkingDays runs each list
 * element through weekdayFromString, so one unknown name fails the whole list.
 */
package com.cytefen.mobileshared.sheetengine.util

import com.cytefen.mobileshared.sheetengine.data.Weekday
import com.cytefen.mobileshared.sheetengine.exceptions.ResponseParsingException

class ProjectCalendarUtil {
    companion object {
        fun weekdayFromString(weekdayString: String): Weekday {
            // Matching is exact and case-sensitive, so "Monday" or " MONDAY" falls through to the
            // else branch and throws.
            return when (weekdayString) {
                "SUNDAY" -> Weekday.SUNDAY
                "MONDAY" -> Weekday.MONDAY
                "TUESDAY" -> Weekday.TUESDAY
                "WEDNESDAY" -> Weekday.WEDNESDAY
                "THURSDAY" -> Weekday.THURSDAY
                "FRIDAY" -> Weekday.FRIDAY
                "SATURDAY" -> Weekday.SATURDAY
                else -> {
                    throw ResponseParsingException.BadType(" $weekdayString not a valid weekday")
                }
            }
        }

        /**
         * Months are numbered from 1, so "JANUARY" gives 1 and "DECEMBER" gives 12.
         */
        fun monthFromString(monthString: String): Int {
            return when (monthString) {
                "JANUARY" -> 1
                "FEBRUARY" -> 2
                "MARCH" -> 3
                "APRIL" -> 4
                "MAY" -> 5
                "JUNE" -> 6
                "JULY" -> 7
                "AUGUST" -> 8
                "SEPTEMBER" -> 9
                "OCTOBER" -> 10
                "NOVEMBER" -> 11
                "DECEMBER" -> 12
                else ->
                    throw ResponseParsingException.BadType(" $monthString not a valid month")
            }
        }

        fun parseWorkingDays(workingDayStrings: List<*>?): List<Weekday> {
            val list = mutableListOf<Weekday>()
            // Null and empty input both give an empty list, not an error.
            if (!workingDayStrings.isNullOrEmpty()) {
                // Order and duplicates are kept as given. A non-String element fails the cast with
                // ClassCastException rather than BadType.
                workingDayStrings.forEach { dayString ->
                    list += weekdayFromString(dayString as String)
                }
            }
            return list
        }
    }
}
