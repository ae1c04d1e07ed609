/*
 * Models a search response as a nullable list of results plus a nullable total count; every
 * property here and in each nested Result is nullable with a null default, so any JSON key may be
 * absent.
 */
package com.cytefen.android.repositories.search

import com.squareup.moshi.JsonClass

@Deprecated("")
@JsonClass(generateAdapter = true)
data class SearchDataLegacy(
    val results: List<Result>? = null,
    val totalCount: Int? = null
) {
    @Deprecated("")
    @JsonClass(generateAdapter = true)
    data class Result(
        val attachmentType: String? = null,
        val contextData: List<String>? = null,
        val favorite: Boolean? = null,
        val mimeType: String? = null,
        val objectId: Long? = null,
        val objectType: String? = null,
        val parentObjectFavorite: Boolean? = null,
        val parentObjectId: Long? = null,
        val parentObjectName: String? = null,
        val parentObjectType: String? = null,
        val text: String? = null
    )

}
