// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.buffer;

/** Pixel coordinates computed from a data set, four floats per bar. */
public abstract class AbstractBuffer<T> {

    protected int index = 0;
    public final float[] buffer;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public AbstractBuffer(int size) {
        index = 0;
        buffer = new float[size];
    }

    public abstract void feed(T data);

    public void reset() {
        index = 0;
    }

    public int size() {
        return buffer.length;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }
}
