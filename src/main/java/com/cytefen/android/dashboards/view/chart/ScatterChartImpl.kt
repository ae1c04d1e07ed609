/*
 * A scatter chart view that sizes itself from a widget's row height, scales text, legend and axis
 * labels by a zoom factor, and draws axis titles and a chart title around the plot. onZoomScale
 * stores the scale and widget that onMeasure and calculateOffsets later read. displayData must be
 * set before measuring with an unspecified height. When a title exists, calculateOffsets computes
 * offsets twice, and onDraw draws the decorations after the chart and then redraws markers above
 * them.
 */
package com.cytefen.android.dashboards.view.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.cytefen.android.apiclientprovider.dto.dashboard.Location
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.dashboards.R
import com.cytefen.android.dashboards.view.ChartDelegate
import com.cytefen.android.dashboards.view.DisplayDataAccessor
import com.cytefen.android.metrics.Label
import com.cytefen.android.model.widgets.ChartWidget
import com.cytefen.android.util.ScreenUtil

class ScatterChartImpl(context: Context) : ScatterChart(context), ScatterDataProvider, ChartDelegate {

    /**
     * Shared by calculateOffsets and onDraw; it holds the legend and title sizes and the
     * decoration offsets taken from the view port.
     */
    private val offsetHelper = OffsetHelper()

    @JvmField
    var axisTitles: ChartDecoration? = null

    @JvmField
    var chartTitle: ChartDecoration? = null

    /**
     * Pixel form of the library's dp min offset, rebuilt on each calculateOffsets pass and handed
     * to offsetHelper.
     */
    private val minOffset = RectF()

    /**
     * Zoom factor set by onZoomScale; while it is 0, an unspecified-height measure yields 0.
     */
    var scale: Float = 0.0f

    /**
     * Set only by onZoomScale; while it is null, legend truncation and the title offset pass are
     * skipped.
     */
    private var widget: ChartWidget? = null

    @JvmField
    var displayData: DisplayData? = null

    /**
     * Requires data to already be a ScatterData, or the cast throws. Example: 17dp at 2x density
     * is 34 px, and at scale 1.5 the paint gets 51 px while the data set gets 25.5, converted back
     * to dp.
     */
    fun setValueTextSize(scale: Float) {
        val moderateFontSizeInPixel = Utils.convertDpToPixel(17f)
        val selectedValueTextSize = moderateFontSizeInPixel * scale
        (data as ScatterData).setValueTextSize(
            Utils.convertPixelsToDp(
                selectedValueTextSize
            )
        )
        renderer.paintValues.textSize = selectedValueTextSize
    }

    override fun init() {
        super.init()

        // Swaps in the app's renderer subclasses, touch listener and gesture listener in place of
        // the library defaults.
        setRenderer(ScatterChartRenderer(this, mAnimator, mViewPortHandler))

        val labelMargin = resources.getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding)
        mXAxisRenderer = XAxisRendererImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer,
            true, labelMargin)
        mAxisRendererLeft = YAxisRendererImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer)
        mAxisRendererRight = YAxisRendererImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer)

        mChartTouchListener = BarLineChartTouchListenerImpl(this, mViewPortHandler.matrixTouch)
        setOnChartGestureListener(OnChartGestureListenerImpl(
            Label.SCATTER_CHART
        ))
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        // Example: scale 1.0, widget height 3 and 100 px per row unit give 300 px; with no widget,
        // the height is 0.
        if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // height is unconstrained, so derive it from the widget's height in rows
            heightSpecSize = (scale *
                (widget?.height ?: 0) *
                DisplayDataAccessor.getRowHeightPixelsPerUnit(
                    displayData!!)).toInt()
        }

        // resolveSizeAndState keeps the spec size for EXACTLY, caps at it for AT_MOST, and uses
        // the computed size for UNSPECIFIED.
        setMeasuredDimension(View.resolveSizeAndState(widthSpecSize, widthMeasureSpec, 0),
            View.resolveSizeAndState(heightSpecSize, heightMeasureSpec, 0))
    }

    fun setAxisTitles(axisTitles: ChartDecoration) {
        this.axisTitles = axisTitles
    }

    fun setChartTitle(chartTitle: ChartDecoration?) {
        this.chartTitle = chartTitle
    }

    override fun calculateOffsets() {
        // The legend is truncated only after the view has a measured width; calculateDimensions
        // then refreshes the legend size from the label paint.
        if (widget?.legend != null && widget?.legend?.legendFormat != null) {
            val chartWidth = measuredWidth
            if (chartWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(
                    this, widget?.legend?.legendFormat,
                    displayData, chartWidth.toFloat()
                )
                mLegend.calculateDimensions(legendRenderer.labelPaint, mViewPortHandler)
            }
        }

        val originalMinOffset = mMinOffset
        // The same pixel value fills all four sides of the local minOffset rect.
        var minOffset = Utils.convertDpToPixel(originalMinOffset)
        this@ScatterChartImpl.minOffset.left = minOffset
        this@ScatterChartImpl.minOffset.top = minOffset
        this@ScatterChartImpl.minOffset.right = minOffset
        this@ScatterChartImpl.minOffset.bottom = minOffset

        val hasTitle = widget != null && widget?.title != null

        // set the min offset to 0 temporarily to calculate the content offsets
        // we will reset the min offset to the desired size and calculate the content
        // offsets again later to compensate for the updated min offset
        if (hasTitle) {
            setMinOffset(0f)
        }

        // Base library offsets first, then the vertical adjustment and the legend offsets stored
        // in offsetHelper.legendSize.
        super.calculateOffsets()
        ChartUtils.recalculateVerticalOffsets(this)
        calculateLegendOffsets(offsetHelper.legendSize)

        if (hasTitle) {
            setMinOffset(originalMinOffset)

            // Make sure the legend properties are initialized before the offsets are recalculated.
            val widget = widget
            val displayData = displayData

            if (widget != null && displayData != null) {
                val l: Legend = legend
                ChartUtils.initializeLegend(
                    widget,
                    l,
                    displayData,
                    scale,
                    resources,
                    ScreenUtil.isPortrait(context), false, this
                )
            }

            // With the real min offset restored, offsetHelper recomputes the content area,
            // including axis titles and chart title.
            offsetHelper.calculateOffsets(mViewPortHandler, legend, axisTitles, chartTitle, this@ScatterChartImpl.minOffset)

            // Rebuilds the transformer matrices so that values map into the content rect
            // recomputed above.
            prepareOffsetMatrix()
            prepareValuePxMatrix()
        }
    }

    fun setDisplayData(displayData: DisplayData) {
        this.displayData = displayData
    }

    /**
     * Stores the scale and widget first, since every later step and the following layout pass read
     * them. A non-null axisTitles or chartTitle requires displayData, or the !! throws.
     */
    override fun onZoomScale(scale: Float, widget: ChartWidget) {
        this.scale = scale
        this.widget = widget

        setValueTextSize(scale)
        ChartUtils.initializeAxisLabels(
            this,
            this.scale,
            this.widget,
            displayData,
            resources, false
        )
        val widget = widget
        val displayData = displayData
        if (widget != null && displayData != null) {
            val l: Legend = legend
            ChartUtils.initializeLegend(
                widget,
                l,
                displayData,
                this.scale,
                resources,
                ScreenUtil.isPortrait(context), false, this
            )
        }
        if (axisTitles != null) {
            axisTitles!!.onZoomScale(this.scale, displayData!!)
        }
        if (chartTitle != null) {
            chartTitle!!.onZoomScale(this.scale, displayData!!)
        }
        // Recomputes offsets with the new sizes and scale.
        notifyDataSetChanged()
    }

    override fun setLegendLocation(legend: Legend, legendLocation:
     Location,
                                   usePortraitLayoutOptions: Boolean) {
        // legendLocation and the portrait flag are ignored, so a scatter legend is always
        // centered, horizontal and at the bottom.
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The new size reaches ChartCommon before the library's own resize handling runs.
        ChartCommon.setChartDimens(this, w, h)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas) {
        // The title size is applied to the legend only for the main draw and reset afterwards;
        // markers are held back for that pass.
        val faceOffset = ChartUtils.setFaceOffset(legend, offsetHelper.titleSize)
        mDrawMarkers = false
        super.onDraw(canvas)
        ChartUtils.resetFakeOffset(legend, faceOffset)

        // Offsets are computed from the view port after the chart has drawn, axis titles first and
        // then the chart title.
        offsetHelper.computeDecorationOffsets(mViewPortHandler)
        axisTitles?.draw(canvas, offsetHelper.axisTitleOffsets)
        offsetHelper.computeTitleOffsets(mViewPortHandler)
        chartTitle?.draw(canvas, offsetHelper.titleOffsets)

        // draw the markers a second time so they appear above the chart decorations
        mDrawMarkers = true
        drawMarkers(canvas)
    }
}
