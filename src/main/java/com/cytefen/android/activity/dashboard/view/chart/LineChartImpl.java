/*
 * A line chart view that serves as a dashboard chart delegate, installing custom renderers, a
 * touch listener and a gesture listener at init. When its height is unconstrained, it sizes itself
 * from the widget's height in rows. calculateOffsets lays out the legend, axis titles and chart
 * title through a shared OffsetHelper, whose sizes and offsets onDraw reads back. onZoomScale
 * stores the scale and widget and reapplies text, labels and legend, so setDisplayData,
 * setAxisTitles and setChartTitle must come before it. It in turn must come before any
 * unconstrained measure or draw that reads those fields.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.view.ChartDelegate;
import com.cytefen.android.activity.dashboard.view.DisplayData;
import com.cytefen.android.activity.dashboard.view.DisplayDataAccessor;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.chart.Location;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ScreenUtil;

public class LineChartImpl extends BarLineChartBase<LineData> implements ChartDelegate, LineDataProvider {
    private ChartDecoration m_axisTitles;
    private ChartDecoration m_chartTitle;
    private DisplayData m_displayData;
    private float m_scale;
    private ChartWidget m_widget;
    /**
     * Holds legend and title sizes and the decoration offsets, written during layout and read
     * during drawing.
     */
    private final OffsetHelper offsetHelper = new OffsetHelper();

    /**
     * Rectangle used while calculating offsets. This is a member to avoid creating a new one for every call
     * to calculateOffsets()
     */
    private final RectF m_minOffset = new RectF();

    public LineChartImpl(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        // Installed after super.init so these replace the library's default renderers and touch
        // listener.
        mRenderer = new LineChartRendererImpl(this, mAnimator, mViewPortHandler);
        int labelPadding = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);
        mXAxisRenderer = new XAxisRendererImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, true, labelPadding);
        mAxisRendererLeft = new YAxisRendererImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRendererImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListenerImpl(this, mViewPortHandler.getMatrixTouch());
        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.LINE_CHART));
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void onDetachedFromWindow() {
        // releases the bitmap in the renderer
        if (mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        // The bitmap is released before the base detach runs.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight;
        // Height is scale × widget rows × pixels per row unit; e.g. scale 1.5, 2 rows and 100 px
        // per unit give 300 px.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // Compute the height from the widget's height in rows, multiplied by the scale.
            measuredHeight = (int) (m_scale *
                    m_widget.getHeight() * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData));
        } else {
            measuredHeight = height;
        }

        // resolveSizeAndState applies EXACTLY and AT_MOST limits from the parent to the computed
        // sizes.
        setMeasuredDimension(
                ViewGroup.resolveSizeAndState(width, widthMeasureSpec, 0),
                ViewGroup.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    /**
     * Specify the axis titles for this line chart.
     */
    public void setAxisTitles(ChartDecoration axisTitles) {
        m_axisTitles = axisTitles;
    }

    /**
     * Set the chart title decoration for this line chart.
     */
    public void setChartTitle(ChartDecoration chartTitle) {
        m_chartTitle = chartTitle;
    }

    @Override
    public void calculateOffsets() {
        // Truncation runs only with a legend format and a measured width; before the first measure
        // the width is 0 and it is skipped.
        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null) {
            final int chartWidth = getMeasuredWidth();

            // Skip until the view has a measured width.
            if (chartWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(),
                        m_displayData, chartWidth);

                // Force legend render to re-compute its internal dimensions
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        // mMinOffset is in dp; m_minOffset holds it in pixels on all four sides for the helper.
        float minOffsetInDp = mMinOffset;
        float minOffsetPx = Utils.convertDpToPixel(minOffsetInDp);
        m_minOffset.left = minOffsetPx;
        m_minOffset.top = minOffsetPx;
        m_minOffset.right = minOffsetPx;
        m_minOffset.bottom = minOffsetPx;

        boolean hasTitle = (m_widget != null && m_widget.getTitle() != null);

        // With a title, set the min offset to 0 and restore it after calling the super implementation.
        if (hasTitle) {
            // A zero minimum stops the base layout from padding the content; the saved value is
            // restored once the base pass is done.
            setMinOffset(0);
        }

        super.calculateOffsets();

        ChartUtils.recalculateVerticalOffsets(this);
        calculateLegendOffsets(offsetHelper.legendSize);

        if (hasTitle) {
            setMinOffset(minOffsetInDp);
            // With a title, the top minimum comes from the widget's title layout instead of the
            // generic minimum.
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);
        // The matrices are rebuilt after the content rect changes so value-to-pixel transforms
        // match the new offsets.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    /**
     * Set the {@link DisplayData} configuration to use for the line chart.
     */
    public void setDisplayData(DisplayData displayData) {
        Assume.notNull(displayData);
        m_displayData = displayData;
    }

    @Override
    public void onZoomScale(float scale, ChartWidget chartWidget) {
        m_scale = scale;
        m_widget = chartWidget;

        setValueTextSize(scale);

        ChartUtils
                .initializeAxisLabels(this, m_scale, m_widget, m_displayData, getResources(), false);
        ChartUtils
                .initializeLegend(m_widget, getLegend(), m_displayData,
                        m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        // These throw if the decorations were never set, so setAxisTitles and setChartTitle must
        // run first.
        m_axisTitles.onZoomScale(m_scale, m_displayData);
        m_chartTitle.onZoomScale(m_scale, m_displayData);

        // Triggers the base chart's recalculation, including offsets, with the new sizes.
        notifyDataSetChanged();
    }

    /**
     * Location and column mode are ignored; the legend is always horizontal at bottom centre.
     */
    @Override
    public void setLegendLocation(Legend legend, Location location, boolean isColumnMode) {
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    /**
     * Scales the value text paint appropriately for the scale given, then sets it on
     * both the value paint (for drawing) and the chart data (for measuring).
     */
    public void setValueTextSize(float scale) {
        // 17 dp at density 2 is 34 px; at scale 1.5 that gives 51 px on the paint, and 25.5 dp is
        // passed to the data, which takes dp.
        final float fontSize = Utils.convertDpToPixel(17) * scale;
        getData().setValueTextSize(Utils.convertPixelsToDp(fontSize));
        getRenderer().getPaintValues().setTextSize(fontSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ChartCommon.setChartDimens(this, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The value returned here is restored after the base draw, so the offset applies only
        // while the base chart draws.
        float offset = ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);
        LineChartConfigurator.preDraw(this);
        // Markers are held back during the base draw so they can be drawn last, above the axis
        // titles and chart title.
        mDrawMarkers = false;
        super.onDraw(canvas);
        ChartUtils.resetFakeOffset(getLegend(), offset);

        // Draw decorations
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);
        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        mDrawMarkers = true;
        drawMarkers(canvas);
    }
}
