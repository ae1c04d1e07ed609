/*
 * Builds the SheetGrid used by the list action view by resolving seven providers and passing their
 * values to WorkAppPageModule.sheetObjectForListActionView. It follows the same pattern as
 * WorkAppPageModule_SheetObjectFactory, but takes a preview flag in place of the use case and
 * saved-state Bundle. get() resolves the providers in parameter order and forwards to the static
 * method, which calls the module and rejects a null result.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class WorkAppPageModule_SheetObjectForListActionViewFactory implements Factory<SheetGrid> {
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  /**
   * This value is boxed, but the static method takes a primitive boolean. When get() forwards it,
   * a provider that yields a null Boolean makes get() throw a NullPointerException before the
   * module is reached.
   */
  public final Provider<Boolean> isPreviewProvider;

  public final Provider<SheetEngineProvider> sheetEngineProvider;

  public WorkAppPageModule_SheetObjectForListActionViewFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Boolean> isPreviewProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
    this.isPreviewProvider = isPreviewProvider;
    this.sheetEngineProvider = sheetEngineProvider;
  }

  @Override
  public SheetGrid get() {
    // Every call resolves all seven providers again, so any sharing of the SheetGrid between calls
    // comes from provider or module scoping, not from this class.
    return sheetObjectForListActionView(module, sessionProvider.get(), localSettingsRepositoryProvider.get(), manifestProvider.get(), pageProvider.get(), personaProvider.get(), isPreviewProvider.get(), sheetEngineProvider.get());
  }

  public static WorkAppPageModule_SheetObjectForListActionViewFactory create(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Boolean> isPreviewProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    return new WorkAppPageModule_SheetObjectForListActionViewFactory(module, sessionProvider, localSettingsRepositoryProvider, manifestProvider, pageProvider, personaProvider, isPreviewProvider, sheetEngineProvider);
  }

  public static SheetGrid sheetObjectForListActionView(WorkAppPageModule instance, Session session,
      LocalSettingsRepository localSettingsRepository, WorkAppData.Manifest manifest,
      WorkAppData.Page page, WorkAppData.Persona persona,
      boolean isPreview, SheetEngineProvider sheetEngineProvider) {
    // A null return from the module method fails here with a NullPointerException instead of
    // reaching whoever asked for the SheetGrid.
    return Preconditions.checkNotNullFromProvides(instance.sheetObjectForListActionView(session, localSettingsRepository, manifest, page, persona, isPreview, sheetEngineProvider));
  }
}
