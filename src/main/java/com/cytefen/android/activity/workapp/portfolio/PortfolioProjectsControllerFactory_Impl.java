/*
 * Adapts the assisted-factory interface to the generated delegate factory. create passes the
 * caller's work app id and persona supplier to delegateFactory.get, which adds the injected
 * dependencies and builds a new controller on each call.
 */
package com.cytefen.android.activity.workapp.portfolio;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

public final class PortfolioProjectsControllerFactory_Impl implements
    PortfolioProjectsControllerFactory {
  public final PortfolioProjectsController_Factory delegateFactory;

  public PortfolioProjectsControllerFactory_Impl(PortfolioProjectsController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PortfolioProjectsController create(String workAppId,
      Function0<WorkAppData.Persona> selectedPersona) {
    return delegateFactory.get(workAppId, selectedPersona);
  }

  public static Provider<PortfolioProjectsControllerFactory> createFactoryProvider(
      PortfolioProjectsController_Factory delegateFactory) {
    // InstanceFactory wraps this one adapter, so every get on the returned provider yields that
    // same instance.
    return InstanceFactory.create(new PortfolioProjectsControllerFactory_Impl(delegateFactory));
  }
}
