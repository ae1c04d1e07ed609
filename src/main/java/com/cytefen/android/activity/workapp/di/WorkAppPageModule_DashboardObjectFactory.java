/*
 * Supplies a Dashboard built by WorkAppPageModule.dashboardObject from the Session, the local
 * settings repository, the page and a DashboardCallFactory. The call factory comes through its own
 * provider, so building a Dashboard first runs whatever backs that provider, such as
 * WorkAppPageModule_DashboardCallFactoryFactory. The providers are stored at construction and
 * resolved only inside get.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.DashboardCallFactory;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_DashboardObjectFactory implements Factory<Dashboard> {
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<DashboardCallFactory> callFactoryProvider;

  public WorkAppPageModule_DashboardObjectFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Page> pageProvider, Provider<DashboardCallFactory> callFactoryProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.pageProvider = pageProvider;
    this.callFactoryProvider = callFactoryProvider;
  }

  @Override
  public Dashboard get() {
    // Java evaluates these arguments left to right, so if one provider throws, the later ones are
    // never resolved and no Dashboard is built.
    return dashboardObject(module, sessionProvider.get(), localSettingsRepositoryProvider.get(), pageProvider.get(), callFactoryProvider.get());
  }

  public static WorkAppPageModule_DashboardObjectFactory create(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Page> pageProvider, Provider<DashboardCallFactory> callFactoryProvider) {
    return new WorkAppPageModule_DashboardObjectFactory(module, sessionProvider, localSettingsRepositoryProvider, pageProvider, callFactoryProvider);
  }

  public static Dashboard dashboardObject(WorkAppPageModule instance, Session session,
      LocalSettingsRepository localSettingsRepository, WorkAppData.Page page,
      DashboardCallFactory callFactory) {
    // A null Dashboard from the module fails here with an exception rather than being returned to
    // the caller.
    return Preconditions.checkNotNullFromProvides(instance.dashboardObject(session, localSettingsRepository, page, callFactory));
  }
}
