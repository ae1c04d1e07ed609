/*
 * Adapts the grid controller's construction to the WorkAppGridControllerFactory interface. create
 * passes all nine arguments to one shared WorkAppGridController_Factory, which builds each
 * controller. createFactoryProvider wraps a single adapter in a Dagger Provider that hands back
 * that same instance on every request.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.repositories.listactionview.ListActionViewRepository;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class WorkAppGridController_WorkAppGridControllerFactory_Impl implements WorkAppGridController.WorkAppGridControllerFactory {
  public final WorkAppGridController_Factory delegateFactory;

  public WorkAppGridController_WorkAppGridControllerFactory_Impl(
      WorkAppGridController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkAppGridController create(Grid grid, WorkAppData.Page page,
      WorkAppData.Manifest manifest, WorkAppGridController.Callback callback,
      ListActionViewRepository listActionViewRepository, boolean isPreview,
      WorkAppMetricReporter workAppMetricReporter, boolean isFromSsoMfa, String authTypeSsoMfa) {
    // The delegate takes its arguments in a different order from create, so grid,
    // listActionViewRepository, manifest, isPreview and page are reordered here. Swapping the two
    // booleans would still compile, so take care when editing this call.
    return delegateFactory.get(grid, listActionViewRepository, manifest, isPreview, page,
        callback, workAppMetricReporter, isFromSsoMfa, authTypeSsoMfa);
  }

  public static Provider<WorkAppGridController.WorkAppGridControllerFactory> createFactoryProvider(
      WorkAppGridController_Factory delegateFactory) {
    return InstanceFactory.create(new WorkAppGridController_WorkAppGridControllerFactory_Impl(delegateFactory));
  }
}
