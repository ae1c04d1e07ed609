// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.buffer.HorizontalBarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws bars lying on their side; value labels go to the right of (or inside) each bar. */
public class HorizontalBarChartRenderer extends BarChartRenderer {

    public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mValuePaint.setTextAlign(android.graphics.Paint.Align.LEFT);
    }

    @Override
    protected BarBuffer newBuffer(int size, int dataSetCount, boolean containsStacks) {
        return new HorizontalBarBuffer(size, dataSetCount, containsStacks);
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart) || mBarBuffers == null) {
            return;
        }
        BarData data = mChart.getBarData();
        float valueOffsetPlus = Utils.convertDpToPixel(5f);
        for (int i = 0; i < data.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet dataSet = data.getDataSetByIndex(i);
            if (!shouldDrawValues(dataSet) || !dataSet.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(dataSet);
            float halfTextHeight = Utils.calcTextHeight(mValuePaint, "10") / 2f;
            IValueFormatter formatter = dataSet.getValueFormatter();
            BarBuffer buffer = mBarBuffers[i];
            int bufferIndex = 0;
            for (int j = 0; j < dataSet.getEntryCount() && bufferIndex + 3 < buffer.buffer.length; j++) {
                BarEntry entry = dataSet.getEntryForIndex(j);
                float[] vals = entry.getYVals();
                int segments = vals == null ? 1 : vals.length;
                float y = (buffer.buffer[bufferIndex + 1] + buffer.buffer[bufferIndex + 3]) / 2f;
                float right = -Float.MAX_VALUE;
                for (int s = 0; s < segments; s++) {
                    int k = bufferIndex + s * 4;
                    right = Math.max(right, Math.max(buffer.buffer[k], buffer.buffer[k + 2]));
                }
                String text = formatter.getFormattedValue(entry.getY(), entry, i, mViewPortHandler);
                // Labels always go to the right of the bar's right edge. MPAndroidChart puts
                // labels for negative values on the left, honours the value-above-bar setting and
                // inverted axes, and skips bars outside the viewport; this stub does none of
                // these.
                drawValue(c, text, right + valueOffsetPlus, y + halfTextHeight, dataSet.getValueTextColor(j));
                bufferIndex += segments * 4;
            }
        }
    }

    @Override
    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        mBarRect.set(y2, x - barWidthHalf, y1, x + barWidthHalf);
        // The rectangle is mapped without the y animation phase, unlike MPAndroidChart, which uses
        // rectToPixelPhaseHorizontal.
        trans.rectValueToPixel(mBarRect);
        mBarRect.sort();
    }

    @Override
    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        high.setDraw(bar.centerY(), bar.right);
    }
}
