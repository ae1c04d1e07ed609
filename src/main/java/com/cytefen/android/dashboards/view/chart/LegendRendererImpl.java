package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LegendRendererImpl extends LegendRenderer {

    /**
     * Shared by every instance and refilled just before each read, so it carries no state between
     * calls and saves an allocation per label.
     */
    public static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    public LegendRendererImpl(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler, legend);
    }

    // Rendering stuff in MPAndroidChart doesn't check if text
    // is rendered within the view's height.  Correct that and
    // stop drawing if text takes up space below the view.
    @Override
    public void drawLabel(Canvas c, float x, float y, String label) {
        mLegendLabelPaint.getFontMetrics(FONT_METRICS);
        // bottom is the distance the glyphs reach below the baseline y. A label is skipped whole
        // if any of it would fall below the chart height.
        if (mViewPortHandler.getChartHeight() < y + FONT_METRICS.bottom) {
            return;
        }
        super.drawLabel(c, x, y, label);
    }

    // similarly to above, MPAndroidChart's rendering fails to check
    // that form is within view's rendered area
    @Override
    public void drawForm(Canvas c, float x, float y, LegendEntry entry, Legend legend) {
        // NaN means the entry has no size of its own, so the legend-wide form size applies.
        float formSize = Float.isNaN(entry.formSize)
                ? legend.getFormSize()
                : entry.formSize;

        // The size is in dp. Halving the pixel value gives the reach below y. For example, 8dp at
        // density 2 is 16px, so the check uses y + 8.
        formSize = Utils.convertDpToPixel(formSize) / 2f;

        if (mViewPortHandler.getChartHeight() < y + formSize) {
            return;
        }

        super.drawForm(c, x, y, entry, legend);
    }
}
