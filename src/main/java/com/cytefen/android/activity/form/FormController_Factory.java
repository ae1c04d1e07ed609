/*
 * Builds FormController instances by combining runtime arguments with dependencies pulled from
 * eight Providers. The runtime arguments are publish key, query string, two flags, saved state and
 * listener. get takes seven dependencies from their Providers, builds the controller through
 * newInstance, and then sets userSettingsProvider as a field before returning it. create is a
 * static alias for the constructor. newInstance only constructs, with no field injection.
 */
package com.cytefen.android.activity.form;

import android.os.Bundle;

import com.cytefen.android.domain.form.GetFormDataUseCase;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;

import dagger.internal.Provider;

public final class FormController_Factory {
  /**
   * Each Provider is asked again on every get call, so whether instances are shared depends on
   * that binding's scope.
   */
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public final Provider<SessionIntentProvider> sessionIntentProvider;

  public final Provider<GetFormDataUseCase> getFormDataProvider;

  /**
   * The only dependency not passed to the FormController constructor; get injects it afterwards as
   * a field.
   */
  public final Provider<UserSettingsProvider> userSettingsProvider;

  public FormController_Factory(Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<GetFormDataUseCase> getFormDataProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.formFieldsControllerFactoryProvider = formFieldsControllerFactoryProvider;
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.sessionIntentProvider = sessionIntentProvider;
    this.getFormDataProvider = getFormDataProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public FormController get(String publishKey, String queryString,
      boolean externalOrigin, Bundle savedState, boolean isInsideOfWorkApp, FormController.Listener listener) {
    // Constructor order is the seven dependencies first, then the six runtime values; swapping
    // publishKey and queryString, or externalOrigin and isInsideOfWorkApp, would still compile but
    // misroute them.
    FormController instance = newInstance(accountInfoRepositoryProvider.get(), formFieldsControllerFactoryProvider.get(), formsRepositoryProvider.get(), metricsProvider.get(), networkStatusProvider.get(), sessionIntentProvider.get(), getFormDataProvider.get(), publishKey, queryString, externalOrigin, savedState, isInsideOfWorkApp, listener);
    // Runs after construction, so the constructor body cannot rely on this factory having set
    // userSettingsProvider yet.
    FormController_MembersInjector.injectUserSettingsProvider(instance, userSettingsProvider.get());
    return instance;
  }

  public static FormController_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<FormFieldsControllerFactory> formFieldsControllerFactoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<GetFormDataUseCase> getFormDataProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    return new FormController_Factory(accountInfoRepositoryProvider, formFieldsControllerFactoryProvider, formsRepositoryProvider, metricsProvider, networkStatusProvider, sessionIntentProvider, getFormDataProvider, userSettingsProvider);
  }

  /**
   * Callers using this directly get a controller whose userSettingsProvider is not set by this
   * class.
   */
  public static FormController newInstance(AccountInfoRepository accountInfoRepository,
      FormFieldsControllerFactory formFieldsControllerFactory, FormsRepository formsRepository,
      MetricsProvider metricsProvider, NetworkStatusProvider networkStatusProvider,
      SessionIntentProvider sessionIntentProvider, GetFormDataUseCase getFormData,
      String publishKey, String queryString, boolean externalOrigin, Bundle savedState,
      boolean isInsideOfWorkApp, FormController.Listener listener) {
    return new FormController(accountInfoRepository, formFieldsControllerFactory, formsRepository, metricsProvider, networkStatusProvider, sessionIntentProvider, getFormData, publishKey, queryString, externalOrigin, savedState, isInsideOfWorkApp, listener);
  }
}
