// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

/**
 * For charts with axes: takes the x value under the touch, the entry nearest that x in each data
 * set, and of those the one whose pixel position is nearest the touch, if within the chart's
 * highlight distance.
 */
public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> implements IHighlighter {

    protected T mChart;

    public ChartHighlighter(T chart) {
        this.mChart = chart;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        MPPointD pos = mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
        List<Highlight> candidates = getHighlightsAtXValue((float) pos.x);
        Highlight best = null;
        float bestDistance = maxDistance();
        for (Highlight h : candidates) {
            float distance = getDistance(x, y, h.getXPx(), h.getYPx());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = h;
            }
        }
        return best;
    }

    protected float maxDistance() {
        return Float.MAX_VALUE;
    }

    protected float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    protected List<Highlight> getHighlightsAtXValue(float xValue) {
        List<Highlight> highlights = new ArrayList<>();
        if (mChart.getData() == null) {
            return highlights;
        }
        List<? extends IDataSet> sets = mChart.getData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<?> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(xValue, Float.NaN, DataSet.Rounding.CLOSEST);
            if (e == null) {
                continue;
            }
            for (Entry same : set.getEntriesForXValue(e.getX())) {
                MPPointD pixels = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(same.getX(), same.getY());
                highlights.add(new Highlight(same.getX(), same.getY(), (float) pixels.x, (float) pixels.y, i, set.getAxisDependency()));
            }
        }
        return highlights;
    }
}
