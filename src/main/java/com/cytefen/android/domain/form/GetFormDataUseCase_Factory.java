/*
 * Supplies GetFormDataUseCase to Dagger from three held providers: the forms repository, the
 * account info repository and the network status provider. create() stores the providers. get()
 * resolves all three on every call, in constructor order. newInstance accepts concrete values for
 * building the object directly.
 */
package com.cytefen.android.domain.form;

import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetFormDataUseCase_Factory implements Factory<GetFormDataUseCase> {
  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public GetFormDataUseCase_Factory(Provider<FormsRepository> formsRepositoryProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.networkStatusProvider = networkStatusProvider;
  }

  @Override
  public GetFormDataUseCase get() {
    // The providers are resolved in the order forms, account info, then network status. A provider
    // that throws stops construction before the use case is created.
    return newInstance(formsRepositoryProvider.get(), accountInfoRepositoryProvider.get(), networkStatusProvider.get());
  }

  public static GetFormDataUseCase_Factory create(
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    return new GetFormDataUseCase_Factory(formsRepositoryProvider, accountInfoRepositoryProvider, networkStatusProvider);
  }

  /**
   * The parameter order must match GetFormDataUseCase's constructor; the three parameters have
   * different types, so a mismatch fails to compile.
   */
  public static GetFormDataUseCase newInstance(FormsRepository formsRepository,
      AccountInfoRepository accountInfoRepository, NetworkStatusProvider networkStatusProvider) {
    return new GetFormDataUseCase(formsRepository, accountInfoRepository, networkStatusProvider);
  }
}
