package com.cytefen.android.apiclientprovider.dto.image

import com.squareup.moshi.JsonClass

/**
 * A list of imageIds mapped to their download urls, together with the time the urls expire.
 */
@JsonClass(generateAdapter = true)
data class ImageMapData(
    val urlExpiresInMillis: Long,
    val imageUrls: List<ImageMapResult>
)
