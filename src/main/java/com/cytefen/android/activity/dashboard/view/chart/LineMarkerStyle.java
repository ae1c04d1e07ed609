/*
 * Maps a marker style name, in any letter case, to a scatter shape, or returns null.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.charts.ScatterChart.ScatterShape;

import java.util.Locale;

/**
 * Utility class for determining a line marker style.
 */
public final class LineMarkerStyle {

	public static ScatterShape instanceOf(final String style) {
		if (style == null) {
			return null;
		}

		try {
			// Upper-casing with the root locale turns "circle" into "CIRCLE" on any device locale;
			// an unknown name returns null instead of throwing.
			return ScatterShape.valueOf(style.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

}
