package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;

public class BarLineChartTouchListenerImpl extends BarLineChartTouchListener {
    public BarLineChartTouchListenerImpl(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends
            IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix) {
        // The touch slop is converted from pixels to dp.
        super(chart, touchMatrix, Utils.convertPixelsToDp(ViewConfiguration.get(chart.getContext()).getScaledTouchSlop()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getActionMasked();
        // Only down events are checked. A gesture that started inside keeps being handled even
        // after it moves outside.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                && !isInBound(event)) {
            // ignore touches that start outside the content area
            return false;
        }
        return super.onTouch(view, event);
    }

    private boolean isInBound(MotionEvent event) {
        // Returns false when the index is outside 0 to pointerCount - 1.
        final int touchedPointerIndex = event.getActionIndex();
        if (touchedPointerIndex >= 0 && touchedPointerIndex < event.getPointerCount()) {
            final RectF contentRect = mChart.getViewPortHandler().getContentRect();
            return contentRect.contains(event.getX(touchedPointerIndex), event.getY(touchedPointerIndex));
        }
        return false;
    }

    /**
     * Notifies the gesture listener whether a tooltip was opened or closed by the highlight.
     */
    @Override
    protected void performHighlight(final Highlight h, MotionEvent e) {
        super.performHighlight(h, e);
        if (!(mChart.getOnChartGestureListener() instanceof OnChartGestureListenerImpl)) {
            return;
        }

        // super.performHighlight leaves mLastHighlighted non-null only when a value is now
        // highlighted.
        if (mLastHighlighted != null) {
            ((OnChartGestureListenerImpl) mChart.getOnChartGestureListener()).onTooltipOpened();
        } else {
            ((OnChartGestureListenerImpl) mChart.getOnChartGestureListener()).onTooltipClosed();
        }
    }

    /**
     * Treats a touch down as a single tap and highlights the touched value if highlighting per tap is enabled.
     */
    @Override
    public boolean onDown(@NonNull MotionEvent e) {
        // Highlighting happens on touch down rather than tap up. onSingleTapUp below does nothing,
        // so a tap is handled only once.
        mLastGesture = ChartGesture.SINGLE_TAP;

        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }

        // check if a highlight object can be found
        if (mChart.isHighlightPerTapEnabled()) {

            // let the touch event act like highlighting touch
            performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), e);
        }

        // Returning false leaves the down event unconsumed by the gesture detector.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
