package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * Body of the create workspace call.
 */
@JsonClass(generateAdapter = true)
data class HomeCreateWorkspaces(
    val name: String
)
