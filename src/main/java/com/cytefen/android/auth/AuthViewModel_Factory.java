/*
 * Builds a new AuthViewModel on every get call from four injected providers: environment settings,
 * the account fragment host, the account info repository and a flag for whether the server allows
 * Google. The providers are stored at construction and resolved only inside get, so each creation
 * sees their values at that moment. create and newInstance let generated code build the factory or
 * the view model directly.
 */
package com.cytefen.android.auth;

import com.cytefen.android.auth.ui.AddAccountActivity;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  public final Provider<EnvironmentSettingsProvider> environmentProvider;

  public final Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  /**
   * The Boolean from this provider is unboxed into newInstance's boolean parameter, so a null
   * value would throw NullPointerException.
   */
  public final Provider<Boolean> isGoogleAllowedByServerProvider;

  public AuthViewModel_Factory(Provider<EnvironmentSettingsProvider> environmentProvider,
      Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<Boolean> isGoogleAllowedByServerProvider) {
    this.environmentProvider = environmentProvider;
    this.accountHostProvider = accountHostProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.isGoogleAllowedByServerProvider = isGoogleAllowedByServerProvider;
  }

  @Override
  public AuthViewModel get() {
    // All four providers are resolved on every call, in the order the constructor takes them.
    return newInstance(environmentProvider.get(), accountHostProvider.get(), accountInfoRepositoryProvider.get(), isGoogleAllowedByServerProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<EnvironmentSettingsProvider> environmentProvider,
      Provider<AddAccountActivity.AccountFragmentHost> accountHostProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<Boolean> isGoogleAllowedByServerProvider) {
    return new AuthViewModel_Factory(environmentProvider, accountHostProvider, accountInfoRepositoryProvider, isGoogleAllowedByServerProvider);
  }

  /**
   * Calls the constructor with no further checks; its parameter order must stay in step with
   * AuthViewModel's constructor.
   */
  public static AuthViewModel newInstance(EnvironmentSettingsProvider environmentProvider,
      AddAccountActivity.AccountFragmentHost accountHost,
      AccountInfoRepository accountInfoRepository, boolean isGoogleAllowedByServer) {
    return new AuthViewModel(environmentProvider, accountHost, accountInfoRepository, isGoogleAllowedByServer);
  }
}
