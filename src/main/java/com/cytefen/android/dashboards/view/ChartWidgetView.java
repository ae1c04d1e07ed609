/*
 * Renders a dashboard chart widget inside an inflated LinearLayout container, picking one of five
 * MPAndroidChart-based views from the type of the first series. The public setWidget stores the
 * widget, display data and fullscreen flag. It then either shows an error view, or builds the
 * header and axis-title decorations and hands off to a type-specific setup method. That method
 * creates its chart once, reuses it on later binds, and removes charts of the other types. Zoom,
 * legend repositioning and data-label toggles act on whichever chart field is non-null, so they
 * need a prior bind. onFinishInflate must run first, because every child view is added to the
 * container it looks up.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.dashboards.view.chart.BarChartConfigurator;
import com.cytefen.android.dashboards.view.chart.BarChartImpl;
import com.cytefen.android.dashboards.view.chart.BarChartInflater;
import com.cytefen.android.dashboards.view.chart.ChartDecoration;
import com.cytefen.android.dashboards.view.chart.ChartUtils;
import com.cytefen.android.dashboards.view.chart.HorizontalBarChartImpl;
import com.cytefen.android.dashboards.view.chart.LineChartConfigurator;
import com.cytefen.android.dashboards.view.chart.LineChartImpl;
import com.cytefen.android.dashboards.view.chart.LineChartInflater;
import com.cytefen.android.dashboards.view.chart.PieChartConfigurator;
import com.cytefen.android.dashboards.view.chart.PieChartImpl;
import com.cytefen.android.dashboards.view.chart.PieChartInflater;
import com.cytefen.android.dashboards.view.chart.ScatterChartConfigurator;
import com.cytefen.android.dashboards.view.chart.ScatterChartImpl;
import com.cytefen.android.dashboards.view.chart.ScatterChartInflater;
import com.cytefen.android.dashboards.view.chart.Tooltip;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.LegendInfo;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View for the ChartWidget
 */
public final class ChartWidgetView  extends FrameLayout implements WidgetView<ChartWidget> {
    // Padding above the top axis title
    public static final float[] TOP_AXIS_TITLE_PADDING = { 0.0f, 20 };

    /**
     * Bound to this view at construction. It is hidden on both error paths, set to never show in
     * fullscreen, and recoloured and rescaled by setWidget and setZoomScale.
     */
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);

    /**
     * Looked up in onFinishInflate. The header, error views and every chart are added to or
     * removed from this container, so it must be set before any bind.
     */
    public LinearLayout m_widgetContainer;
    public DisplayData m_displayData;
    /**
     * Null until the first setWidget. canHandleUnspecifiedHeight, onWidgetClicked and the
     * data-label toggles dereference it without a check.
     */
    public ChartWidget m_widget;
    public WidgetActionListener m_widgetActionListener;
    /**
     * Kept so the legend code in setZoomScale and onConfigurationChanged can place the legend the
     * same way the bind did.
     */
    public boolean m_fullscreen;

    /**
     * Each of these three views is handed to its WidgetViewHelper reset method and replaced by the
     * view it returns, so a rebind can reuse the instance instead of adding a duplicate.
     */
    public WidgetHeaderView m_widgetHeaderView;
    public TextView m_errorView;
    public View m_unsupportedChartErrorLayout;

    // Should only be one of these initialized.
    public BarChartImpl m_columnChart;
    public HorizontalBarChartImpl m_barChart;
    public PieChartImpl m_pieChart;
    public LineChartImpl m_lineChart;
    public ScatterChartImpl m_scatterChart;

    public ChartWidgetView(Context context) {
        this(context, null);
    }

    public ChartWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors forward here with a null attribute set and style 0. No child views
     * are created until onFinishInflate and setWidget.
     */
    public ChartWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWidget(final ChartWidget widget,
                          final DisplayData displayData,
                          boolean suppressBorder,
                          boolean fullscreen,
                          int subwidgetIndex) {
        // Stored before the error check, so getWidget and the listeners see the new widget even
        // when only an error is shown.
        m_widget = widget;
        m_displayData = displayData;
        m_fullscreen = fullscreen;

        // The same spacing and colour values are shared by the error view and the title view. The
        // text colour is also passed down to the chart setup.
        Resources resources = getResources();
        int cellSpacingHorizontal = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int cellSpacingVertical = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        int widgetTextColor = WidgetDisplayUtilKt.getWidgetTextColor(getContext(),
                widget,
                subwidgetIndex);
        int backgroundColor = WidgetDisplayUtilKt.calculateBackgroundColor(
                getContext(),
                widget,
                subwidgetIndex,
                displayData.shouldUseMobileStyle(), true);

        // Handle Error
        CallException exception = m_widget.getOverallError();
        // An overall error replaces all chart content. The method returns before the header, the
        // chart, the fullscreen handling and the background step run.
        if (exception != null) {
            m_errorView = WidgetViewHelper.resetErrorView(m_errorView,
                    exception,
                    m_widgetContainer,
                    R.string.widget_content_unavailable,
                    m_displayData,
                    cellSpacingHorizontal,
                    cellSpacingVertical,
                    widgetTextColor,
                    backgroundColor);
            m_expandButton.hide();
            // Do nothing else if there's an error
            return;
        }

        // The header is only built once the widget is known to have no overall error.
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView,
                m_widgetContainer,
                m_widget,
                displayData,
                cellSpacingHorizontal,
                cellSpacingVertical);
        m_expandButton.calculateColorOnBackground(
                getContext(), widget, subwidgetIndex, displayData.shouldUseMobileStyle());

        // Initialize axis titles
        ChartDecoration.Builder axisTitleDecoration = ChartDecoration.builder(getResources(), m_displayData);
        Axis axis = m_widget.getVerticalAxis();
        if (axis != null) {
            // A vertical axis title is placed left or right by the axis location. Any other
            // location adds no side title, and unlike the horizontal axis the title text is not
            // checked for emptiness.
            if (axis.getLocation() == Location.LEFT) {
                axisTitleDecoration.leftStyledText(axis.getAxisTitleStyledText());
            } else if (axis.getLocation() == Location.RIGHT) {
                axisTitleDecoration.rightStyledText(axis.getAxisTitleStyledText());
            }
        }

        axis = m_widget.getHorizontalAxis();
        if (axis != null) {
            // A horizontal axis title is added only when its text is non-empty, so an empty title
            // reserves no space. Only the top title also gets TOP_AXIS_TITLE_PADDING.
            if (axis.getLocation() == Location.TOP) {
                Widget.StyledText title = axis.getAxisTitleStyledText();
                if (title != null && !TextUtils.isEmpty(title.text)) {
                    axisTitleDecoration.topStyledText(title).topTextPadding(TOP_AXIS_TITLE_PADDING);
                }
            } else if (axis.getLocation() == Location.BOTTOM) {
                Widget.StyledText title = axis.getAxisTitleStyledText();
                if (title != null && !TextUtils.isEmpty(title.text)) {
                    axisTitleDecoration.bottomStyledText(title);
                }
            }
        }

        // Initialize chart title
        ChartDecoration.Builder chartTitleDecorationBuilder = ChartDecoration.builder(getResources(), m_displayData);

        // Initialize chart
        ArrayList<Series> series = m_widget.getSeries();
        // With null or empty series no chart is created or updated. A chart from an earlier bind
        // stays in the container as it was.
        if (series != null && !series.isEmpty()) {
            // Show the error overlay instead of a chart that can't be drawn
            if (!widget.isChartSupported()) {
                // Shows the unrecognised-chart overlay and returns early, skipping the chart, the
                // fullscreen handling and the background.
                m_unsupportedChartErrorLayout = WidgetViewHelper.resetUnrecognizedChartErrorView(
                        m_unsupportedChartErrorLayout,
                        m_widgetContainer, 
                        m_widget, 
                        m_displayData, 
                        widgetTextColor);
                m_expandButton.hide();
                return;
            }
            // The first series alone selects the chart type. For example, "stackedcolumn" leads to
            // the column chart, and the fullscreen flag becomes the scaleable argument that
            // enables pinch zoom.
            setWidget(series.get(0).getSeriesType(),
                    axisTitleDecoration.build(),
                    chartTitleDecorationBuilder.build(),
                    series, 
                    fullscreen,
                    widgetTextColor);
        }

        // In fullscreen the widget is already expanded, so the expand button is switched off for
        // good rather than merely hidden.
        if (fullscreen) {
            m_expandButton.neverShow();
        }

        // The border is drawn only when the caller does not suppress it and the widget itself asks
        // for one.
        WidgetViewHelper.setBackground(
                this,
                widget,
                !suppressBorder && m_widget.hasBorder(),
                subwidgetIndex);
    }

    @Override
    public ChartWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        m_widgetActionListener = widgetActionListener;
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public boolean onWidgetClicked() {
        // Returns false without a listener, so the click is not consumed. With a listener the
        // click counts as handled even when the widget has no hyperlink.
        if (m_widgetActionListener == null) {
            return false;
        }

        CellHyperlink hyperlink = m_widget.getHyperlink();
        if (hyperlink != null) {
            m_widgetActionListener.onHyperlinkClicked(hyperlink);
        }

        return true;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        boolean isPortrait = ScreenUtil.isPortrait(getContext());
        // Nothing has been bound yet when no chart exists. In that case the header and expand
        // button are not rescaled either.
        ChartDelegate chart = getCurrentChart();
        if (chart == null) {
            return;
        }

        chart.onZoomScale(zoomScale, m_widget);
        // The chart cast relies on every chart field holding both a Chart and a ChartDelegate.
        setMarkerZoomScale((Chart) chart, zoomScale);

        // Adjust legend
        ChartUtils.initializeLegend(m_widget, chart.getLegend(), m_displayData, zoomScale, getResources(),
                isPortrait, m_fullscreen, chart);

        // The header and expand button follow the zoom only in desktop style. In mobile style they
        // keep their size.
        if (!m_displayData.shouldUseMobileStyle()) {
            m_expandButton.setZoomScale(zoomScale, m_displayData);

            if (m_widgetHeaderView != null) {
                m_widgetHeaderView.setZoomScale(zoomScale, m_displayData);
            }
        }

        // Legend and marker sizes change with the zoom, so a new layout pass is requested.
        requestLayout();
    }

    public boolean onShowDataLabels() {
        // The widget flag is updated before the chart so the next bind, which reads the flag,
        // matches the chart. Returning true reports the action as handled.
        m_widget.setForceShowDataLabels(true);
        onForceShowDataLabels(true);
        return true;
    }

    public boolean onHideDataLabels() {
        m_widget.setForceShowDataLabels(false);
        onForceShowDataLabels(false);
        return true;
    }

    public void onConfigurationChanged() {
        // Only the legend position is refreshed, using the current orientation. It is skipped when
        // nothing is bound or the widget defines no legend.
        ChartDelegate chart = getCurrentChart();
        if (chart == null) {
            return;
        }
        LegendInfo legendInfo = m_widget.getLegend();
        if (legendInfo == null) {
            return;
        }
        ChartUtils.setLegendLocation(
                chart.getLegend(),
                legendInfo.getLocation(),
                m_displayData.shouldUseMobileStyle(),
                m_fullscreen,
                ScreenUtil.isPortrait(getContext()),
                chart);
    }

    /**
     * Forwards to whichever chart exists. If none has been created, nothing happens.
     */
    public final void onForceShowDataLabels(boolean visible) {
        if (m_columnChart != null) {
            onForceShowDataLabels(m_columnChart, visible);
        } else if (m_barChart != null) {
            onForceShowDataLabels(m_barChart, visible);
        } else if (m_pieChart != null) {
            onForceShowDataLabels(m_pieChart, visible);
        } else if (m_lineChart != null) {
            onForceShowDataLabels(m_lineChart, visible);
        } else if (m_scatterChart != null) {
            onForceShowDataLabels(m_scatterChart, visible);
        }
    }

    public static void onForceShowDataLabels(final Chart<? extends ChartData<? extends IDataSet<? extends Entry>>> chart,
                                              boolean visible) {
        // Turns value labels on or off for every data set. notifyDataSetChanged makes the chart
        // recompute from its data, and invalidate redraws the view.
        chart.getData().setDrawValues(visible);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    public final void setMarkerZoomScale(Chart chart, float zoomScale) {
        // Only SimpleMarker markers are rescaled; any other marker type is left unchanged. Mobile
        // style pins the scale at 1.0. Otherwise ChartUtils.recomputeIfNeeded adjusts the zoom
        // from this view's measured width and the widget's width.
        IMarker marker = chart.getMarker();
        if (marker instanceof SimpleMarker) {
            if (m_displayData.shouldUseMobileStyle()) {
                ((SimpleMarker) marker).setZoomScale(1.0f);
            } else {
                zoomScale = ChartUtils.recomputeIfNeeded(zoomScale, getWidth(), m_widget.getWidth(),
                        m_displayData);
                ((SimpleMarker) marker).setZoomScale(zoomScale);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Must run before setWidget, because every helper and chart setup adds children to this
        // container.
        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);
        m_expandButton.init();
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        // Reads m_widget, so it is only valid after setWidget has stored a widget.
        if (m_widget.isChartSupported()) {
            return m_widget.canHandleUnspecifiedHeight();
        } else {
            // unsupported charts can fit in anything
            return true;
        }
    }

    @Override
    public boolean canExpand() {
        return true;
    }

    @Override
    public void markShrunk(boolean shrunk) {

    }

    @Override
    public boolean deniedMotionEventInterception() {
        // keep pinch and scroll gestures on the chart from being intercepted by the parent
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // leave touch handling to the parent
        return false;
    }

    /**
     * At most one chart field is non-null, since a bind of another series type removes the others.
     * Returns null before any chart has been created.
     */
    private ChartDelegate getCurrentChart() {
        if (m_columnChart != null) {
            return m_columnChart;
        } else if (m_barChart != null) {
            return m_barChart;
        } else if (m_lineChart != null) {
            return m_lineChart;
        } else if (m_pieChart != null) {
            return m_pieChart;
        } else if (m_scatterChart != null) {
            return m_scatterChart;
        }
        return null;
    }

    public final void setWidget(String type,
                            ChartDecoration axisTitleDecoration,
                            ChartDecoration chartTitleDecoration,
                            ArrayList<Series> series,
                            boolean scaleable,
                            int subwidgetIndex) {
        String defaultName = getResources().getString(R.string.default_chart_series_name);

        // The branches test different strings, so at most one runs. Any other type leaves every
        // existing chart as it was. Column types use the vertical BarChartImpl and bar types the
        // HorizontalBarChartImpl.
        if (type.equals("column") || type.equals("stackedcolumn")) {
            // Passing the current field keeps a same-type chart for reuse. If that field is still
            // null, every existing chart is removed before the new one is created.
            removeChartsExcept(m_columnChart);
            setColumnWidget(axisTitleDecoration, chartTitleDecoration, series, scaleable, defaultName, subwidgetIndex);
        }

        if (type.equals("bar") || type.equals("stackedbar")) {
            removeChartsExcept(m_barChart);
            setBarWidget(axisTitleDecoration, chartTitleDecoration, series, scaleable, defaultName, subwidgetIndex);
        }

        if (type.equals("pie")) {
            removeChartsExcept(m_pieChart);
            setPieWidget(axisTitleDecoration, chartTitleDecoration, series, defaultName);
        }

        if (type.equals("line")) {
            removeChartsExcept(m_lineChart);
            setLineWidget(axisTitleDecoration, chartTitleDecoration, series, scaleable, defaultName, subwidgetIndex);
        }

        if (type.equals("scatter")) {
            removeChartsExcept(m_scatterChart);
            setScatterWidget(axisTitleDecoration, chartTitleDecoration, series, defaultName, subwidgetIndex);
        }
    }

    /**
     * Each removed chart is also nulled, so getCurrentChart and onForceShowDataLabels never reach
     * a view that is gone. For example, switching from pie to line removes the pie and keeps a
     * line chart that already exists.
     */
    private void removeChartsExcept(Object keep) {
        if (m_columnChart != null && m_columnChart != keep) {
            m_widgetContainer.removeView(m_columnChart);
            m_columnChart = null;
        }
        if (m_barChart != null && m_barChart != keep) {
            m_widgetContainer.removeView(m_barChart);
            m_barChart = null;
        }
        if (m_pieChart != null && m_pieChart != keep) {
            m_widgetContainer.removeView(m_pieChart);
            m_pieChart = null;
        }
        if (m_lineChart != null && m_lineChart != keep) {
            m_widgetContainer.removeView(m_lineChart);
            m_lineChart = null;
        }
        if (m_scatterChart != null && m_scatterChart != keep) {
            m_widgetContainer.removeView(m_scatterChart);
            m_scatterChart = null;
        }
    }

    public final void setScatterWidget(ChartDecoration axisTitleDecoration,
                                  ChartDecoration chartTitleDecoration,
                                  ArrayList<Series> series,
                                  String defaultName,
                                  int subwidgetIndex) {
        // The chart, its tooltip and its container slot are created once. Later binds only
        // re-apply settings and data to the same instance.
        if (m_scatterChart == null) {
            m_scatterChart = new ScatterChartImpl(getContext());

            MarkerView tooltip = new Tooltip(getContext(), R.layout.chart_marker_view);
            // The tooltip is linked to the chart, then installed as its marker, so it can lay
            // itself out relative to that chart.
            tooltip.setChartView(m_scatterChart);
            m_scatterChart.setMarker(tooltip);

            m_widgetContainer.addView(m_scatterChart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Display data and decorations are set on each bind. Axis bounds and the marker are reset
        // so values from a previous data set do not carry over into the new one.
        m_scatterChart.setDisplayData(m_displayData);
        m_scatterChart.setAxisTitles(axisTitleDecoration);
        m_scatterChart.setChartTitle(chartTitleDecoration);
        ChartUtils.disableNativeTitle(m_scatterChart);
        ChartUtils.resetAxisBounds(m_scatterChart.getXAxis());
        ChartUtils.resetAxisBounds(m_scatterChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_scatterChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_scatterChart, getResources(), m_widget);
        ChartUtils.setDrawGridLines(m_scatterChart,
                m_widget.getVerticalGridLineStyle(),
                m_widget.getHorizontalGridLineStyle());
        ChartUtils.resetMarker(m_scatterChart);

        // Data is inflated first and the configurator runs afterwards. Scatter takes no scaleable
        // flag, so disableScale is never applied to it.
        ScatterChartInflater.inflate(m_scatterChart, series, m_widget, defaultName, subwidgetIndex);
        ScatterChartConfigurator.INSTANCE.configure(m_scatterChart);

        // Restores the widget's force-show flag to the user's choice. This sets only the model
        // flag; the chart's label state is not changed here.
        m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
    }

    public final void setLineWidget(ChartDecoration axisTitleDecoration,
                               ChartDecoration chartTitleDecoration,
                               List<Series> series,
                               boolean scaleable,
                               String defaultName,
                               int subwidgetIndex) {
        if (m_lineChart == null) {
            m_lineChart = new LineChartImpl(getContext());

            MarkerView tooltip = new Tooltip(getContext(), R.layout.chart_marker_view);
            tooltip.setChartView(m_lineChart);
            m_lineChart.setMarker(tooltip);

            m_widgetContainer.addView(m_lineChart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        m_lineChart.setDisplayData(m_displayData);
        m_lineChart.setAxisTitles(axisTitleDecoration);
        m_lineChart.setChartTitle(chartTitleDecoration);

        // Caps zoom at twice the fitted size on both axes, so pinch zoom stops at 2x.
        final float maximumScale = 2;
        setMaximumScale(m_lineChart, maximumScale);
        ChartUtils.disableNativeTitle(m_lineChart);
        ChartUtils.setDrawGridLines(m_lineChart,
                m_widget.getVerticalGridLineStyle(),
                m_widget.getHorizontalGridLineStyle());
        ChartUtils.resetAxisBounds(m_lineChart.getXAxis());
        ChartUtils.resetAxisBounds(m_lineChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_lineChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_lineChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_lineChart);

        LineChartInflater.inflate(m_lineChart, series, m_widget, defaultName, subwidgetIndex);
        LineChartConfigurator.configure(m_lineChart, series);
        // Pinch and drag-scale follow the scaleable flag, and double-tap zoom is turned off in
        // every case.
        disableScale(m_lineChart, scaleable);

        m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
    }

    public final void setMaximumScale(Chart<?> chart, float maximumScale) {
        // Both limits are applied to the chart's ViewPortHandler, which bounds how far the
        // viewport can be scaled.
        chart.getViewPortHandler().setMaximumScaleX(maximumScale);
        chart.getViewPortHandler().setMaximumScaleY(maximumScale);
    }

    public final void setPieWidget(ChartDecoration axisTitleDecoration,
                              ChartDecoration chartTitleDecoration,
                              List<Series> series,
                              String defaultName) {
        if (m_pieChart == null) {
            m_pieChart = new PieChartImpl(getContext());

            MarkerView tooltip = new Tooltip(getContext(), R.layout.chart_marker_view);
            tooltip.setChartView(m_pieChart);
            m_pieChart.setMarker(tooltip);

            m_widgetContainer.addView(m_pieChart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }

        m_pieChart.setDisplayData(m_displayData);
        m_pieChart.setAxisTitles(axisTitleDecoration);
        m_pieChart.setChartTitle(chartTitleDecoration);
        ChartUtils.disableNativeTitle(m_pieChart);
        ChartUtils.resetMarker(m_pieChart);

        // The pie chart gets no grid, axis-bound or zoom settings, only decorations, the marker
        // reset, data and configuration.
        PieChartInflater.inflate(m_pieChart, series, defaultName);
        PieChartConfigurator.configure(m_pieChart, series);
        // disable highlighting segments when clicked
        ((PieDataSet) m_pieChart.getData().getDataSet()).setSelectionShift(0);

        m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
    }

    public final void setBarWidget(ChartDecoration axisTitleDecoration,
                               ChartDecoration chartTitleDecoration,
                               ArrayList<Series> series,
                               boolean scaleable,
                               String defaultName,
                               int subwidgetIndex) {

        if (m_barChart == null) {
            m_barChart = new HorizontalBarChartImpl(getContext());

            MarkerView tooltip = new Tooltip(getContext(), R.layout.chart_marker_view);
            tooltip.setChartView(m_barChart);
            m_barChart.setMarker(tooltip);

            m_widgetContainer.addView(m_barChart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        m_barChart.setDisplayData(m_displayData);
        m_barChart.setAxisTitles(axisTitleDecoration);
        m_barChart.setChartTitle(chartTitleDecoration);
        
        final float maximumScale = 2;
        setMaximumScale(m_barChart, maximumScale);
        ChartUtils.disableNativeTitle(m_barChart);
        // The style arguments come in the opposite order to the column and line setups. This
        // matches a horizontal bar chart, whose x axis runs vertically in MPAndroidChart.
        ChartUtils.setDrawGridLines(m_barChart,
                m_widget.getHorizontalGridLineStyle(),
                m_widget.getVerticalGridLineStyle());
        ChartUtils.resetAxisBounds(m_barChart.getXAxis());
        ChartUtils.resetAxisBounds(m_barChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_barChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_barChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_barChart);

        // In a horizontal bar chart the value axes run horizontally. A TOP or BOTTOM horizontal
        // axis therefore sets include-zero on both the left and right axes, and every other case
        // turns it off.
        Axis axis = m_widget.getHorizontalAxis();
        if (axis != null) {
            if (axis.getLocation() == Location.TOP || axis.getLocation() == Location.BOTTOM) {
                m_barChart.setIncludeZeroAxisLeft(axis.getDoesIncludeZero());
                m_barChart.setIncludeZeroAxisRight(axis.getDoesIncludeZero());
            } else {
                m_barChart.setIncludeZeroAxisLeft(false);
                m_barChart.setIncludeZeroAxisRight(false);
            }
        } else {
            m_barChart.setIncludeZeroAxisLeft(false);
            m_barChart.setIncludeZeroAxisRight(false);
        }

        // The stacked and unstacked paths differ in the inflater, the configurator and how null
        // values are removed. The true argument marks the horizontal orientation.
        if (!m_widget.isStacked()) {
            BarChartInflater.inflate(m_barChart, series, m_widget, defaultName, subwidgetIndex);
            BarChartConfigurator.configure(m_barChart, series, true);
            BarChartConfigurator.removeNullValues(m_barChart);
            m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
        } else {
            BarChartInflater.inflateStacked(m_barChart, series, true, m_widget, defaultName, subwidgetIndex);
            BarChartConfigurator.configureStacked(m_barChart, series, true);
            BarChartConfigurator.removeNullValuesStacked(m_barChart);
            // Do not show data labels in a stacked chart
            m_widget.setForceShowDataLabels(false);
        }

        disableScale(m_barChart, scaleable);
    }

    public final void setColumnWidget(ChartDecoration axisTitleDecoration,
                                 ChartDecoration chartTitleDecoration,
                                 ArrayList<Series> series,
                                 boolean scaleable,
                                 String defaultName,
                                 int subwidgetIndex) {
        if (m_columnChart == null) {
            m_columnChart = new BarChartImpl(getContext());

            MarkerView tooltip = new Tooltip(getContext(), R.layout.chart_marker_view);
            tooltip.setChartView(m_columnChart);
            m_columnChart.setMarker(tooltip);

            m_widgetContainer.addView(m_columnChart, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        m_columnChart.setDisplayData(m_displayData);
        m_columnChart.setAxisTitles(axisTitleDecoration);
        m_columnChart.setChartTitle(chartTitleDecoration);

        final float maximumScale = 2;
        setMaximumScale(m_columnChart, maximumScale);
        ChartUtils.disableNativeTitle(m_columnChart);
        ChartUtils.setDrawGridLines(m_columnChart,
                m_widget.getVerticalGridLineStyle(),
                m_widget.getHorizontalGridLineStyle());
        ChartUtils.resetAxisBounds(m_columnChart.getXAxis());
        ChartUtils.resetAxisBounds(m_columnChart.getAxisLeft());
        ChartUtils.resetAxisBounds(m_columnChart.getAxisRight());
        ChartUtils.initializeAxisPaint(m_columnChart, getResources(), m_widget);
        ChartUtils.resetMarker(m_columnChart);

        // For columns the vertical axis carries the values. Include-zero applies only to the side
        // named by its location, so a LEFT axis sets the left axis and turns off the right.
        Axis axis = m_widget.getVerticalAxis();
        if (axis != null) {
            if (axis.getLocation() == Location.LEFT) {
                m_columnChart.setIncludeZeroAxisLeft(axis.getDoesIncludeZero());
                m_columnChart.setIncludeZeroAxisRight(false);
            } else if (axis.getLocation() == Location.RIGHT) {
                m_columnChart.setIncludeZeroAxisLeft(false);
                m_columnChart.setIncludeZeroAxisRight(axis.getDoesIncludeZero());
            } else {
                m_columnChart.setIncludeZeroAxisLeft(false);
                m_columnChart.setIncludeZeroAxisRight(false);
            }
        } else {
            m_columnChart.setIncludeZeroAxisLeft(false);
            m_columnChart.setIncludeZeroAxisRight(false);
        }

        if (!m_widget.isStacked()) {
            BarChartInflater.inflate(m_columnChart, series, m_widget, defaultName, subwidgetIndex);
            // Passes false for the vertical orientation, in contrast to the bar setup, which
            // passes true.
            BarChartConfigurator.configure(m_columnChart, series, false);
            BarChartConfigurator.removeNullValues(m_columnChart);
            m_widget.setForceShowDataLabels(m_widget.isDataLabelsShownByUser());
        } else {
            BarChartInflater.inflateStacked(m_columnChart, series, false, m_widget, defaultName, subwidgetIndex);
            BarChartConfigurator.configureStacked(m_columnChart, series, false);
            BarChartConfigurator.removeNullValuesStacked(m_columnChart);
            // Do not show data labels in a stacked chart
            m_widget.setForceShowDataLabels(false);
        }

        disableScale(m_columnChart, scaleable);
    }

    /**
     * The name is misleading: scaleable true enables scaling and pinch zoom, and false disables
     * both. Double-tap zoom is turned off either way.
     */
    public static void disableScale(BarLineChartBase<?> barLineChartBase, boolean scaleable) {
        barLineChartBase.setScaleEnabled(scaleable);
        barLineChartBase.setPinchZoom(scaleable);
        barLineChartBase.setDoubleTapToZoomEnabled(false);
    }
}
