/*
 * Supplies a ReportGrid by passing seven inputs to WorkAppPageModule.reportObject: the Session,
 * the local settings repository, the manifest, the page, the persona, a saved-state Bundle and a
 * SheetEngineProvider. It is the only factory here that takes an Android Bundle, so the module
 * receives whatever saved state that provider yields. Construction stores the module and the
 * providers. get resolves all seven in parameter order, and the static helper then rejects a null
 * ReportGrid.
 */
package com.cytefen.android.activity.workapp.di;

import android.os.Bundle;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_ReportObjectFactory implements Factory<ReportGrid> {
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  // The Bundle comes from a provider like every other input. Nothing here checks whether it is
  // null; that is left to the provider and the module method.
  public final Provider<Bundle> savedStateProvider;

  // This is a Dagger provider of SheetEngineProvider, so get calls its get method to obtain the
  // SheetEngineProvider object that reportObject expects.
  public final Provider<SheetEngineProvider> sheetEngineProvider;

  public WorkAppPageModule_ReportObjectFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Bundle> savedStateProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
    this.savedStateProvider = savedStateProvider;
    this.sheetEngineProvider = sheetEngineProvider;
  }

  @Override
  public ReportGrid get() {
    // Every input is resolved before the module runs, so if any provider throws, reportObject is
    // never called with partial arguments.
    return reportObject(module, sessionProvider.get(), localSettingsRepositoryProvider.get(), manifestProvider.get(), pageProvider.get(), personaProvider.get(), savedStateProvider.get(), sheetEngineProvider.get());
  }

  public static WorkAppPageModule_ReportObjectFactory create(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Bundle> savedStateProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    return new WorkAppPageModule_ReportObjectFactory(module, sessionProvider, localSettingsRepositoryProvider, manifestProvider, pageProvider, personaProvider, savedStateProvider, sheetEngineProvider);
  }

  public static ReportGrid reportObject(WorkAppPageModule instance, Session session,
      LocalSettingsRepository localSettingsRepository, WorkAppData.Manifest manifest,
      WorkAppData.Page page, WorkAppData.Persona persona, Bundle savedState,
      SheetEngineProvider sheetEngineProvider) {
    // checkNotNullFromProvides throws if the module returns null, so code that receives a
    // ReportGrid from this path always gets a non-null object.
    return Preconditions.checkNotNullFromProvides(instance.reportObject(session, localSettingsRepository, manifest, page, persona, savedState, sheetEngineProvider));
  }
}
