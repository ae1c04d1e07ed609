/*
 * Pairs a deleted column's id with its column index.
 */
package com.cytefen.mobileshared.sheetengine.events.data

data class DeleteColumnRecord(
    val columnId: Long,
    val columnIndex: Int
)
