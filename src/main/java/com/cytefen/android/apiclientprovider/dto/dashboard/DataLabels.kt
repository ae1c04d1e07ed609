/*
 * Wraps a single LabelType value for JSON conversion through Moshi.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataLabels(
    val labelType: LabelType
)
