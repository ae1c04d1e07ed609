/*
 * Supplies IsOfflineEnabledUseCase instances to Dagger, each built around an AccountInfoRepository
 * taken from the stored provider.
 */
package com.cytefen.android.domain.home;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IsOfflineEnabledUseCase_Factory implements Factory<IsOfflineEnabledUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public IsOfflineEnabledUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public IsOfflineEnabledUseCase get() {
    // No instance is cached here. Every get resolves the repository provider and constructs a new
    // use case through newInstance, which other code can also call directly with a repository it
    // already holds.
    return newInstance(accountInfoRepositoryProvider.get());
  }

  public static IsOfflineEnabledUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new IsOfflineEnabledUseCase_Factory(accountInfoRepositoryProvider);
  }

  public static IsOfflineEnabledUseCase newInstance(AccountInfoRepository accountInfoRepository) {
    return new IsOfflineEnabledUseCase(accountInfoRepository);
  }
}
