/*
 * Touch listener for pie and radar charts that lets a gesture start only inside the pie's circle.
 * Any touch that is passed on goes to the library's own handling.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

public class PieRadarChartTouchListenerImpl extends PieRadarChartTouchListener {
    public PieRadarChartTouchListenerImpl(PieRadarChartBase<?> chart) {
        super(chart);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Only down events are checked, so the moves and ups of a gesture that started inside
            // still pass through.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mChart instanceof PieChart) {
                    final RectF box = ((PieChart) mChart).getCircleBox();

                    if (box != null) {
                        // The radius comes from the smaller side of the circle box, which
                        // PieChartImpl has already pulled in by the selection shift.
                        final float radius = Math.min(box.width(), box.height()) / 2;
                        if (!inCircle(box.centerX(), box.centerY(), radius, event.getX(), event.getY())) {
                            // Touches outside the pie circle are ignored.
                            return false;
                        }
                    }
                }
        }
        return super.onTouch(v, event);
    }

    /**
     * Uses plain Euclidean distance, and a point on the edge counts as inside: centre (0,0),
     * radius 5 and point (3,4) give a distance of 5, which is inside.
     */
    public static boolean inCircle(float centerX, float centerY, float radius, float pointX, float pointY) {
        double distance = Math.sqrt(Math.pow(centerX - pointX, 2) + Math.pow(centerY - pointY, 2));
        return distance <= radius;
    }
}
