/*
 * Builds AdminsHaveOwnerPermissionsUseCase objects for Dagger from a provider of
 * AccountInfoRepository. get resolves the repository and hands it to newInstance, which calls the
 * constructor.
 */
package com.cytefen.android.domain.home;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdminsHaveOwnerPermissionsUseCase_Factory implements Factory<AdminsHaveOwnerPermissionsUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public AdminsHaveOwnerPermissionsUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public AdminsHaveOwnerPermissionsUseCase get() {
    // The repository is fetched from the provider on every call, so each get returns a new use
    // case. Whether the repository object itself is shared depends on how that provider is bound.
    return newInstance(accountInfoRepositoryProvider.get());
  }

  public static AdminsHaveOwnerPermissionsUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new AdminsHaveOwnerPermissionsUseCase_Factory(accountInfoRepositoryProvider);
  }

  public static AdminsHaveOwnerPermissionsUseCase newInstance(
      AccountInfoRepository accountInfoRepository) {
    return new AdminsHaveOwnerPermissionsUseCase(accountInfoRepository);
  }
}
