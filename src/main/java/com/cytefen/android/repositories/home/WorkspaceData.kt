package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * The workspace the create workspace call returns.
 */
@JsonClass(generateAdapter = true)
data class WorkspaceData(
    val id: Long,
    val name: String?
)
