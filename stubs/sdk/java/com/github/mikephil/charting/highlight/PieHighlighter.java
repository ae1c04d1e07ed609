// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/** For pies: the slice under the touch, if the touch lies within the circle (and not in the hole). */
public class PieHighlighter implements IHighlighter {

    private final PieChart mChart;

    public PieHighlighter(PieChart chart) {
        mChart = chart;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        float distance = mChart.distanceToCenter(x, y);
        float radius = mChart.getRadius();
        if (distance > radius) {
            return null;
        }
        if (mChart.isDrawHoleEnabled() && distance < radius * mChart.getHoleRadius() / 100f) {
            return null;
        }
        int index = mChart.getIndexForAngle(mChart.getAngleForPoint(x, y));
        IPieDataSet set = mChart.getData().getDataSet();
        if (index < 0 || set == null || index >= set.getEntryCount()) {
            return null;
        }
        PieEntry entry = set.getEntryForIndex(index);
        return new Highlight(index, entry.getY(), x, y, 0, set.getAxisDependency());
    }
}
