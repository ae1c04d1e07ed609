package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonClass

/**
 * API response for the get Recents endpoint.
 */

@JsonClass(generateAdapter = true)
data class GetRecentsData(
    val data: List<Item>? = null,
    val pageNumber: Int? = null,
    val pageSize: Int? = null,
    val totalCount: Int? = null,
    val totalPages: Int? = null
) {

    /**
     * A single entry of the get Recents response.
     */
    @JsonClass(generateAdapter = true)
    data class Item(
        val id: Long,
        val name: String,
        val openedAt: Long? = null,
        val type: String,
        val pinned: Boolean? = null,
        val pinnedAt: Long? = null,
        val directId: String,
        val accessLevel: String? = null
    )
}
