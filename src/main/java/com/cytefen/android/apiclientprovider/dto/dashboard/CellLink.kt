/*
 * Immutable value holding a column, row and sheet id, a sheet name and one of nine Status values,
 * all required; Moshi generates its JSON adapter.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CellLink(
    val columnId: Long,
    val rowId: Long,
    val sheetId: Long,
    val sheetName: String,
    val status: Status
) {
    enum class Status {
        OK,
        GOOD,
        BROKEN,
        INACCESSIBLE,
        BLOCKED,
        CIRCULAR,
        DISABLED,
        INVALID,
        NOT_SHARED
    }
}
