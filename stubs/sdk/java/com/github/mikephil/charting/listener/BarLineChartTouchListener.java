// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Touches on a chart with axes: a tap selects, one finger drags and two fingers zoom the content
 * (through the touch matrix), where the chart allows it.
 */
@SuppressWarnings("rawtypes")
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<? extends BarLineScatterCandleBubbleData<?
        extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>> {

    private Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();
    private float mStartX;
    private float mStartY;
    private float mSavedDist = 1f;
    private float mSavedMidX;
    private float mSavedMidY;
    private final float mDragTriggerDist;

    public BarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends
            IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        this.mMatrix = touchMatrix;
        this.mDragTriggerDist = Utils.convertDpToPixel(dragTriggerDistance);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mTouchMode == NONE) {
            mGestureDetector.onTouchEvent(event);
        }
        if (!mChart.isDragEnabled() && !mChart.isScaleXEnabled() && !mChart.isScaleYEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                mSavedMatrix.set(mMatrix);
                mStartX = event.getX();
                mStartY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mSavedMatrix.set(mMatrix);
                    mSavedDist = spacing(event);
                    // The touch matrix works with the content's bottom-left corner as origin.
                    mSavedMidX = (event.getX(0) + event.getX(1)) / 2f - mChart.getViewPortHandler().contentLeft();
                    mSavedMidY = (event.getY(0) + event.getY(1)) / 2f - mChart.getViewPortHandler().contentBottom();
                    if (mSavedDist > 10f && (mChart.isScaleXEnabled() || mChart.isScaleYEnabled())) {
                        mTouchMode = PINCH_ZOOM;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                    mMatrix.set(mSavedMatrix);
                    float dX = event.getX() - mStartX;
                    float dY = event.getY() - mStartY;
                    mMatrix.postTranslate(dX, dY);
                    OnChartGestureListener l = mChart.getOnChartGestureListener();
                    if (l != null) {
                        l.onChartTranslate(event, dX, dY);
                    }
                } else if (mTouchMode == PINCH_ZOOM && event.getPointerCount() >= 2) {
                    float scale = spacing(event) / mSavedDist;
                    float scaleX = mChart.isScaleXEnabled() ? scale : 1f;
                    // Unlike MPAndroidChart, which without pinch zoom scales only the x or only
                    // the y axis depending on how the fingers are spread, this stub then scales x
                    // alone and scales y only when pinch zoom is enabled.
                    float scaleY = mChart.isScaleYEnabled() && mChart.isPinchZoomEnabled() ? scale : 1f;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postScale(scaleX, scaleY, mSavedMidX, mSavedMidY);
                    mLastGesture = ChartGesture.PINCH_ZOOM;
                    OnChartGestureListener l = mChart.getOnChartGestureListener();
                    if (l != null) {
                        l.onChartScale(event, scaleX, scaleY);
                    }
                } else if (mTouchMode == NONE && mChart.isDragEnabled()
                        && distance(event.getX(), mStartX, event.getY(), mStartY) > mDragTriggerDist) {
                    // A move past the trigger distance only starts a pan here, whereas
                    // MPAndroidChart can instead highlight the entry under the finger when
                    // highlighting per drag is on.
                    mTouchMode = DRAG;
                    mLastGesture = ChartGesture.DRAG;
                }
                break;
            // Lifting the finger stops the pan at once here; MPAndroidChart can keep the content
            // gliding after a fling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                endAction(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = NONE;
                break;
        }
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    private static float spacing(MotionEvent event) {
        return distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), e);
        return super.onSingleTapUp(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }
}
