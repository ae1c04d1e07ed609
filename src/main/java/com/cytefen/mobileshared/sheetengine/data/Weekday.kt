package com.cytefen.mobileshared.sheetengine.data

/** A day of the week in a project calendar. */
enum class Weekday {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
