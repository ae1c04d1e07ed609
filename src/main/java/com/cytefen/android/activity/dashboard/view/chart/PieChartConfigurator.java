/*
 * Applies the first series' settings to a pie view: no entry labels, no rotation and a hole at 50
 * percent of the radius when hole size is positive. An empty list leaves the view unchanged.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import com.cytefen.android.model.widgets.chart.Series;

import java.util.List;

public final class PieChartConfigurator {

    public static void configure(PieChartImpl view, List<Series> series) {
        if (series.isEmpty()) { return; }
        final Series declaration = series.get(0);

        view.setDrawEntryLabels(false);

        boolean shouldHaveCenterHole = declaration.getHoleSize() > 0.0;

        if (shouldHaveCenterHole) {
            view.setDrawHoleEnabled(true);
            view.setHoleRadius(50);
        } else {
            view.setDrawHoleEnabled(false);
            view.setHoleRadius(0);
        }

        view.setRotationEnabled(false);

        // A half pie sweeps 180 degrees starting from the left edge; a full pie starts at the top.
        if (declaration.isHalf()) {
            view.setMaxAngle(180f);
            view.setRotationAngle(180f);
        } else {
            view.setMaxAngle(360f);
            view.setRotationAngle(270f);
        }
    }

}
