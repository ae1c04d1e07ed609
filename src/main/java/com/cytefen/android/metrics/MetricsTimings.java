/*
 * Builds MetricsTiming subclasses for load, list-action-view and externally measured timings. It
 * also reports normalized and form-submission timings through MetricsReporter. Each factory method
 * fixes the TimingName, and each subclass fixes the category. ExternallyTrackedTiming takes
 * precomputed start and stop values instead of running its own clock.
 */
package com.cytefen.android.metrics;

public final class MetricsTimings {

  /**
   * Creates a load timing for a full item load.
   */
  public static MetricsTiming createFullItemLoad(Label label) {
    return new LoadTiming(TimingName.FULL_ITEM_LOAD, label);
  }

  /**
   * Creates a load timing for a view model load.
   */
  public static MetricsTiming createViewModelLoad(Label label) {
    return new LoadTiming(TimingName.VIEW_MODEL_LOAD, label);
  }

  /**
   * Creates the timing from a tap in the older home to the opened item; the label is set when the
   * item is known (MetricsTimingMap.stopAndReportTiming).
   */
  public static MetricsTiming createUserOpenFromHomeTiming() {
    // The label starts null, so it must be set, for example by stopAndReportTiming, before the
    // result is reported.
    return new LoadTiming(TimingName.OPEN_FROM_HOME, null);
  }

  public static MetricsTiming createListActionViewLoadTiming(Label label) {
    return new ListActionViewTiming(TimingName.LIST_ACTION_VIEW_FULL_ITEM_LOAD, label);
  }

  public static MetricsTiming createListActionViewUserActionTiming(Label label) {
    return new ListActionViewTiming(TimingName.LIST_ACTION_VIEW_USER_ACTION, label);
  }

  /**
   * Reports the timing scaled by 1000 and divided by the denominator,
   * under the normalized load timing category.
   */
  public static void reportNormalizedLoadTiming(MetricsTimingResult timingResult, long denominator) {
    // A zero denominator would divide by zero, and a negative one would give a negative timing, so
    // both are rejected.
    if (denominator <= 0) {
      throw new IllegalArgumentException("Denominator should be greater than 0.");
    }

    // Example: 2500 ms with denominator 5 gives 2500 * 1000 / 5 = 500000. Long division truncates,
    // so 7 ms over 3 gives 2333.
    final MetricsTimingResult normalizedTiming = new MetricsTimingResult(
        Category.LOAD_TIMING_NORMALIZED,
        timingResult.name,
        timingResult.label,
        (timingResult.value * MS_IN_SECOND) / denominator);

    MetricsReporter.getInstance().reportTiming(normalizedTiming);
  }

  public static void sendFormSubmissionTiming(
      boolean successful, boolean isOffline, boolean containsAttachment, boolean isRetry, long start, long stop) {
    // Only isOffline chooses the name; the outcome, retry and attachment flags choose among eight
    // labels below.
    TimingName timingName = isOffline
        ? TimingName.OFFLINE_FORM_SUBMISSION
        : TimingName.ASYNC_FORM_SUBMISSION;

    // Example: successful true, isRetry true, containsAttachment false selects
    // NATIVE_FORM_TIMING_FORM_SUBMIT_SUCCESS_AFTER_RETRY_WITHOUT_ATTACHMENTS.
    Label label;
    if (successful) {
      if (isRetry) {
        label = containsAttachment
            ? Label.NATIVE_FORM_TIMING_SUBMIT_SUCCESS_AFTER_RETRY_WITH_ATTACHMENTS
            : Label.NATIVE_FORM_TIMING_FORM_SUBMIT_SUCCESS_AFTER_RETRY_WITHOUT_ATTACHMENTS;
      } else {
        label = containsAttachment
            ? Label.NATIVE_FORM_TIMING_SUBMIT_SUCCESS_WITH_ATTACHMENTS
            : Label.NATIVE_FORM_TIMING_SUBMIT_SUCCESS_WITHOUT_ATTACHMENTS;
      }
    } else {
      if (isRetry) {
        label = containsAttachment
            ? Label.NATIVE_FORM_TIMING_SUBMIT_FAILURE_AFTER_RETRY_WITH_ATTACHMENTS
            : Label.NATIVE_FORM_TIMING_SUBMIT_FAILURE_AFTER_RETRY_WITHOUT_ATTACHMENTS;
      } else {
        label = containsAttachment
            ? Label.NATIVE_FORM_TIMING_FORM_SUBMIT_FAILURE_WITH_ATTACHMENTS
            : Label.NATIVE_FORM_TIMING_SUBMIT_FAILURE_WITHOUT_ATTACHMENTS;
      }
    }
    // Reports at once from the given start and stop, with no start/stop cycle on the timer.
    new ExternallyTrackedTiming(Category.FORM_SUBMIT_TIMING, timingName, label, start, stop).report();
  }

  public static MetricsTimingResult getReplySentTimingResult(boolean successful, boolean isRetry, long start, long stop) {
    Label label;
    if (isRetry) {
      label = successful ? Label.PUSH_NOTIFICATION_REPLY_RETRY_SUCCESS : Label.PUSH_NOTIFICATION_REPLY_RETRY_FAILED;
    } else {
      label = successful ? Label.PUSH_NOTIFICATION_REPLY_SUCCEEDED : Label.PUSH_NOTIFICATION_REPLY_FAILED;
    }
    // Builds the timing only to read its result; unlike sendFormSubmissionTiming, nothing is
    // reported here.
    return new ExternallyTrackedTiming(
        Category.PUSH_NOTIFICATION_CONVERSATION_TIMING,
        TimingName.PUSH_NOTIFICATION_REPLY_SENT,
        label,
        start,
        stop
    ).getTimingResult();
  }

  public static final class ExternallyTrackedTiming extends MetricsTiming {

    public ExternallyTrackedTiming(Category category, TimingName name, Label label, long start, long stop) {
      m_category = category;
      m_name = name;
      m_label = label;
      // Clamps a reversed interval to zero, so start 500 and stop 300 give 0, not -200.
      m_value = Math.max(0, stop - start);
    }

    /**
     * Reports the externally measured timing immediately.
     */
    public void report() {
      MetricsReporter.getInstance().reportTiming(getTimingResult());
    }

    @Override
    public Category getCategory() {
      return m_category;
    }

    @Override
    public Label getLabel() {
      return m_label;
    }

    @Override
    public TimingName getName() {
      return m_name;
    }

    @Override
    public long getValue() {
      // Returns the fixed value from construction, ignoring m_start and m_end, so calling start or
      // stop on this timing does not change the result.
      return m_value;
    }

    public final Category m_category;
    public final TimingName m_name;
    public final long m_value;
  }

  /**
   * Reads its label from the inherited m_label, so setLabel on a LoadTiming changes the label that
   * gets reported.
   */
  public static class LoadTiming extends MetricsTiming {
    public LoadTiming(TimingName name, Label label) {
      m_name = name;
      m_label = label;
    }

    @Override
    public Category getCategory() {
      return Category.LOAD_TIMING;
    }

    @Override
    public Label getLabel() {
      return m_label;
    }

    @Override
    public TimingName getName() {
      return m_name;
    }

    public final TimingName m_name;
  }

  /**
   * Keeps its label in its own final field, so the inherited setLabel does not change the label it
   * reports.
   */
  public static final class ListActionViewTiming extends MetricsTiming {
    public final TimingName m_name;
    public final Label m_labelName;

    public ListActionViewTiming(TimingName name, Label labelName) {
      m_name = name;
      m_labelName = labelName;
    }

    @Override
    public Category getCategory() {
      return Category.LIST_ACTION_VIEW_TIMING;
    }

    @Override
    public Label getLabel() {
      return m_labelName;
    }

    @Override
    public TimingName getName() {
      return m_name;
    }
  }

  /**
   * Scales milliseconds in reportNormalizedLoadTiming before dividing by the denominator.
   */
  private static final int MS_IN_SECOND = 1000;
}
