/*
 * Writes dependencies into a FailedSubmissionReceiver's fields, with one static method per field.
 * Each method assigns the value straight to a field of the given instance, so those fields must be
 * reachable from this package. The receiver has a dependency only once the matching inject call
 * has run, and a later call to the same method replaces the earlier value.
 */
package com.cytefen.android.repositories.forms.recovery;

import com.cytefen.android.framework.providers.ActionableNotificationProvider;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.forms.FormsRepository;

public final class FailedSubmissionReceiver_MembersInjector {
  public static void injectFormsRepository(FailedSubmissionReceiver instance, FormsRepository formsRepository) {
    instance.formsRepository = formsRepository;
  }

  public static void injectNotificationProvider(FailedSubmissionReceiver instance, ActionableNotificationProvider notificationProvider) {
    instance.notificationProvider = notificationProvider;
  }

  public static void injectAuthProvider(FailedSubmissionReceiver instance, AuthProvider authProvider) {
    instance.authProvider = authProvider;
  }

  public static void injectMetricsProvider(FailedSubmissionReceiver instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectAppSettingsProvider(FailedSubmissionReceiver instance, AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }
}
