/*
 * Pie chart view that adds chart and axis titles, custom renderers and touch handling, and sizes
 * itself from dashboard widget data. The owner sets display data, titles and data, then calls
 * onZoomScale. That call stores the widget and scale, sizes text and legend, and triggers a new
 * offset pass. calculateOffsets lays out twice to find the legend's share and hands it to an
 * OffsetHelper to restrain the viewport. It then fits the pie's circle box into the space left.
 * onDraw draws the pie and then the titles in boxes taken from that same layout.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.cytefen.android.activity.dashboard.view.ChartDelegate;
import com.cytefen.android.activity.dashboard.view.DisplayData;
import com.cytefen.android.activity.dashboard.view.DisplayDataAccessor;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.chart.Location;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PieChartImpl extends PieChart implements ChartDelegate {

    /**
     * Zoom scale from the last onZoomScale call, used for the derived height and for text sizes.
     */
    private float m_scale;
    private ChartWidget m_widget;
    private DisplayData m_displayData;
    private ChartDecoration m_chartTitle;
    private ChartDecoration m_axisTitles;
    private final OffsetHelper offsetHelper = new OffsetHelper();
    /**
     * Minimum margin on each side, refilled from mMinOffset on every offset pass.
     */
    private final RectF m_minOffset = new RectF();

    public PieChartImpl(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the defaults built by super.init(); setData later casts mRenderer back to
        // PieChartRendererImpl.
        mRenderer = new PieChartRendererImpl(this, mAnimator, mViewPortHandler);
        mLegendRenderer = new LegendRendererImpl(mViewPortHandler, mLegend);
        mChartTouchListener = new PieRadarChartTouchListenerImpl(this);
        setOnChartGestureListener(new OnChartGestureListenerImpl(Label.PIE_CHART));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // without a height constraint, derive the height from the widget's row height
        final int height = measuredHeightMode == MeasureSpec.UNSPECIFIED
                ? (int) (m_scale * m_widget.getHeight() * DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData))
                : measuredHeightSpecSize;

        // Each size is resolved against its spec, so an AT_MOST height can cap the derived one.
        // The unspecified branch needs m_widget from onZoomScale: scale 1.5, widget height 2 and
        // 100 pixels per row unit give 300 pixels.
        setMeasuredDimension(
                resolveSizeAndState(measuredWidthSpecSize, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    public void setChartTitle(ChartDecoration title) {
        m_chartTitle = title;
    }

    public void setAxisTitles(ChartDecoration axisTitles) {
        if (m_axisTitles == null) {
            // this is essentially a pretty "NULL" object
            m_axisTitles = ChartDecoration.builder(getResources(), m_displayData).build();
        }
    }

    @Override
    public void setData(PieData data) {
        // One darkness flag per entry, flattened across all data sets in entry order, and handed
        // to the renderer before the base class takes the data.
        final List<Boolean> dark = new ArrayList<>();
        for (IPieDataSet set : data.getDataSets()) {
            final List<Integer> labelColors = new ArrayList<>();
            for (int i = 0, c = set.getEntryCount(); i < c; ++i) {
                dark.add(ColorUtil.isColorDark(set.getColor(i)));
                // White text on dark slices and black on light ones keep value labels readable.
                labelColors.add(ColorUtil.isColorDark(set.getColor(i)) ? Color.WHITE : Color.BLACK);
            }
            set.setValueTextColors(labelColors);
        }
        ((PieChartRendererImpl) mRenderer).setColorDarkness(dark);
        super.setData(data);
    }

    @Override
    public void calculateOffsets() {

        // A zero width means the view has not been sized yet, so there is nothing to lay out.
        if (mViewPortHandler.getChartWidth() == 0.0f) {
            return;
        }

        // measure the offsets without the legend first, to find out how much space the legend takes
        boolean wasVisible = mLegend.isEnabled();
        mLegend.setEnabled(false);
        boolean isLegendVertical = Legend.LegendOrientation.VERTICAL == mLegend.getOrientation();
        Legend.LegendVerticalAlignment originalVerticalAlignment = mLegend.getVerticalAlignment();
        // A vertical legend is centred only for this measurement and gets its own alignment back
        // at the end.
        if (isLegendVertical) {
            mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        }
        if (m_widget != null
                && m_widget.getLegend() != null
                && m_widget.getLegend().getLegendFormat() != null) {
            int measuredWidth = getMeasuredWidth();
            // Truncation waits until the view has a measured width, and the legend dimensions are
            // recomputed with the shortened labels.
            if (measuredWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(this, m_widget.getLegend().getLegendFormat(), m_displayData, measuredWidth);
                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }
        // First pass, with the legend disabled: these offsets hold everything except the legend.
        super.calculateOffsets();
        float leftOffset = mViewPortHandler.offsetLeft();
        float topOffset = mViewPortHandler.offsetTop();
        float rightOffset = mViewPortHandler.offsetRight();
        float bottomOffset = mViewPortHandler.offsetBottom();

        mLegend.setEnabled(wasVisible);
        mLegend.calculateDimensions(mLegendRenderer.getLabelPaint(), mViewPortHandler);
        // reset the hacky calculateOffsets calls before performing our own calculations
        super.calculateOffsets();
        // The difference between the two passes is the legend's share on each side. OffsetHelper
        // removes it from the offsets and adds it back when placing the chart title.
        offsetHelper.legendSize.left = mViewPortHandler.offsetLeft() - leftOffset;
        offsetHelper.legendSize.top = mViewPortHandler.offsetTop() - topOffset;
        offsetHelper.legendSize.right = mViewPortHandler.offsetRight() - rightOffset;
        offsetHelper.legendSize.bottom = mViewPortHandler.offsetBottom() - bottomOffset;
        // mMinOffset is in dp, and the same pixel margin applies to all four sides.
        float margin = Utils.convertDpToPixel(mMinOffset);
        m_minOffset.left = margin;
        m_minOffset.top = margin;
        m_minOffset.right = margin;
        m_minOffset.bottom = margin;
        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);
        // The extra offsets and the half-pie extension are applied to the handler's content rect
        // after the viewport is restrained, and before its centre is read.
        RectF contentRect = mViewPortHandler.getContentRect();
        contentRect.left += getExtraLeftOffset();
        contentRect.top += getExtraTopOffset();
        contentRect.right -= getExtraRightOffset();
        contentRect.bottom -= getExtraBottomOffset();
        // if the series is a half pie, extend the content area downwards
        if (!m_widget.getSeries().isEmpty() && m_widget.getSeries().get(0).isHalf()) {
            // A wide area doubles in height, so the diameter can reach past the short side; e.g.
            // 400 by 150 becomes 400 by 300, giving diameter 300 instead of 150. Otherwise the
            // height grows by a quarter.
            if (contentRect.width() > contentRect.height()) {
                contentRect.bottom += contentRect.height();
            } else {
                contentRect.bottom += contentRect.height() / 4;
            }
        }
        float diameter = Math.min(contentRect.width(), contentRect.height());
        float radius = diameter / 2.f;
        MPPointF c = getCenterOffsets();
        // The box is inset by the selection shift on every side, so a highlighted slice pushed
        // outward stays within the diameter; diameter 300 with shift 12 leaves a 276-wide box.
        float shift = mData.getDataSet().getSelectionShift();
        // create the circle box that will contain the pie-chart (the bounds of the pie-chart)
        getCircleBox().set(
                c.x - radius + shift,
                c.y - radius + shift,
                c.x + radius - shift,
                c.y + radius - shift);
        MPPointF.recycleInstance(c);
        if(isLegendVertical) {
            mLegend.setVerticalAlignment(originalVerticalAlignment);
        }
    }

    @Override
    protected float getRequiredLegendOffset() {
        // Legend space is already reserved through legendSize in calculateOffsets, so the base
        // class adds none.
        return 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Chart dimensions are set before the base class handles the size change.
        ChartCommon.setChartDimens(this, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The value returned here is passed back after drawing, so the legend's temporary offset
        // for the title lasts only for the pie's own draw.
        float faceOffset =  ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);
        super.onDraw(canvas);
        ChartUtils.resetFakeOffset(getLegend(), faceOffset);
        // compute offsets of axis and chart titles
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);
        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);
    }

    public void setDisplayData(DisplayData displayData) {
        // Display data feeds measurement, legend setup and the decorations, so null is rejected
        // here.
        Assume.notNull(displayData);
        m_displayData = displayData;
    }

    @Override
    public void onZoomScale(float zoomScale, ChartWidget widget) {
        // Data, display data and both decorations must already be set, since setValueTextSize
        // reads getData() and both decorations are rescaled below.
        m_scale = zoomScale;
        m_widget = widget;

        setValueTextSize(zoomScale);

        final Resources resources = getResources();
        final boolean portrait = ScreenUtil.isPortrait(getContext());
        ChartUtils.initializeLegend(m_widget, getLegend(), m_displayData, m_scale, resources, portrait, false, this);

        m_chartTitle.onZoomScale(m_scale, m_displayData);
        m_axisTitles.onZoomScale(m_scale, m_displayData);
        // These extras are added to the content rect inside calculateOffsets, after the viewport
        // is restrained.
        setExtraTopOffset(1.0f);
        setExtraBottomOffset(2.0f);

        // Makes the chart re-run its offset calculation with the new legend and text sizes.
        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location legendLocation, boolean minimal) {
        if (minimal) {
            // Minimal mode puts a horizontal legend centred below the pie; otherwise a vertical
            // list sits at the top right.
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        } else {
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        }
    }

    /**
     * Entry labels get 13 dp times scale, as pixels on the paint. Value text gets 17 dp times
     * scale, handed to the data set in dp; e.g. scale 2 gives 26 dp labels and 34 dp values.
     */
    private void setValueTextSize(float scale) {
        ((PieChartRenderer) mRenderer).getPaintEntryLabels().setTextSize((Utils.convertDpToPixel(13.f) * scale));
        // FIXME do we really need pixel->dp->pixel conversion?
        getData().getDataSet().setValueTextSize(Utils.convertPixelsToDp(Utils.convertDpToPixel(17.f) * scale));
    }

}
