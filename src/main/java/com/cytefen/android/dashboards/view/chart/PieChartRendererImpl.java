/*
 * Pie renderer that draws straight onto the canvas it is given. Before each library draw step it
 * points the library's bitmap canvas at that canvas, and afterwards it clears it again. Entry
 * labels are drawn in white or black from a per-slice darkness list: drawValues resets the
 * position in that list, and each label drawn moves it forward by one. The list's order must
 * therefore match the order in which the library draws labels.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cytefen.android.util.Assume;

import java.util.Collections;
import java.util.List;

public class PieChartRendererImpl extends PieChartRenderer {
    /**
     * Never null: setColorDarkness turns null into an empty list.
     */
    public List<Boolean> m_colorDarkness = Collections.emptyList();
    public int mColorDarknessIndex;

    public PieChartRendererImpl(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawEntryLabel(Canvas c, String label, float x, float y) {
        // The list needs an entry for every label drawn in a pass; with fewer entries, get throws
        // an index error.
        final boolean dark = m_colorDarkness.get(mColorDarknessIndex++);
        getPaintEntryLabels().setColor(dark ? Color.WHITE : Color.BLACK);

        super.drawEntryLabel(c, label, x, y);
    }

    @Override
    public void drawValues(Canvas c) {
        mColorDarknessIndex = 0;

        super.drawValues(c);
    }

    public void setColorDarkness(List<Boolean> colorDarkness) {
        if (colorDarkness == null) {
            m_colorDarkness = Collections.emptyList();
        } else {
            m_colorDarkness = colorDarkness;
        }
    }

    @Override
    public void drawData(Canvas c) {
        // Expects no canvas to be borrowed at this point; each data set below borrows c and
        // releases it again within drawDataSet.
        Assume.isNull(mBitmapCanvas);

        final PieData dataSet = mChart.getData();
        for (IPieDataSet set : dataSet.getDataSets()) {
            // Hidden or empty data sets are skipped.
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    @Override
    public void drawHole(Canvas c) {
        Assume.isNull(mBitmapCanvas);
        // The library's hole, highlight and data-set drawing paint onto mBitmapCanvas, so pointing
        // it at c makes them draw directly. Resetting it to null afterwards lets the next step's
        // null check pass.
        mBitmapCanvas = c;
        super.drawHole(c);
        mBitmapCanvas = null;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        Assume.isNull(mBitmapCanvas);
        mBitmapCanvas = c;
        super.drawHighlighted(c, indices);
        mBitmapCanvas = null;
    }

    @Override
    public void drawDataSet(Canvas c, IPieDataSet dataSet) {
        Assume.isNull(mBitmapCanvas);
        mBitmapCanvas = c;
        super.drawDataSet(c, dataSet);
        mBitmapCanvas = null;
    }

    @Override
    public void drawExtras(Canvas c) {
        Assume.isNull(mBitmapCanvas);
        // Draws the hole and then the centre text directly onto c, in place of the library's own
        // extras step.
        drawHole(c);
        drawCenterText(c);
    }
}
