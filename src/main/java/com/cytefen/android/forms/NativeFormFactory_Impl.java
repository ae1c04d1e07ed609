/*
 * Implements NativeFormFactory by forwarding each create call to a NativeForm_Factory, which adds
 * the remaining dependencies. Callers supply only the per-form arguments, such as the context,
 * form definition and dialog callbacks, and the delegate adds the injected services.
 */
package com.cytefen.android.forms;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.cytefen.android.forms.definition.FormDefinition;
import com.cytefen.android.framework.util.BitmapCache;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import java.text.Collator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NativeFormFactory_Impl implements NativeFormFactory {
  public final NativeForm_Factory delegateFactory;

  public NativeFormFactory_Impl(NativeForm_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NativeForm create(Context context, ViewGroup nativeFormsView, FormDefinition formDef,
      String formToken, boolean isSubmittable, BitmapCache bitmapCache, Collator collator,
      Function1<? super Dialog, Unit> showDialog, Function1<? super Dialog, Unit> dismissDialog,
      NativeForm.Listener listener) {
    // Arguments pass through in the same order; the delegate asks its providers for service
    // instances on each call.
    return delegateFactory.get(context, nativeFormsView, formDef, formToken, isSubmittable, bitmapCache, collator, showDialog, dismissDialog, listener);
  }

  public static Provider<NativeFormFactory> createFactoryProvider(NativeForm_Factory delegateFactory) {
    // Wraps one Impl instance in a provider, so every get on that provider returns the same
    // factory object.
    return InstanceFactory.create(new NativeFormFactory_Impl(delegateFactory));
  }
}
