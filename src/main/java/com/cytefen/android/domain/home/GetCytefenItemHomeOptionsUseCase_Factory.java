/*
 * Builds GetCytefenItemHomeOptionsUseCase objects that need a boolean known only at call time,
 * alongside four injected dependencies. Because get takes the isBundle argument, this class does
 * not implement Factory as the other factories here do.
 * GetCytefenItemHomeOptionsUseCase_Factory_Impl wraps it to serve callers. get pulls each
 * dependency from its provider and passes them all, isBundle first, to newInstance.
 */
package com.cytefen.android.domain.home;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;

import dagger.internal.Provider;

public final class GetCytefenItemHomeOptionsUseCase_Factory {
  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public GetCytefenItemHomeOptionsUseCase_Factory(
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider) {
    this.adminsHaveOwnerPermissionsUseCaseProvider = adminsHaveOwnerPermissionsUseCaseProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
    this.isUserFreeOrCancelledUseCaseProvider = isUserFreeOrCancelledUseCaseProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
  }

  /**
   * isBundle is passed straight through from the caller rather than injected. Each call resolves
   * all four providers afresh, so get(true) followed by get(false) yields two separate instances
   * that differ in that flag.
   */
  public GetCytefenItemHomeOptionsUseCase get(boolean isBundle) {
    return newInstance(isBundle, adminsHaveOwnerPermissionsUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), environmentSettingsProvider.get());
  }

  public static GetCytefenItemHomeOptionsUseCase_Factory create(
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider) {
    return new GetCytefenItemHomeOptionsUseCase_Factory(adminsHaveOwnerPermissionsUseCaseProvider, isOfflineEnabledUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, environmentSettingsProvider);
  }

  /**
   * Argument order must match the use case constructor exactly: isBundle, then the admins,
   * offline, free-or-cancelled and environment dependencies.
   */
  public static GetCytefenItemHomeOptionsUseCase newInstance(boolean isBundle,
      AdminsHaveOwnerPermissionsUseCase adminsHaveOwnerPermissionsUseCase,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      IsUserFreeOrCancelledUseCase isUserFreeOrCancelledUseCase,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    return new GetCytefenItemHomeOptionsUseCase(isBundle, adminsHaveOwnerPermissionsUseCase, isOfflineEnabledUseCase, isUserFreeOrCancelledUseCase, environmentSettingsProvider);
  }
}
