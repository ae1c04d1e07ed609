/*
 * Measures elapsed uptime between start and a stop call. The subclass supplies the category, name
 * and label that go with the measurement. stopAndReport sends the result to MetricsReporter, while
 * stopTimerAndGetElapsedMilliseconds only returns it. The m_running flag gates both stop methods,
 * so each start pairs with one effective stop.
 */
package com.cytefen.android.metrics;

import android.os.SystemClock;

import com.cytefen.android.logger.Logger;

/**
 * Base class for getting a metrics timing function and label.
 * To report a timer, subclass MetricsTiming and override the abstract methods.
 */
public abstract class MetricsTiming {
  public final void start() {
    // Setting both ends to the same instant makes getValue read 0 until a stop call, and calling
    // start again restarts the measurement.
    m_start = m_end = SystemClock.uptimeMillis();
    m_running = true;
  }

  public final void stopAndReport() {
    if (m_running) {
      m_end = SystemClock.uptimeMillis();
      MetricsReporter.getInstance().reportTiming(getTimingResult());
      m_running = false;
    } else {
      // A stop call with no running timer is only logged, so nothing is reported.
      Logger.e(new RuntimeException("timer not running"), "trying to report non running timer");
    }
  }

  public final Long stopTimerAndGetElapsedMilliseconds() {
    if (m_running) {
      m_end = SystemClock.uptimeMillis();
      m_running = false;
    } else {
      Logger.e(new RuntimeException("timer not running"), "trying to stop non running timer");
    }

    // Returns a value even when the timer was not running, namely the interval from the last start
    // and stop, or 0 if never stopped.
    return getTimingResult().value;
  }

  public final void setLabel(Label label) {
    m_label = label;
  }

  public final MetricsTimingResult getTimingResult() {
    return new MetricsTimingResult(getCategory(), getName(), getLabel(), getValue());
  }

  public abstract Category getCategory();

  public abstract Label getLabel();

  public abstract TimingName getName();

  /**
   * Uses uptimeMillis, which does not advance during deep sleep; subclasses may override it to
   * report an externally measured value.
   */
  public long getValue() {
    return m_end - m_start;
  }

  public final boolean isRunning() {
    return m_running;
  }

  public Label m_label;
  public long m_start;
  public long m_end;
  public boolean m_running;
}
