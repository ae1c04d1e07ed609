/*
 * Bar renderer that keeps value labels inside the plot area and anchors the highlight at the outer
 * end of the bar.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRendererImpl extends BarChartRenderer {
    public BarChartRendererImpl(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {
        // Clip to the content rectangle, then restore the saved state so that later drawing is not
        // clipped.
        int restoreCount = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        super.drawValues(c);
        c.restoreToCount(restoreCount);
    }

    @Override
    public void setHighlightDrawPos(Highlight high, RectF bar) {
        // Positive bars anchor at their top edge. Zero and negative bars anchor at their bottom
        // edge.
        if (high.getY() > 0) {
            high.setDraw(bar.centerX(), bar.top);
        } else {
            high.setDraw(bar.centerX(), bar.bottom);
        }
    }
}
