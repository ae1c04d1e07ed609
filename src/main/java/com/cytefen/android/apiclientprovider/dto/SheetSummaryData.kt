/*
 * Declares the JSON shapes of a sheet summary: a Summary holds Field entries, and each Field may
 * carry an ObjectValue and a Hyperlink, with Moshi adapters generated for each class.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

class SheetSummaryData {
    @JsonClass(generateAdapter = true)
    data class Summary(
        val fields: List<Field> = emptyList()
    )

    @JsonClass(generateAdapter = true)
    data class Hyperlink(
        val url: String?,
        val sheetId: Long?,
        val reportId: Long?,
        val sightId: Long?
    )

    /**
     * Only options has a default (an empty list); any other absent property becomes null.
     */
    @JsonClass(generateAdapter = true)
    data class Field(
        val createdAt: Long?,
        val formula: String?,
        val format: String?,
        val id: Long?,
        val index: Int?,
        val locked: Boolean?,
        val lockedForUser: Boolean?,
        val modifiedAt: Long?,
        val objectValue: ObjectValue?,
        val options: List<String> = emptyList(),
        val hyperlink: Hyperlink?,
        val symbol: String?,
        val title: String?,
        val type: String?
    )
}
