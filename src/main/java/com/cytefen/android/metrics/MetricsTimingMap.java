package com.cytefen.android.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to help keep track of active metric timings.
 * Usage: start a timing with startTiming, optionally set a label,
 * and later stop it with stopAndReportWithNormalizedTiming.
 */
public final class MetricsTimingMap {

  public MetricsTimingMap() {
  }

  public final void startTiming(TimingName name, MetricsTiming timing) {
    // Replaces any timing already stored under this name, and the old one is dropped without being
    // reported.
    m_timings.put(name, timing);
    timing.start();
  }

  public final void stopAndReportWithNormalizedTiming(TimingName name, long denominator) {
    final MetricsTiming timing = m_timings.get(name);
    // A missing timing is ignored. A stopped one is left in the map.
    if (timing != null && timing.isRunning()) {
      timing.stopAndReport();
      // The raw value has already been reported at this point. A denominator of 0 or less throws
      // here and leaves the stopped entry in the map.
      MetricsTimings.reportNormalizedLoadTiming(timing.getTimingResult(), denominator);
      m_timings.remove(name);
    }
  }

  /**
   * Starts again the timing stored under this name; nothing happens when none is stored.
   */
  public final void restartTiming(TimingName name) {
    final MetricsTiming timing = m_timings.get(name);
    if (timing != null) {
      timing.start();
    }
  }

  public final boolean isRunning(TimingName name) {
    final MetricsTiming timing = m_timings.get(name);
    return timing != null && timing.isRunning();
  }

  /**
   * Drops the timing without reporting it.
   */
  public final void cancelTiming(TimingName name) {
    m_timings.remove(name);
  }

  /**
   * Reports a running timing under the given label and drops it; a stopped or missing one is
   * ignored.
   */
  public final void stopAndReportTiming(TimingName name, Label label) {
    final MetricsTiming timing = m_timings.get(name);
    if (timing != null && timing.isRunning()) {
      timing.setLabel(label);
      timing.stopAndReport();
      m_timings.remove(name);
    }
  }

  public final void setLabel(TimingName timingName, Label label) {
    if (m_timings.containsKey(timingName)) {
      m_timings.get(timingName).setLabel(label);
    }
  }

  public Long getAndRemoveTiming(TimingName name) {
    MetricsTiming timing = m_timings.get(name);
    // Thrown both when the timing was never started and when it was already removed.
    if (timing == null) {
      throw new IllegalStateException("Trying to get the metrics timing of an event before calling startTiming");
    } else {
      m_timings.remove(name);
      return timing.stopTimerAndGetElapsedMilliseconds();
    }
  }

  public final Map<TimingName, MetricsTiming> m_timings = new HashMap<>();
}
