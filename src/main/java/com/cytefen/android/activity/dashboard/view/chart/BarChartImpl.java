/*
 * Customises an MPAndroidChart bar chart for dashboard cards. It swaps in custom axes, renderers
 * and touch handling, and sizes itself from the widget's row height when the parent leaves height
 * open. It pads the y-axis ranges so value labels fit, and reserves room for the legend, axis
 * titles and chart title. The chart title and axis titles are drawn after the bars, with markers
 * last. onZoomScale and setDisplayData fill the shared state (scale, widget, display data) that
 * measuring, offsets and labels read. The two decorations must be set before the first draw,
 * because onDraw dereferences them.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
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

/**
 * Implementation of {@link BarChart} for custom being drawn for Card View purposes.
 */

public final class BarChartImpl extends BarChart implements ChartDelegate {

    private ChartDecoration m_axisTitles;
    private ChartDecoration m_chartTitle;
    private float m_scale;
    private ChartWidget m_widget;
    private DisplayData m_displayData;
    private boolean m_includeZeroAxisLeft;
    private boolean m_includeZeroAxisRight;
    private float m_baseValue;
    /**
     * Holds the sizes and offsets computed in calculateOffsets, which onDraw reads back to place
     * the legend, axis titles and chart title.
     */
    private final OffsetHelper offsetHelper = new OffsetHelper();
    /**
     * Minimum offsets in pixels passed to offsetHelper; the top value is replaced by the title
     * height when a title exists.
     */
    private final RectF m_minOffset = new RectF();
    /**
     * Reused for text measurement in calcMinMax so no Rect is allocated on each range calculation.
     */
    private final Rect m_bounds = new Rect();

    public BarChartImpl(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        // The axes are replaced before their renderers are built below, so those renderers bind to
        // these custom axes; setBaseValue later casts to this type.
        mAxisLeft = new YAxisCustomBaseValue(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxisCustomBaseValue(YAxis.AxisDependency.RIGHT);

        mRenderer = new BarChartRendererImpl(this, mAnimator, mViewPortHandler);
        mAxisRendererLeft = new YAxisRendererImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRendererImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        int xAxisPadding = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);
        // onZoomScale later casts this renderer back to XAxisRendererImpl, so it must stay that
        // type.
        mXAxisRenderer = new XAxisRendererImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, true, xAxisPadding);
        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);

        mChartTouchListener = new BarLineChartTouchListenerImpl(this, mViewPortHandler.getMatrixTouch());

        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.COLUMN_CHART));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeight = height;
        // With no height constraint the height comes from the widget, e.g. scale 1.5, widget
        // height 4 and 100 px per row unit give 600 px; this needs m_widget and m_displayData to
        // be set beforehand.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measuredHeight = (int) (m_scale
                    * (float) m_widget.getHeight() * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData));
        }

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        ChartCommon.setChartDimens(this, width, height);
        super.onSizeChanged(width, height, oldw, oldh);
    }

    /** Sets the renderer for the axes titles. */
    public void setAxisTitles(ChartDecoration axisTitles) {
        m_axisTitles = axisTitles;
    }

    /** Sets the renderer for the charts title. */
    public void setChartTitle(ChartDecoration chartTitle) {
        m_chartTitle = chartTitle;
    }

    @Override
    protected void calcMinMax() {
        // Remove the axis space offsets
        mAxisLeft.setSpaceTop(0);
        // Percentage spacing is cleared before super.calcMinMax so the base range is unpadded;
        // padding for value labels is added explicitly below instead.
        mAxisLeft.setSpaceBottom(0);
        mAxisRight.setSpaceTop(0);
        mAxisRight.setSpaceBottom(0);

        Paint labelPaint = getRenderer().getPaintValues();

        // The height of a digit in the value paint, plus 4.5 dp above and below, is taken as the
        // screen height one value label needs.
        labelPaint.getTextBounds("1", 0, 1, m_bounds);

        int fontHeight = m_bounds.height();
        float fontPaddingVertical = Utils.convertDpToPixel(4.5f);
        float labelScreenHeight = fontHeight + 2 * fontPaddingVertical;

        super.calcMinMax();

        // Unless zero is required or a base value is set, ChartUtils adjusts the range. Otherwise
        // the range is stretched to include zero, e.g. min 5 and max 40 become 0 to 40, and min
        // -30 and max -2 become -30 to 0.
        if (!m_includeZeroAxisLeft && m_baseValue == 0) {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(mAxisLeft);
        } else {
            if (mAxisLeft.mAxisMinimum > 0) {
                mAxisLeft.mAxisMinimum = 0;
            } else if (mAxisLeft.mAxisMaximum < 0) {
                mAxisLeft.mAxisMaximum = 0;
            }
        }

        // Extend the axis range to leave room for the value labels
        boolean locationContainsBaseValue = mAxisLeft.mAxisMinimum != 0 && mAxisLeft.mAxisMaximum != 0;
        // The label allowance is converted from pixels to axis units. With range 100, label height
        // 20 px and content height 220 px, only one label height is subtracted when an end sits at
        // zero: 100*20/200 = 10, so a max of 100 becomes 110. When both ends are non-zero, both
        // ends get extra room and two label heights are subtracted.
        mAxisLeft.mAxisRange = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;

        float valueLength = mAxisLeft.mAxisRange * labelScreenHeight /
                (mViewPortHandler.contentHeight() - (locationContainsBaseValue == true ? labelScreenHeight * 2 : labelScreenHeight));

        if (mAxisLeft.mAxisMinimum < 0) {
            mAxisLeft.mAxisMinimum -= valueLength;
        }
        if (mAxisLeft.mAxisMaximum > 0) {
            mAxisLeft.mAxisMaximum += valueLength;
        }
        mAxisLeft.mAxisRange = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;

        // Same zero-inclusion and label padding as the left axis, computed independently for the
        // right axis.
        if (!m_includeZeroAxisRight && m_baseValue == 0) {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(mAxisRight);
        } else {
            if (mAxisRight.mAxisMinimum > 0) {
                mAxisRight.mAxisMinimum = 0;
            } else if (mAxisRight.mAxisMaximum < 0) {
                mAxisRight.mAxisMaximum = 0;
            }
        }

        locationContainsBaseValue = mAxisRight.mAxisMinimum != 0 && mAxisRight.mAxisMaximum != 0;
        mAxisRight.mAxisRange = mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum;

        valueLength = mAxisRight.mAxisRange * labelScreenHeight /
                (mViewPortHandler.contentHeight() - (locationContainsBaseValue == true ? labelScreenHeight * 2 : labelScreenHeight));

        if (mAxisRight.mAxisMinimum < 0) {
            mAxisRight.mAxisMinimum -= valueLength;
        }
        if (mAxisRight.mAxisMaximum > 0) {
            mAxisRight.mAxisMaximum += valueLength;
        }
        mAxisRight.mAxisRange = mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum;
    }

    @Override
    public void calculateOffsets() {
        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null) {
            int width = getMeasuredWidth();
            // Legend truncation needs the real width, which is 0 until the view has been measured.
            if (width != 0) {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, width);
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        // Save min offset, as it is cleared below when a title is shown
        float previousMinOffset = mMinOffset;

        // Set minimal offsets prior to super call calculating the charts offset
        float minimumOffset = Utils.convertDpToPixel(mMinOffset);
        m_minOffset.left = minimumOffset;
        m_minOffset.top = minimumOffset;
        m_minOffset.right = minimumOffset;
        m_minOffset.bottom = minimumOffset;

        // With a title, set the min offset to 0 prior to the super call
        boolean hasTitle = m_widget != null && m_widget.getTitle() != null;
        if (hasTitle) {
            setMinOffset(0);
        }

        // The order matters: base offsets first, then vertical and legend adjustments, then
        // offsetHelper, and finally the matrices, so the transforms use the final content
        // rectangle.
        super.calculateOffsets();

        ChartUtils.recalculateVerticalOffsets(this);

        calculateLegendOffsets(offsetHelper.legendSize);

        if (hasTitle) {
            // Restore minimum offsets
            setMinOffset(previousMinOffset);
            // Compute the height of the title and set it as offset
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);

        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The legend offset is changed only for the base draw so the legend clears the title, then
        // reset so later offset calculations see the original value.
        float originalLegendOffset = ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);

        // Do not draw markers while drawing the chart itself
        mDrawMarkers = false;

        // Markers are suppressed here and drawn after the titles, so they end up on top of every
        // decoration.
        super.onDraw(canvas);

        ChartUtils.resetFakeOffset(getLegend(), originalLegendOffset);

        // Draw the axis titles.
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);

        // Draw the chart title.
        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        // Draw the markers on top
        mDrawMarkers = true;
        drawMarkers(canvas);
    }

    /** Sets the display data. */
    public void setDisplayData(DisplayData displayData) {
        Assume.notNull(displayData);
        m_displayData = displayData;
    }

    @Override
    public void onZoomScale(float scale, ChartWidget widget) {
        // The scale, widget and display data are stored first because the label, legend and title
        // initialisation below read them.
        m_scale = scale;
        m_widget = widget;

        ((XAxisRendererImpl) mXAxisRenderer).setIsNumeric(!widget.isXAxisNonNumeric());

        // Requires chart data to be set already, since setValueTextSize dereferences getData().
        setValueTextSize(scale);

        ChartUtils.initializeAxisLabels(this, m_scale, m_widget, m_displayData, getResources(), false);

        ChartUtils.initializeLegend(m_widget, getLegend(), m_displayData, m_scale,
                getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        m_axisTitles.onZoomScale(scale, m_displayData);

        // Run last so the chart recomputes ranges and offsets with the new text sizes, labels and
        // legend.
        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean isH) {
        // The legend is always centered horizontally at the bottom.
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    public void setIncludeZeroAxisLeft(boolean includeZeroAxisLeft) {
        m_includeZeroAxisLeft = includeZeroAxisLeft;
    }

    public void setIncludeZeroAxisRight(boolean includeZeroAxisRight) {
        m_includeZeroAxisRight = includeZeroAxisRight;
    }

    void setBaseValue(float baseValue) {
        // A non-zero base value makes calcMinMax always force zero into both axis ranges, whatever
        // the include-zero flags say.
        m_baseValue = baseValue;
        ((YAxisCustomBaseValue) mAxisLeft).setBaseValue(m_baseValue);
        ((YAxisCustomBaseValue) mAxisRight).setBaseValue(m_baseValue);
    }

    private void setValueTextSize(float scale) {
        // At density 2 and scale 1.5 this gives 17*2*1.5 = 51 px. BarData takes the size in dp, so
        // it receives 25.5 dp. The renderer's paint is set directly in pixels, so calcMinMax
        // measures labels at the new size.
        float px = Utils.convertDpToPixel(17f) * scale;

        BarData barData = getData();
        barData.setValueTextSize(Utils.convertPixelsToDp(px));

        Paint p = getRenderer().getPaintValues();
        p.setTextSize(px);
    }
}
