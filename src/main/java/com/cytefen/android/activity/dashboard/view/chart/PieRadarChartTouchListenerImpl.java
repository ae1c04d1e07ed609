package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

/**
 * Ignores touches that start outside the pie's circle, so they never reach the base rotate and
 * highlight handling.
 */
public class PieRadarChartTouchListenerImpl extends PieRadarChartTouchListener {

    public PieRadarChartTouchListenerImpl(PieRadarChartBase<?> chart) {
        super(chart);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int event = motionEvent.getActionMasked();
        // Only down events are tested. Moves and ups always pass through, so a gesture that began
        // inside the circle keeps working.
        if (event == MotionEvent.ACTION_DOWN || event == MotionEvent.ACTION_POINTER_DOWN) {
            if (mChart instanceof PieChart) {
                final RectF circleBox = ((PieChart) mChart).getCircleBox();
                // With no circle box yet, nothing is filtered.
                if (circleBox != null) {
                    // The radius is half the shorter side of the box. A 300 by 200 box gives 100.
                    final float maxWidth = Math.min(circleBox.width(), circleBox.height()) / 2;
                    if (!inCircle(circleBox.centerX(), circleBox.centerY(),
                                  maxWidth, motionEvent.getX(), motionEvent.getY())) {
                        // The event is reported as not handled, and the base listener never sees
                        // it.
                        return false;
                    }
                }
            }
        }
        return super.onTouch(view, motionEvent);
    }

    /**
     * Decides if coordinates in valid area
     *
     * @param circleCenterX circle center x coordinate
     * @param circleCenterY circle center y coordinate
     * @param radius chart radius
     * @param coordX event x coordinate
     * @param coordY event y coordinate
     * @return true - touch is valid, false - touch is ignored
     */
    private static boolean inCircle(final float circleCenterX, final float circleCenterY, final float radius,
                                    final float coordX, final float coordY) {
        // The edge is inclusive, so a point exactly at the radius counts as inside.
        return Math.sqrt(Math.pow(circleCenterX - coordX, 2) + Math.pow(circleCenterY - coordY, 2)) <= radius;
    }

}
