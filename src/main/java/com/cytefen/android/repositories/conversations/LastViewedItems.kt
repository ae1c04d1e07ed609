/*
 * Pairs a required all-viewed timestamp with an optional map, read from "lastViewedByAnchor",
 * whose values are HolderLastViewedData.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastViewedItems(
        val allViewedTimestamp: Long,
        @Json(name = "lastViewedByAnchor")
        val unreadItems: Map<String, HolderLastViewedData>?)
