/*
 * Pie chart view that plugs this package's renderer, legend renderer, touch filter and gesture
 * metrics into the library chart, and makes room for a legend, axis titles and a chart title.
 * onZoomScale stores the scale and widget that onMeasure and calculateOffsets later read, so it
 * must run after setDisplayData, setChartTitle and setData. calculateOffsets measures the legend's
 * space by laying out twice, once without the legend and once with it. It passes that space to
 * OffsetHelper and then sizes the pie's circle box. onDraw draws the library chart and then the
 * two decorations at the offsets the helper computes.
 */
package com.cytefen.android.dashboards.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment;
import com.github.mikephil.charting.components.Legend.LegendOrientation;
import com.github.mikephil.charting.components.Legend.LegendVerticalAlignment;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.view.ChartDelegate;
import com.cytefen.android.dashboards.view.DisplayDataAccessor;
import com.cytefen.android.dashboards.view.WidgetDisplayUtilKt;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PieChartImpl extends PieChart implements ChartDelegate {
    /**
     * Shared between layout and drawing: calculateOffsets fills its legend size, and onDraw reads
     * its title and axis-title offsets.
     */
    public final OffsetHelper offsetHelper = new OffsetHelper();

    public ChartDecoration m_chartTitle;
    public ChartDecoration m_axisTitles;
    public ChartWidget m_widget;
    public DisplayData m_displayData;

    public final RectF m_minOffset = new RectF();

    /**
     * Zoom factor from onZoomScale; it multiplies the unbounded measured height and the text
     * sizes, and stays 0 until the first call.
     */
    public float m_scale;

    public PieChartImpl(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        // These replace the defaults that super.init() created, so the library uses the custom
        // renderer, legend renderer and touch filter instead.
        mRenderer = new PieChartRendererImpl(this, mAnimator, mViewPortHandler);
        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);
        mChartTouchListener = new PieRadarChartTouchListenerImpl(this);
        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.PIE_CHART));
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With no height limit from the parent, the height comes from the widget's height in row
        // units. For example, scale 1.5 times 4 units times 20 px per unit gives 120 px. This
        // needs m_widget and m_displayData to be set already.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) (m_scale
                    * m_widget.getHeight()
                    * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData));
        }

        // resolveSizeAndState keeps an exact parent size and caps the size at an at-most bound.
        setMeasuredDimension(
                resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize, heightMeasureSpec, 0));
    }

    public void setChartTitle(ChartDecoration chartTitle) {
        m_chartTitle = chartTitle;
    }

    public void setAxisTitles(ChartDecoration axisTitles) {
        if (m_axisTitles == null) {
            m_axisTitles = ChartDecoration.builder(getResources(), m_displayData).build();
        }
    }

    @Override
    public void setData(PieData data) {
        // Holds one flag per slice, flattened across all data sets in order; the renderer reads it
        // by position as it draws labels, so the order must match the slice order.
        List<Boolean> darkness = new ArrayList<>();
        for (IPieDataSet dataSet : data.getDataSets()) {
            List<Integer> colors = new ArrayList<>();
            for (int i = 0, count = dataSet.getEntryCount(); i < count; ++i) {
                darkness.add(ColorUtil.isColorDark(dataSet.getColor(i)));
                // Each slice's value text gets a colour chosen against that slice's own colour.
                colors.add(WidgetDisplayUtilKt.getWidgetLabelTextColor(getContext(), dataSet.getColor(i)));
            }

            dataSet.setValueTextColors(colors);
        }

        ((PieChartRendererImpl) mRenderer).setColorDarkness(darkness);

        // The darkness list goes to the renderer before the data reaches the library.
        super.setData(data);
    }

    @Override
    public void calculateOffsets() {
        // A zero width means the view is not laid out yet, so there is nothing to size.
        if (mViewPortHandler.getChartWidth() == 0) {
            return;
        }

        // The legend is switched off, and a vertical legend is centred, so that the first layout
        // pass below measures the chart without it; both are restored further down.
        boolean legendEnabled = mLegend.isEnabled();
        mLegend.setEnabled(false);
        boolean vertical = LegendOrientation.VERTICAL == mLegend.getOrientation();
        LegendVerticalAlignment verticalAlignment = mLegend.getVerticalAlignment();
        if (vertical) {
            mLegend.setVerticalAlignment(LegendVerticalAlignment.CENTER);
        }

        // Truncate values to make sure legend fits in the widget
        if (m_widget != null
                && m_widget.getLegend() != null
                && m_widget.getLegend().getLegendFormat() != null) {

            int widgetWidth = getMeasuredWidth();
            if (widgetWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, widgetWidth);
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }


        // First pass: offsets without the legend. Second pass below: offsets with it. The per-side
        // difference is the legend's size; for example right offsets of 10 and then 90 give a
        // legend size of 80 on the right.
        super.calculateOffsets();

        float left = mViewPortHandler.offsetLeft();
        float top = mViewPortHandler.offsetTop();
        float right = mViewPortHandler.offsetRight();
        float bottom = mViewPortHandler.offsetBottom();

        mLegend.setEnabled(legendEnabled);
        mLegend.calculateDimensions(mLegendRenderer.getLabelPaint(), mViewPortHandler);

        super.calculateOffsets();

        offsetHelper.legendSize.left = mViewPortHandler.offsetLeft() - left;
        offsetHelper.legendSize.top = mViewPortHandler.offsetTop() - top;
        offsetHelper.legendSize.right = mViewPortHandler.offsetRight() - right;
        offsetHelper.legendSize.bottom = mViewPortHandler.offsetBottom() - bottom;

        // mMinOffset is in dp, so it is converted to pixels and used as the same margin on all
        // four sides.
        final float extraOffsets = Utils.convertDpToPixel(mMinOffset);
        m_minOffset.left = extraOffsets;
        m_minOffset.top = extraOffsets;
        m_minOffset.right = extraOffsets;
        m_minOffset.bottom = extraOffsets;

        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);

        // Shrinks the content area by the extra offsets that onZoomScale sets (1 on top, 2 on the
        // bottom).
        RectF contentRect = mViewPortHandler.getContentRect();
        contentRect.left += getExtraLeftOffset();
        contentRect.top += getExtraTopOffset();
        contentRect.right -= getExtraRightOffset();
        contentRect.bottom -= getExtraBottomOffset();

        // A half pie draws only the upper half of its circle, so the box is stretched downward to
        // let that circle grow. A wide box doubles its height: 300 by 100 becomes 300 by 200,
        // which gives a diameter of 200 and a half disc 100 tall that fills the original box. Any
        // other box grows by a quarter of its height. This needs m_widget to be set.
        final boolean isHalf = !m_widget.getSeries().isEmpty() && m_widget.getSeries().get(0).isHalf();
        if (isHalf) {
            if (contentRect.width() > contentRect.height()) {
                contentRect.bottom += contentRect.height();
            } else {
                contentRect.bottom += contentRect.height() / 4;
            }
        }

        // The pie is a circle, so the smaller side of the box limits its diameter.
        float diameter = Math.min(contentRect.width(), contentRect.height());
        float circleRadius = diameter / 2f;

        MPPointF center = getCenterOffsets();
        // The box is pulled in by the selection shift on each side, so a highlighted slice pushed
        // outward still fits inside the circle area.
        float shift = mData.getDataSet().getSelectionShift();

        RectF circleBox = getCircleBox();
        circleBox.set(
                center.x - circleRadius + shift,
                center.y - circleRadius + shift,
                center.x + circleRadius - shift,
                center.y + circleRadius - shift);

        // Returns the pooled point taken from getCenterOffsets.
        MPPointF.recycleInstance(center);

        if (vertical) {
            mLegend.setVerticalAlignment(verticalAlignment);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        ChartCommon.setChartDimens(this, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Temporarily force the legend to expand to the needed height so that it's not clipped
        float offset = ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);
        super.onDraw(canvas);

        // undo legend fake-expansion
        ChartUtils.resetFakeOffset(getLegend(), offset);

        // The decoration offsets are recomputed on every draw from the current viewport, and the
        // axis titles are drawn before the title offsets are computed. Both decorations must be
        // non-null here.
        offsetHelper.computeDecorationOffsets(mViewPortHandler);

        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);

        offsetHelper.computeTitleOffsets(mViewPortHandler);

        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);
    }

    public void setDisplayData(DisplayData displayData) {
        m_displayData = Assume.notNull(displayData);
    }

    @Override
    public void onZoomScale(float newScale, ChartWidget chartWidget) {
        m_scale = newScale;
        m_widget = chartWidget;
        setValueTextSize(m_scale);

        ChartUtils.initializeLegend(
                m_widget, getLegend(), m_displayData, m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        m_chartTitle.onZoomScale(m_scale, m_displayData);
        m_axisTitles.onZoomScale(m_scale, m_displayData);

        setExtraTopOffset(1);
        setExtraBottomOffset(2);

        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean disablePlotRect) {
        // When the plot rectangle is disabled, the legend runs horizontally and centred under the
        // chart; otherwise it stacks vertically at the top right.
        if (disablePlotRect) {
            legend.setHorizontalAlignment(LegendHorizontalAlignment.CENTER);
            legend.setVerticalAlignment(LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(LegendOrientation.HORIZONTAL);
        } else {
            legend.setHorizontalAlignment(LegendHorizontalAlignment.RIGHT);
            legend.setVerticalAlignment(LegendVerticalAlignment.TOP);
            legend.setOrientation(LegendOrientation.VERTICAL);
        }
    }

    @Override
    public float getRequiredLegendOffset() {
        // Asks for no extra legend offset, since calculateOffsets measures the legend's space
        // itself.
        return 0;
    }

    private void setValueTextSize(float scale) {
        ((PieChartRenderer) mRenderer).getPaintEntryLabels().setTextSize(Utils.convertDpToPixel(13) * scale);
        // The data set takes its value text size in dp, so 17 dp is scaled in pixels and converted
        // back; a scale of 2 gives 34 dp.
        getData().getDataSet().setValueTextSize(Utils.convertPixelsToDp(Utils.convertDpToPixel(17) * scale));
    }
}
