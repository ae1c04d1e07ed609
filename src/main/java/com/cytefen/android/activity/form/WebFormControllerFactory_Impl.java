/*
 * Implements WebFormControllerFactory by forwarding create to WebFormController_Factory.get, which
 * adds the session and home repository from Providers. createFactoryProvider wraps one such
 * instance in a Provider.
 */
package com.cytefen.android.activity.form;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class WebFormControllerFactory_Impl implements WebFormControllerFactory {
  public final WebFormController_Factory delegateFactory;

  public WebFormControllerFactory_Impl(WebFormController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WebFormController create(String publishKey, String queryString,
      WebFormController.Callback callback) {
    return delegateFactory.get(publishKey, queryString, callback);
  }

  public static Provider<WebFormControllerFactory> createFactoryProvider(
      WebFormController_Factory delegateFactory) {
    return InstanceFactory.create(new WebFormControllerFactory_Impl(delegateFactory));
  }
}
