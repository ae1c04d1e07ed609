/*
 * Builds ConversationSubmitWorker.Factory, the factory nested inside the worker class, from an
 * AsyncConversationsRepository held behind a provider. The provider is called only in get(), which
 * passes the repository to newInstance and so to the nested factory's constructor.
 */
package com.cytefen.android.repositories.conversations.work;

import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConversationSubmitWorker_Factory_Factory implements Factory<ConversationSubmitWorker.Factory> {
  public final Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider;

  public ConversationSubmitWorker_Factory_Factory(Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider) {
    this.asyncConversationsRepositoryProvider = asyncConversationsRepositoryProvider;
  }

  @Override
  public ConversationSubmitWorker.Factory get() {
    // Constructs a new nested worker factory on each call.
    return newInstance(asyncConversationsRepositoryProvider.get());
  }

  public static ConversationSubmitWorker_Factory_Factory create(Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider) {
    return new ConversationSubmitWorker_Factory_Factory(asyncConversationsRepositoryProvider);
  }

  /**
   * Skips the provider and builds the nested factory from a repository already in hand.
   */
  public static ConversationSubmitWorker.Factory newInstance(AsyncConversationsRepository asyncConversationsRepository) {
    return new ConversationSubmitWorker.Factory(asyncConversationsRepository);
  }
}
