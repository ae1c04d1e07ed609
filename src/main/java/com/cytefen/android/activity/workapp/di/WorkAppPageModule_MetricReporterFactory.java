/*
 * Supplies the WorkAppMetricReporter interface by passing a WorkAppMetricService to
 * WorkAppPageModule.metricReporter. The service comes from a provider that is resolved on each
 * get, for example one backed by WorkAppPageModule_MetricServiceFactory.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;
import com.cytefen.android.metrics.WorkAppMetricReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_MetricReporterFactory implements Factory<WorkAppMetricReporter> {
  public final WorkAppPageModule module;

  public final Provider<WorkAppMetricService> metricServiceProvider;

  public WorkAppPageModule_MetricReporterFactory(WorkAppPageModule module,
      Provider<WorkAppMetricService> metricServiceProvider) {
    this.module = module;
    this.metricServiceProvider = metricServiceProvider;
  }

  @Override
  public WorkAppMetricReporter get() {
    return metricReporter(module, metricServiceProvider.get());
  }

  public static WorkAppPageModule_MetricReporterFactory create(WorkAppPageModule module,
      Provider<WorkAppMetricService> metricServiceProvider) {
    return new WorkAppPageModule_MetricReporterFactory(module, metricServiceProvider);
  }

  public static WorkAppMetricReporter metricReporter(WorkAppPageModule instance,
      WorkAppMetricService metricService) {
    // The module decides which reporter implementation is returned for the given service. A null
    // result throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.metricReporter(metricService));
  }
}
