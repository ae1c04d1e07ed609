/*
 * Holds the request body that putRecent sends; all three fields are non-null.
 */
package com.cytefen.android.repositories.recents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PutRecentData(val id: Long, val openedAt: Long, val type: String)
