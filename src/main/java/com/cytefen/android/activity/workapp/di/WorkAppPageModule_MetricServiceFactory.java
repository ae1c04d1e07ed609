/*
 * Supplies a WorkAppMetricService by handing the manifest, page, persona and an ApiClientProvider
 * to WorkAppPageModule.metricService. Unlike the dashboard and list factories, it takes no
 * Session, so the service is built only from the page context and the client provider. The
 * providers are stored at construction and resolved in argument order inside each get.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.apiclientprovider.service.WorkAppMetricService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_MetricServiceFactory implements Factory<WorkAppMetricService> {
  public final WorkAppPageModule module;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  // This field is a provider of ApiClientProvider, so resolving it yields the client provider
  // object. That object is passed on to the module and not used here.
  public final Provider<ApiClientProvider> apiClientProvider;

  public WorkAppPageModule_MetricServiceFactory(WorkAppPageModule module,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public WorkAppMetricService get() {
    return metricService(module, manifestProvider.get(), pageProvider.get(), personaProvider.get(), apiClientProvider.get());
  }

  public static WorkAppPageModule_MetricServiceFactory create(WorkAppPageModule module,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<ApiClientProvider> apiClientProvider) {
    return new WorkAppPageModule_MetricServiceFactory(module, manifestProvider, pageProvider, personaProvider, apiClientProvider);
  }

  public static WorkAppMetricService metricService(WorkAppPageModule instance,
      WorkAppData.Manifest manifest, WorkAppData.Page page, WorkAppData.Persona persona,
      ApiClientProvider apiClientProvider) {
    // A null service from the module throws here, so factories that take this service, such as
    // WorkAppPageModule_MetricReporterFactory, never receive null by this path.
    return Preconditions.checkNotNullFromProvides(instance.metricService(manifest, page, persona, apiClientProvider));
  }
}
