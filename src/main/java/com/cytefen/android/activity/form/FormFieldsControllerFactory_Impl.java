/*
 * Implements FormFieldsControllerFactory by forwarding create to FormFieldsController_Factory.get,
 * which adds provided dependencies to the caller's nine runtime arguments. createFactoryProvider
 * wraps one such instance in a Provider.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.forms.definition.FormDefinition;
import com.cytefen.android.forms.values.FormValues;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.util.BitmapCache;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import java.text.Collator;

public final class FormFieldsControllerFactory_Impl implements FormFieldsControllerFactory {
  public final FormFieldsController_Factory delegateFactory;

  public FormFieldsControllerFactory_Impl(FormFieldsController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FormFieldsController create(FormDefinition formDefinition, FormValues values,
      String formPublishKey, String confirmationText, boolean showOfflineMessage,
      SessionIntentProvider sessionIntentProvider, BitmapCache bitmapCache, Collator collator,
      FormFieldsController.Listener listener) {
    // Order matches get's parameter list; formPublishKey and confirmationText are both Strings, so
    // swapping them would compile silently.
    return delegateFactory.get(formDefinition, values, formPublishKey, confirmationText, showOfflineMessage, sessionIntentProvider, bitmapCache, collator, listener);
  }

  public static Provider<FormFieldsControllerFactory> createFactoryProvider(
      FormFieldsController_Factory delegateFactory) {
    return InstanceFactory.create(new FormFieldsControllerFactory_Impl(delegateFactory));
  }
}
