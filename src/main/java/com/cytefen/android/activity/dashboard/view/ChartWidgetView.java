/*
 * Renders one chart widget in a dashboard. setWidget either shows the widget's error and stops, or
 * builds the header, gathers axis and chart titles into two ChartDecoration objects and passes
 * them with the series to the private setWidget, which picks the chart kind from the first series'
 * type. Each kind's setter creates its chart once, adds it to the container and reapplies titles,
 * axes, data and zoom limits on every bind. setZoomScale, onConfigurationChanged and the data
 * label toggles act on the chart the last bind left, using the widget and display data saved
 * there, so they need setWidget first.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.activity.dashboard.view.chart.BarChartConfigurator;
import com.cytefen.android.activity.dashboard.view.chart.BarChartImpl;
import com.cytefen.android.activity.dashboard.view.chart.BarChartInflater;
import com.cytefen.android.activity.dashboard.view.chart.ChartDecoration;
import com.cytefen.android.activity.dashboard.view.chart.ChartUtils;
import com.cytefen.android.activity.dashboard.view.chart.HorizontalBarChartImpl;
import com.cytefen.android.activity.dashboard.view.chart.LineChartConfigurator;
import com.cytefen.android.activity.dashboard.view.chart.LineChartImpl;
import com.cytefen.android.activity.dashboard.view.chart.LineChartInflater;
import com.cytefen.android.activity.dashboard.view.chart.PieChartConfigurator;
import com.cytefen.android.activity.dashboard.view.chart.PieChartImpl;
import com.cytefen.android.activity.dashboard.view.chart.PieChartInflater;
import com.cytefen.android.activity.dashboard.view.chart.Tooltip;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.LegendInfo;
import com.cytefen.android.model.widgets.chart.Location;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.model.widgets.chart.Title;
import com.cytefen.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart widget view.
 */
public final class ChartWidgetView extends FrameLayout implements WidgetView<ChartWidget>
{
    /**
     * Handed to the decoration builder only together with a non-empty top horizontal axis title;
     * no other title position uses it.
     */
    private static final float[] TOP_AXIS_TITLE_PADDING = new float[]{0f, 20f};

    /**
     * Built with this view as its owner; init runs in onFinishInflate, it is hidden on the error
     * path and set to never show once the widget is fullscreen.
     */
    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    /**
     * Looked up in onFinishInflate; the error view, header and every chart are added to or removed
     * from this container, so it must be set before setWidget runs.
     */
    private LinearLayout m_widgetContainer;
    private WidgetHeaderView m_widgetHeaderView;
    /**
     * Kept across binds and passed back to WidgetViewHelper.resetErrorView, whose returned view is
     * stored here again.
     */
    private TextView m_errorView;

    /**
     * Each chart is created on first use, added to the container and then reused on later binds.
     * When the series type changes between binds, the other charts are removed, so at most one
     * exists. getCurrentChart picks the first non-null in the order column, bar, line, pie.
     */
    private BarChartImpl m_columnChart;
    private HorizontalBarChartImpl m_barChart;
    private PieChartImpl m_pieChart;
    private LineChartImpl m_lineChart;

    /**
     * Saved by setWidget before the error check, so getWidget returns the new widget even when
     * only an error is shown; onWidgetClicked, setZoomScale, canHandleUnspecifiedHeight and the
     * chart setters read it without a null check.
     */
    private ChartWidget m_widget;
    private DisplayData m_displayData;
    /**
     * Forwarded to ChartUtils when the legend is set up in setZoomScale and repositioned in
     * onConfigurationChanged.
     */
    private boolean m_fullscreen;
    private WidgetActionListener m_widgetActionListener;

    public ChartWidgetView(Context context)
    {
        this(context, null);
    }

    public ChartWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChartWidgetView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * May be called again on the same view: the existing header and error views are passed back to
     * the helpers and existing charts are reused by the chart setters instead of being recreated.
     */
    @Override
    public void setWidget(ChartWidget widget, DisplayData displayData, boolean shouldDrawBackground, boolean fullscreen)
    {
        m_widget = widget;
        m_displayData = displayData;
        m_fullscreen = fullscreen;

        Resources r = getResources();
        int paddingH = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int paddingV = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        // An overall error ends the bind early: only the error view is reset and the expand button
        // hidden, so no header, decoration or chart is touched on this path.
        CallException widgetError = m_widget.getOverallError();
        if (widgetError != null)
        {
            m_errorView = WidgetViewHelper.resetErrorView(m_errorView, widgetError, m_widgetContainer,
                R.string.widget_title_chart_default, m_displayData, paddingH, paddingV);
            m_expandButton.hide();
            return;
        }

        // Reached only without an overall error; the returned header is kept so setZoomScale can
        // scale it later.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget,
            m_displayData, paddingH, paddingV);

        // TODO: If the series is empty, should we even continue? No data labels, counts, etc. to show?

        ChartDecoration.Builder axisDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
        // Vertical axis titles go to the left or right side according to where the axis sits, and
        // any other location adds no title; the text is passed as it is, while horizontal titles
        // below are added only when non-empty.
        com.cytefen.android.model.widgets.chart.Axis axis = m_widget.getVerticalAxis();
        if (axis != null)
        {
            if (axis.getLocation() == Location.LEFT)
            {
                axisDecorationBuilder.leftStyledText(axis.getAxisTitleStyledText());
            }
            else if (axis.getLocation() == Location.RIGHT)
            {
                axisDecorationBuilder.rightStyledText(axis.getAxisTitleStyledText());
            }
        }
        // The same variable is reused for the horizontal axis; a top title also gets
        // TOP_AXIS_TITLE_PADDING, a bottom title gets none.
        axis = m_widget.getHorizontalAxis();
        if (axis != null)
        {
            if (axis.getLocation() == Location.TOP)
            {
                Widget.StyledText titleText = axis.getAxisTitleStyledText();
                if (titleText != null && !TextUtils.isEmpty(titleText.text))
                {
                    axisDecorationBuilder.topStyledText(titleText);
                    axisDecorationBuilder.topTextPadding(TOP_AXIS_TITLE_PADDING);
                }
            }
            else if (axis.getLocation() == Location.BOTTOM)
            {
                Widget.StyledText titleText = axis.getAxisTitleStyledText();
                if (titleText != null && !TextUtils.isEmpty(titleText.text))
                {
                    axisDecorationBuilder.bottomStyledText(titleText);
                }
            }
        }

        // The chart title gets its own decoration, separate from the axis titles; with no title or
        // a location the switch does not list, the builder holds no text but build still yields a
        // decoration to pass on.
        ChartDecoration.Builder titleDecorationBuilder;
        Title chartTitle = m_widget.getChartStyledTitle();
        if (chartTitle != null)
        {
            switch (chartTitle.getLocation())
            {
                case TOP:
                    titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
                    titleDecorationBuilder.topStyledText(chartTitle.getValue());
                    break;
                case BOTTOM:
                    titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
                    titleDecorationBuilder.bottomStyledText(chartTitle.getValue());
                    break;
                case LEFT:
                    titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
                    titleDecorationBuilder.leftStyledText(chartTitle.getValue());
                    break;
                case RIGHT:
                    titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
                    titleDecorationBuilder.rightStyledText(chartTitle.getValue());
                    break;
                default:
                    titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
                    break;
            }
        }
        else
        {
            titleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);
        }

        // Only the first series' type is read, so it alone chooses the chart kind; for example a
        // first series typed "stackedbar" leads to the horizontal bar chart whatever the later
        // series say. With null or empty series no chart is bound here and any chart from an
        // earlier bind is left as it was.
        ArrayList<Series> series = m_widget.getSeries();
        if (series != null && !series.isEmpty())
        {
            Series seriesType = series.get(0);
            setWidget(seriesType.getSeriesType(), axisDecorationBuilder.build(),
                titleDecorationBuilder.build(), series, fullscreen);
        }

        // If they're already fullscreen, we can't expand, so just always hide the expand button.
        if (fullscreen)
        {
            m_expandButton.neverShow();
        }

        // The last argument is true only when the caller asked for no background and the widget
        // has a border.
        WidgetViewHelper.setBackground(this, Color.WHITE,
            !shouldDrawBackground && m_widget.hasBorder());
    }

    @Override
    public ChartWidget getWidget()
    {
        return m_widget;
    }

    /**
     * The same listener is also given to the expand button, so both rely on what is set here.
     */
    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    /**
     * Returning false leaves touches on this frame unconsumed; the child charts still receive
     * touches through normal dispatch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return false;
    }

    /**
     * Returns true whenever a listener is set, even if the widget has no hyperlink, so the click
     * counts as handled; without a listener it returns false and nothing happens.
     */
    @Override
    public boolean onWidgetClicked()
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }
        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null)
        {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }
        return true;
    }

    @Override
    public boolean canExpand()
    {
        return true;
    }

    @Override
    public void markShrunk(boolean shrunk)
    {

    }

    @Override
    public boolean deniedMotionEventInterception()
    {
        return true;
    }

    /**
     * Scales the current chart, its marker and legend, and outside mobile style the expand button
     * and header, then calls requestLayout so the new sizes are measured. Without a chart it
     * returns before any of this, so the header and button are not scaled either.
     */
    @Override
    public void setZoomScale(float zoomScale)
    {
        boolean portrait = ScreenUtil.isPortrait(getContext());
        final ChartDelegate chart = getCurrentChart();
        if (chart == null)
        {
            return;
        }

        chart.onZoomScale(zoomScale, m_widget);
        setMarkerZoomScale((Chart) chart, zoomScale);
        // The portrait flag used here was read before the chart null check.
        ChartUtils.initializeLegend(m_widget, chart.getLegend(), m_displayData, zoomScale, getResources(), portrait,
            m_fullscreen, chart);

        if (!m_displayData.shouldUseMobileStyle())
        {
            m_expandButton.setZoomScale(zoomScale, m_displayData);
            if (m_widgetHeaderView != null)
            {
                m_widgetHeaderView.setZoomScale(zoomScale, m_displayData);
            }
        }
        requestLayout();
    }

    /**
     * Stores the flag on the widget and then applies it to the chart now shown; returns true in
     * every case, as does onHideDataLabels.
     */
    public boolean onShowDataLabels()
    {
        m_widget.setForceShowDataLabels(true);
        onForceShowDataLabels(true);
        return true;
    }

    public boolean onHideDataLabels()
    {
        m_widget.setForceShowDataLabels(false);
        onForceShowDataLabels(false);
        return true;
    }

    /**
     * Repositions the current chart's legend after a configuration change, reading portrait state
     * anew; does nothing when there is no chart or the widget has no legend info.
     */
    void onConfigurationChanged()
    {
        final ChartDelegate chart = getCurrentChart();
        if (chart == null)
        {
            return;
        }

        LegendInfo legendInfo = m_widget.getLegend();
        if (legendInfo == null)
        {
            return;
        }

        boolean portrait = ScreenUtil.isPortrait(getContext());

        ChartUtils.setLegendLocation(chart.getLegend(), legendInfo.getLocation(), m_displayData.shouldUseMobileStyle(),
            m_fullscreen, portrait, chart);
    }

    /**
     * Applies the flag to the first non-null chart, checked in the order column, bar, pie, line;
     * with no chart nothing happens.
     */
    private void onForceShowDataLabels(boolean showDataLabels)
    {
        if (m_columnChart != null)
        {
            onForceShowDataLabels(m_columnChart, showDataLabels);
        }
        else if (m_barChart != null)
        {
            onForceShowDataLabels(m_barChart, showDataLabels);
        }
        else if (m_pieChart != null)
        {
            onForceShowDataLabels(m_pieChart, showDataLabels);
        }
        else if (m_lineChart != null)
        {
            onForceShowDataLabels(m_lineChart, showDataLabels);
        }
    }

    /**
     * setDrawValues on the chart data turns value labels on or off for all its data sets;
     * notifyDataSetChanged and then invalidate make the chart recompute and redraw with the
     * change.
     */
    private static void onForceShowDataLabels(Chart<? extends ChartData<? extends IDataSet<? extends Entry>>> chart, boolean showDataLabels)
    {
        chart.getData().setDrawValues(showDataLabels);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Only SimpleMarker instances are scaled; any other marker is left as it is. In mobile style
     * the marker stays at scale 1.0 whatever the zoom; otherwise ChartUtils.recomputeIfNeeded
     * derives the scale from the requested zoom, this view's current width and the widget's width.
     */
    private void setMarkerZoomScale(Chart chart, float zoomScale)
    {
        IMarker marker = chart.getMarker();
        if (marker instanceof SimpleMarker)
        {
            if (m_displayData.shouldUseMobileStyle())
            {
                ((SimpleMarker) marker).setZoomScale(1.0f);
            }
            else
            {
                final float recomputedZoomScale = ChartUtils.recomputeIfNeeded(zoomScale, getWidth(), m_widget.getWidth(), m_displayData);
                ((SimpleMarker) marker).setZoomScale(recomputedZoomScale);
            }
        }
    }

    /**
     * Runs once the layout's children exist, which is when the container id can be found; the
     * expand button is prepared here before any bind.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    /**
     * Delegates to the widget, so setWidget must have run before this is asked.
     */
    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        return m_widget.canHandleUnspecifiedHeight();
    }

    /**
     * Returns null when no chart has been created yet; both callers check for null before using
     * the result.
     */
    private ChartDelegate getCurrentChart()
    {
        if (m_columnChart != null)
        {
            return m_columnChart;
        }
        else if (m_barChart != null)
        {
            return m_barChart;
        }
        else if (m_lineChart != null)
        {
            return m_lineChart;
        }
        else
        {
            return m_pieChart;
        }
    }

    /**
     * Each branch first drops the other chart kinds and then binds its own. Branches are
     * independent ifs matched by exact string, so a type matching none of them, for example
     * "area", removes nothing and binds nothing, leaving any earlier chart in place.
     */
    private void setWidget(String chartType, ChartDecoration axisDecoration, ChartDecoration chartDecoration,
        ArrayList<Series> series, boolean isFullscreen)
    {
        // The same resource string is passed to whichever inflater runs.
        String nullValuePlaceholder = getResources().getString(R.string.chart_null_value_placeholder);
        if (chartType.equals("column") || chartType.equals("stackedcolumn"))
        {
            removeChartsExcept(m_columnChart);
            setColumnWidget(axisDecoration, chartDecoration, series, isFullscreen, nullValuePlaceholder);
        }
        if (chartType.equals("bar") || chartType.equals("stackedbar"))
        {
            removeChartsExcept(m_barChart);
            setBarWidget(axisDecoration, chartDecoration, series, isFullscreen, nullValuePlaceholder);
        }
        if (chartType.equals("pie"))
        {
            removeChartsExcept(m_pieChart);
            setPieWidget(axisDecoration, chartDecoration, series, nullValuePlaceholder);
        }
        if (chartType.equals("line"))
        {
            removeChartsExcept(m_lineChart);
            setLineWidget(axisDecoration, chartDecoration, series, isFullscreen, nullValuePlaceholder);
        }
    }

    /**
     * Compares by reference; when the kind being bound has no chart yet, keep is null and every
     * existing chart is removed. For example, switching from line to pie removes the line chart,
     * and the pie setter then creates a new pie chart.
     */
    private void removeChartsExcept(Object keep)
    {
        if (m_columnChart != null && m_columnChart != keep)
        {
            m_widgetContainer.removeView(m_columnChart);
            m_columnChart = null;
        }
        if (m_barChart != null && m_barChart != keep)
        {
            m_widgetContainer.removeView(m_barChart);
            m_barChart = null;
        }
        if (m_pieChart != null && m_pieChart != keep)
        {
            m_widgetContainer.removeView(m_pieChart);
            m_pieChart = null;
        }
        if (m_lineChart != null && m_lineChart != keep)
        {
            m_widgetContainer.removeView(m_lineChart);
            m_lineChart = null;
        }
    }

    /**
     * On first use the chart is created, given a Tooltip marker tied to it and added to fill the
     * container; every bind then reapplies display data, titles, zoom limit, grid lines, axis
     * bounds, paint and marker before the series are inflated, and configure runs after inflate.
     */
    private void setLineWidget(ChartDecoration axisDecoration, ChartDecoration titleDecoration, List<Series> series,
        boolean isFullscreen, String nullValuePlaceholder)
    {
        if (m_lineChart == null)
        {
            m_lineChart = new LineChartImpl(getContext());
            MarkerView marker = new Tooltip(getContext(), R.layout.chart_marker_view);
            marker.setChartView(m_lineChart);
            m_lineChart.setMarker(marker);
            m_widgetContainer.addView(m_lineChart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        }

        m_lineChart.setDisplayData(m_displayData);
        m_lineChart.setAxisTitles(axisDecoration);
        m_lineChart.setChartTitle(titleDecoration);

        setMaximumScale(m_lineChart, 2.0f);
        ChartUtils.disableNativeTitle(m_lineChart);
        // Line charts pass vertical then horizontal grid styles, the same order as column charts.
        ChartUtils.setDrawGridLines(m_lineChart,
            m_widget.getVerticalGridLineStyle(),
            m_widget.getHorizontalGridLineStyle());
        ChartUtils.resetAxisBounds(m_lineChart.getXAxis());
        ChartUtils.resetAxisBounds(m_lineChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_lineChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_lineChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_lineChart);

        LineChartInflater.inflate(m_lineChart, series, m_widget, nullValuePlaceholder);
        LineChartConfigurator.configure(m_lineChart, series);

        // Scale and pinch zoom are enabled only in fullscreen; double-tap zoom is always off.
        disableScale(m_lineChart, isFullscreen);

        // Each bind resets the widget's forced flag to the user's own choice, so a value set
        // earlier through onShowDataLabels or onHideDataLabels is replaced by
        // isDataLabelsShownByUser.
        m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
    }

    /**
     * Caps zoom on both axes through the view port handler; every bar, column and line bind passes
     * 2.0, so those charts zoom to at most twice their size.
     */
    private void setMaximumScale(Chart<?> chart, float scale)
    {
        ViewPortHandler viewPortHandler = chart.getViewPortHandler();
        viewPortHandler.setMaximumScaleX(scale);
        viewPortHandler.setMaximumScaleY(scale);
    }

    /**
     * Unlike the other setters, this sets no zoom limit, grid lines, axis bounds or zoom gestures;
     * the axis decoration is still handed to the chart.
     */
    private void setPieWidget(ChartDecoration axisDecoration, ChartDecoration chartDecoration, List<Series> series, String nullValuePlaceholder)
    {
        if (m_pieChart == null)
        {
            m_pieChart = new PieChartImpl(getContext());
            MarkerView marker = new Tooltip(getContext(), R.layout.chart_marker_view);
            marker.setChartView(m_pieChart);
            m_pieChart.setMarker(marker);
            m_widgetContainer.addView(m_pieChart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        }

        m_pieChart.setDisplayData(m_displayData);
        m_pieChart.setAxisTitles(axisDecoration);
        m_pieChart.setChartTitle(chartDecoration);

        ChartUtils.disableNativeTitle(m_pieChart);
        ChartUtils.resetMarker(m_pieChart);

        PieChartInflater.inflate(m_pieChart, series, nullValuePlaceholder);
        PieChartConfigurator.configure(m_pieChart, series);

        // no selection shift for highlighted slices
        PieDataSet dataSet = (PieDataSet) m_pieChart.getData().getDataSet();
        // getDataSet on pie data returns its single data set; the cast relies on PieChartInflater
        // having filled it with a PieDataSet.
        dataSet.setSelectionShift(0f);

        m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
    }

    /**
     * Differs from the column setter in grid-line argument order, in taking the include-zero
     * setting from the horizontal axis, and in passing forceUseStartingIndex as true.
     */
    private void setBarWidget(ChartDecoration axisDecoration, ChartDecoration chartDecoration, ArrayList<Series> series,
        boolean isFullscreen, String nullValuePlaceholder)
    {
        if (m_barChart == null)
        {
            m_barChart = new HorizontalBarChartImpl(getContext());

            MarkerView marker = new Tooltip(getContext(), R.layout.chart_marker_view);
            marker.setChartView(m_barChart);
            m_barChart.setMarker(marker);
            m_widgetContainer.addView(m_barChart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        }

        m_barChart.setDisplayData(m_displayData);
        m_barChart.setAxisTitles(axisDecoration);
        m_barChart.setChartTitle(chartDecoration);

        setMaximumScale(m_barChart, 2.0f);
        ChartUtils.disableNativeTitle(m_barChart);
        // Grid styles are passed horizontal first, the opposite order to column and line charts,
        // matching the turned layout of horizontal bars.
        ChartUtils.setDrawGridLines(m_barChart,
            m_widget.getHorizontalGridLineStyle(),
            m_widget.getVerticalGridLineStyle());
        ChartUtils.resetAxisBounds(m_barChart.getXAxis());
        ChartUtils.resetAxisBounds(m_barChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_barChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_barChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_barChart);

        // Explicitly set whether or not the horizontal axis includes zero
        Axis axis = m_widget.getHorizontalAxis();
        // A horizontal axis at TOP or BOTTOM copies its include-zero flag to both the left and
        // right axes; at LEFT or RIGHT both are turned off.
        if (axis != null)
        {
            if (axis.getLocation() == Location.TOP || axis.getLocation() == Location.BOTTOM)
            {
                m_barChart.setIncludeZeroAxisLeft(axis.isIncludeZero());
                m_barChart.setIncludeZeroAxisRight(axis.isIncludeZero());
            }
            else
            {
                m_barChart.setIncludeZeroAxisLeft(false);
                m_barChart.setIncludeZeroAxisRight(false);
            }
        }
        else
        {
            // no info received, do not show zero on left or right axis
            m_barChart.setIncludeZeroAxisLeft(false);
            m_barChart.setIncludeZeroAxisRight(false);
        }

        // Non-stacked and stacked data use separate inflate, configure and null-removal calls; in
        // both paths null values are stripped after configure.
        if (!m_widget.isStacked())
        {
            // forceUseStartingIndex is true on both bar paths, while the column setter passes
            // false.
            boolean forceUseStartingIndex = true;
            BarChartInflater.inflate(m_barChart, series, m_widget, nullValuePlaceholder);
            BarChartConfigurator.configure(m_barChart, series, forceUseStartingIndex);
            BarChartConfigurator.removeNullValues(m_barChart);

            m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
        }
        else
        {
            boolean forceUseStartingIndex = true;
            BarChartInflater.inflateStacked(m_barChart, series, forceUseStartingIndex,
                m_widget, nullValuePlaceholder);
            BarChartConfigurator.configureStacked(m_barChart, series, forceUseStartingIndex);
            BarChartConfigurator.removeNullValuesStacked(m_barChart);

            // stacked charts never show data labels
            m_widget.setForceShowDataLabels(false);
        }

        disableScale(m_barChart, isFullscreen);
    }

    /**
     * Shared by "column" and "stackedcolumn"; the widget's isStacked, not the type string, chooses
     * the stacked path below.
     */
    private void setColumnWidget(ChartDecoration axisDecoration, ChartDecoration chartDecoration,
        ArrayList<Series> series, boolean isFullscreen, String nullValuePlaceholder)
    {
        if (m_columnChart == null)
        {
            m_columnChart = new BarChartImpl(getContext());

            MarkerView marker = new Tooltip(getContext(), R.layout.chart_marker_view);
            marker.setChartView(m_columnChart);
            m_columnChart.setMarker(marker);
            m_widgetContainer.addView(m_columnChart, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        }

        m_columnChart.setDisplayData(m_displayData);
        m_columnChart.setAxisTitles(axisDecoration);
        m_columnChart.setChartTitle(chartDecoration);

        setMaximumScale(m_columnChart, 2.0f);
        ChartUtils.disableNativeTitle(m_columnChart);
        ChartUtils.setDrawGridLines(m_columnChart,
            m_widget.getVerticalGridLineStyle(),
            m_widget.getHorizontalGridLineStyle());
        ChartUtils.resetAxisBounds(m_columnChart.getXAxis());
        ChartUtils.resetAxisBounds(m_columnChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_columnChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_columnChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_columnChart);

        Axis axis = m_widget.getVerticalAxis();
        // Explicitly set whether or not the vertical axis includes zero
        if (axis != null)
        {
            // Only the side the vertical axis sits on gets its include-zero flag and the other
            // side is off; for example an axis at RIGHT with include zero true gives left false
            // and right true, while TOP or BOTTOM turns both off.
            if (axis.getLocation() == Location.LEFT)
            {
                m_columnChart.setIncludeZeroAxisLeft(axis.isIncludeZero());
                m_columnChart.setIncludeZeroAxisRight(false);
            }
            else if (axis.getLocation() == Location.RIGHT)
            {
                m_columnChart.setIncludeZeroAxisLeft(false);
                m_columnChart.setIncludeZeroAxisRight(axis.isIncludeZero());
            }
            else
            {
                m_columnChart.setIncludeZeroAxisLeft(false);
                m_columnChart.setIncludeZeroAxisRight(false);
            }
        }
        else
        {
            // no info received, do not show zero on left or right axis
            m_columnChart.setIncludeZeroAxisLeft(false);
            m_columnChart.setIncludeZeroAxisRight(false);
        }

        // Column charts pass forceUseStartingIndex as false on both paths.
        if (!m_widget.isStacked())
        {
            boolean forceUseStartingIndex = false;
            BarChartInflater.inflate(m_columnChart, series, m_widget, nullValuePlaceholder);
            BarChartConfigurator.configure(m_columnChart, series, forceUseStartingIndex);
            BarChartConfigurator.removeNullValues(m_columnChart);

            m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
        }
        else
        {
            boolean forceUseStartingIndex = false;
            BarChartInflater.inflateStacked(m_columnChart, series, forceUseStartingIndex,
                m_widget, nullValuePlaceholder);
            BarChartConfigurator.configureStacked(m_columnChart, series, forceUseStartingIndex);
            BarChartConfigurator.removeNullValuesStacked(m_columnChart);

            // Stacked columns, like stacked bars, never show data labels, whatever the user chose.
            m_widget.setForceShowDataLabels(false);
        }

        disableScale(m_columnChart, isFullscreen);
    }

    /**
     * Scaling and pinch zoom follow the flag, which every caller passes as isFullscreen, while
     * double-tap zoom is always off; embedded charts therefore cannot be zoomed by touch.
     */
    private static void disableScale(BarLineChartBase<?> chart, boolean useScale)
    {
        chart.setScaleEnabled(useScale);
        chart.setPinchZoom(useScale);
        chart.setDoubleTapToZoomEnabled(false);
    }
}
