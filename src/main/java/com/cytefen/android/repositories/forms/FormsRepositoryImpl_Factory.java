/*
 * Supplies FormsRepositoryImpl instances through Dagger's Factory interface. The class holds one
 * Provider for each constructor dependency. Each get() call asks every provider for its value and
 * passes the results to newInstance, which calls the FormsRepositoryImpl constructor directly.
 * create() builds the factory from providers, and callers that already hold the dependencies can
 * call newInstance and skip the providers.
 */
package com.cytefen.android.repositories.forms;

import android.content.Context;
import com.cytefen.android.framework.providers.ActionableNotificationProvider;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class FormsRepositoryImpl_Factory implements Factory<FormsRepositoryImpl> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<AuthProvider> authProvider;

  public final Provider<LocalDataInfoProvider> localDataInfoProvider;

  /**
   * The field's name differs from its type, ActionableNotificationProvider. It fills the
   * recoveryNotificationProvider slot of the repository's constructor.
   */
  public final Provider<ActionableNotificationProvider> recoveryNotificationProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<CytefenRoomDatabase> roomDatabaseProvider;

  public final Provider<OverrideProvider> overrideProvider;

  public final Provider<CoroutineScope> applicationCoroutineScopeProvider;

  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  /**
   * Yields the Function0<Long> itself rather than a Long. No time value is fixed when get() runs;
   * only the function object is handed on.
   */
  public final Provider<Function0<Long>> getCurrentTimeProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is resolved until get()
   * runs.
   */
  public FormsRepositoryImpl_Factory(Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<Context> applicationContextProvider, Provider<AuthProvider> authProvider, Provider<LocalDataInfoProvider> localDataInfoProvider, Provider<ActionableNotificationProvider> recoveryNotificationProvider, Provider<MetricsProvider> metricsProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider, Provider<OverrideProvider> overrideProvider, Provider<CoroutineScope> applicationCoroutineScopeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider, Provider<Function0<Long>> getCurrentTimeProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.authProvider = authProvider;
    this.localDataInfoProvider = localDataInfoProvider;
    this.recoveryNotificationProvider = recoveryNotificationProvider;
    this.metricsProvider = metricsProvider;
    this.roomDatabaseProvider = roomDatabaseProvider;
    this.overrideProvider = overrideProvider;
    this.applicationCoroutineScopeProvider = applicationCoroutineScopeProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.getCurrentTimeProvider = getCurrentTimeProvider;
  }

  @Override
  public FormsRepositoryImpl get() {
    // Java evaluates the arguments left to right, so the providers are queried in this order. If
    // any provider throws, the call fails before a FormsRepositoryImpl is built. Every call
    // queries all the providers again, and this factory keeps no instance of its own.
    return newInstance(accountInfoRepositoryProvider.get(), applicationContextProvider.get(), authProvider.get(), localDataInfoProvider.get(), recoveryNotificationProvider.get(), metricsProvider.get(), roomDatabaseProvider.get(), overrideProvider.get(), applicationCoroutineScopeProvider.get(), defaultDispatcherProvider.get(), getCurrentTimeProvider.get());
  }

  /**
   * Static entry point that wraps the given providers. It is equivalent to calling the
   * constructor.
   */
  public static FormsRepositoryImpl_Factory create(Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<Context> applicationContextProvider, Provider<AuthProvider> authProvider, Provider<LocalDataInfoProvider> localDataInfoProvider, Provider<ActionableNotificationProvider> recoveryNotificationProvider, Provider<MetricsProvider> metricsProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider, Provider<OverrideProvider> overrideProvider, Provider<CoroutineScope> applicationCoroutineScopeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider, Provider<Function0<Long>> getCurrentTimeProvider) {
    return new FormsRepositoryImpl_Factory(accountInfoRepositoryProvider, applicationContextProvider, authProvider, localDataInfoProvider, recoveryNotificationProvider, metricsProvider, roomDatabaseProvider, overrideProvider, applicationCoroutineScopeProvider, defaultDispatcherProvider, getCurrentTimeProvider);
  }

  /**
   * The arguments must stay in the same order as the FormsRepositoryImpl constructor's parameters.
   * Every parameter here has a distinct type, so a mismatched order fails to compile.
   */
  public static FormsRepositoryImpl newInstance(AccountInfoRepository accountInfoRepository, Context applicationContext, AuthProvider authProvider, LocalDataInfoProvider localDataInfoProvider, ActionableNotificationProvider recoveryNotificationProvider, MetricsProvider metricsProvider, CytefenRoomDatabase roomDatabase, OverrideProvider overrideProvider, CoroutineScope applicationCoroutineScope, CoroutineDispatcher defaultDispatcher, Function0<Long> getCurrentTime) {
    return new FormsRepositoryImpl(accountInfoRepository, applicationContext, authProvider, localDataInfoProvider, recoveryNotificationProvider, metricsProvider, roomDatabase, overrideProvider, applicationCoroutineScope, defaultDispatcher, getCurrentTime);
  }
}
