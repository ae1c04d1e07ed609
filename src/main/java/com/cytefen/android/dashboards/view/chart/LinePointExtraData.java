/*
 * Point data that adds a marker colour, size and style to PointExtraData, all fixed at
 * construction; LineChartRendererImpl reads them when it draws markers.
 */
package com.cytefen.android.dashboards.view.chart;

public final class LinePointExtraData extends PointExtraData {
    public final int m_markerColor;
    public final float m_markerSize;
    public final String m_markerStyle;

    public LinePointExtraData(
        final String name,
        final String graphValue,
        final boolean isYValue,
        final String legendName,
        final boolean isLastPoint,
        final int markerColor,
        final float markerSize,
        final String markerStyle) {
        // The arguments are passed to the superclass in the order name, isYValue, graphValue,
        // isLastPoint, legendName, which differs from this constructor's own parameter order.
        super(name, isYValue, graphValue, isLastPoint, legendName);

        m_markerColor = markerColor;
        m_markerSize = markerSize;
        m_markerStyle = markerStyle;
    }

    public int getMarkerColor() {
        return m_markerColor;
    }

    public float getMarkerSize() {
        return m_markerSize;
    }

    public String getMarkerStyle() {
        return m_markerStyle;
    }
}
