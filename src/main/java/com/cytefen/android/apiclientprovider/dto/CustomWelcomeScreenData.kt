/*
 * Holds a welcome screen's address, read from the JSON key "URL", and whether it must be accepted.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomWelcomeScreenData(
    @Json(name = "URL") val customWelcomeURL: String?,
    val requiresAccept: Boolean?
)
