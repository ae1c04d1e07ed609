package com.cytefen.android.apiclientprovider.dto.solutions

import com.squareup.moshi.JsonClass

/**
 * A folder as `solutions/folders/{folderId}` returns it, with the items directly inside it; every
 * list and the permissions may be absent.
 */
@JsonClass(generateAdapter = true)
data class GetFolderData(
    val id: Long,
    val name: String,
    val permalink: String?,
    val permissions: List<String>?,
    val folders: List<Resource>?,
    val sheets: List<Resource>?,
    val reports: List<Resource>?,
    val sights: List<Resource>?,
    val templates: List<Resource>?
) {
    @JsonClass(generateAdapter = true)
    data class Resource(val id: Long, val name: String, val permalink: String?)
}
