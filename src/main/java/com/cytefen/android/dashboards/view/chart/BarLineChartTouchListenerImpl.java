/*
 * Touch handling for bar and line charts. It ignores gestures that begin outside the plotted
 * content area and highlights when the finger goes down, not when a tap is released. Each
 * highlight change is reported to an OnChartGestureListenerImpl as a tooltip opening or closing.
 * onDown drives performHighlight, and the resulting mLastHighlighted decides which callback fires.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;

public class BarLineChartTouchListenerImpl extends BarLineChartTouchListener {
    public BarLineChartTouchListenerImpl(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix) {
        // The system touch slop, converted to dp, is the distance a finger must move before a drag
        // starts.
        super(chart, touchMatrix, Utils.convertPixelsToDp(ViewConfiguration.get(chart.getContext()).getScaledTouchSlop()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // If the first down is rejected, Android stops sending the rest of that gesture to
                // this listener. A second finger that lands outside is also refused. All other
                // actions go straight to the base class.
                if (!isInBound(event)) {
                    return false;
                }
        }

        return super.onTouch(view, event);
    }

    /**
     * Returns false when the pointer index is outside 0..pointerCount-1.
     */
    public final boolean isInBound(MotionEvent event) {
        // Tests the pointer that caused the action, so a second finger is checked at its own
        // coordinates.
        int actionIndex = event.getActionIndex();

        if (actionIndex >= 0 && actionIndex < event.getPointerCount()) {
            RectF contentRect = mChart.getViewPortHandler().getContentRect();
            return contentRect.contains(event.getX(actionIndex), event.getY(actionIndex));
        }

        return false;
    }

    @Override
    public void performHighlight(Highlight highlight, MotionEvent e) {
        super.performHighlight(highlight, e);

        if (mChart.getOnChartGestureListener() instanceof OnChartGestureListenerImpl) {
            // A non-null last highlight after the base call means a tooltip is showing; null means
            // it was cleared.
            if (mLastHighlighted != null) {
                ((OnChartGestureListenerImpl) mChart.getOnChartGestureListener()).onTooltipOpened();
            } else {
                ((OnChartGestureListenerImpl) mChart.getOnChartGestureListener()).onTooltipClosed();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A press counts as a single tap at once. The tap callback fires before the highlight
        // check, so listeners hear taps even when highlight per tap is off.
        mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;

        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }

        // check if highlighting on tap is enabled
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }

        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        performHighlight(h, e);

        return false;
    }

    /**
     * Left empty so that releasing a tap does nothing more; onDown has already handled it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //do nothing
        return false;
    }
}
