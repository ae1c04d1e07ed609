/*
 * Implements FormControllerFactory for assisted creation by forwarding each create call to
 * FormController_Factory.get. That method merges the caller's runtime arguments with provided
 * dependencies. createFactoryProvider wraps one such instance in a Provider.
 */
package com.cytefen.android.activity.form;

import android.os.Bundle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class FormControllerFactory_Impl implements FormControllerFactory {
  public final FormController_Factory delegateFactory;

  public FormControllerFactory_Impl(FormController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FormController create(String publishKey, String queryString,
      boolean externalOrigin, Bundle savedState, boolean isInsideOfWorkApp,
      FormController.Listener listener) {
    // Arguments pass in the same order get declares; the same-typed Strings and booleans would
    // compile if swapped, yet reach the wrong parameters.
    return delegateFactory.get(publishKey, queryString, externalOrigin, savedState, isInsideOfWorkApp, listener);
  }

  public static Provider<FormControllerFactory> createFactoryProvider(
      FormController_Factory delegateFactory) {
    return InstanceFactory.create(new FormControllerFactory_Impl(delegateFactory));
  }
}
