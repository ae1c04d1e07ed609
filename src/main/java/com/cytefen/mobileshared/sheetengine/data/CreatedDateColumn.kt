package com.cytefen.mobileshared.sheetengine.data

/**
 * A system column that contains information about when an item was created
 */
class CreatedDateColumn : SystemColumn(DateTimeCell, SystemColumnType.CREATED_DATE)
