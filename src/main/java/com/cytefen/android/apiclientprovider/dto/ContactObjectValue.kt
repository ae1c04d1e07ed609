/*
 * A contact value with an optional name, email and image id, which passes "CONTACT" to its
 * superclass.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactObjectValue(
  val name: String?,
  val email: String?,
  val imageId: String?
) : ObjectValueObject("CONTACT")
