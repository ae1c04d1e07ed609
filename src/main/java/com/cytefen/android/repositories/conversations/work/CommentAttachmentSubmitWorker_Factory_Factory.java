/*
 * Builds CommentAttachmentSubmitWorker.Factory, the factory nested inside the worker class, from
 * an AsyncCommentAttachmentRepository and a MetricsProvider. Both sit behind providers that are
 * resolved only when get() runs, and the resolved values are passed to newInstance, which calls
 * the nested factory's constructor.
 */
package com.cytefen.android.repositories.conversations.work;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * The object built here is itself a factory, the one nested in CommentAttachmentSubmitWorker, so
 * this class sits one level above it.
 */
public final class CommentAttachmentSubmitWorker_Factory_Factory implements Factory<CommentAttachmentSubmitWorker.Factory> {
  public final Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public CommentAttachmentSubmitWorker_Factory_Factory(Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider, Provider<MetricsProvider> metricsProvider) {
    this.asyncCommentAttachmentRepositoryProvider = asyncCommentAttachmentRepositoryProvider;
    this.metricsProvider = metricsProvider;
  }

  @Override
  public CommentAttachmentSubmitWorker.Factory get() {
    // Constructs a new nested worker factory on each call, with the repository first and metrics
    // second.
    return newInstance(asyncCommentAttachmentRepositoryProvider.get(), metricsProvider.get());
  }

  public static CommentAttachmentSubmitWorker_Factory_Factory create(Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider, Provider<MetricsProvider> metricsProvider) {
    return new CommentAttachmentSubmitWorker_Factory_Factory(asyncCommentAttachmentRepositoryProvider, metricsProvider);
  }

  /**
   * Builds the nested worker factory from values already in hand, without any provider.
   */
  public static CommentAttachmentSubmitWorker.Factory newInstance(AsyncCommentAttachmentRepository asyncCommentAttachmentRepository, MetricsProvider metricsProvider) {
    return new CommentAttachmentSubmitWorker.Factory(asyncCommentAttachmentRepository, metricsProvider);
  }
}
