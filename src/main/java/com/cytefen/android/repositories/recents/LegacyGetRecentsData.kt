/*
 * Holds one page of recent items with its paging counts; every field is nullable and defaults to
 * null, so any key absent from JSON decodes as null.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LegacyGetRecentsData(
        val data: List<Item>? = null,
        val pageNumber: Int? = null,
        val pageSize: Int? = null,
        val totalCount: Int? = null,
        val totalPages: Int? = null
) {
    @JsonClass(generateAdapter = true)
    data class Item(
            val id: Long? = null,
            val openedAt: Long? = null,
            val pinned: Boolean? = null,
            val pinnedAt: Long? = null,
            val type: String? = null
    )
}
