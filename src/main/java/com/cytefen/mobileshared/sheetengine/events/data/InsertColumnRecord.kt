/*
 * Holds only the id of an inserted column, with no index.
 */
package com.cytefen.mobileshared.sheetengine.events.data

data class InsertColumnRecord(
    val columnId: Long
)
