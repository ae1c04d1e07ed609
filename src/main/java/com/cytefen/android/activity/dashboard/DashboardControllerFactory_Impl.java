/*
 * Adapts DashboardController_Factory to the DashboardControllerFactory interface. create forwards
 * its seven runtime arguments, unchanged and in the same order, to the delegate's get, which adds
 * the injected services. createFactoryProvider wraps one new adapter in an InstanceFactory, so
 * every get on that Provider returns that same adapter object.
 */
package com.cytefen.android.activity.dashboard;

import android.os.Bundle;

import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.Session;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class DashboardControllerFactory_Impl implements DashboardControllerFactory {
  public final DashboardController_Factory delegateFactory;

  public DashboardControllerFactory_Impl(DashboardController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DashboardController create(Session session, Dashboard dashboard, Bundle savedInstanceState,
      DashboardController.Callback callback, boolean isFromSsoMfa, String authType,
      String workAppId) {
    return delegateFactory.get(session, dashboard, savedInstanceState, callback, isFromSsoMfa,
        authType, workAppId);
  }

  public static Provider<DashboardControllerFactory> createFactoryProvider(
      DashboardController_Factory delegateFactory) {
    return InstanceFactory.create(new DashboardControllerFactory_Impl(delegateFactory));
  }
}
