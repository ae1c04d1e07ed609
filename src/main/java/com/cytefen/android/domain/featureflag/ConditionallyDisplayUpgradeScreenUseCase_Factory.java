/*
 * Creates ConditionallyDisplayUpgradeScreenUseCase from two sources of arguments. Five Dagger
 * providers are held as fields: account info repository, local data info provider, session intent
 * provider, sync-settings use case and coroutine dispatcher. Two values come with each call: a
 * Context and a GetEarliestDeprecationRuleUseCase. get() resolves the providers and mixes them
 * with the call-time values in newInstance's parameter order. Because get() takes arguments, this
 * class does not implement Factory; ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl in this
 * package calls it.
 */
package com.cytefen.android.domain.featureflag;

import android.content.Context;

import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ConditionallyDisplayUpgradeScreenUseCase_Factory {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<LocalDataInfoProvider> localDataInfoProvider;

  public final Provider<SessionIntentProvider> sessionIntentProvider;

  public final Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public ConditionallyDisplayUpgradeScreenUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<LocalDataInfoProvider> localDataInfoProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.localDataInfoProvider = localDataInfoProvider;
    this.sessionIntentProvider = sessionIntentProvider;
    this.syncSettingsIfStaleProvider = syncSettingsIfStaleProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public ConditionallyDisplayUpgradeScreenUseCase get(Context context,
      GetEarliestDeprecationRuleUseCase getEarliestDeprecationRule) {
    // The argument order is context, then three provided values, then the caller's
    // deprecation-rule use case in fifth place, then the sync use case and the dispatcher. If the
    // constructor is reordered, this call must be changed to match.
    return newInstance(context, accountInfoRepositoryProvider.get(), localDataInfoProvider.get(), sessionIntentProvider.get(), getEarliestDeprecationRule, syncSettingsIfStaleProvider.get(), dispatcherProvider.get());
  }

  public static ConditionallyDisplayUpgradeScreenUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<LocalDataInfoProvider> localDataInfoProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<SyncSettingsIfStaleUseCase> syncSettingsIfStaleProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new ConditionallyDisplayUpgradeScreenUseCase_Factory(accountInfoRepositoryProvider, localDataInfoProvider, sessionIntentProvider, syncSettingsIfStaleProvider, dispatcherProvider);
  }

  /**
   * Takes all seven dependencies as plain values, so the use case can be built without any
   * providers.
   */
  public static ConditionallyDisplayUpgradeScreenUseCase newInstance(Context context,
      AccountInfoRepository accountInfoRepository, LocalDataInfoProvider localDataInfoProvider,
      SessionIntentProvider sessionIntentProvider,
      GetEarliestDeprecationRuleUseCase getEarliestDeprecationRule,
      SyncSettingsIfStaleUseCase syncSettingsIfStale, CoroutineDispatcher dispatcher) {
    return new ConditionallyDisplayUpgradeScreenUseCase(context, accountInfoRepository, localDataInfoProvider, sessionIntentProvider, getEarliestDeprecationRule, syncSettingsIfStale, dispatcher);
  }
}
