/*
 * Holds a chart widget's content: the report and sheet ids, axes, series, legend, grid lines,
 * selection ranges, included column ids and an optional hyperlink. Moshi generates its adapter.
 * Axes and series default to empty lists when omitted, while type is non-null and has no default.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Axis
import com.cytefen.android.apiclientprovider.dto.dashboard.GridLines
import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.cytefen.android.apiclientprovider.dto.dashboard.Legend
import com.cytefen.android.apiclientprovider.dto.dashboard.SelectionRange
import com.cytefen.android.apiclientprovider.dto.dashboard.Series
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChartWidgetContent(
    override val type: String,

    override val backgroundColor: String?,

    val reportId: Long?,

    val sheetId: Long?,

    val axes: List<Axis> = emptyList(),

    val hyperlink: Hyperlink?,

    val includedColumnIds: List<Long>?,

    val legend: Legend?,

    val verticalGridLines: GridLines?,

    val horizontalGridLines: GridLines?,

    val series: List<Series> = emptyList(),

    val selectionRanges: List<SelectionRange>?
) : WidgetContent
