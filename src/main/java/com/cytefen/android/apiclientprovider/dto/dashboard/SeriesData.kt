/*
 * One chart data point for Moshi; xFormat, yFormat and color fall back to null when the JSON omits
 * them.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesData(
    val x: ObjectValue?,
    val y: ObjectValue?,
    val xFormat: String? = null,
    val yFormat: String? = null,
    val color: Int? = null
)
