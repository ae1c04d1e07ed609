/*
 * Builds a scatter chart's data from a widget's series. Each point becomes an Entry carrying its
 * texts and styling in LinePointExtraData, and the entries are sorted by x. Each series then
 * becomes a ScatterDataSet drawn with a custom ring marker. The first series sets the x-axis label
 * count and both axis formatters. The finished ScatterData is assigned to the chart last, so
 * ScatterChartImpl.setValueTextSize needs inflate to have run first.
 */
package com.cytefen.android.dashboards.view.chart

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.cytefen.android.apiclientprovider.dto.dashboard.LabelType
import com.cytefen.android.model.widgets.ChartWidget
import com.cytefen.android.model.widgets.chart.Series
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.MultiClose
import com.cytefen.smsheet.Value
import java.util.ArrayList
import java.util.Collections

internal class ScatterChartInflater {

    companion object {

        /**
         * An empty serieses list yields an empty ScatterData and leaves the axis formatters
         * untouched.
         */
        @JvmStatic
        fun inflate(
            scatterChart: ScatterChartImpl, serieses: ArrayList<Series>,
            chartWidget: ChartWidget, defaultSeriesName: String, valueTextColor: Int
        ) {
            val entryDataSets: MutableList<IScatterDataSet> = ArrayList()

            var firstSeries: Series? = null

            for (series in serieses) {
                if (firstSeries == null) {
                    firstSeries = series
                }

                val points = series.points
                val values = ArrayList<Entry>(points.size)
                for (i in points.indices) {
                    val point = points[i]
                    values.add(
                        Entry(
                            point.x.toFloat(),
                            point.y.toFloat(), LinePointExtraData(
                                series.title, point.xtext, point.xValueNotGiven, point.ytext,
                                point.yValueNotGiven, series.color, series.markerSize.toFloat(),
                                series.markerStyle
                            )
                        )
                    )
                }

                // MPAndroidChart data sets expect entries in ascending x order for lookups and
                // drawing.
                Collections.sort(values, EntryXComparator())

                // An empty series title falls back to defaultSeriesName.
                val scatterDataSet = ScatterDataSet(
                    values, if (TextUtils.isEmpty(series.title)) defaultSeriesName else series.title
                )

                setCustomShapeRenders(scatterDataSet)

                scatterDataSet.setScatterShapeHoleColor(series.color)
                scatterDataSet.color = series.color
                // The hole radius is in dp; the shape renderer converts it to pixels.
                scatterDataSet.scatterShapeHoleRadius = 5f

                scatterDataSet.valueTextColor = valueTextColor
                // Value labels are drawn only when the series labels its Y values.
                scatterDataSet.setDrawValues(series.dataLabels === LabelType.Y)

                entryDataSets.add(scatterDataSet)
            }

            val xAxis = scatterChart.xAxis

            if (firstSeries != null) {
                val points = firstSeries.points
                // Non-numeric x gets one forced label per point, with edge clipping avoided;
                // numeric x gets one extra, so 4 points give 5 labels.
                if (chartWidget.isXAxisNonNumeric) {
                    xAxis.setAvoidFirstLastClipping(true)
                    ChartCommon.setLabelCount(xAxis, points.size, true)
                } else {
                    xAxis.setAvoidFirstLastClipping(false)
                    ChartCommon.setLabelCount(xAxis, points.size + 1, true)
                }

                // A category scale uses labels extracted from the first series' points; otherwise
                // labels are formatted numerically by the x column type.
                xAxis.valueFormatter = if (chartWidget.horizontalAxis != null &&
                    chartWidget.horizontalAxis
                        ?.scaleType === com.cytefen.android.apiclientprovider.dto.dashboard
                        .Axis.ScaleType.CATEGORY
                ) {
                    HorizontalAxisFormat(scatterChart, ChartUtils.extractLabels(points, false))
                } else {
                    object : ValueFormatter() {
                        override fun getFormattedValue(value: Float): String {
                            return getNumericLabel(
                                value,
                                chartWidget.horizontalAxis?.axisLabelFormat, firstSeries!!.xColumnType
                            )
                        }
                    }
                }

                val verticalAxisLabelFormat: String? = chartWidget.verticalAxis?.axisLabelFormat
                val verticalColumnType = firstSeries.yColumnType
                scatterChart.axisLeft.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return getNumericLabel(value, verticalAxisLabelFormat, verticalColumnType)
                    }
                }
            }

            val scatterData = ScatterData(entryDataSets)

            scatterChart.data = scatterData
        }

        fun setCustomShapeRenders(scatterDataSet: ScatterDataSet) {
            scatterDataSet.setShapeRenderer(object : IShapeRenderer {
                override fun renderShape(
                    c: Canvas,
                    dataSet: IScatterDataSet,
                    viewPortHandler: ViewPortHandler,
                    posX: Float,
                    posY: Float,
                    renderPaint: Paint
                ) {
                    val shapeSize: Float = dataSet.scatterShapeSize
                    val shapeHalf: Float = Utils.convertDpToPixel(dataSet.scatterShapeHoleRadius)

                    // Draws a disc at alpha 102 of 255 (40%) and then an opaque outline of stroke
                    // width radius/2; a 5dp radius at 2x density gives a 10 px disc with a 5 px
                    // outline.
                    renderPaint.color = dataSet.scatterShapeHoleColor
                    renderPaint.strokeWidth = (shapeSize - shapeHalf * 2f) / 2f
                    renderPaint.style = Paint.Style.FILL
                    renderPaint.alpha = 102
                    c.drawCircle(posX, posY, shapeHalf, renderPaint)
                    // Restores full opacity so the shared paint is not left translucent.
                    renderPaint.alpha = 255
                    renderPaint.style = Paint.Style.STROKE

                    renderPaint.strokeWidth = shapeHalf / 2
                    c.drawCircle(posX, posY, shapeHalf, renderPaint)
                }
            })
        }

        /**
         * MultiClose closes both holders when the block ends, and formatting must set the text or
         * the !! throws.
         */
        fun getNumericLabel(v: Float, format: String?, columnType: ColumnType): String {
            MultiClose().use { auto ->
                val tempValue = auto.add(Value())
                val valueToDisplay = auto.add(DisplayValue())
                // Going through the float's decimal string keeps 0.1f as 0.1 rather than
                // 0.10000000149.
                tempValue.setDouble(v.toString().toDouble())
                columnType.formatValue(tempValue, format, valueToDisplay)
                return valueToDisplay.text!!
            }
        }
    }
}
