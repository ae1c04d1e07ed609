// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.data;

/** A bar; with several values it is a stack whose y is their sum. */
public class BarEntry extends Entry {

    private float[] mYVals;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        setVals(vals);
    }

    public BarEntry(float x, float[] vals, Object data) {
        super(x, sum(vals), data);
        setVals(vals);
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float f : vals) {
                sum += f;
            }
        }
        return sum;
    }

    /** Takes new stack values; y becomes their sum. */
    public void setVals(float[] vals) {
        setY(sum(vals));
        mYVals = vals;
        mNegativeSum = 0f;
        mPositiveSum = 0f;
        if (vals != null) {
            for (float f : vals) {
                if (f <= 0f) {
                    mNegativeSum += Math.abs(f);
                } else {
                    mPositiveSum += f;
                }
            }
        }
    }

    public float[] getYVals() {
        return mYVals;
    }


    public boolean isStacked() {
        return mYVals != null;
    }

    public float getNegativeSum() {
        return mNegativeSum;
    }

    public float getPositiveSum() {
        return mPositiveSum;
    }

    /** The index of the stack segment that holds the value, or -1. */
    public int getStackIndexForValue(float value) {
        if (mYVals == null) {
            return -1;
        }
        float negative = -mNegativeSum;
        float positive = 0f;
        for (int i = 0; i < mYVals.length; i++) {
            float v = mYVals[i];
            float from;
            float to;
            if (v < 0) {
                from = negative;
                to = negative - v;
                negative = to;
            } else {
                from = positive;
                to = positive + v;
                positive = to;
            }
            if (value >= Math.min(from, to) && value <= Math.max(from, to)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BarEntry copy() {
        BarEntry copy = mYVals == null ? new BarEntry(getX(), getY(), getData()) : new BarEntry(getX(), mYVals.clone(), getData());
        return copy;
    }
}
