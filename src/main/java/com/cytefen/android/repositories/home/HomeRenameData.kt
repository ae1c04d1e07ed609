package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * Body of the sheet and dashboard rename calls.
 */
@JsonClass(generateAdapter = true)
data class HomeRenameData(
    val name: String
)
