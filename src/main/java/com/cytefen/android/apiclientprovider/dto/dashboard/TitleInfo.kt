/*
 * Wraps a single DataType value that Moshi reads from a JSON object's type key.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TitleInfo(
    val type: DataType
)
