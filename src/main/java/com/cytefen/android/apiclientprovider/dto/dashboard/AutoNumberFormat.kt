/*
 * Holds the nullable fill, prefix, starting number and suffix settings read from JSON.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AutoNumberFormat(
    val fill: String?,
    val prefix: String?,
    val startingNumber: Long?,
    val suffix: String?
)
