/*
 * Holds a required default all-viewed timestamp and a required map, read from "viewedData", of
 * LastViewedSheetData keyed by string.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastViewedResult(
        val defaultAllViewedTimestamp: Long,
        @Json(name = "viewedData")
        val lastViewedData: Map<String, LastViewedSheetData>)
