/*
 * Builds DeleteAsyncCommentAndAttachmentsWorker.Factory, the factory nested inside the worker
 * class, from two repositories: AsyncCommentAttachmentRepository and AsyncConversationsRepository.
 * Both are kept behind providers and resolved only in get(), which passes them to newInstance in
 * the order the nested factory's constructor takes them, comment attachments first and
 * conversations second.
 */
package com.cytefen.android.repositories.conversations.work;

import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory implements Factory<DeleteAsyncCommentAndAttachmentsWorker.Factory> {
  public final Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider;

  public final Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider;

  /**
   * Only stores the two providers; neither repository is resolved here.
   */
  public DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory(Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider, Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider) {
    this.asyncCommentAttachmentRepositoryProvider = asyncCommentAttachmentRepositoryProvider;
    this.asyncConversationsRepositoryProvider = asyncConversationsRepositoryProvider;
  }

  @Override
  public DeleteAsyncCommentAndAttachmentsWorker.Factory get() {
    // Constructs a new nested worker factory on each call, with both repositories taken fresh from
    // their providers.
    return newInstance(asyncCommentAttachmentRepositoryProvider.get(), asyncConversationsRepositoryProvider.get());
  }

  public static DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory create(Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider, Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider) {
    return new DeleteAsyncCommentAndAttachmentsWorker_Factory_Factory(asyncCommentAttachmentRepositoryProvider, asyncConversationsRepositoryProvider);
  }

  /**
   * Builds the nested factory from both repositories already in hand, in the same order as the
   * constructor.
   */
  public static DeleteAsyncCommentAndAttachmentsWorker.Factory newInstance(AsyncCommentAttachmentRepository asyncCommentAttachmentRepository, AsyncConversationsRepository asyncConversationsRepository) {
    return new DeleteAsyncCommentAndAttachmentsWorker.Factory(asyncCommentAttachmentRepository, asyncConversationsRepository);
  }
}
