/*
 * Turns chart gestures into UI metrics events tagged with the label given at construction. A
 * finished drag reports a scroll, a finished zoom reports zoom in or out, and the public tooltip
 * methods report opening and closing. onChartScale keeps a running cumulative scale per axis.
 * onChartGestureEnd compares that scale with the one saved when the previous zoom ended, and then
 * saves the new one.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;

public class OnChartGestureListenerImpl implements OnChartGestureListener {

    /**
     * Cumulative scale after the latest scale callback; 1 is the unzoomed chart.
     */
    private float m_scaleX = 1.0f;
    private float m_scaleY = 1.0f;
    /**
     * Cumulative scale saved when the last zoom gesture ended, used as the baseline for deciding
     * in or out.
     */
    private float m_previousScaleX = 1.0f;
    private float m_previousScaleY = 1.0f;

    private final Label m_label;

    public OnChartGestureListenerImpl(Label label) {
        m_label = label;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Gestures without a case here report nothing.
        switch (lastPerformedGesture) {
            case DRAG:
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CHART_EXPANDED_SCROLLED,
                        m_label));
                break;
            case X_ZOOM:
            case Y_ZOOM:
            case PINCH_ZOOM:
                // Shrinking on either axis counts as zooming out, and equal scales fall through to
                // zoomed in. E.g. a baseline of 1.0 and a pinch factor of 0.8 give m_scaleX 0.8,
                // so zoomed out is reported and 0.8 becomes the new baseline.
                if (m_previousScaleX > m_scaleX || m_previousScaleY > m_scaleY) {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CHART_EXPANDED_ZOOMED_OUT,
                        m_label));
                } else {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CHART_EXPANDED_ZOOMED_IN,
                        m_label));
                }
                // Saved only for zoom gestures, so a drag leaves the baseline alone.
                m_previousScaleX = m_scaleX;
                m_previousScaleY = m_scaleY;
                break;
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Only the latest values are kept; earlier calls in the same gesture are overwritten. The
        // chart's factors are relative to the gesture's start, so they apply to the scale the
        // last zoom left.
        m_scaleX = m_previousScaleX * scaleX;
        m_scaleY = m_previousScaleY * scaleY;
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    public void onTooltipOpened() {
        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CHART_TOOLTIP_OPENED,
                m_label));
    }

    public void onTooltipClosed() {
        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.CHART_TOOLTIP_CLOSED,
                m_label));
    }
}
