/*
 * Turns chart gestures and tooltip calls into metrics events, each tagged with the label given at
 * construction. During a zoom, onChartScale keeps a running scale. When the gesture ends,
 * onChartGestureEnd compares that scale with the one saved at the end of the previous zoom to
 * choose zoomed in or zoomed out, and then saves it as the new baseline. A drag that ends reports
 * a scroll, while the empty callbacks report nothing.
 */
package com.cytefen.android.dashboards.view.chart;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvent;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;


public class OnChartGestureListenerImpl implements OnChartGestureListener {
    /**
     * Attached to every event this listener reports, so all metrics from one chart share it.
     */
    public final Label m_label;

    /**
     * Latest scale, from the last zoom's scale and onChartScale's factor; the previous values hold
     * the scale at the end of the last zoom gesture. All start at 1.
     */
    public float m_scaleX = 1, m_scaleY = 1;
    public float m_previousScaleX = 1, m_previousScaleY = 1;

    public OnChartGestureListenerImpl(Label label) {
        m_label = label;
    }

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
        // Only drag and the three zoom kinds are reported; every other gesture kind falls through
        // to default and is ignored.
        switch (chartGesture) {
            case DRAG:
                MetricsEvent scrolledParams = MetricsEvents.makeUIAction(Action.CHART_EXPANDED_SCROLLED, m_label);
                MetricsReporter.getInstance().reportEvent(scrolledParams);
                break;
            case X_ZOOM:
            case Y_ZOOM:
            case PINCH_ZOOM:
                // Shrinking on either axis counts as zoomed out even if the other axis grew; for
                // example previous 2 and current 1.5 on X reports zoomed out. A gesture that
                // leaves both scales unchanged counts as zoomed in.
                if (m_previousScaleX > m_scaleX || m_previousScaleY > m_scaleY) {
                    MetricsEvent zoomedOutParams = MetricsEvents.makeUIAction(Action.CHART_EXPANDED_ZOOMED_OUT, m_label);
                    MetricsReporter.getInstance().reportEvent(zoomedOutParams);
                } else {
                    MetricsEvent zoomedInParams = MetricsEvents.makeUIAction(Action.CHART_EXPANDED_ZOOMED_IN, m_label);
                    MetricsReporter.getInstance().reportEvent(zoomedInParams);
                }
                // Saving the baseline here lets the next zoom's factors build on this one; without
                // it each zoom would compare against the starting value of 1.
                m_previousScaleX = m_scaleX;
                m_previousScaleY = m_scaleY;
                break;
            default:
                break;
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float scaleX, float scaleY) {
        // Only records the scale; reporting happens in onChartGestureEnd. The chart's factors are
        // relative to the gesture's start, so they apply to the scale the last zoom left.
        m_scaleX = m_previousScaleX * scaleX;
        m_scaleY = m_previousScaleY * scaleY;
    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {

    }

    /**
     * Tooltips are not gesture callbacks, so whichever code shows or hides a tooltip must call
     * these two methods to get them reported.
     */
    public void onTooltipOpened() {
        MetricsEvent tooltipOpenedParams = MetricsEvents.makeUIAction(Action.CHART_TOOLTIP_OPENED, m_label);
        MetricsReporter.getInstance().reportEvent(tooltipOpenedParams);
    }

    public void onTooltipClosed() {
        MetricsEvent tooltipClosedParams = MetricsEvents.makeUIAction(Action.CHART_TOOLTIP_CLOSED, m_label);
        MetricsReporter.getInstance().reportEvent(tooltipClosedParams);
    }
}
