/*
 * Builds ListActionViewController objects on behalf of callers that only see the
 * ListActionViewControllerFactory interface. create passes every caller argument unchanged to
 * ListActionViewController_Factory.get, and that delegate adds the injected services and runs the
 * constructor. createFactoryProvider wraps one instance of this adapter in a Dagger Provider, so
 * every lookup of the interface gets that same adapter.
 */
package com.cytefen.android.activity.sheet.view.listaction;

import android.content.Context;

import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.view.mobile.BaseMobileViewController;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class ListActionViewControllerFactory_Impl implements ListActionViewControllerFactory {
  /**
   * Set once in the constructor and shared by every create call; it holds the Providers for the
   * services that callers do not pass in.
   */
  public final ListActionViewController_Factory delegateFactory;

  public ListActionViewControllerFactory_Impl(ListActionViewController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ListActionViewController create(Context context, Grid grid,
      GridViewModel gridViewModel, Session session, BitmapCache bitmapCache,
      BaseMobileViewController.HostCallback hostCallback, CommonUiController commonUiController,
      BaseMobileViewController.AddCardDialogOpener addCardDialogOpener, Long initialSelectedCardId,
      BaseMobileViewController.MobileViewConfiguration configuration,
      WorkAppMetricReporter workAppMetricReporter, WorkAppData.Manifest manifest, boolean isPreview) {
    // Nothing is cached here: each call reaches the controller's constructor through the
    // delegate's newInstance, so two calls with equal arguments give two distinct controllers.
    return delegateFactory.get(context, grid, gridViewModel, session, bitmapCache, hostCallback, commonUiController, addCardDialogOpener, initialSelectedCardId, configuration, workAppMetricReporter, manifest, isPreview);
  }

  public static Provider<ListActionViewControllerFactory> createFactoryProvider(
      ListActionViewController_Factory delegateFactory) {
    // InstanceFactory.create wraps the single adapter built on this line, so each get on the
    // returned Provider hands back that same object rather than building a new one.
    return InstanceFactory.create(new ListActionViewControllerFactory_Impl(delegateFactory));
  }
}
