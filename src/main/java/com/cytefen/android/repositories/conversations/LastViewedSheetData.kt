/*
 * Holds the two nullable sets of last-viewed items that are read from the JSON keys "gridRow" and
 * "grid".
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastViewedSheetData(
        @Json(name = "gridRow")
        val unreadRows: LastViewedItems?,

        @Json(name = "grid")
        val unreadSheet: LastViewedItems?)
