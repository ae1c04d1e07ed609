/*
 * Builds AsyncConversationTaskDataSourceImpl around a single WorkManager, which is resolved from
 * its provider each time get() is called.
 */
package com.cytefen.android.repositories.conversations.data;

import androidx.work.WorkManager;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AsyncConversationTaskDataSourceImpl_Factory implements Factory<AsyncConversationTaskDataSourceImpl> {
  public final Provider<WorkManager> workManagerProvider;

  public AsyncConversationTaskDataSourceImpl_Factory(Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public AsyncConversationTaskDataSourceImpl get() {
    // Each call constructs a new data source instance.
    return newInstance(workManagerProvider.get());
  }

  public static AsyncConversationTaskDataSourceImpl_Factory create(Provider<WorkManager> workManagerProvider) {
    return new AsyncConversationTaskDataSourceImpl_Factory(workManagerProvider);
  }

  /**
   * Builds the data source from a WorkManager already in hand, without a provider.
   */
  public static AsyncConversationTaskDataSourceImpl newInstance(WorkManager workManager) {
    return new AsyncConversationTaskDataSourceImpl(workManager);
  }
}
