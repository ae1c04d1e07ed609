/*
 * Supplies WorkAppMetricReporterImpl instances. get pulls a WorkAppMetricService from the stored
 * provider and passes it to the constructor through newInstance, so each call builds a new
 * reporter. create only stores the provider.
 */
package com.cytefen.android.activity.workapp;

import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppMetricReporterImpl_Factory implements Factory<WorkAppMetricReporterImpl> {
  public final Provider<WorkAppMetricService> apiProvider;

  public WorkAppMetricReporterImpl_Factory(Provider<WorkAppMetricService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WorkAppMetricReporterImpl get() {
    // The service is fetched at each get, not when the factory is built, so the provider is
    // resolved only when a reporter is needed.
    return newInstance(apiProvider.get());
  }

  public static WorkAppMetricReporterImpl_Factory create(
      Provider<WorkAppMetricService> apiProvider) {
    return new WorkAppMetricReporterImpl_Factory(apiProvider);
  }

  public static WorkAppMetricReporterImpl newInstance(WorkAppMetricService api) {
    return new WorkAppMetricReporterImpl(api);
  }
}
