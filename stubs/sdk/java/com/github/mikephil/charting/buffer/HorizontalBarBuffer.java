// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.buffer;

/** Like BarBuffer, with value along the pixel x and the entry's x along the pixel y. */
public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    @Override
    protected void bar(float x, float barWidthHalf, float to, float from) {
        float right = Math.max(to, from) * phaseY;
        float left = Math.min(to, from) * phaseY;
        if (mInverted) {
            float swap = left;
            left = right;
            right = swap;
        }
        addBar(left, x + barWidthHalf, right, x - barWidthHalf);
    }
}
