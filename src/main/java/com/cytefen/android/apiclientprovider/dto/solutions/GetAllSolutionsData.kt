/*
 * Holds one page of solutions as items, each with an optional permalink and optional collections.
 * It also holds an optional token for fetching the next page, which defaults to null when absent.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetAllSolutionsData(
    val items: List<Item>,

    // for api pagination
    val nextPageToken: String? = null
) {

    @JsonClass(generateAdapter = true)
    data class Item(
        val id: Long,
        val name: String,
        val permalink: String?,
        val collections: List<Collection>?
    ) {
        @JsonClass(generateAdapter = true)
        data class Collection(
            val id: String,
            val name: String
        )
    }
}
