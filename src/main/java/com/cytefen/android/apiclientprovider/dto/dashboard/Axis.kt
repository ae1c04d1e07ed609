/*
 * Describes one chart axis: label and title formatting, an optional title block and location, and
 * a scale type that falls back to NONE when it is not supplied.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Axis(
    val axisLabelFontColor: String?,
    val axisLabelFormat: String?,
    val axisTitleFontColor: String?,
    val axisTitleFormat: String?,
    val title: String?,
    val titleInfo: TitleInfo?,
    val includeZero: Boolean?,
    val location: Location?,
    val scaleType: ScaleType = ScaleType.NONE
) {
    enum class ScaleType {
        NONE, LINEAR, CATEGORY, TIME
    }
}
