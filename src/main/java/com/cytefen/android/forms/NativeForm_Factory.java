/*
 * Builds NativeForm objects by combining per-form arguments from the caller with three services
 * taken from stored providers. get asks each provider for an instance and passes everything to
 * newInstance, which calls the NativeForm constructor. create only stores the three providers.
 * NativeFormFactory_Impl forwards its create calls to get.
 */
package com.cytefen.android.forms;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.cytefen.android.forms.definition.FormDefinition;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Provider;

import java.text.Collator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NativeForm_Factory {
  /**
   * The three provider fields are set once in the constructor and read on every get call.
   */
  public final Provider<UserSettingsProvider> _userSettingsProvider;

  public final Provider<ContactsRepository> _contactsRepositoryProvider;

  public final Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider;

  public NativeForm_Factory(Provider<UserSettingsProvider> _userSettingsProvider,
      Provider<ContactsRepository> _contactsRepositoryProvider,
      Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider) {
    this._userSettingsProvider = _userSettingsProvider;
    this._contactsRepositoryProvider = _contactsRepositoryProvider;
    this._contactsSearchRepositoryProvider = _contactsSearchRepositoryProvider;
  }

  public NativeForm get(Context context, ViewGroup nativeFormsView, FormDefinition formDef,
      String formToken, boolean isSubmittable, BitmapCache bitmapCache, Collator collator,
      Function1<? super Dialog, Unit> showDialog, Function1<? super Dialog, Unit> dismissDialog,
      NativeForm.Listener listener) {
    // Each call asks all three providers for an instance, so whether forms share a service depends
    // on how each provider is scoped, not on this class. The service arguments go between collator
    // and showDialog, matching the order of the NativeForm constructor.
    return newInstance(context, nativeFormsView, formDef, formToken, isSubmittable, bitmapCache, collator, _userSettingsProvider.get(), _contactsRepositoryProvider.get(), _contactsSearchRepositoryProvider.get(), showDialog, dismissDialog, listener);
  }

  /**
   * Static entry point equal to the constructor; it passes the providers through unchanged.
   */
  public static NativeForm_Factory create(Provider<UserSettingsProvider> _userSettingsProvider,
      Provider<ContactsRepository> _contactsRepositoryProvider,
      Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider) {
    return new NativeForm_Factory(_userSettingsProvider, _contactsRepositoryProvider, _contactsSearchRepositoryProvider);
  }

  /**
   * Usable without providers when the caller already holds service instances. It builds one new
   * NativeForm per call and only forwards the arguments.
   */
  public static NativeForm newInstance(Context context, ViewGroup nativeFormsView,
      FormDefinition formDef, String formToken, boolean isSubmittable, BitmapCache bitmapCache,
      Collator collator, UserSettingsProvider _userSettingsProvider,
      ContactsRepository _contactsRepositoryProvider,
      ContactsSearchRepository _contactsSearchRepositoryProvider,
      Function1<? super Dialog, Unit> showDialog, Function1<? super Dialog, Unit> dismissDialog,
      NativeForm.Listener listener) {
    return new NativeForm(context, nativeFormsView, formDef, formToken, isSubmittable, bitmapCache, collator, _userSettingsProvider, _contactsRepositoryProvider, _contactsSearchRepositoryProvider, showDialog, dismissDialog, listener);
  }
}
