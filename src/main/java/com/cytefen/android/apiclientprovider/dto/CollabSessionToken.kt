/*
 * Holds the single string token that is read from and written as a one-key JSON object.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CollabSessionToken(
        val collabSessionToken: String
)
