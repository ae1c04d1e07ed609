/*
 * Legend settings; location is required, and font color and format may be null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Legend(
  val legendFontColor: String?,
  val legendFormat: String?,
  val location: Location
)
