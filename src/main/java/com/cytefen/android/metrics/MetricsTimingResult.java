package com.cytefen.android.metrics;

/**
 * One measured duration, ready to report: what was timed, under which category and label, and
 * how long it took in milliseconds.
 */
public final class MetricsTimingResult {
    public final Category category;
    public final TimingName name;
    public final Label label;
    public final long value;

    public MetricsTimingResult(Category category, TimingName name, Label label, long value) {
        this.category = category;
        this.name = name;
        this.label = label;
        this.value = value;
    }
}
