/*
 * Moshi-serializable search response holding a list of results and a total count.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchData(
    val results: List<Result>,
    val totalCount: Int
) {
    /**
     * Only text, objectType and objectId are required; the parent, attachment, MIME and proof
     * fields may be null.
     */
    @JsonClass(generateAdapter = true)
    data class Result(
        val text: String,
        val objectType: String,
        val objectId: String,
        val parentObjectType: String?,
        val parentObjectId: String?,
        val parentObjectName: String?,
        val attachmentType: String?,
        val mimeType: String?,
        val proofId: String?
    )
}
