/*
 * Static helpers that Dagger calls to assign dependencies into an existing RequestAccessActivity.
 * Each method writes one field directly, so those fields cannot be private, and they stay unset
 * until injection runs.
 */
package com.cytefen.android.requestaccess;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService;

public final class RequestAccessActivity_MembersInjector {
  public static void injectMetricsProvider(RequestAccessActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectAccessRequestApiService(RequestAccessActivity instance,
      AccessRequestApiService accessRequestApiService) {
    instance.accessRequestApiService = accessRequestApiService;
  }

  /**
   * The activity receives a factory rather than a built view model, so no view model exists until
   * create() is called on it.
   */
  public static void injectRequestAccessViewModelFactory(RequestAccessActivity instance,
      RequestAccessViewModel.Factory requestAccessViewModelFactory) {
    instance.requestAccessViewModelFactory = requestAccessViewModelFactory;
  }
}
