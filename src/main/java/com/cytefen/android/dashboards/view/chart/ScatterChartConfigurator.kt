/*
 * Enables a 0.5-wide border around a scatter chart's plot.
 */
package com.cytefen.android.dashboards.view.chart

internal object ScatterChartConfigurator {
    fun configure(scatterChart: ScatterChartImpl) {
        scatterChart.setDrawBorders(true)
        scatterChart.setBorderWidth(0.5f)
    }
}
