/*
 * Legend renderer that skips any label or form whose drawing would reach below the chart's height,
 * and otherwise draws as the base renderer does.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

class LegendRendererImpl extends LegendRenderer {
    /**
     * Shared across instances and refilled from the label paint before each check.
     */
    private static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    LegendRendererImpl(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);
    }

    @Override
    protected void drawLabel(Canvas c, float x, float y, String label) {
        mLegendLabelPaint.getFontMetrics(FONT_METRICS);
        // bottom is the text's extent below the baseline y, so a label is dropped when its lowest
        // point would pass the chart height.
        if (mViewPortHandler.getChartHeight() < y + FONT_METRICS.bottom) {
            return;
        }
        super.drawLabel(c, x, y, label);
    }

    @Override
    protected void drawForm(Canvas c, float x, float y, LegendEntry entry, Legend legend) {
        final float formSize = Float.isNaN(entry.formSize)
                ? legend.getFormSize()
                : entry.formSize;
        // Converts the form size, from the entry or else the legend, to pixels and halves it to
        // test the form's lower extent against y.
        float formHalfSize = Utils.convertDpToPixel(formSize) / 2;
        if (mViewPortHandler.getChartHeight() < y + formHalfSize) {
            return;
        }
        super.drawForm(c, x, y, entry, legend);
    }
}
