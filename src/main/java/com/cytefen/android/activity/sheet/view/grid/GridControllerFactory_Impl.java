/*
 * Implements GridControllerFactory for Dagger by forwarding to a GridController_Factory. create
 * passes its thirteen arguments to the delegate's get unchanged and in the same order.
 * createFactoryProvider wraps a single instance in an InstanceFactory, so every lookup through
 * that provider returns the same factory object.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleRegistry;

import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.CellHyperlinkVisitor;
import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class GridControllerFactory_Impl implements GridControllerFactory {
  /**
   * Every controller is built by this delegate, which receives all creation arguments from the
   * caller.
   */
  public final GridController_Factory delegateFactory;

  public GridControllerFactory_Impl(GridController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GridController create(Grid grid, GridViewModel viewModel,
      ActionModeProvider actionModeProvider, Context context, Session session,
      LifecycleRegistry lifecycle, CommonUiController commonUiController,
      BitmapCache bitmapCache, GridStateMachine.GridProvider provider, CellHyperlinkVisitor visitor,
      GridRow initialPosition, Handler selectionHandler, GridActivity.BehaviorFactory behaviorFactory) {
    // Argument order must match the delegate's get signature exactly; no argument is altered or
    // defaulted here.
    return delegateFactory.get(grid, viewModel, actionModeProvider, context, session, lifecycle, commonUiController, bitmapCache, provider, visitor, initialPosition, selectionHandler, behaviorFactory);
  }

  public static Provider<GridControllerFactory> createFactoryProvider(
      GridController_Factory delegateFactory) {
    // InstanceFactory holds the one wrapper created here and hands it out for every request.
    return InstanceFactory.create(new GridControllerFactory_Impl(delegateFactory));
  }
}
