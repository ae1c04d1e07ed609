/*
 * Pairs a Cell with a label, label and value formats, a display order, and column, row and sheet
 * ids.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonClass

/**
 * The generated Moshi adapter rejects JSON that lacks cell, label, labelFormat, order or
 * valueFormat, because these fields are non-null and have no default.
 */
@JsonClass(generateAdapter = true)
data class CellDataItem(
        val columnId: Long?,
        val rowId: Long?,
        val sheetId: Long?,
        val objectValue: ObjectValue?,
        val cell: Cell,
        val dataSource: String?,
        val label: String,
        val labelFormat: String,
        val order: Int,
        val valueFormat: String,
        val profileField: SummaryField?,
        val inheritCellFormatting: Boolean?
)
