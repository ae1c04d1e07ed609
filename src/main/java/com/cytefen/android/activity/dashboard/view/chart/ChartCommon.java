package com.cytefen.android.activity.dashboard.view.chart;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.cytefen.android.util.Assume;

public final class ChartCommon {

    /**
     * For counts outside 2 to 25, mLabelCount is overwritten after the library call. For example,
     * 40 would otherwise be stored as 25.
     */
    public static void setLabelCount(final AxisBase axis, final int count, final boolean force) {
        axis.setLabelCount(count, force);
        // if label count is not accepted by library then we need to set it through reflections
        if (count > 25 || count < 2) {
            Assume.notNull(axis);
            ReflectionHelper.tryToSetField(AxisBase.class, axis, "mLabelCount", count);
        }
    }

    /**
     * Dimensions up to 10000 are left to the normal view layout.
     */
    public static void setChartDimens(@NonNull final Chart<?> chart, final int width, final int height) {
        // only oversized dimensions are applied directly to the view port
        if (width > 10000 || height > 10000) {
            chart.getViewPortHandler().setChartDimens(width, height);
        }
    }
}
