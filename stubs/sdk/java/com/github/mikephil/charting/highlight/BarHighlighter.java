// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * For bar charts: the bar under the touch (its x range holds the touched x value), and for a
 * stack the segment holding the touched y value.
 */
public class BarHighlighter extends ChartHighlighter<BarDataProvider> {

    public BarHighlighter(BarDataProvider chart) {
        super(chart);
    }

    /** The touched point in values: x along the bars' axis, y along the values' axis. */
    protected MPPointD valuesAt(float x, float y) {
        return mChart.getTransformer(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return null;
        }
        MPPointD pos = valuesAt(x, y);
        float halfWidth = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (pos.x < e.getX() - halfWidth || pos.x > e.getX() + halfWidth) {
                    continue;
                }
                MPPointD pixels = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
                if (e.getYVals() != null) {
                    int stackIndex = e.getStackIndexForValue((float) pos.y);
                    if (stackIndex < 0) {
                        stackIndex = pos.y < 0 ? firstNegative(e) : lastPositive(e);
                    }
                    return new Highlight(e.getX(), e.getY(), (float) pixels.x, (float) pixels.y, i, stackIndex, set.getAxisDependency());
                }
                return new Highlight(e.getX(), e.getY(), (float) pixels.x, (float) pixels.y, i, set.getAxisDependency());
            }
        }
        return null;
    }

    private static int firstNegative(BarEntry e) {
        float[] vals = e.getYVals();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] < 0) {
                return i;
            }
        }
        return 0;
    }

    private static int lastPositive(BarEntry e) {
        float[] vals = e.getYVals();
        for (int i = vals.length - 1; i >= 0; i--) {
            if (vals[i] >= 0) {
                return i;
            }
        }
        return vals.length - 1;
    }
}
