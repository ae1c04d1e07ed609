/*
 * Describes one comment whose text is required, while id, timestamps and author default to null.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentData(
  val text: String,
  val id: Long? = null,
  val modifiedAt: Long? = null,
  val createdBy: PersonData? = null,
  val createdAt: Long? = null
)
