/*
 * Supplies IsUnproxiedSheetsApiEnabledUseCase instances for the workapp domain, each built from an
 * AccountInfoRepository resolved through the stored provider. create wraps a provider in a new
 * factory.
 */
package com.cytefen.android.domain.workapp;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IsUnproxiedSheetsApiEnabledUseCase_Factory implements Factory<IsUnproxiedSheetsApiEnabledUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public IsUnproxiedSheetsApiEnabledUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public IsUnproxiedSheetsApiEnabledUseCase get() {
    // The provider is asked for a repository on each call, and the result goes to newInstance,
    // which invokes the use case constructor directly.
    return newInstance(accountInfoRepositoryProvider.get());
  }

  public static IsUnproxiedSheetsApiEnabledUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new IsUnproxiedSheetsApiEnabledUseCase_Factory(accountInfoRepositoryProvider);
  }

  public static IsUnproxiedSheetsApiEnabledUseCase newInstance(
      AccountInfoRepository accountInfoRepository) {
    return new IsUnproxiedSheetsApiEnabledUseCase(accountInfoRepository);
  }
}
