package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cytefen.android.util.Assume;

import java.util.Collections;
import java.util.List;

/**
 * This subclass draws entry labels in black or white and draws directly onto the given canvas
 * instead of the renderer's cached bitmap.
 */
public class PieChartRendererImpl extends PieChartRenderer {
    /**
     * Holds one flag per entry label, in drawing order; true draws that label in white and false
     * in black.
     */
    private List<Boolean> m_colorDarkness = Collections.emptyList();
    private int mColorDarknessIndex;

    public PieChartRendererImpl(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Overwrite this method to draw the label text in black or white.
     */
    @Override
    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        // The index moves on once per label drawn, so the list needs at least as many flags as
        // there are labels in one pass.
        getPaintEntryLabels().setColor(m_colorDarkness.get(mColorDarknessIndex++) ? Color.WHITE : Color.BLACK);
        super.drawEntryLabel(c, label, x, y);
    }

    /**
     * Overwrite this method to restart the label color index on each pass.
     */
    @Override
    public void drawValues(Canvas c) {
        // This resets the index before the base renderer draws the labels, so every pass starts
        // again at the first flag.
        mColorDarknessIndex = 0;
        super.drawValues(c);
    }

    /**
     * Set a list of booleans, used to switch the color of label text between black/white, if that text is present in the
     * chart
     *
     * @param colorDarkness - list of booleans, where false corresponds to black text, true corresponds to white text
     */
    void setColorDarkness(final List<Boolean> colorDarkness) {
        if (colorDarkness == null) {
            m_colorDarkness = Collections.emptyList();
        } else {
            // The list is kept by reference, not copied, so changes the caller makes show up on
            // the next draw.
            m_colorDarkness = colorDarkness;
        }
    }

    /**
     * Draws every visible, non-empty data set directly onto the given canvas.
     */
    @Override
    public void drawData(Canvas c) {
        // This replaces the base pass through the cached bitmap. Each set goes through
        // drawDataSet, which points mBitmapCanvas at c only for that call.
        Assume.isNull(mBitmapCanvas); // ensure no nested calls

        for (IPieDataSet set : mChart.getData().getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0)
                drawDataSet(c, set);
        }
    }

    /**
     * Draws the hole onto the given canvas by temporarily using it as the bitmap canvas.
     */
    @Override
    protected void drawHole(Canvas c) {
        Assume.isNull(mBitmapCanvas); // ensure no nested calls
        // The base hole drawing paints onto mBitmapCanvas, so pointing it at c puts the hole
        // straight onto the given canvas.
        mBitmapCanvas = c;
        super.drawHole(c);
        // It must be null again, or the next draw call fails its nested-call check.
        mBitmapCanvas = null; // reset it for later use
    }

    /**
     * Draws the highlighted entries onto the given canvas by temporarily using it as the bitmap canvas.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        Assume.isNull(mBitmapCanvas); // ensure no nested calls
        mBitmapCanvas = c;
        super.drawHighlighted(c, indices);
        mBitmapCanvas = null;
    }

    @Override
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        Assume.isNull(mBitmapCanvas); // ensure no nested calls
        // draw straight onto the given canvas instead of the cached bitmap
        mBitmapCanvas = c;
        super.drawDataSet(c, dataSet);
        mBitmapCanvas = null;
    }

    /**
     * Draws the hole and the center text onto the given canvas.
     */
    @Override
    public void drawExtras(Canvas c) {
        Assume.isNull(mBitmapCanvas); // ensure no nested calls
        // The hole is drawn first so the center text ends up on top of it.
        drawHole(c);
        drawCenterText(c);
    }

}
