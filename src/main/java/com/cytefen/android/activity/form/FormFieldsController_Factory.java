/*
 * Creates FormFieldsController instances from nine caller-supplied arguments plus four
 * Provider-backed dependencies. get passes the native form factory and metrics provider to the
 * constructor through newInstance. It then sets the account info repository and user settings
 * provider as fields through FormFieldsController_MembersInjector. create is a static constructor
 * alias, and newInstance constructs without any field injection.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.forms.NativeFormFactory;
import com.cytefen.android.forms.definition.FormDefinition;
import com.cytefen.android.forms.values.FormValues;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Provider;

import java.text.Collator;

public final class FormFieldsController_Factory {
  public final Provider<NativeFormFactory> _nativeFormFactoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<UserSettingsProvider> userSettingsProvider;

  /**
   * The parameter is stored in the underscore-prefixed field; other code reads
   * _nativeFormFactoryProvider.
   */
  public FormFieldsController_Factory(Provider<NativeFormFactory> nativeFormFactoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    this._nativeFormFactoryProvider = nativeFormFactoryProvider;
    this.metricsProvider = metricsProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public FormFieldsController get(FormDefinition formDefinition, FormValues values,
      String formPublishKey, String confirmationText, boolean showOfflineMessage,
      SessionIntentProvider sessionIntentProvider, BitmapCache bitmapCache, Collator collator,
      FormFieldsController.Listener listener) {
    // Here the runtime arguments come first and the two provided dependencies last, the reverse of
    // FormController_Factory's ordering.
    FormFieldsController instance = newInstance(formDefinition, values, formPublishKey, confirmationText, showOfflineMessage, sessionIntentProvider, bitmapCache, collator, listener, _nativeFormFactoryProvider.get(), metricsProvider.get());
    // Both field injections happen after construction, so the constructor cannot use
    // accountInfoRepository or userSettingsProvider from this factory.
    FormFieldsController_MembersInjector.injectAccountInfoRepository(instance, accountInfoRepositoryProvider.get());
    FormFieldsController_MembersInjector.injectUserSettingsProvider(instance, userSettingsProvider.get());
    return instance;
  }

  public static FormFieldsController_Factory create(
      Provider<NativeFormFactory> nativeFormFactoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    return new FormFieldsController_Factory(nativeFormFactoryProvider, metricsProvider, accountInfoRepositoryProvider, userSettingsProvider);
  }

  /**
   * Skips field injection; a controller built here directly lacks the two fields get sets.
   */
  public static FormFieldsController newInstance(FormDefinition formDefinition,
      FormValues values, String formPublishKey, String confirmationText,
      boolean showOfflineMessage, SessionIntentProvider sessionIntentProvider,
      BitmapCache bitmapCache, Collator collator, FormFieldsController.Listener listener,
      NativeFormFactory nativeFormFactory, MetricsProvider metricsProvider) {
    return new FormFieldsController(formDefinition, values, formPublishKey, confirmationText, showOfflineMessage, sessionIntentProvider, bitmapCache, collator, listener, nativeFormFactory, metricsProvider);
  }
}
