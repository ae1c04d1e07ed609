/*
 * Builds MPAndroidChart bar and pie charts whose entries carry PointExtraData, and sets a Tooltip
 * from chart_marker_view as the marker. Each test lays the chart out at 600x400 and highlights an
 * entry by touch or by Highlight. It then draws the chart to a bitmap so the marker refreshes, and
 * compares the marker TextView's text. Bar lines read the label, then "series: value"; a pie slice
 * shows its value with its percentage.
 */
package com.cytefen.android.dashboards.view.chart

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.cytefen.android.dashboards.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tap on a chart entry shows the dashboard tooltip with the entry's texts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TooltipTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A fixed 600x400 measure and layout give the chart a viewport, which the transformer needs to
     * map values to pixels and the draw needs to place the marker.
     */
    private fun layOut(chart: View) {
        chart.measure(
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        )
        chart.layout(0, 0, 600, 400)
    }

    /**
     * Drawing a chart that has a highlight draws its marker, which fills the tooltip text for the
     * highlighted entries before it is read.
     */
    private fun drawn(chart: View, tooltip: Tooltip): String {
        chart.draw(Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)))
        return tooltip.findViewById<TextView>(R.id.marker).text.toString()
    }

    @Test
    fun tapOnBarShowsItsLabelSeriesAndValue() {
        val chart = BarChart(activity)
        chart.data = BarData(
            BarDataSet(
                listOf(
                    BarEntry(0f, 5f, PointExtraData("Sales", false, "Q1", false, "5")),
                    BarEntry(1f, 8f, PointExtraData("Sales", false, "Q2", false, "8"))
                ), "Sales"
            )
        )
        // Touches go through the app's listener, which turns the tap into a highlight.
        chart.setOnTouchListener(BarLineChartTouchListenerImpl(chart, chart.viewPortHandler.matrixTouch))
        val tooltip = Tooltip(activity, R.layout.chart_marker_view)
        chart.marker = tooltip
        layOut(chart)

        // Value (1, 7) lies inside the second bar, which rises to 8 at x 1, so the tap picks Q2
        // and not Q1.
        val point = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(1f, 7f)
        val time = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y.toFloat(), 0))

        assertEquals("Q2\nSales: 8", drawn(chart, tooltip))
    }

    @Test
    fun stackedBarShowsOnlyTheTappedSegment() {
        val chart = BarChart(activity)
        val segments = arrayListOf(
            PointExtraData("North", false, "Q1", false, "3"),
            PointExtraData("South", false, "Q1", false, "4")
        )
        // One stacked entry of 3 and 4, with one PointExtraData per segment in stack order.
        chart.data = BarData(BarDataSet(listOf(BarEntry(0f, floatArrayOf(3f, 4f), segments)), ""))
        val tooltip = Tooltip(activity, R.layout.chart_marker_view)
        chart.marker = tooltip
        layOut(chart)

        // Highlight(x, dataSetIndex, stackIndex): stack index 1 picks the second segment, South,
        // so only its line appears.
        chart.highlightValue(Highlight(0f, 0, 1), false)

        assertEquals("Q1\nSouth: 4", drawn(chart, tooltip))
    }

    @Test
    fun pointsOfTwoSeriesAtTheSameSpotShowOnSeparateLines() {
        val chart = BarChart(activity)
        chart.data = BarData(
            BarDataSet(listOf(BarEntry(0f, 5f, PointExtraData("North", false, "Q1", false, "5"))), "North"),
            BarDataSet(listOf(BarEntry(0f, 5f, PointExtraData("South", false, "Q1", false, "5"))), "South")
        )
        val tooltip = Tooltip(activity, R.layout.chart_marker_view)
        chart.marker = tooltip
        layOut(chart)

        // Stack index -1 at x 0: both data sets have an entry there, and each gets its own label
        // and value lines, North first in data-set order.
        chart.highlightValue(Highlight(0f, 0, -1), false)

        assertEquals("Q1\nNorth: 5\nQ1\nSouth: 5", drawn(chart, tooltip))
    }

    @Test
    fun pieSliceShowsItsValueAndPercentage() {
        val chart = PieChart(activity)
        chart.data = PieData(
            PieDataSet(
                listOf(
                    PieEntry(30f, PointExtraData("", false, "Open", false, "30", "25%")),
                    PieEntry(90f, PointExtraData("", false, "Done", false, "90", "75%"))
                ), ""
            )
        )
        val tooltip = Tooltip(activity, R.layout.chart_marker_view)
        chart.marker = tooltip
        layOut(chart)

        // On a pie chart the highlight's x is the entry index, so 1 picks the Done slice; with an
        // empty series name the line is the value followed by its percentage in parentheses.
        chart.highlightValue(Highlight(1f, 0, -1), false)

        assertEquals("Done\n90 (75%)", drawn(chart, tooltip))
    }
}
