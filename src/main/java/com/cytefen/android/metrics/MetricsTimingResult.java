package com.cytefen.android.metrics;

/**
 * One measured timing, as a MetricsTiming hands it to MetricsReporter.reportTiming.
 */
public final class MetricsTimingResult {
    public final Category category;
    public final TimingName name;
    public final Label label;
    /** Milliseconds, or the normalized value for the normalized load timing category. */
    public final long value;

    public MetricsTimingResult(Category category, TimingName name, Label label, long value) {
        this.category = category;
        this.name = name;
        this.label = label;
        this.value = value;
    }
}
