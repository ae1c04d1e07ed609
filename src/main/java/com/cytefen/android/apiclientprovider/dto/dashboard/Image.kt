package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/**
 * Describes an image that can be added to an object.
 */
@JsonClass(generateAdapter = true)
public data class Image(
    /**
     * The image ID.
     */
    val id: String,
    /**
     * Alternate text for this image used to display when the image is unable to be rendered.
     */
    val altText: String?,
    /**
     * The height of the image.
     */
    val height: Long,
    /**
     * The width of the image.
     */
    val width: Long,
)
