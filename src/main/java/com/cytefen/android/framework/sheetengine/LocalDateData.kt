/*
 * Holds year, month, day and millisecond-of-day integers, each defaulting to 0.
 */
package com.cytefen.android.framework.sheetengine

data class LocalDateData(
    val year: Int = 0,
    val month: Int = 0,
    val day: Int = 0,
    val millisOfDay: Int = 0
)
