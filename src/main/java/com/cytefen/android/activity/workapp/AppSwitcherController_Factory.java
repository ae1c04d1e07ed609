package com.cytefen.android.activity.workapp;

import com.cytefen.android.framework.providers.UserSettingsProvider;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppSwitcherController_Factory {
  public final Provider<UserSettingsProvider> userSettingsProvider;

  public AppSwitcherController_Factory(Provider<UserSettingsProvider> userSettingsProvider) {
    this.userSettingsProvider = userSettingsProvider;
  }

  public AppSwitcherController get(AppSwitcherController.Context controllerContext,
      AppSwitcherControllerBridgeImpl controllerBridge) {
    // The settings provider is queried once per call, before the constructor runs.
    return newInstance(userSettingsProvider.get(), controllerContext, controllerBridge);
  }

  public static AppSwitcherController_Factory create(
      Provider<UserSettingsProvider> userSettingsProvider) {
    return new AppSwitcherController_Factory(userSettingsProvider);
  }

  public static AppSwitcherController newInstance(UserSettingsProvider userSettingsProvider,
      AppSwitcherController.Context controllerContext,
      AppSwitcherControllerBridgeImpl controllerBridge) {
    return new AppSwitcherController(userSettingsProvider, controllerContext, controllerBridge);
  }
}
