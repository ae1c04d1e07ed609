/*
 * Draws a horizontal bar chart on top of MPAndroidChart's HorizontalBarChart, with its own axes,
 * renderers, legend renderer and touch listener installed during init. onZoomScale stores the
 * widget and scale, styles the value text, axis labels and legend, and then asks for a full
 * recalculation. calcMinMax widens each axis so the longest positive and negative value labels fit
 * beside their bars. calculateOffsets reserves room for the legend, axis titles and chart title
 * through the shared OffsetHelper, and onDraw later reads that helper back to paint those
 * decorations. The code expects setDisplayData, setAxisTitles and setChartTitle before
 * onZoomScale, and onZoomScale before the first measure or draw, because those paths use the
 * fields without null checks.
 */
package com.cytefen.android.dashboards.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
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

import java.util.List;

public class HorizontalBarChartImpl extends HorizontalBarChart implements ChartDelegate
{
    public ChartDecoration m_axisTitles;
    public DisplayData m_displayData;
    public ChartDecoration m_chartTitle;
    /**
     * Whether zero must stay inside the left axis range even when the data lies entirely on one
     * side of it.
     */
    public boolean m_includeZeroAxisLeft;
    public boolean m_includeZeroAxisRight;
    /**
     * Added to each entry's y before formatting in calcMinMax, and passed to both axes in
     * setBaseValue.
     */
    public float m_baseValue;
    public ChartWidget m_widget;
    /**
     * Zoom factor from onZoomScale; it scales the unspecified measured height and the value text
     * size.
     */
    public float m_scale;

    /**
     * Filled in calculateOffsets (legend size, final offsets) and reused in onDraw to place axis
     * titles and the chart title.
     */
    public final OffsetHelper offsetHelper = new OffsetHelper();
    /**
     * Per-side minimum offsets in pixels that are handed to offsetHelper; they are rewritten on
     * every calculateOffsets.
     */
    public final RectF m_minOffset = new RectF();
    /**
     * Scratch rectangle for measuring label text, reused across calls.
     */
    public final Rect m_bounds = new Rect();

    public HorizontalBarChartImpl(Context context)
    {
        this(context, null, 0);
    }

    public HorizontalBarChartImpl(Context context, AttributeSet attrs, int defStyle)
    {
       super(context, attrs, defStyle);
    }

    @Override
    public void init()
    {
        // The base init assigns default axes and renderers, so the replacements must come after
        // it. The renderers are built after the axes because they take mAxisLeft and mAxisRight.
        super.init();

        mAxisLeft = new YAxisCustomHeightSpace(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxisCustomHeightSpace(YAxis.AxisDependency.RIGHT);

        mRenderer = new HorizontalBarChartRendererImpl(this, mAnimator, mViewPortHandler);
        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);

        final int axisLabelPadding = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);
        mAxisRendererLeft = new YAxisRendererHorizontalBarChartImpl(mViewPortHandler, mAxisLeft, mLeftAxisTransformer, axisLabelPadding);
        mAxisRendererRight = new YAxisRendererHorizontalBarChartImpl(mViewPortHandler, mAxisRight, mRightAxisTransformer, axisLabelPadding);
        // The x axis renderer uses the left transformer, as the base horizontal chart does for its
        // category axis.
        mXAxisRenderer = new XAxisRendererHorizontalBarChartImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);

        mChartTouchListener = new BarLineChartTouchListenerImpl(this, mViewPortHandler.getMatrixTouch());

        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.BAR_CHART));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // When the height is unspecified, compute it from the widget's row height so the
        // entire dashboard can be scrolled vertically.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            // Example: scale 1.5, widget height 4 and 100 px per row unit give 600 px.
            height = (int) (m_scale * m_widget.getHeight() * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData));
        }

        // resolveSizeAndState still limits the result to the spec's size when the mode is EXACTLY
        // or AT_MOST.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        ChartCommon.setChartDimens(this, w, h);

        super.onSizeChanged(w, h, oldw, oldh);

        // Recompute the axis ranges for the new content size
        calcMinMax();

        // super.onSizeChanged sets up the viewport, so calcMinMax now sees a real content width,
        // and the offsets are then recomputed against the new ranges.
        calculateOffsets();
    }

    @Override
    public void calcMinMax()
    {
        // The padding that percentage-based top and bottom space would add is removed;
        // recalculateAxis adds room for the labels instead.
        mAxisLeft.setSpaceTop(0f);
        mAxisLeft.setSpaceBottom(0f);
        mAxisRight.setSpaceTop(0f);
        mAxisRight.setSpaceBottom(0f);

        final List<IBarDataSet> dataSets = getBarData().getDataSets();

        // Labels are compared by character count, not pixel width, and on a tie the first one
        // found is kept.
        String maxNegLabel = null;
        String maxPosLabel = null;
        final int N = getBarData().getDataSetCount();
        for (int i = 0; i < N; ++i)
        {
            final IBarDataSet barDataSet = dataSets.get(i);
            final ValueFormatter formatter = barDataSet.getValueFormatter();

            final int M = barDataSet.getEntryCount();
            for (int j = 0; j < M; ++j)
            {
                BarEntry entry = barDataSet.getEntryForIndex(j);
                final float value = entry.getY() + m_baseValue;
                final String label = formatter.getBarStackedLabel(value, entry);

                if (value >= 0f)
                {
                    if (maxPosLabel == null || maxPosLabel.length() < label.length())
                        maxPosLabel = label;
                }
                else
                {
                    if (maxNegLabel == null || maxNegLabel.length() < label.length())
                        maxNegLabel = label;
                }
            }
        }

        final Paint paint = getRenderer().getPaintValues();
        // 5 dp of padding on each side of a label.
        final float totalPadding = Utils.convertDpToPixel(5f) * 2;

        // Computes the raw data ranges that recalculateAxis then widens.
        super.calcMinMax();

        recalculateAxis(mAxisLeft, paint, totalPadding, maxPosLabel, maxNegLabel, m_includeZeroAxisLeft);
        recalculateAxis(mAxisRight, paint, totalPadding, maxPosLabel, maxNegLabel, m_includeZeroAxisRight);
    }

    /**
     * Widens the axis so that the label beside the extreme bar on each side gets exactly its own
     * pixel width, capped, outside the data.
     */
    public final void recalculateAxis(final YAxis axis, final Paint paint, final float totalPadding,
                                 final String maxPosLabel, final String maxNegLabel, final boolean includeZero)
    {
        final float contentWidth = mViewPortHandler.contentWidth();
        // Before layout the content width is zero, so nothing is adjusted; onSizeChanged calls
        // calcMinMax again once the size is known.
        if (contentWidth <= Float.MIN_VALUE) return;

        if (!includeZero && m_baseValue == 0f)
        {
            ChartUtils.adjustMinMaxToShowBarForAllDataPoints(axis);
        }
        else
        {
            // Pulls the range out to zero. Example: data from 20 to 80 becomes 0 to 80, so bars
            // start at the zero line.
            if (axis.mAxisMinimum > 0f)
                axis.mAxisMinimum = 0f;
            else if (axis.mAxisMaximum < 0f)
                axis.mAxisMaximum = 0f;
        }

        // Keep the range in sync with the adjusted bounds
        axis.mAxisRange = axis.mAxisMaximum - axis.mAxisMinimum;

        final boolean crossesZero = axis.mAxisMaximum > 0f && axis.mAxisMinimum < 0f;

        // Make sure that end labels fit into the chart area (each side gets half when there's both negative and positive)
        final float maxTextWidth = 0.9f * contentWidth / ((crossesZero) ? 2f : 1f);

        float leftSpace = 0f;
        if (axis.mAxisMinimum < 0)
        {
            // With no label of that sign, the axis bound truncated to an int is measured instead;
            // for example -3.7 is measured as "-3".
            final String leftText = (maxNegLabel != null) ? maxNegLabel : Integer.toString((int) axis.mAxisMinimum);
            paint.getTextBounds(leftText, 0, leftText.length(), m_bounds);
            leftSpace = Math.min(maxTextWidth, m_bounds.width() + totalPadding);
        }

        float rightSpace = 0f;
        if (axis.mAxisMaximum > 0f)
        {
            final String rightText = (maxPosLabel != null) ? maxPosLabel : Integer.toString((int) axis.mAxisMaximum);
            paint.getTextBounds(rightText, 0, rightText.length(), m_bounds);
            rightSpace = Math.min(maxTextWidth, m_bounds.width() + totalPadding);
        }

        if (leftSpace != 0f)
        {
            // Both extensions use the range from before either of them and divide by the width
            // left for the data. Example: range 0 to 100, content 1000 px, rightSpace 80 gives
            // 100*80/920 ≈ 8.7, so the maximum becomes about 108.7 and the extra 8.7 units take
            // exactly 80 px.
            final float minOffset = axis.mAxisRange * leftSpace / (mViewPortHandler.contentWidth() - leftSpace - rightSpace);
            axis.mAxisMinimum = axis.mAxisMinimum - minOffset;
        }

        if (rightSpace != 0f)
        {
            final float maxOffset = axis.mAxisRange * rightSpace / (mViewPortHandler.contentWidth() - leftSpace - rightSpace);
            axis.mAxisMaximum = axis.mAxisMaximum + maxOffset;
        }

        axis.mAxisRange = axis.mAxisMaximum - axis.mAxisMinimum;
    }

    public void setAxisTitles(ChartDecoration axisTitles)
    {
        m_axisTitles = axisTitles;
    }

    public void setChartTitle(ChartDecoration chartTitle)
    {
        m_chartTitle = chartTitle;
    }

    @Override
    public void calculateOffsets()
    {
        // Update legend
        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null)
        {
            // Truncate the legend so it fits within the entire width of the chart
            final int width = getMeasuredWidth();
            // Before measurement the width is zero, and truncating to it would empty the legend
            // text.
            if (width != 0)
            {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, width);

                // Need to re-measure the legend size since the string changed
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        // Temporarily reset the minimum offset (to get the actual data area) then restore it later
        final float minOffset = mMinOffset;
        // Default minimum offset in pixels for all four sides; the top side may be replaced below
        // when there is a title.
        final float minOffsetPx = Utils.convertDpToPixel(minOffset);
        m_minOffset.left = minOffsetPx;
        m_minOffset.top = minOffsetPx;
        m_minOffset.right = minOffsetPx;
        m_minOffset.bottom = minOffsetPx;

        // Reserve space at the top for the chart title
        final boolean hasTitle = m_widget != null && m_widget.getTitle() != null;
        if (hasTitle)
        {
            // With a title, the base class works out offsets with no minimum margin, and the
            // title's top offset is applied afterwards.
            setMinOffset(0.f);
        }

        // Makes the base offset calculation use the unrotated label width for the category axis.
        mXAxis.mLabelRotatedWidth = mXAxis.mLabelWidth;

        super.calculateOffsets();

        // Stores the legend's size in offsetHelper for its final offset calculation.
        calculateLegendOffsets(offsetHelper.legendSize);

        if (hasTitle)
        {
            // Restores the saved minimum so later base-class calls see the usual value.
            setMinOffset(minOffset);
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);

        // Both matrices must be rebuilt last so that value-to-pixel mapping uses the final
        // offsets.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Markers are left out of the base draw and drawn at the end, so they sit above the
        // titles.
        mDrawMarkers = false;
        super.onDraw(canvas);

        // Draw decorations that are not included in MPAndroid's axis/data area
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);

        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        mDrawMarkers = true;
        drawMarkers(canvas);
    }

    public void setDisplayData(DisplayData displayData)
    {
        m_displayData = Assume.notNull(displayData);
    }

    @Override
    public void onZoomScale(float scale, ChartWidget widget)
    {
        m_scale = scale;
        m_widget = widget;

        ((YAxisRendererHorizontalBarChartImpl) mAxisRendererRight).setIsNumeric(!m_widget.isXAxisNonNumeric());
        ((YAxisRendererHorizontalBarChartImpl) mAxisRendererLeft).setIsNumeric(!m_widget.isXAxisNonNumeric());

        // Sets the value text size first, before the labels and legend are set up.
        setValueTextSize(scale);

        ChartUtils.initializeAxisLabels(this, m_scale, m_widget, m_displayData, getResources(), true);
        ChartUtils.initializeLegend(m_widget, getLegend(), m_displayData, m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        m_axisTitles.onZoomScale(scale, m_displayData);

        // The data has the same set of entries regardless of the current zoom scale,
        // just reflect the change.
        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean allowRotation)
    {
        // With rotation allowed the legend is centered horizontally below the chart; otherwise it
        // is a vertical list at the top right.
        if (allowRotation)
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

    public void setIncludeZeroAxisLeft(boolean includeZeroAxisLeft)
    {
        m_includeZeroAxisLeft = includeZeroAxisLeft;
    }

    public void setIncludeZeroAxisRight(boolean includeZeroAxisRight)
    {
        m_includeZeroAxisRight = includeZeroAxisRight;
    }

    /**
     * The same base value is used for label measuring here and by both custom axes.
     */
    public void setBaseValue(float baseValue)
    {
        m_baseValue = baseValue;

        ((YAxisCustomHeightSpace) mAxisLeft).setBaseValue(baseValue);
        ((YAxisCustomHeightSpace) mAxisRight).setBaseValue(baseValue);
    }

    private void setValueTextSize(float scale)
    {
        // The data set takes dp and the paint takes pixels. Example: at density 2 and scale 1, 17
        // dp gives 34 px, and the data set gets 17 back.
        final float pixels = Utils.convertDpToPixel(17) * scale;
        getData().setValueTextSize(Utils.convertPixelsToDp(pixels));
        getRenderer().getPaintValues().setTextSize(pixels);
    }
}
