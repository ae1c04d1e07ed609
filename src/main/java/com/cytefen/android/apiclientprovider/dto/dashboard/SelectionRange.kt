/*
 * Source selection given by two column ids and two row ids, all required.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectionRange(
  val sourceColumnId1: Long,
  val sourceColumnId2: Long,
  val sourceRowId1: Long,
  val sourceRowId2: Long
)
