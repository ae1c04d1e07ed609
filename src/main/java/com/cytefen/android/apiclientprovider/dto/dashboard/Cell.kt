/*
 * Holds one sheet cell as parsed from JSON: position ids, formatting, formula, hyperlink, image,
 * cell links and value; every field except strict is nullable.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.adapter.CellValueAdapter
import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonClass

/**
 * The generated Moshi adapter sets strict to true when its key is absent, and parses value through
 * the adapter qualified by CellValueAdapter.
 */
@JsonClass(generateAdapter = true)
data class Cell(
        val columnId: Long?,
        val rowId: Long?,
        val columnType: String?,
        val conditionalFormat: String?,
        val displayValue: String?,
        val format: String?,
        val formula: String?,
        val hyperlink: Hyperlink?,
        val image: Image?,
        val linkInFromCell: CellLink?,
        val linksOutToCells: List<CellLink>?,
        val objectValue: ObjectValue?,
        val overrideValidation: Boolean?,
        val strict: Boolean = true,

        @CellValueAdapter
        val value: CellValue?
)
