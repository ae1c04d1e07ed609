/*
 * Holds the shape of a contact search response: a result list whose items carry an optional type,
 * id, email, name and image id.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

class ContactSearchData {
    @JsonClass(generateAdapter = true)
    data class Results(
        val orgSearchResultItemList: List<SearchResult> = emptyList()
    )

    @JsonClass(generateAdapter = true)
    data class SearchResult(
        val type: Type?,
        val objectId: Long?,
        val email: String?,
        val name: String?,
        val imageId: String?
    )

    // possible accepted values: "USER" and "GROUP"
    enum class Type {
        USER,
        GROUP
    }
}
