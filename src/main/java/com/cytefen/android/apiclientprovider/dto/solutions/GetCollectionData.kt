package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonClass

/**
 * A collection as `solutions/collections/{collectionId}` returns it: the solution it belongs to,
 * its pages and its child collections.
 */
@JsonClass(generateAdapter = true)
data class GetCollectionData(
    val id: String,
    val name: String,
    val permissions: List<String>,
    val solutionDetails: SolutionDetails,
    val pages: List<Page>,
    val collections: List<Collection>
) {
    @JsonClass(generateAdapter = true)
    data class SolutionDetails(val id: Long, val name: String)

    /**
     * type names the kind of item the page shows (sheet, report, dashboard, www, …).
     */
    @JsonClass(generateAdapter = true)
    data class Page(
        val id: String,
        val name: String,
        val type: String?,
        val url: String?,
        val maskedObjectId: Long?
    )

    @JsonClass(generateAdapter = true)
    data class Collection(val id: String, val name: String)
}
