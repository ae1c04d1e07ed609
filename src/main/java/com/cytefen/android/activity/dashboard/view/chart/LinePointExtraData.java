/*
 * Point data for line charts: the base PointExtraData fields plus the marker color, size and style
 * of the point's series, which LineChartRendererImpl reads for each marker it draws.
 */
package com.cytefen.android.activity.dashboard.view.chart;

public final class LinePointExtraData extends PointExtraData {

    private final int m_markerColor;
    private final float m_markerSize;
    private final String m_markerStyle;

    public LinePointExtraData(String seriesTitle, String x, boolean xValueNotGiven, String y, boolean yValueNotGiven, int markerColor, float markerSize, String markerStyle) {
        // The parameter order differs from the base constructor: here the x text comes before its
        // flag, there the flag comes first.
        super(seriesTitle, xValueNotGiven, x, yValueNotGiven, y);
        m_markerColor = markerColor;
        m_markerSize = markerSize;
        m_markerStyle = markerStyle;
    }

    public int getMarkerColor() {
        return m_markerColor;
    }

    /**
     * Returns the marker size of this extra data.
     */
    public float getMarkerSize() {
        return m_markerSize;
    }

    public String getMarkerStyle() {
        return m_markerStyle;
    }

}
