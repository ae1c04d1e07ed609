/*
 * Supplies a DashboardCallFactory by calling WorkAppPageModule.dashboardCallFactory with the
 * current Session, manifest, page and persona. The constructor and create only keep the module and
 * the four providers. get resolves each provider in that fixed order at call time and passes the
 * values to the static helper. The helper rejects a null result from the module through
 * Preconditions.checkNotNullFromProvides.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.model.DashboardCallFactory;
import com.cytefen.android.model.Session;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_DashboardCallFactoryFactory implements Factory<DashboardCallFactory> {
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  public WorkAppPageModule_DashboardCallFactoryFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider, Provider<WorkAppData.Manifest> manifestProvider,
      Provider<WorkAppData.Page> pageProvider, Provider<WorkAppData.Persona> personaProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
  }

  @Override
  public DashboardCallFactory get() {
    // The providers are resolved anew on each get, so whether two calls share inputs depends on
    // how those providers are scoped.
    return dashboardCallFactory(module, sessionProvider.get(), manifestProvider.get(), pageProvider.get(), personaProvider.get());
  }

  public static WorkAppPageModule_DashboardCallFactoryFactory create(WorkAppPageModule module,
      Provider<Session> sessionProvider, Provider<WorkAppData.Manifest> manifestProvider,
      Provider<WorkAppData.Page> pageProvider, Provider<WorkAppData.Persona> personaProvider) {
    return new WorkAppPageModule_DashboardCallFactoryFactory(module, sessionProvider, manifestProvider, pageProvider, personaProvider);
  }

  public static DashboardCallFactory dashboardCallFactory(WorkAppPageModule instance,
      Session session, WorkAppData.Manifest manifest, WorkAppData.Page page,
      WorkAppData.Persona persona) {
    // A null from the module raises an exception here instead of reaching consumers such as
    // WorkAppPageModule_DashboardObjectFactory, which takes a DashboardCallFactory provider as
    // input.
    return Preconditions.checkNotNullFromProvides(instance.dashboardCallFactory(session, manifest, page, persona));
  }
}
