/*
 * Maps a marker style name to a ScatterShape constant regardless of case, and returns null for a
 * null or unknown name instead of throwing.
 */
package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.Locale;

public final class LineMarkerStyle {
    public static ScatterChart.ScatterShape instanceOf(final String name) {
        if (name == null) {
            return null;
        }

        try {
            // Locale.ROOT keeps the case mapping independent of the device language.
            final String upperCaseName = name.toUpperCase(Locale.ROOT);
            return ScatterChart.ScatterShape.valueOf(upperCaseName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
