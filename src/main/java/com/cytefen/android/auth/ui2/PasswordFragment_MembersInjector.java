/*
 * Static helpers that place an AuthViewModel and a MetricsProvider into a PasswordFragment's
 * fields by direct assignment, before the fragment reads either field.
 */
package com.cytefen.android.auth.ui2;

import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.framework.providers.MetricsProvider;

public final class PasswordFragment_MembersInjector {
  public static void injectViewModel(PasswordFragment instance, AuthViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectMetricsProvider(PasswordFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
