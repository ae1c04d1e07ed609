package com.cytefen.mobileshared.sheetengine.data

/**
 * Data about a date and time column
 */
class DateTimeColumn : ColumnType(DateTimeCell)
