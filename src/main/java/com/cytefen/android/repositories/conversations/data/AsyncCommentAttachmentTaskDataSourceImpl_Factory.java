/*
 * Builds AsyncCommentAttachmentTaskDataSourceImpl from six injected dependencies: WorkManager, the
 * actionable notification, local data info, metrics and app settings providers, and the
 * application context. The factory keeps a Provider for each dependency and calls none of them
 * until get(), which resolves all six and passes them to newInstance in constructor order. create
 * is a static way to build the factory, and newInstance builds the data source directly from
 * values already in hand.
 */
package com.cytefen.android.repositories.conversations.data;

import android.content.Context;
import androidx.work.WorkManager;
import com.cytefen.android.framework.providers.ActionableNotificationProvider;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.LocalDataInfoProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AsyncCommentAttachmentTaskDataSourceImpl_Factory implements Factory<AsyncCommentAttachmentTaskDataSourceImpl> {
  /**
   * The WorkManager instance the data source receives comes from this provider at the time get()
   * runs.
   */
  public final Provider<WorkManager> workManagerProvider;

  public final Provider<ActionableNotificationProvider> notificationProvider;

  public final Provider<LocalDataInfoProvider> localDataInfoProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<AppSettingsProvider> appSettingsProvider;

  /**
   * Only stores the providers; no dependency is resolved until get() is called.
   */
  public AsyncCommentAttachmentTaskDataSourceImpl_Factory(Provider<WorkManager> workManagerProvider, Provider<ActionableNotificationProvider> notificationProvider, Provider<LocalDataInfoProvider> localDataInfoProvider, Provider<MetricsProvider> metricsProvider, Provider<Context> applicationContextProvider, Provider<AppSettingsProvider> appSettingsProvider) {
    this.workManagerProvider = workManagerProvider;
    this.notificationProvider = notificationProvider;
    this.localDataInfoProvider = localDataInfoProvider;
    this.metricsProvider = metricsProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.appSettingsProvider = appSettingsProvider;
  }

  @Override
  public AsyncCommentAttachmentTaskDataSourceImpl get() {
    // Each call constructs a new data source with new. The applicationContextProvider value is
    // passed fifth, after metrics, because that is where the constructor takes the Context.
    return newInstance(workManagerProvider.get(), notificationProvider.get(), localDataInfoProvider.get(), metricsProvider.get(), applicationContextProvider.get(), appSettingsProvider.get());
  }

  /**
   * Static equivalent of the public constructor, taking the same six providers in the same order.
   */
  public static AsyncCommentAttachmentTaskDataSourceImpl_Factory create(Provider<WorkManager> workManagerProvider, Provider<ActionableNotificationProvider> notificationProvider, Provider<LocalDataInfoProvider> localDataInfoProvider, Provider<MetricsProvider> metricsProvider, Provider<Context> applicationContextProvider, Provider<AppSettingsProvider> appSettingsProvider) {
    return new AsyncCommentAttachmentTaskDataSourceImpl_Factory(workManagerProvider, notificationProvider, localDataInfoProvider, metricsProvider, applicationContextProvider, appSettingsProvider);
  }

  /**
   * Bypasses the providers and hands the given values unchanged to the data source constructor.
   */
  public static AsyncCommentAttachmentTaskDataSourceImpl newInstance(WorkManager workManager, ActionableNotificationProvider notificationProvider, LocalDataInfoProvider localDataInfoProvider, MetricsProvider metricsProvider, Context applicationContext, AppSettingsProvider appSettingsProvider) {
    return new AsyncCommentAttachmentTaskDataSourceImpl(workManager, notificationProvider, localDataInfoProvider, metricsProvider, applicationContext, appSettingsProvider);
  }
}
