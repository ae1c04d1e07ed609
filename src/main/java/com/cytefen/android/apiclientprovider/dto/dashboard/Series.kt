/*
 * Holds one dashboard chart series for Moshi: how it is drawn, where its axes sit, its data
 * points, titles, tooltips and formats. seriesData, seriesType and tooltips are non-null and have
 * no default, so Moshi's generated adapter rejects JSON that lacks them; every other property may
 * be null.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.ObjectValue
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Series(
    val axisLocationX: Location?,
    val axisLocationY: Location?,
    val color: Int?,
    val lineType: LineType?,
    val seriesData: List<SeriesData>,
    val seriesType: SeriesType,
    val seriesTitleFormat: String?,
    val title: ObjectValue?,
    val titleInfo: TitleInfo?,
    val tooltips: Tooltips,
    val xColumnInfo: Column?,
    val yColumnInfo: Column?,
    val isFilled: Boolean?,
    val holeSize: Double?,
    val isStacked: Boolean?,
    val isHalf: Boolean?,
    val dataLabels: DataLabels?,
    val xFormat: String?,
    val yFormat: String?
) {
    /**
     * Moshi matches enum constants to JSON strings by exact name, so any other spelling fails
     * parsing; the same holds for SeriesType.
     */
    enum class LineType {
        CURVED, STEPPED, STRAIGHT
    }

    enum class SeriesType {
        AREA, BAR, STACKEDBAR, COLUMN, STACKEDCOLUMN, LINE, PIE, SCATTER
    }
}
