package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * DeprecationRule.kt.
 */

@Suppress("ComplexProperty:2000")
@JsonClass(generateAdapter = true)
data class DeprecationRule(
  val type: String,
  val date: Long,
  val value: String,
  val rule: String,
)
