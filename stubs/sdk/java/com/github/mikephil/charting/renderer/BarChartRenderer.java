// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws bars: each data set's bar rectangles are computed in values (mBarBuffers), turned into
 * pixels and filled with the set's colours; value labels go above (or inside) each bar.
 */
public class BarChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected BarDataProvider mChart;
    protected RectF mBarRect = new RectF();
    protected BarBuffer[] mBarBuffers;
    protected Paint mShadowPaint;
    protected Paint mBarBorderPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setColor(Color.rgb(0, 0, 0));
        mHighlightPaint.setAlpha(120);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    protected BarBuffer newBuffer(int size, int dataSetCount, boolean containsStacks) {
        return new BarBuffer(size, dataSetCount, containsStacks);
    }

    @Override
    public void initBuffers() {
        BarData barData = mChart.getBarData();
        mBarBuffers = new BarBuffer[barData.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            int bars = 0;
            for (int j = 0; j < set.getEntryCount(); j++) {
                float[] vals = set.getEntryForIndex(j).getYVals();
                bars += vals == null ? 1 : vals.length;
            }
            mBarBuffers[i] = newBuffer(bars * 4, barData.getDataSetCount(), set.isStacked());
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (mBarBuffers == null || mBarBuffers.length != barData.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < barData.getDataSetCount(); i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (set.isVisible()) {
                drawDataSet(c, set, i);
            }
        }
    }

    /** Fills the buffer for the data set and turns it into pixel rectangles. */
    protected void prepareBuffer(IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        prepareBuffer(dataSet, index);
        BarBuffer buffer = mBarBuffers[index];
        boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));
        // Every bar is drawn, even one lying outside the viewport, and no shadow is ever drawn.
        // MPAndroidChart skips bars outside the viewport and, when bar shadows are enabled, fills
        // a shadow behind each bar with mShadowPaint, which this stub never uses.
        for (int j = 0, bar = 0; j < buffer.size(); j += 4, bar++) {
            mRenderPaint.setColor(dataSet.getColor(bar));
            float left = Math.min(buffer.buffer[j], buffer.buffer[j + 2]);
            float right = Math.max(buffer.buffer[j], buffer.buffer[j + 2]);
            float top = Math.min(buffer.buffer[j + 1], buffer.buffer[j + 3]);
            float bottom = Math.max(buffer.buffer[j + 1], buffer.buffer[j + 3]);
            c.drawRect(left, top, right, bottom, mRenderPaint);
            if (drawBorder) {
                c.drawRect(left, top, right, bottom, mBarBorderPaint);
            }
        }
    }

    /** Each bar's value above it (or inside it, when values are not drawn above the bars). */
    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart) || mBarBuffers == null) {
            return;
        }
        BarData data = mChart.getBarData();
        float valueOffsetPlus = Utils.convertDpToPixel(4.5f);
        boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();
        for (int i = 0; i < data.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet dataSet = data.getDataSetByIndex(i);
            if (!shouldDrawValues(dataSet) || !dataSet.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(dataSet);
            boolean isInverted = mChart.isInverted(dataSet.getAxisDependency());
            float valueTextHeight = Utils.calcTextHeight(mValuePaint, "8");
            float posOffset = drawValueAboveBar ? -valueOffsetPlus : valueTextHeight + valueOffsetPlus;
            float negOffset = drawValueAboveBar ? valueTextHeight + valueOffsetPlus : -valueOffsetPlus;
            if (isInverted) {
                posOffset = -posOffset - valueTextHeight;
                negOffset = -negOffset - valueTextHeight;
            }
            IValueFormatter formatter = dataSet.getValueFormatter();
            BarBuffer buffer = mBarBuffers[i];
            int bufferIndex = 0;
            for (int j = 0; j < dataSet.getEntryCount() && bufferIndex + 3 < buffer.buffer.length; j++) {
                BarEntry entry = dataSet.getEntryForIndex(j);
                float[] vals = entry.getYVals();
                int segments = vals == null ? 1 : vals.length;
                float x = (buffer.buffer[bufferIndex] + buffer.buffer[bufferIndex + 2]) / 2f;
                if (mViewPortHandler.isInBoundsX(x)) {
                    float top = Float.MAX_VALUE;
                    float bottom = -Float.MAX_VALUE;
                    for (int s = 0; s < segments; s++) {
                        int k = bufferIndex + s * 4;
                        top = Math.min(top, Math.min(buffer.buffer[k + 1], buffer.buffer[k + 3]));
                        bottom = Math.max(bottom, Math.max(buffer.buffer[k + 1], buffer.buffer[k + 3]));
                    }
                    float val = entry.getY();
                    // A stacked entry gets one label with its total, placed at the outer edge of
                    // the whole stack. MPAndroidChart instead draws each segment's own value
                    // beside that segment, and it can also draw icons, which this stub ignores.
                    float y = val >= 0 ? top + posOffset : bottom + negOffset;
                    drawValue(c, formatter.getFormattedValue(val, entry, i, mViewPortHandler), x, y, dataSet.getValueTextColor(j));
                }
                bufferIndex += segments * 4;
            }
        }
    }

    /** Shades each selected bar (or stack segment) and places the marker at it. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            float y1;
            float y2;
            if (high.isStacked() && e.getYVals() != null && high.getStackIndex() < e.getYVals().length) {
                float[] vals = e.getYVals();
                float posY = 0f;
                float negY = -e.getNegativeSum();
                y1 = 0f;
                y2 = 0f;
                for (int s = 0; s <= high.getStackIndex(); s++) {
                    if (vals[s] >= 0f) {
                        y1 = posY + vals[s];
                        y2 = posY;
                        posY += vals[s];
                    } else {
                        y1 = negY;
                        y2 = negY - vals[s];
                        negY -= vals[s];
                    }
                }
            } else {
                y1 = e.getY();
                y2 = 0.f;
            }
            prepareBarHighlight(e.getX(), y1, y2, barData.getBarWidth() / 2f, trans);
            setHighlightDrawPos(high, mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }

    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        high.setDraw(bar.centerX(), bar.top);
    }

    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        mBarRect.set(x - barWidthHalf, y1, x + barWidthHalf, y2);
        // The rectangle is mapped to pixels without the y animation phase, so a highlight spans
        // the full bar height while an animation is running. MPAndroidChart maps it with
        // rectToPixelPhase and the current phase.
        trans.rectValueToPixel(mBarRect);
        mBarRect.sort();
    }

    @Override
    public void drawExtras(Canvas c) {
    }
}
