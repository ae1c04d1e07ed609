// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/** A round chart: its content is a square around the centre, and it may be turned. */
public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private float mRotationAngle = 270f;
    protected boolean mRotateEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mMinOffset = 0.f;
        mChartTouchListener = new PieRadarChartTouchListener(this);
    }

    @Override
    protected void calcMinMax() {
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        if (mLegend != null) {
            mLegendRenderer.computeLegend(mData);
        }
        calculateOffsets();
        mOffsetsCalculated = true;
        invalidate();
    }

    /** Room for the legend on its side, then the minimum offset and the extra offsets. */
    @Override
    public void calculateOffsets() {
        float legendLeft = 0f;
        float legendRight = 0f;
        float legendTop = 0f;
        float legendBottom = 0f;
        if (mLegend != null && mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float fullLegendWidth = Math.min(mLegend.mNeededWidth,
                    mViewPortHandler.getChartWidth() * mLegend.getMaxSizePercent());
            float legendHeight = Math.min(mLegend.mNeededHeight,
                    mViewPortHandler.getChartHeight() * mLegend.getMaxSizePercent());
            // Unlike the library, a vertical legend at the left or right always reserves its full
            // width plus 13 dp. The library can reserve less for a legend that is not vertically
            // centred when the round chart leaves room beside it.
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                    legendLeft = fullLegendWidth + Utils.convertDpToPixel(13f) + mLegend.getXOffset();
                } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                    legendRight = fullLegendWidth + Utils.convertDpToPixel(13f) + mLegend.getXOffset();
                }
            } else {
                float yLegendOffset = legendHeight + getRequiredLegendOffset();
                if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                    legendTop = yLegendOffset;
                } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                    legendBottom = yLegendOffset;
                }
            }
            legendLeft += getRequiredBaseOffset();
            legendRight += getRequiredBaseOffset();
            legendTop += getRequiredBaseOffset();
            legendBottom += getRequiredBaseOffset();
        }
        // The library also raises this minimum by the rotated label width when a radar chart draws
        // its x-axis labels. This stub never does.
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(
                Math.max(minOffset, legendLeft + getExtraLeftOffset()),
                Math.max(minOffset, legendTop + getExtraTopOffset()),
                Math.max(minOffset, legendRight + getExtraRightOffset()),
                Math.max(minOffset, legendBottom + getExtraBottomOffset()));
    }

    /** The angle of the point around the centre, in degrees clockwise from 3 o'clock. */
    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterOffsets();
        double angle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        return (float) ((angle + 360.0) % 360.0);
    }

    public float distanceToCenter(float x, float y) {
        MPPointF c = getCenterOffsets();
        return (float) Math.hypot(x - c.x, y - c.y);
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = Utils.getNormalizedAngle(angle);
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    /**
     * The library takes the extra offsets off the content rectangle before picking its smaller
     * side. Here the content size is used as it is, so extra offsets do not shrink the diameter.
     */
    public float getDiameter() {
        return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight());
    }

    public abstract float getRadius();

    protected abstract float getRequiredLegendOffset();

    protected abstract float getRequiredBaseOffset();

    /** The index of the entry whose slice covers the angle, or -1. */
    public abstract int getIndexForAngle(float angle);

    @Override
    public float getYChartMax() {
        return 0;
    }

    @Override
    public float getYChartMin() {
        return 0;
    }
}
