package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.cytefen.android.util.Assume;

public final class ChartCommon {

    /**
     * The library setter clamps count to 2..25, so counts outside that range are written to the
     * field directly. A count of 40 stays 40. If the reflective write fails, the clamped value
     * remains.
     */
    public static void setLabelCount(AxisBase axis, int count, boolean force) {
        axis.setLabelCount(count, force);

        // The algorithm in the MPAndroidChart library we use to calculate the label count
        // starts to malfunction when the label count goes to the point where it's causing the text
        // to be too small. If we're not in the ranges where this malfunctions, let the algorithm
        // work normally so the axis labels don't change as the user scrolls around in the widget.
        // Otherwise, we need to provide the label count manually to workaround the bug in the algorithm.
        if (count > 25 || count < 2) {
            ReflectionHelper.tryToSetField(AxisBase.class, Assume.notNull(axis), "mLabelCount", count);
        }
    }

    /*
    @param chart: the chart to scale if necessary
    @param height, width: the height, width of the chart

    MPChart uses a Matrix to handle the scale/translation of the internal
    coordinates to device coordinates. It does not set the Matrix values when the chart size
    exceeds 10,000. If either height or width exceeds 10,000, call ViewPortHandler.setChartDimens() directly.
     */
    public static void setChartDimens(Chart<?> chart, int height, int width) {
        if (width > 10000 || height > 10000) {
            // This forces MPAndroidChart to set the scaling values on the Matrix.
            // Without this MPAndroidChart will not render the chart geometry when the Chart is > 10,000 height, width.
            chart.getViewPortHandler().setChartDimens(height, width);
        }
    }

}
