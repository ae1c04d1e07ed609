/*
 * Moshi parses one holder's last-viewed timestamp into this class.
 */
package com.cytefen.android.repositories.conversations

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HolderLastViewedData(
    val lastViewedTimestamp: Long
)
