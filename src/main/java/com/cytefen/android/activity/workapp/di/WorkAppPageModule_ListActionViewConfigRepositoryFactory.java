/*
 * Supplies a ListActionViewRepository by passing the current Session, manifest, page and persona
 * to WorkAppPageModule.listActionViewConfigRepository. It takes the same four inputs in the same
 * order as WorkAppPageModule_DashboardCallFactoryFactory, so when the providers are shared, both
 * objects are built from one page context. Construction only stores the providers. get resolves
 * them on every call and asks the module again each time.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_ListActionViewConfigRepositoryFactory implements Factory<ListActionViewRepository> {
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  public WorkAppPageModule_ListActionViewConfigRepositoryFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider, Provider<WorkAppData.Manifest> manifestProvider,
      Provider<WorkAppData.Page> pageProvider, Provider<WorkAppData.Persona> personaProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
  }

  @Override
  public ListActionViewRepository get() {
    // All four providers are resolved before the module method runs. A failure in any of them
    // stops creation before the module sees partial input.
    return listActionViewConfigRepository(module, sessionProvider.get(), manifestProvider.get(), pageProvider.get(), personaProvider.get());
  }

  public static WorkAppPageModule_ListActionViewConfigRepositoryFactory create(
      WorkAppPageModule module, Provider<Session> sessionProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider) {
    return new WorkAppPageModule_ListActionViewConfigRepositoryFactory(module, sessionProvider, manifestProvider, pageProvider, personaProvider);
  }

  public static ListActionViewRepository listActionViewConfigRepository(WorkAppPageModule instance,
      Session session, WorkAppData.Manifest manifest, WorkAppData.Page page,
      WorkAppData.Persona persona) {
    // The module's result is checked for null before it is returned, so injection fails early with
    // an exception rather than handing out a null repository.
    return Preconditions.checkNotNullFromProvides(instance.listActionViewConfigRepository(session, manifest, page, persona));
  }
}
