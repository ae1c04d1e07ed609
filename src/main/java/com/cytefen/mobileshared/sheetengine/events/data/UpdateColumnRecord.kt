package com.cytefen.mobileshared.sheetengine.events.data

/**
 * A class to notify that a column is updated
 * @property columnId ID of the column that must be updated
 */
public data class UpdateColumnRecord(val columnId: Long)
