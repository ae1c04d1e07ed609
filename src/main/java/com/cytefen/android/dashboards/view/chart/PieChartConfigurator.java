/*
 * Sets up a pie chart from the first series only: entry labels off, a transparent hole, no
 * rotation, and either a full circle or a half circle. An empty series list leaves the chart
 * untouched.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Color;

import com.cytefen.android.model.widgets.chart.Series;

import java.util.List;

public final class PieChartConfigurator {
    public static void configure(PieChartImpl pieChart, List<Series> multiSeries) {
        if (multiSeries.isEmpty()) {
            return;
        }
        final Series series = multiSeries.get(0);

        pieChart.setDrawEntryLabels(false);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleRadius(0);

        // Any positive hole size gives the same 50 percent hole; the size value itself only
        // switches the hole on.
        if (series.getHoleSize() > 0) {
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleRadius(50);
        } else {
            pieChart.setDrawHoleEnabled(false);
            pieChart.setHoleRadius(0);
        }

        pieChart.setRotationEnabled(false);
        // A half pie sweeps 180 degrees starting from the left, which covers the upper half, while
        // a full pie starts at the top.
        if (series.isHalf()) {
            pieChart.setMaxAngle(180);
            pieChart.setRotationAngle(180);
        } else {
            pieChart.setMaxAngle(360);
            pieChart.setRotationAngle(270);
        }

    }
}
