package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
/**
 * Every field defaults to null, so a missing key and an explicit JSON null both give null.
 */
public data class GetFavoritesData(
    val data: List<Item>? = null,
/**
 * Current page number selected.
 */
    val pageNumber: Int? = null,
/**
 * Number of item for each page.
 */
    val pageSize: Int? = null,
/**
 * Number of item.
 */
    val totalCount: Int? = null,
/**
 * Total number of page with pageSize number of item for each page.
 */
    val totalPages: Int? = null,
) {
    @JsonClass(
        generateAdapter = true
    )
    /**
     * objectId, type, name and directId have no defaults and must be present. Only accessLevel may
     * be omitted.
     */
    public data class Item(
        val objectId: Long,
/**
 * Favorite's type.
 */
        val type: String,
        val name: String,
        val directId: String,
        val accessLevel: String? = null,
    )
}
