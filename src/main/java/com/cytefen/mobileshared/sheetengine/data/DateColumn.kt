package com.cytefen.mobileshared.sheetengine.data

/**
 * Data about a date column
 */
class DateColumn : ColumnType(DateCell)
