/*
 * Builds PushNotificationsRepositoryImpl for Dagger from five providers: auth, application
 * context, metrics, actionable notifications and account info. The constructor just stores them;
 * get() reads every provider at the moment of the call and passes the results to newInstance,
 * which calls the repository constructor with no other logic. create is the static way to wire
 * providers into a factory. The argument order here differs from the notifications repository
 * factory and must follow this repository's own constructor, since values are passed by position.
 */
package com.cytefen.android.repositories.pushnotifications;

import android.content.Context;
import com.cytefen.android.framework.providers.ActionableNotificationProvider;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotificationsRepositoryImpl_Factory implements Factory<PushNotificationsRepositoryImpl> {
  public final Provider<AuthProvider> authProvider;

  public final Provider<Context> appContextProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<ActionableNotificationProvider> actionableNotificationProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public PushNotificationsRepositoryImpl_Factory(Provider<AuthProvider> authProvider, Provider<Context> appContextProvider, Provider<MetricsProvider> metricsProvider, Provider<ActionableNotificationProvider> actionableNotificationProvider, Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.authProvider = authProvider;
    this.appContextProvider = appContextProvider;
    this.metricsProvider = metricsProvider;
    this.actionableNotificationProvider = actionableNotificationProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public PushNotificationsRepositoryImpl get() {
    // A new repository is constructed on every call; any sharing of its dependencies comes from
    // how the providers are bound.
    return newInstance(authProvider.get(), appContextProvider.get(), metricsProvider.get(), actionableNotificationProvider.get(), accountInfoRepositoryProvider.get());
  }

  public static PushNotificationsRepositoryImpl_Factory create(Provider<AuthProvider> authProvider, Provider<Context> appContextProvider, Provider<MetricsProvider> metricsProvider, Provider<ActionableNotificationProvider> actionableNotificationProvider, Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new PushNotificationsRepositoryImpl_Factory(authProvider, appContextProvider, metricsProvider, actionableNotificationProvider, accountInfoRepositoryProvider);
  }

  public static PushNotificationsRepositoryImpl newInstance(AuthProvider authProvider, Context appContext, MetricsProvider metricsProvider, ActionableNotificationProvider actionableNotificationProvider, AccountInfoRepository accountInfoRepository) {
    return new PushNotificationsRepositoryImpl(authProvider, appContext, metricsProvider, actionableNotificationProvider, accountInfoRepository);
  }
}
