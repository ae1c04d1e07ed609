/*
 * Holds the last-viewed conversations response. The JSON key "result" maps to lastViewedResult,
 * and no field may be null.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LastViewedConversationsResponse(
        val timestamp: String,
        val message: String,
        @Json(name = "result")
        val lastViewedResult: LastViewedResult,
        val resultCode: Int,
        val status: Int)
