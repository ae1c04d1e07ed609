/*
 * Provides SyncSettingsIfStaleUseCase to Dagger, building each object from the account info
 * repository that its one provider returns. create() wraps the provider, and get() resolves it and
 * calls newInstance.
 */
package com.cytefen.android.domain.featureflag;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SyncSettingsIfStaleUseCase_Factory implements Factory<SyncSettingsIfStaleUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public SyncSettingsIfStaleUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public SyncSettingsIfStaleUseCase get() {
    // The repository is requested on every get(), so whether objects are shared follows the
    // repository binding's scope.
    return newInstance(accountInfoRepositoryProvider.get());
  }

  public static SyncSettingsIfStaleUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new SyncSettingsIfStaleUseCase_Factory(accountInfoRepositoryProvider);
  }

  public static SyncSettingsIfStaleUseCase newInstance(
      AccountInfoRepository accountInfoRepository) {
    return new SyncSettingsIfStaleUseCase(accountInfoRepository);
  }
}
