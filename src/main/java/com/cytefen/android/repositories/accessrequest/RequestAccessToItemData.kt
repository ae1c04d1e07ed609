package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonClass

/**
 * Moshi resolves RequestAccessToItemDataJsonAdapter for this class by its name.
 */
@JsonClass(generateAdapter = true)
data class RequestAccessToItemData(
    val access: String,
    val url: String,
    val requestReason: String
)
