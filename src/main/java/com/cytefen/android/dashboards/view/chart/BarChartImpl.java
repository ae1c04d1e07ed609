/*
 * Extends the MPAndroidChart bar chart to size itself from widget row units and to stretch axis
 * ranges so value labels fit beyond the bar ends. It also reserves room for a legend, axis titles
 * and a chart title. init swaps in custom axes, renderers and touch handling, and onZoomScale
 * supplies the widget and scale before the chart is laid out. calcMinMax and calculateOffsets then
 * run through notifyDataSetChanged, and onDraw paints the decorations using offsets computed in
 * offsetHelper. setDisplayData, setAxisTitles and setChartTitle must be called before measuring or
 * drawing, because onMeasure and onDraw dereference those fields.
 */
package com.cytefen.android.dashboards.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Utils;
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.view.ChartDelegate;
import com.cytefen.android.dashboards.view.DisplayDataAccessor;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ScreenUtil;

public final class BarChartImpl extends BarChart implements ChartDelegate {
    /**
     * Zoom factor from onZoomScale; it multiplies the measured height and the value text size.
     */
    public float m_scale;
    public DisplayData m_displayData;

    /**
     * Holds the legend and title sizes and decoration offsets that calculateOffsets fills and
     * onDraw reads back.
     */
    public final OffsetHelper offsetHelper = new OffsetHelper();
    /**
     * Per-side minimum offsets in pixels handed to offsetHelper; when the widget has a title, top
     * is replaced by a title-based offset.
     */
    public final RectF m_minOffset = new RectF();

    public ChartWidget m_widget;

    public ChartDecoration m_axisTitles;
    public ChartDecoration m_chartTitle;

    /**
     * Scratch rectangle reused by every calcMinMax call for text measurement.
     */
    public final Rect m_bounds = new Rect();
    public boolean m_includeZeroAxisLeft;
    public boolean m_includeZeroAxisRight;
    /**
     * A nonzero base value forces zero into both axis ranges, just like the include-zero flags.
     */
    public float m_baseValue;

    public BarChartImpl(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Runs first because the base init creates the view port handler, transformers, x axis,
        // legend and animator used below.
        super.init();

        // Axes are replaced before the axis renderers are built, since those renderers take the
        // axis objects.
        mAxisLeft = new YAxisCustomBaseValue(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxisCustomBaseValue(YAxis.AxisDependency.RIGHT);
        mRenderer = new BarChartRendererImpl(this, mAnimator, mViewPortHandler);
        mAxisRendererLeft = new YAxisRendererImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRendererImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer);

        final int rightOffsetPx = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);
        mXAxisRenderer = new XAxisRendererImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, true, rightOffsetPx);

        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);

        mChartTouchListener = new BarLineChartTouchListenerImpl(this, mViewPortHandler.getMatrixTouch());
        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.COLUMN_CHART));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Height is unconstrained, for example inside a scroll container, so it is widget height
        // units times row pixels per unit times scale: 4 units, 50 px and scale 1.5 give 300 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            float rowHeight = DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData);
            height = (int) (m_scale * m_widget.getHeight() * rowHeight);
        }

        // For EXACTLY or AT_MOST specs this clamps the computed size to the parent's limit.
        width = View.resolveSizeAndState(width, widthMeasureSpec, 0);
        height = View.resolveSizeAndState(height, heightMeasureSpec, 0);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Chart dimensions are recorded before the base class reacts to the size change.
        ChartCommon.setChartDimens(this, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setAxisTitles(ChartDecoration axisTitles) {
        m_axisTitles = axisTitles;
    }

    public void setChartTitle(ChartDecoration chartTitle) {
        m_chartTitle = chartTitle;
    }

    @Override
    public void calcMinMax() {
        // Percentage padding is zeroed so that the only headroom is the label-line padding added
        // below.
        mAxisLeft.setSpaceTop(0f);
        mAxisLeft.setSpaceBottom(0f);
        mAxisRight.setSpaceTop(0f);
        mAxisRight.setSpaceBottom(0f);

        final Paint labelVal = this.getRenderer().getPaintValues();

        // A digit's height plus 4.5 dp above and below gives the pixel height one value label
        // needs.
        labelVal.getTextBounds("1", 0, 1, m_bounds);
        final float fontHeight = (float) m_bounds.height();
        final float textPadding = Utils.convertDpToPixel(4.5f);
        final float lineHeight = fontHeight + textPadding * 2f;

        // If the base chart calculates some differently... the range may have changed...
        super.calcMinMax();

        // With zero forced in, an all-positive range starts at 0 and an all-negative range ends at
        // 0.
        if (m_includeZeroAxisLeft || m_baseValue != 0f) {
            if (mAxisLeft.mAxisMinimum > 0f) {
                mAxisLeft.mAxisMinimum = 0;
            } else if (mAxisLeft.mAxisMaximum < 0f) {
                mAxisLeft.mAxisMaximum = 0;
            }
        } else {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(mAxisLeft);
        }

        // When neither end is zero, label space is reserved at both ends, so two line heights are
        // taken out of the content height.
        boolean barChopsHalf = mAxisLeft.mAxisMinimum != 0f && mAxisLeft.mAxisMaximum != 0f;
        mAxisLeft.mAxisRange = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        float additionalLineHeightNeeded = mAxisLeft.mAxisRange * lineHeight / (mViewPortHandler.contentHeight() - (barChopsHalf ? lineHeight * 2 : lineHeight));

        // Increase min/max by increment needed to shift bars up/down
        if (mAxisLeft.mAxisMinimum < 0f) {
            mAxisLeft.mAxisMinimum -= additionalLineHeightNeeded;
        }
        if (mAxisLeft.mAxisMaximum > 0f) {
            mAxisLeft.mAxisMaximum += additionalLineHeightNeeded;
        }

        // Set range which we may have adjusted again so we can use a new range again to calculate
        mAxisLeft.mAxisRange = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;

        // The right axis repeats the left-axis steps with its own flag.
        if (m_includeZeroAxisRight || m_baseValue != 0f) {
            if (mAxisRight.mAxisMinimum > 0f) {
                mAxisRight.mAxisMinimum = 0;
            } else if (mAxisRight.mAxisMaximum < 0f) {
                mAxisRight.mAxisMaximum = 0;
            }
        } else {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(mAxisRight);
        }

        barChopsHalf = mAxisRight.mAxisMinimum != 0f && mAxisRight.mAxisMaximum != 0f;
        mAxisRight.mAxisRange = mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum;
        additionalLineHeightNeeded = mAxisRight.mAxisRange * lineHeight / (mViewPortHandler.contentHeight() - (barChopsHalf ? lineHeight * 2 : lineHeight));

        // Increase min/max by increment needed to shift bars up/down
        if (mAxisRight.mAxisMinimum < 0f) {
            mAxisRight.mAxisMinimum -= additionalLineHeightNeeded;
        }
        if (mAxisRight.mAxisMaximum > 0f) {
            mAxisRight.mAxisMaximum += additionalLineHeightNeeded;
        }

        // Set range which we may have adjusted again so we can use a new range again to calculate
        mAxisRight.mAxisRange = mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum;
    }

    @Override
    public void calculateOffsets() {

        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null) {
            int layoutWidth = getMeasuredWidth();
            // Skipped until the view has been measured; otherwise legend entries are truncated to
            // the measured width before the legend dimensions are recomputed.
            if (layoutWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, layoutWidth);
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        float minOffset = mMinOffset;
        float baseOffset = Utils.convertDpToPixel(minOffset);

        m_minOffset.set(baseOffset, baseOffset, baseOffset, baseOffset);

        final boolean hasTitle = m_widget != null && m_widget.getTitle() != null;
        // With a title, the base offset pass runs with a zero minimum offset; the minimum is
        // restored afterwards, and the top edge comes from the title computation.
        if (hasTitle) {
            setMinOffset(0f);
        }

        super.calculateOffsets();
        ChartUtils.recalculateVerticalOffsets(this);

        // Writes the legend's space requirement into offsetHelper.legendSize for the final offset
        // pass.
        calculateLegendOffsets(offsetHelper.legendSize);

        if (hasTitle) {
            setMinOffset(minOffset);
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        offsetHelper.calculateOffsets(
                mViewPortHandler,
                getLegend(),
                m_axisTitles,
                m_chartTitle,
                m_minOffset);

        // The matrices are rebuilt after the content rectangle changes, so value-to-pixel mapping
        // matches the final offsets.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The legend is shifted by the title size only while the base chart draws, then restored.
        final float savedLegendXOffset = ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);

        // NOTE: This will cause the base chart to not draw value markers;
        //  we need to recalculate position before they are drawn.
        mDrawMarkers = false;

        super.onDraw(canvas);

        ChartUtils.resetFakeOffset(getLegend(), savedLegendXOffset);

        // Decoration positions are derived from the view port after the base draw; both
        // decorations must already be set.
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);

        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        // We disabled markers; turn it back on and draw them
        mDrawMarkers = true;
        // Markers are drawn last, so they sit above the titles and axis titles.
        drawMarkers(canvas);
    }

    public void setDisplayData(DisplayData displayData) {
        m_displayData = Assume.notNull(displayData);
    }

    @Override
    public void onZoomScale(float scale, ChartWidget widget) {

        // notifyDataSetChanged at the end recomputes min/max and offsets with the new scale and
        // widget.
        m_scale = scale;
        m_widget = widget;

        ((XAxisRendererImpl) mXAxisRenderer).setIsNumeric(!widget.isXAxisNonNumeric());

        // Chart data must already be set, since the value text size is written into it.
        setValueTextSize(scale);
        ChartUtils.initializeAxisLabels(this, scale, m_widget, m_displayData, getResources(), false);
        ChartUtils.initializeLegend(m_widget, getLegend(), m_displayData, m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);
        m_axisTitles.onZoomScale(scale, m_displayData);

        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean isPortrait) {
        // Override location; we always want bottom for bar charts
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    public void setIncludeZeroAxisLeft(boolean value) {
        m_includeZeroAxisLeft = value;
    }

    public void setIncludeZeroAxisRight(boolean m_includeZeroAxisRight) {
        this.m_includeZeroAxisRight = m_includeZeroAxisRight;
    }

    public void setBaseValue(float baseValue) {
        m_baseValue = baseValue;
        // The casts depend on init having installed YAxisCustomBaseValue on both sides.
        YAxisCustomBaseValue axis = (YAxisCustomBaseValue) mAxisLeft;
        axis.setBaseValue(baseValue);
        axis = (YAxisCustomBaseValue) mAxisRight;
        axis.setBaseValue(baseValue);
    }

    private void setValueTextSize(final float scale) {
        // 17 dp is scaled in pixels; the data set takes dp while the paint takes px: density 2 and
        // scale 1.5 give 51 px, stored as 25.5 dp.
        final float scaledValueTextSize = Utils.convertDpToPixel(17f) * scale;
        BarData barData = getData();
        barData.setValueTextSize(Utils.convertPixelsToDp(scaledValueTextSize));
        getRenderer().getPaintValues().setTextSize(scaledValueTextSize);
    }
}
