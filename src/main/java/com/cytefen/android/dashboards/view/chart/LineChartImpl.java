/*
 * A line chart view on the charting library's bar/line base that swaps in custom renderers and a
 * touch listener during init, then adds its own measuring, layout and drawing around the
 * library's. onZoomScale stores the scale and widget, rescales value text, rebuilds axis labels,
 * legend and decorations, then calls notifyDataSetChanged. calculateOffsets lets the library
 * compute offsets with a title-aware minimum offset, then hands the legend, axis titles and chart
 * title to offsetHelper. onDraw draws the library chart, then the axis titles and chart title, and
 * draws markers last so they sit on top. The decorations, display data and chart data must be set
 * before onZoomScale, which dereferences them without null checks.
 */
package com.cytefen.android.dashboards.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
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

public class LineChartImpl extends BarLineChartBase<LineData> implements LineDataProvider, ChartDelegate {

    // see onMeasure(...)
    public float m_scale;
    /**
     * Set only by onZoomScale and null until then; calculateOffsets checks for null, but onMeasure
     * with an unspecified height does not.
     */
    public ChartWidget m_widget;
    public DisplayData m_displayData;

    /**
     * Shared between calculateOffsets, which fills legendSize, and onDraw, which reads titleSize
     * and the computed decoration and title offsets.
     */
    public final OffsetHelper offsetHelper = new OffsetHelper();
    public ChartDecoration m_axisTitles;
    public ChartDecoration m_chartTitle;

    /**
     * Pixel padding per side, taken from the library's mMinOffset; when a title exists its top is
     * replaced by the title offset.
     */
    public final RectF m_minOffset = new RectF();  // preallocate so no GC during draw

    public LineChartImpl(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        // super.init() must run first, since it creates the view port handler, axes and
        // transformers passed to these replacements.
        mRenderer = new LineChartRendererImpl(this, mAnimator, mViewPortHandler);

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        final int xAxisTextOffset = getResources().getDimensionPixelOffset(R.dimen.chart_horizontal_axis_label_padding);

        mXAxisRenderer = new XAxisRendererImpl(mViewPortHandler, mXAxis, mLeftAxisTransformer, true, xAxisTextOffset);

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
    public void onDetachedFromWindow() {
        // Frees the bitmap the library's line renderer draws into, so a detached chart does not
        // keep it alive.
        if (mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Example: m_scale 1.5 and widget height 4 give 6.0; with 50 row pixels per unit the
        // height becomes 300 px.
        if (heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
            // With no height constraint, derive the height from the widget's scaled size.
            float heightDips = m_scale * m_widget.getHeight();
            float rowHeightPixelsPerUnit = DisplayDataAccessor.getRowHeightPixelsPerUnit(m_displayData);
            height = (int) (heightDips * rowHeightPixelsPerUnit);
        }

        // EXACTLY takes the spec size, AT_MOST caps at it, and UNSPECIFIED keeps the computed
        // size; state 0 reports no child size state.
        width = View.resolveSizeAndState(width, widthMeasureSpec, 0);
        height = View.resolveSizeAndState(height, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    public void setAxisTitles(ChartDecoration axisTitles) {
        m_axisTitles = axisTitles;
    }

    public void setChartTitle(ChartDecoration chartTitle) {
        m_chartTitle = chartTitle;
    }

    // accounts for size consumed by axis labels, title, horizontal axis labels
    @Override
    public void calculateOffsets() {
        // Truncation needs a measured width, so the first pass before measuring skips it;
        // calculateDimensions then re-sizes the legend from the truncated entries.
        if (m_widget != null && m_widget.getLegend() != null && m_widget.getLegend().getLegendFormat() != null) {
            int chartWidth = getMeasuredWidth();
            if (chartWidth != 0) {
                ChartUtils.truncateLegendIfNeeded(this,
                        m_widget.getLegend().getLegendFormat(),
                        m_displayData,
                        chartWidth);

                mLegend.calculateDimensions(getLegendRenderer().getLabelPaint(), mViewPortHandler);
            }
        }

        // ensure that title is taken into account for our offsets
        float oldMinOffset = mMinOffset;
        // mMinOffset is in dp; for example 15 dp at density 2 gives 30 px on each side.
        float paddingInPixels = Utils.convertDpToPixel(mMinOffset);
        m_minOffset.left = paddingInPixels;
        m_minOffset.top = paddingInPixels;
        m_minOffset.right = paddingInPixels;
        m_minOffset.bottom = paddingInPixels;

        final boolean hasTitle = m_widget != null && m_widget.getTitle() != null;
        // With a title the library's own minimum offset is zeroed for its pass and restored
        // afterwards, and the title-aware top offset is applied instead.
        if (hasTitle) {
            setMinOffset(0f);
        }

        // let MPAndroidChart do their magic
        super.calculateOffsets();
        // Both run after the library pass because they adjust the offsets it just set; the legend
        // size is kept in offsetHelper for the later step.
        ChartUtils.recalculateVerticalOffsets(this);
        calculateLegendOffsets(offsetHelper.legendSize);

        // restore MPAndroidChart's mMinOffset and leave room for the title
        if (hasTitle) {
            setMinOffset(oldMinOffset);
            m_minOffset.top = ChartUtils.computeTopOffset(m_widget, m_displayData, m_scale);
        }

        // calculate our offsets
        offsetHelper.calculateOffsets(mViewPortHandler, getLegend(), m_axisTitles, m_chartTitle, m_minOffset);

        // Rebuilt after the offsets change so value-to-pixel mapping matches the new content area.
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    public void setDisplayData(DisplayData displayData) {
        m_displayData = Assume.notNull(displayData);
    }

    @Override
    public void onZoomScale(float scale, ChartWidget widget) {
        m_scale = scale;
        m_widget = widget;

        // Uses getData(), so the chart's data must already be set when zoom arrives.
        setValueTextSize(m_scale);

        // MPAndroidChart will generate new label strings, so we should post process them
        ChartUtils.initializeAxisLabels(this, m_scale, m_widget, m_displayData, getResources(), false);
        ChartUtils.initializeLegend(m_widget, getLegend(), m_displayData, m_scale, getResources(), ScreenUtil.isPortrait(getContext()), false, this);

        m_axisTitles.onZoomScale(m_scale, m_displayData);
        m_chartTitle.onZoomScale(m_scale, m_displayData);

        // Makes the library recompute data bounds, offsets and redraw with the new labels and
        // sizes.
        notifyDataSetChanged();
    }

    @Override
    public void setLegendLocation(Legend legend, Location location, boolean noLegend) {
        // Location and noLegend are ignored; the legend is always horizontal, centered, at the
        // bottom.
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    }

    public void setValueTextSize(float scale) {
        // Example: 17 dp at density 2 is 34 px, times scale 1.5 gives 51 px; the data set takes
        // that back in dp (25.5) while the value paint takes the pixels directly.
        float textSizeOfValueLabels = Utils.convertDpToPixel(17) * scale;

        LineData data = getData();
        data.setValueTextSize(Utils.convertPixelsToDp(textSizeOfValueLabels));
        getRenderer().getPaintValues().setTextSize(textSizeOfValueLabels);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Dimensions are recorded before the base class reacts to the new size.
        ChartCommon.setChartDimens(this, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The returned value restores the legend after the library draw, so the set and reset
        // calls must stay paired.
        float legendOffset = ChartUtils.setFaceOffset(getLegend(), offsetHelper.titleSize);

        LineChartConfigurator.preDraw(this);
        mDrawMarkers = false;   // we'll draw the markers ourselves
                                // so they're on top, not potentially obscured
        super.onDraw(canvas);   // magic happens

        ChartUtils.resetFakeOffset(getLegend(), legendOffset);
        // Offsets are computed from the view port after the library pass, then each decoration
        // draws at them.
        offsetHelper.computeDecorationOffsets(mViewPortHandler);
        m_axisTitles.draw(canvas, offsetHelper.axisTitleOffsets);
        offsetHelper.computeTitleOffsets(mViewPortHandler);
        m_chartTitle.draw(canvas, offsetHelper.titleOffsets);

        // Re-enabled so drawMarkers draws now, above the titles.
        mDrawMarkers = true;
        drawMarkers(canvas);
    }
}
