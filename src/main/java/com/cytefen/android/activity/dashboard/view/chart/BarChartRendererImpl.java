/*
 * Draws bar chart value labels clipped to the content area and places the highlight marker at the
 * top of positive bars, otherwise at their bottom.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class BarChartRendererImpl extends BarChartRenderer {
    BarChartRendererImpl(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {
        // Saving and restoring the canvas limits the clip to value drawing, so labels outside the
        // content rectangle are cut off without affecting later drawing.
        final int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        super.drawValues(c);
        c.restoreToCount(save);
    }

    @Override
    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        // A highlight with y exactly 0 is anchored at the bar's bottom edge.
        if (high.getY() > 0) {
            high.setDraw(bar.centerX(), bar.top);
        } else {
            high.setDraw(bar.centerX(), bar.bottom);
        }
    }
}
