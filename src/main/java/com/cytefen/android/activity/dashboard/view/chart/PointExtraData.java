/*
 * Immutable holder for the display text of one chart point: the series name, the x and y texts, a
 * flag saying the y value was not given, and a percentage text. Values are stored exactly as
 * passed, with no null checks.
 */
package com.cytefen.android.activity.dashboard.view.chart;

public class PointExtraData {
    private final String m_series;
    private final String m_xtext;
    private final boolean m_yValueNotGiven;
    private final String m_ytext;
    private final String m_percentage;

    public PointExtraData(final String series, final boolean xValueNotGiven,
                          final String xtext, final boolean yValueNotGiven, final String ytext) {
        // Delegates to the full constructor with an empty percentage, so percentage() returns ""
        // rather than null for points built this way.
        this(series, xValueNotGiven, xtext, yValueNotGiven, ytext, "");
    }

    public PointExtraData(final String series, final boolean xValueNotGiven,
                          final String xtext, final boolean yValueNotGiven,
                          final String ytext, String percentage) {
        m_series = series;
        m_xtext = xtext;
        m_yValueNotGiven = yValueNotGiven;
        m_ytext = ytext;
        m_percentage = percentage;
    }

    public String getSeries() {
        return m_series;
    }

    public String getX() {
        return m_xtext;
    }

    public boolean isYValueNotGiven() {
        return m_yValueNotGiven;
    }

    public String getY() {
        return m_ytext;
    }

    public String percentage() {
        return m_percentage;
    }
}
