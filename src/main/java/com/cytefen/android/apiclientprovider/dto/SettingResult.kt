package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

/**
 * Represents a setting result returned from the api with a specific scope and owner.
 */
@JsonClass(generateAdapter = true)
data class SettingResult(
    val name: String,
    val owner: String,
    val scope: String,
    val valueBoolean: Boolean?,
    val valueDateTime: Long?,
    val valueDouble: Double?,
    val valueLong: Long?,
    val valueString: String?,
)
