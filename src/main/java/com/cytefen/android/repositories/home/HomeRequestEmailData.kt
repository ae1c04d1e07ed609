/*
 * Carries an item id and type string as a Moshi JSON payload.
 */
package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeRequestEmailData(
    val id: Long,
    val type: String
)
