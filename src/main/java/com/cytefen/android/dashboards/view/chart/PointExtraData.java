/*
 * Holds the texts of one pie point: its series title, its x and y texts, their not-given flags and
 * its formatted share. The inflater attaches it to each entry, and the value formatter reads it
 * back through getY and percentage. The five-argument constructor leaves the share as an empty
 * string.
 */
package com.cytefen.android.dashboards.view.chart;

public class PointExtraData {
    public final String m_series;
    public final boolean m_xValueNotGiven;
    public final String m_xtext;
    public final boolean m_yValueNotGiven;
    public final String m_ytext;
    public final String m_percentage;

    public PointExtraData(String series, boolean xValueNotGiven, String xtext, boolean yValueNotGiven, String ytext) {
        this(series, xValueNotGiven, xtext, yValueNotGiven, ytext, "");
    }

    public PointExtraData(String series, boolean xValueNotGiven, String xtext,
                          boolean yValueNotGiven, String ytext, String pct) {
        m_series = series;
        m_xValueNotGiven = xValueNotGiven;
        m_xtext = xtext;
        m_yValueNotGiven = yValueNotGiven;
        m_ytext = ytext;
        m_percentage = pct;
    }

    public String getSeries() {
        return m_series;
    }

    /**
     * Returns the x text as stored, which may be null or empty.
     */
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
