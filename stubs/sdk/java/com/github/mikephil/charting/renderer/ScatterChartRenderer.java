// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each visible point with its data set's shape, and its value above it. */
public class ScatterChartRenderer extends LineScatterCandleRadarRenderer {

    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        for (IScatterDataSet set : mChart.getScatterData().getDataSets()) {
            if (set.isVisible()) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, IScatterDataSet dataSet) {
        if (dataSet.getEntryCount() < 1 || dataSet.getShapeRenderer() == null) {
            return;
        }
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        for (int i = 0; i < dataSet.getEntryCount() * mAnimator.getPhaseX(); i++) {
            Entry e = dataSet.getEntryForIndex(i);
            MPPointD px = trans.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            if (!mViewPortHandler.isInBounds((float) px.x, (float) px.y)) {
                continue;
            }
            mRenderPaint.setColor(dataSet.getColor(i));
            dataSet.getShapeRenderer().renderShape(c, dataSet, mViewPortHandler, (float) px.x, (float) px.y, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        java.util.List<IScatterDataSet> dataSets = mChart.getScatterData().getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            IScatterDataSet dataSet = dataSets.get(i);
            // A set whose value drawing is off is skipped here even when its icons are on, and
            // entry icons are never drawn; the library draws icons for such sets.
            if (!shouldDrawValues(dataSet) || !dataSet.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(dataSet);
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            float shapeSize = Utils.convertDpToPixel(dataSet.getScatterShapeSize());
            IValueFormatter formatter = dataSet.getValueFormatter();
            // Every entry's value is drawn whatever the x animation phase, so during an x
            // animation values appear for points not yet drawn; the library limits values by that
            // phase, as drawDataSet limits points.
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                Entry e = dataSet.getEntryForIndex(j);
                MPPointD px = trans.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
                if (!mViewPortHandler.isInBounds((float) px.x, (float) px.y)) {
                    continue;
                }
                drawValue(c, formatter.getFormattedValue(e.getY(), e, i, mViewPortHandler), (float) px.x,
                        (float) px.y - shapeSize, dataSet.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            IScatterDataSet set = mChart.getScatterData().getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
