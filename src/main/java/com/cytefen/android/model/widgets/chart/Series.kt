package com.cytefen.android.model.widgets.chart

import com.cytefen.android.apiclientprovider.dto.dashboard.LabelType
import com.cytefen.android.apiclientprovider.dto.dashboard.Location
import com.cytefen.smsheet.ColumnType

// Holds chart series metadata and chart markers
data class Series(
    val title: String?,
    val seriesType: String,
    val isFilled: Boolean,
    val lineType: com.cytefen.android.apiclientprovider.dto.dashboard.Series.LineType?,
    val markerSize: Int,
    val markerStyle: String,
    val holeSize: Double,
    val isStacked: Boolean,
    val isHalf: Boolean,
    private val formatX: String?,
    private val formatY: String?,
    val xColumnType: ColumnType,
    val yColumnType: ColumnType,
    val color: Int,
    private val axisLocationY: Location,
    private val axisLocationX: Location,
    val dataLabels: LabelType,
    val points: ArrayList<Point>
)
