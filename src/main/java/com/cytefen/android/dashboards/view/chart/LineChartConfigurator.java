package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cytefen.android.apiclientprovider.dto.dashboard.Series.LineType;
import com.cytefen.android.model.widgets.chart.Series;

import java.util.List;

public final class LineChartConfigurator {

    /**
     * Data set ndx is paired with series ndx. The chart data must hold at least one data set per
     * series, in the same order.
     */
    public static void configure(LineChartImpl lineChart, List<Series> listSeries) {
        LineData lineData = lineChart.getData();

        int numSeries = listSeries.size();
        for (int ndx = 0; ndx < numSeries; ++ndx) {
            LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(ndx);
            Series series = listSeries.get(ndx);
            LineType lineType = series.getLineType();

            boolean filled = series.isFilled();
            // The fill color is set only when filled, so an unfilled data set keeps whatever fill
            // color it had.
            lineDataSet.setDrawFilled(filled);
            if (filled) {
                final int color = series.getColor();
                lineDataSet.setFillColor(color);
            }

            // A null or unlisted line type leaves the data set's current mode unchanged.
            if (lineType != null) {
                switch (lineType) {
                    case STRAIGHT:
                        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
                        break;
                    case STEPPED:
                        lineDataSet.setMode(LineDataSet.Mode.STEPPED);
                        break;
                    case CURVED:
                        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // This does not really relate to configuring a line chart per se, but does need to
    // be done every time the chart is drawn, so doing it here seems reasonable.
    public static void preDraw(LineChartImpl lineChart) {
        // MPAndroidChart default behavior prevents labels from ever being
        // adjacent or overlapping.  This prevents that.
        lineChart.getXAxis().mLabelWidth = 1;
    }
}
