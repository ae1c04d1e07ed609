package com.cytefen.android.activity.dashboard.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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

import java.util.List;

/**
 * Subclass of HorizontalBarChart that customizes the rendering.
 *
 * We add support for drawing decorations around the axes (like labels) and have custom drawing for the value labels in
 * each bar.
 */
public class HorizontalBarChartImpl extends HorizontalBarChart implements ChartDelegate
{
    private float m_scale;
    private ChartDecoration m_axisTitles;
    private ChartDecoration m_chartTitle;
    private DisplayData m_displayData;

    /**
     * When set, the axis min and max are adjusted to include zero instead of being
     * adjusted to show a bar for every data point.
     */
    private boolean m_includeZeroAxisLeft;

    /**
     * @see {@link #m_includeZeroAxisLeft} for details.
     */
    private boolean m_includeZeroAxisRight;

    private float m_baseValue;

    private final OffsetHelper offsetHelper = new OffsetHelper();
    private final RectF m_minOffset = new RectF();
    private final Rect m_bounds = new Rect();
    private ChartWidget m_widget;

    public HorizontalBarChartImpl(Context context)
    {
        this(context, null, 0);
    }

    public HorizontalBarChartImpl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init()
    {
        super.init();

        // These replace the axes built by super.init(). The axis renderers below must be created
        // after this so that they hold these axes.
        mAxisLeft = new YAxisCustomHeightSpace(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxisCustomHeightSpace(YAxis.AxisDependency.RIGHT);
        mRenderer = new HorizontalBarChartRendererImpl(this, mAnimator, mViewPortHandler);
        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);

        final int paddingBetweenAxisLabelAndBar = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);
        mAxisRendererLeft = new YAxisRendererHorizontalBarChartImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer, paddingBetweenAxisLabelAndBar);
        mAxisRendererRight = new YAxisRendererHorizontalBarChartImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer, paddingBetweenAxisLabelAndBar);
        mXAxisRenderer = new XAxisRendererHorizontalBarChartImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);

        mChartTouchListener = new BarLineChartTouchListenerImpl(this, mViewPortHandler.getMatrixTouch());
        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.BAR_CHART));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            // With no height limit, the height follows the widget's row span. For example, a scale
            // of 1.5, a height of 4 and 30 px per unit give 180 px.
            desiredHeight = (int) (m_scale * m_widget.getHeight() * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData));
        }

        setMeasuredDimension(resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(desiredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        ChartCommon.setChartDimens(this, w, h);

        super.onSizeChanged(w, h, oldw, oldh);

        // The min and max depend on the content width, which is only known after the size changes,
        // so they are redone before the offsets.
        calcMinMax();
        calculateOffsets();
    }

    @Override
    protected void calcMinMax()
    {
        // Zeroed so that the only room beyond the data is what recalculateAxis adds for the value
        // labels.
        mAxisLeft.setSpaceTop(0f);
        mAxisLeft.setSpaceBottom(0f);
        mAxisRight.setSpaceBottom(0f);
        mAxisRight.setSpaceTop(0f);

        final List<IBarDataSet> sets = getBarData().getDataSets();
        int setCount = getBarData().getDataSetCount();

        // Depending on the values of the axis, we may need to adjust the min and max for both axes to
        // allow space between the ends of the axes and the value labels.
        // Find the longest formatted value label for non-negative and for negative values.

        String maxLabel = null;
        String minLabel = null;

        for (int setIndex = 0; setIndex < setCount; setIndex++)
        {
            final IBarDataSet set = sets.get(setIndex);

            final IValueFormatter valueFormatter = set.getValueFormatter();

            final int entryCount = set.getEntryCount();
            for (int i = 0; i < entryCount; i++)
            {
                final BarEntry entry = set.getEntryForIndex(i);
                // The label and its sign come from the value shifted by m_baseValue, so a bar
                // below the base value can still count as non-negative.
                final float value = entry.getY() + m_baseValue;

                final String label = valueFormatter.getFormattedValue(value, entry, setIndex, mViewPortHandler);
                if (value >= 0f)
                {
                    // The longest label is judged by character count, not drawn width, and the
                    // first label wins a tie.
                    if (maxLabel == null || maxLabel.length() < label.length())
                    {
                        maxLabel = label;
                    }
                }
                else
                {
                    if (minLabel == null || minLabel.length() < label.length())
                    {
                        minLabel = label;
                    }
                }
            }
        }

        // This is the paint that draws the value labels, and its size comes from
        // setValueTextSize().
        final Paint p = getRenderer().getPaintValues();
        // This is 5 dp on each side of a label, in pixels.
        final float extraSpace = Utils.convertDpToPixel(5f) * 2; // value label padding

        // Call super to recalculate the axis min and max.
        super.calcMinMax();

        // Recalculate the axis min and max so that there will be room at the end of each axis for the value labels.
        recalculateAxis(mAxisLeft, p, extraSpace, maxLabel, minLabel, m_includeZeroAxisLeft);
        recalculateAxis(mAxisRight, p, extraSpace, maxLabel, minLabel, m_includeZeroAxisRight);
    }

    private void recalculateAxis(YAxis yAxis, Paint p, float extraSpace, String maxLabel, String minLabel, boolean includeZero)
    {
        // Avoid a divide by zero.
        final float contentWidth = mViewPortHandler.contentWidth();
        // Before layout the content width is zero, so the axis keeps the min and max from
        // super.calcMinMax().
        if (contentWidth <= Float.MIN_VALUE)
        {
            return;
        }

        // Adjust the axis minimum and maximum, depending on the values, so that we will see bars for any values.
        // For charts with a baseValue or with include zero set, the min and max are extended to 0 instead.
        if (includeZero || m_baseValue != 0.0f)
        {
            // If the minimum is positive then so is the maximum, so at most one end is moved to
            // zero.
            if (yAxis.mAxisMinimum > 0)
            {
                yAxis.mAxisMinimum = 0;
            }
            else if (yAxis.mAxisMaximum < 0)
            {
                yAxis.mAxisMaximum = 0;
            }
        }
        else
        {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(yAxis);
        }

        final float axisMinimum = yAxis.mAxisMinimum;
        final float axisMaximum = yAxis.mAxisMaximum;
        yAxis.mAxisRange = axisMaximum - axisMinimum;

        float contentWidthForValues = contentWidth;

        // The value labels on each axis shouldn't occupy more than 90% of the visible area.
        contentWidthForValues *= 0.9f;

        // If there are positive and negative values on the axis, the space is shared by labels on both ends,
        // so cut it in half.
        if (axisMaximum > 0 && axisMinimum < 0)
        {
            // For example, a 1000 px content width leaves 900 px, or 450 px for each end.
            contentWidthForValues /= 2f;
        }

        // Space needed for the label at the min end
        float minRange = 0f;
        if (axisMinimum < 0)
        {
            if (minLabel == null)
            {
                // With no negative label, the integer part of the axis end is measured instead,
                // truncated toward zero.
                minLabel = Integer.toString((int) (axisMinimum));
            }

            p.getTextBounds(minLabel, 0, minLabel.length(), m_bounds);
            // Capped so that a very long label cannot push the denominator below to zero or
            // negative.
            minRange = Math.min(contentWidthForValues, m_bounds.width() + extraSpace);
        }

        // Space needed for the label at the max end
        float maxRange = 0f;
        if (axisMaximum > 0)
        {
            if (maxLabel == null)
            {
                maxLabel =  Integer.toString((int) (axisMaximum));
            }

            p.getTextBounds(maxLabel, 0, maxLabel.length(), m_bounds);
            maxRange = Math.min(contentWidthForValues, m_bounds.width() + extraSpace);
        }

        // Extend the min and max, so that the labels of the max and min values fall within the visible area.
        if (minRange != 0)
        {
            // The denominator stays positive: each range is capped at 0.9 of the content width, or
            // at 0.45 when both are set. For example, with a range of 100, a width of 1000 px and
            // a maxRange of 100 px, the maximum grows by about 11.1, which is about 100 px at the
            // new scale of 9 px per unit.
            final float minValue = yAxis.mAxisRange * minRange / (mViewPortHandler.contentWidth() - minRange - maxRange);
            yAxis.mAxisMinimum = axisMinimum - minValue;
        }
        if (maxRange != 0)
        {
            final float maxValue = yAxis.mAxisRange * maxRange / (mViewPortHandler.contentWidth() - minRange - maxRange);
            yAxis.mAxisMaximum = axisMaximum + maxValue;
        }
        yAxis.mAxisRange = yAxis.mAxisMaximum - yAxis.mAxisMinimum;
    }

    /**
     * Set the axis titles.
     * @param titles decorator to draw the titles.
     */
    public void setAxisTitles(ChartDecoration titles)
    {
        m_axisTitles = titles;
    }

    /**
     * Set chart title.
     */
    public void setChartTitle(ChartDecoration title)
    {
        m_chartTitle = title;
    }

    @Override
    public void calculateOffsets()
    {
        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null)
        {
            // Once the view has been measured, truncate the legend to fit the width and recompute its dimensions.
            final int width = getMeasuredWidth();
            if (width != 0)
            {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, width);
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        // We use a separate m_minOffset value, since we will change the value for title padding that shouldn't be saved in
        // mMinOffset, so it doesn't double-up when this is called multiple times.
        final float extraOffsets = mMinOffset;
        float minOffset = Utils.convertDpToPixel(extraOffsets);
        // Rebuilt from mMinOffset on every call, so the title padding added below never
        // accumulates.
        m_minOffset.left = m_minOffset.top = m_minOffset.right = m_minOffset.bottom = minOffset;

        final boolean hasTitle = m_widget != null && m_widget.getTitle() != null;
        if (hasTitle)
        {
            // Temporarily drop the minimum offset while the base offsets are calculated.
            setMinOffset(0.0f);
        }

        // The unrotated label width is used for the x-axis offset calculation.
        mXAxis.mLabelRotatedWidth = mXAxis.mLabelWidth;

        super.calculateOffsets();
        // This fills offsetHelper.legendSize, which offsetHelper.calculateOffsets() reads below.
        calculateLegendOffsets(offsetHelper.legendSize);

        if (hasTitle)
        {
            // Restore the minimum offset.
            setMinOffset(extraOffsets);

            // Leave room at the top for the title.
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);


        // These need to be called any time the offsets change, after all offsets have been calculated.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Prevent the markers from drawing now.
        mDrawMarkers = false;

        super.onDraw(canvas);

        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        // Both decorations are drawn without a null check, so they must be set before the first
        // draw.
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);

        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        // Delayed drawing of the markers, so that they are on top.
        mDrawMarkers = true;
        drawMarkers(canvas);
    }

    /**
     * Update the chart with the new display data. This is used to display refreshed data for this chart.
     */
    public void setDisplayData(DisplayData displayData)
    {
        Assume.notNull(displayData);
        m_displayData = displayData;
    }

    @Override
    public void onZoomScale(float scale, ChartWidget widget)
    {
        m_scale = scale;
        // The widget is stored for onMeasure() and calculateOffsets(). This method needs the
        // display data and axis titles to be set already.
        m_widget = widget;

        ((YAxisRendererHorizontalBarChartImpl)mAxisRendererRight).setIsNumeric(!widget.isXAxisNonNumeric());
        ((YAxisRendererHorizontalBarChartImpl)mAxisRendererLeft).setIsNumeric(!widget.isXAxisNonNumeric());

        // The text size is set before notifyDataSetChanged(), so calcMinMax() measures the value
        // labels at the new size.
        setValueTextSize(scale);

        ChartUtils.initializeAxisLabels(this, scale, widget, m_displayData, getResources(), true);
        ChartUtils.initializeLegend(widget, getLegend(), m_displayData, m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        m_axisTitles.onZoomScale(scale, m_displayData);

        // Refresh the chart for the new scale.
        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean labelYOffset)
    {
        if (labelYOffset)
        {
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        }
        else
        {
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        }
    }

    /** Sets the LHS axis min and max to include zero, so the base line will always be visible. */
    public void setIncludeZeroAxisLeft(boolean include)
    {
        m_includeZeroAxisLeft = include;
    }

    /** Sets the RHS axis min and max to include zero, so the base line will always be visible. */
    public void setIncludeZeroAxisRight(boolean include)
    {
        m_includeZeroAxisRight = include;
    }

    /** Set the base value for both the left and right axis. */
    void setBaseValue(float baseValue)
    {
        m_baseValue = baseValue;

        // Set the base value in both axes, so that it can be used inside YAxisCustomHeightSpace
        ((YAxisCustomHeightSpace) mAxisLeft).setBaseValue(baseValue);
        ((YAxisCustomHeightSpace) mAxisRight).setBaseValue(baseValue);
    }

    /**
     * Set the value text size to follow the scale. Called when zoomed in or out.
     * @param zoom: Float scale factor.
     */
    private void setValueTextSize(float zoom)
    {
        // BarData takes the size in dp, but the paint takes pixels. For example, a zoom of 2 at 2
        // px per dp gives 68 px.
        final float fontPixelSize = Utils.convertDpToPixel(17) * zoom;

        final BarData data = getData();
        data.setValueTextSize(Utils.convertPixelsToDp(fontPixelSize));

        // Change the size of the value drawn at the end of the bar.
        getRenderer().getPaintValues().setTextSize(fontPixelSize);
    }
}
