/*
 * Holds a required imageId, with height and width defaulting to 0.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileImageData(
  val imageId: String,
  val height: Int = 0,
  val width: Int = 0
)
