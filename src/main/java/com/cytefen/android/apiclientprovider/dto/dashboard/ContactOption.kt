/*
 * Holds one contact's email and name, each defaulting to an empty string.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactOption(
    val email: String = "",
    val name: String = "",
)
