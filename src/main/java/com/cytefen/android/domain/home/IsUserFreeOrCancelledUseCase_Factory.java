/*
 * Supplies IsUserFreeOrCancelledUseCase instances, each constructed with the AccountInfoRepository
 * resolved from the single provider held in the field.
 */
package com.cytefen.android.domain.home;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IsUserFreeOrCancelledUseCase_Factory implements Factory<IsUserFreeOrCancelledUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public IsUserFreeOrCancelledUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public IsUserFreeOrCancelledUseCase get() {
    return newInstance(accountInfoRepositoryProvider.get());
  }

  public static IsUserFreeOrCancelledUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new IsUserFreeOrCancelledUseCase_Factory(accountInfoRepositoryProvider);
  }

  /**
   * Being static, this lets code that already holds a repository build the use case without a
   * factory. get routes through it, so both paths share one constructor call.
   */
  public static IsUserFreeOrCancelledUseCase newInstance(
      AccountInfoRepository accountInfoRepository) {
    return new IsUserFreeOrCancelledUseCase(accountInfoRepository);
  }
}
