/*
 * Carries one required labelType value for JSON mapping through Moshi.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tooltips(
    val labelType: LabelType
)
