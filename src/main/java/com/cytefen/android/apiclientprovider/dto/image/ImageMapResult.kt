package com.cytefen.android.apiclientprovider.dto.image

import com.squareup.moshi.JsonClass

/**
 * An entry of [ImageMapData.imageUrls] that maps an imageId to its download url.
 */
@JsonClass(generateAdapter = true)
data class ImageMapResult(
    val imageId: String,
    val url: String
)
