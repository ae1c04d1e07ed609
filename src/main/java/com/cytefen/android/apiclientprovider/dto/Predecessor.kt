/*
 * One predecessor entry: a required rowId plus optional rowNumber, type and lag.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Predecessor(
  val rowId: Long,
  val rowNumber: Long?,
  val type: String?,
  val lag: ObjectValue?,
)
