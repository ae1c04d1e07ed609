/*
 * Holds the fields parsed from an Admin's profileImage JSON string; the JSON key sz maps to size.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdminProfileImage(
    val id: String?,
    @Json(name = "sz") val size: Int?,
    val ps: Long?
)
