/*
 * Holds one page of workspace results: the entries are in data, with paging counts beside them.
 * Each of the five fields defaults to null when it is absent from the JSON.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetWorkspaceData(val data: List<Item>? = null,
                            val pageNumber: Int? = null,
                            val pageSize: Int? = null,
                            val totalCount: Int? = null,
                            val totalPages: Int? = null){
    /**
     * In an entry only favorite has a default, so the other four properties must all be present
     * for an entry to be built.
     */
    @JsonClass(generateAdapter = true)
    data class Item(val id: Long,
                    val name: String,
                    val favorite: Boolean? = null,
                    val accessLevel: String,
                    val permalink: String)
}
