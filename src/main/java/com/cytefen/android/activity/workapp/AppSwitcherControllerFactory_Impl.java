/*
 * Adapts the AppSwitcherControllerFactory interface onto a shared AppSwitcherController_Factory.
 * Callers supply the session, the selected app id and a callback when they need a controller, and
 * create passes all three through unchanged and in the same order.
 */
package com.cytefen.android.activity.workapp;

import com.cytefen.android.model.Session;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppSwitcherControllerFactory_Impl implements AppSwitcherControllerFactory {
  public final AppSwitcherController_Factory delegateFactory;

  public AppSwitcherControllerFactory_Impl(AppSwitcherController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AppSwitcherController create(Session session, String selectedAppId,
      AppSwitcherController.Callback callback) {
    return delegateFactory.get(session, selectedAppId, callback);
  }

  public static Provider<AppSwitcherControllerFactory> createFactoryProvider(
      AppSwitcherController_Factory delegateFactory) {
    // InstanceFactory holds this one adapter, so each get on the returned provider hands back the
    // same object instead of building a new one.
    return InstanceFactory.create(new AppSwitcherControllerFactory_Impl(delegateFactory));
  }
}
