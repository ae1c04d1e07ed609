/*
 * Defines the contract a chart view uses with its host: access to the legend, placing that legend
 * at a location, and zoom scale changes on a chart widget.
 */
package com.cytefen.android.activity.dashboard.view;

import com.github.mikephil.charting.components.Legend;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.chart.Location;

public interface ChartDelegate
{

    Legend getLegend();

    void onZoomScale(float scale,
            ChartWidget chart);

    void setLegendLocation(Legend legend,
            Location location,
            boolean limitChartSize);
}
