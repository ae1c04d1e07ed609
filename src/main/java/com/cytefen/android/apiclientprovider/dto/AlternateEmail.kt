/*
 * Holds one alternate email address and whether it is confirmed.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlternateEmail(
    val email: String,
    val confirmed: Boolean
)
