// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** One legend line: a label and the coloured form beside it. */
public class LegendEntry {

    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    /** The form's size in dp; NaN takes the legend's size. */
    public float formSize = Float.NaN;
    public float formLineWidth = Float.NaN;
    public DashPathEffect formLineDashEffect = null;
    public int formColor = 0x00112233;

    public LegendEntry() {
    }

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
            DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
