// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * The value rectangles of a data set's bars, four floats each (left, top, right, bottom); a stack
 * gives one rectangle per segment, positive segments upward from 0, negative ones downward.
 */
public class BarBuffer extends AbstractBuffer<IBarDataSet> {

    protected float mBarWidth = 1f;
    protected boolean mInverted = false;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size);
    }

    public void setBarWidth(float barWidth) {
        this.mBarWidth = barWidth;
    }

    public void setInverted(boolean inverted) {
        this.mInverted = inverted;
    }

    protected void addBar(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    @Override
    public void feed(IBarDataSet data) {
        float size = data.getEntryCount() * phaseX;
        float barWidthHalf = mBarWidth / 2f;
        for (int i = 0; i < size; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float[] vals = e.getYVals();
            if (vals == null) {
                bar(x, barWidthHalf, e.getY(), 0f);
            } else {
                float posY = 0f;
                float negY = -e.getNegativeSum();
                for (float value : vals) {
                    if (value >= 0f) {
                        bar(x, barWidthHalf, posY + value, posY);
                        posY += value;
                    } else {
                        bar(x, barWidthHalf, negY, negY - value);
                        negY -= value;
                    }
                }
            }
        }
        reset();
    }

    /** One bar from value `from` to value `to`, drawn to grow with the y phase. */
    protected void bar(float x, float barWidthHalf, float to, float from) {
        float top = Math.max(to, from) * phaseY;
        float bottom = Math.min(to, from) * phaseY;
        if (mInverted) {
            float swap = top;
            top = bottom;
            bottom = swap;
        }
        addBar(x - barWidthHalf, top, x + barWidthHalf, bottom);
    }
}
