/*
 * Holds optional orgId and customMessage values, each null when not given.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestLicenseData(
  val orgId: Long? = null,
  val customMessage: String? = null
)
