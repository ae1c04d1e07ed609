/*
 * Builds MobileViewController objects for code that holds only the MobileViewControllerFactory
 * interface. create forwards its eleven arguments in the same order to
 * MobileViewController_Factory.get, which adds the injected services. createFactoryProvider wraps
 * one adapter instance in a Provider, so every lookup of the interface shares that adapter.
 */
package com.cytefen.android.activity.sheet.view.mobile;

import android.content.Context;

import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.ToolbarAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class MobileViewControllerFactory_Impl implements MobileViewControllerFactory {
  public final MobileViewController_Factory delegateFactory;

  public MobileViewControllerFactory_Impl(MobileViewController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MobileViewController create(Context context, Grid grid,
      GridViewModel gridViewModel, BaseMobileViewController.HostCallback hostCallback, Session session,
      BitmapCache bitmapCache, CommonUiController commonUiController,
      BaseMobileViewController.AddCardDialogOpener addCardDialogOpener, Long initialSelectedCardId,
      ToolbarAdapter expandedToolbarAdapter, BaseMobileViewController.MobileViewConfiguration configuration) {
    // Unlike the list-action factory, hostCallback comes before session here, and
    // expandedToolbarAdapter takes the place of the metric reporter, manifest and preview flag.
    return delegateFactory.get(context, grid, gridViewModel, hostCallback, session, bitmapCache, commonUiController, addCardDialogOpener, initialSelectedCardId, expandedToolbarAdapter, configuration);
  }

  public static Provider<MobileViewControllerFactory> createFactoryProvider(
      MobileViewController_Factory delegateFactory) {
    // The Provider returned here always yields this one adapter, which in turn holds the one
    // delegate passed in.
    return InstanceFactory.create(new MobileViewControllerFactory_Impl(delegateFactory));
  }
}
