/*
 * Builds a SheetGrid from the object graph by resolving eight providers and passing their values
 * to WorkAppPageModule.sheetObject. An instance holds the module and the providers; get() asks
 * each provider in parameter order and forwards to the static sheetObject, which calls the module
 * and rejects a null result. The static sheetObject can also be called with values already in
 * hand, skipping the providers. The module method alone decides how the session, settings, use
 * case, manifest, page, persona, saved-state Bundle and sheet engine are combined.
 */
package com.cytefen.android.activity.workapp.di;

import android.os.Bundle;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.domain.workapp.IsUnproxiedSheetsApiEnabledUseCase;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class WorkAppPageModule_SheetObjectFactory implements Factory<SheetGrid> {
  /**
   * The module whose sheetObject method does the actual construction; the static sheetObject
   * receives it as instance so that the call runs on this module's state.
   */
  public final WorkAppPageModule module;

  public final Provider<Session> sessionProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  /**
   * Supplies the IsUnproxiedSheetsApiEnabledUseCase that reaches the module as its
   * isWorkAppsConvergenceEnabled parameter, third after session and local settings.
   */
  public final Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider;

  public final Provider<WorkAppData.Manifest> manifestProvider;

  public final Provider<WorkAppData.Page> pageProvider;

  public final Provider<WorkAppData.Persona> personaProvider;

  public final Provider<Bundle> savedStateProvider;

  public final Provider<SheetEngineProvider> sheetEngineProvider;

  public WorkAppPageModule_SheetObjectFactory(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Bundle> savedStateProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.isWorkAppsConvergenceEnabledProvider = isWorkAppsConvergenceEnabledProvider;
    this.manifestProvider = manifestProvider;
    this.pageProvider = pageProvider;
    this.personaProvider = personaProvider;
    this.savedStateProvider = savedStateProvider;
    this.sheetEngineProvider = sheetEngineProvider;
  }

  @Override
  public SheetGrid get() {
    // Each call asks all eight providers again, so whether the SheetGrid or its inputs are shared
    // between calls depends on how those providers and the module method are scoped, not on this
    // class.
    return sheetObject(module, sessionProvider.get(), localSettingsRepositoryProvider.get(), isWorkAppsConvergenceEnabledProvider.get(), manifestProvider.get(), pageProvider.get(), personaProvider.get(), savedStateProvider.get(), sheetEngineProvider.get());
  }

  /**
   * Same as calling the constructor; the providers are stored unresolved, so nothing is looked up
   * until get().
   */
  public static WorkAppPageModule_SheetObjectFactory create(WorkAppPageModule module,
      Provider<Session> sessionProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<IsUnproxiedSheetsApiEnabledUseCase> isWorkAppsConvergenceEnabledProvider,
      Provider<WorkAppData.Manifest> manifestProvider, Provider<WorkAppData.Page> pageProvider,
      Provider<WorkAppData.Persona> personaProvider, Provider<Bundle> savedStateProvider,
      Provider<SheetEngineProvider> sheetEngineProvider) {
    return new WorkAppPageModule_SheetObjectFactory(module, sessionProvider, localSettingsRepositoryProvider, isWorkAppsConvergenceEnabledProvider, manifestProvider, pageProvider, personaProvider, savedStateProvider, sheetEngineProvider);
  }

  public static SheetGrid sheetObject(WorkAppPageModule instance, Session session,
      LocalSettingsRepository localSettingsRepository,
      IsUnproxiedSheetsApiEnabledUseCase isWorkAppsConvergenceEnabled, WorkAppData.Manifest manifest,
      WorkAppData.Page page, WorkAppData.Persona persona, Bundle savedState,
      SheetEngineProvider sheetEngineProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // caller of get() never receives a null SheetGrid; the arguments themselves, savedState
    // included, are not checked here.
    return Preconditions.checkNotNullFromProvides(instance.sheetObject(session, localSettingsRepository, isWorkAppsConvergenceEnabled, manifest, page, persona, savedState, sheetEngineProvider));
  }
}
