/*
 * Builds AsyncConversationsRepositoryImpl for dependency injection from seven providers. These are
 * auth, Room database, conversation task data source, the comment attachment repository, a
 * coroutine dispatcher, an external coroutine scope and a current-time function. create stores the
 * providers, and each get resolves all of them and passes them to newInstance, which calls the
 * constructor in parameter order.
 */
package com.cytefen.android.repositories.conversations;

import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.conversations.data.AsyncConversationTaskDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class AsyncConversationsRepositoryImpl_Factory implements Factory<AsyncConversationsRepositoryImpl> {
  public final Provider<AuthProvider> authProvider;

  public final Provider<CytefenRoomDatabase> roomDatabaseProvider;

  public final Provider<AsyncConversationTaskDataSource> asyncConversationTaskDataSourceProvider;

  /**
   * Resolved through its interface type, so whatever implementation is bound to
   * AsyncCommentAttachmentRepository is what the new repository receives.
   */
  public final Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider;

  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  /**
   * Supplies the CoroutineScope that the repository receives as externalScope. It is injected
   * rather than created here, so the provider controls its lifetime.
   */
  public final Provider<CoroutineScope> externalScopeProvider;

  /**
   * Supplies the Function0 returning a Long that the repository receives as getCurrentTime.
   */
  public final Provider<Function0<Long>> getCurrentTimeProvider;

  public AsyncConversationsRepositoryImpl_Factory(Provider<AuthProvider> authProvider,
      Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<AsyncConversationTaskDataSource> asyncConversationTaskDataSourceProvider,
      Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<CoroutineScope> externalScopeProvider,
      Provider<Function0<Long>> getCurrentTimeProvider) {
    this.authProvider = authProvider;
    this.roomDatabaseProvider = roomDatabaseProvider;
    this.asyncConversationTaskDataSourceProvider = asyncConversationTaskDataSourceProvider;
    this.asyncCommentAttachmentRepositoryProvider = asyncCommentAttachmentRepositoryProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.externalScopeProvider = externalScopeProvider;
    this.getCurrentTimeProvider = getCurrentTimeProvider;
  }

  @Override
  public AsyncConversationsRepositoryImpl get() {
    // Each get queries all seven providers and builds a new repository. Sharing of any dependency,
    // including the attachment repository and the scope, comes only from the providers' own
    // scoping.
    return newInstance(authProvider.get(), roomDatabaseProvider.get(), asyncConversationTaskDataSourceProvider.get(), asyncCommentAttachmentRepositoryProvider.get(), defaultDispatcherProvider.get(), externalScopeProvider.get(), getCurrentTimeProvider.get());
  }

  public static AsyncConversationsRepositoryImpl_Factory create(
      Provider<AuthProvider> authProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<AsyncConversationTaskDataSource> asyncConversationTaskDataSourceProvider,
      Provider<AsyncCommentAttachmentRepository> asyncCommentAttachmentRepositoryProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<CoroutineScope> externalScopeProvider,
      Provider<Function0<Long>> getCurrentTimeProvider) {
    return new AsyncConversationsRepositoryImpl_Factory(authProvider, roomDatabaseProvider, asyncConversationTaskDataSourceProvider, asyncCommentAttachmentRepositoryProvider, defaultDispatcherProvider, externalScopeProvider, getCurrentTimeProvider);
  }

  public static AsyncConversationsRepositoryImpl newInstance(AuthProvider authProvider,
      CytefenRoomDatabase roomDatabase,
      AsyncConversationTaskDataSource asyncConversationTaskDataSource,
      AsyncCommentAttachmentRepository asyncCommentAttachmentRepository,
      CoroutineDispatcher defaultDispatcher, CoroutineScope externalScope,
      Function0<Long> getCurrentTime) {
    // The values are forwarded unchanged, in the constructor's parameter order.
    return new AsyncConversationsRepositoryImpl(authProvider, roomDatabase, asyncConversationTaskDataSource, asyncCommentAttachmentRepository, defaultDispatcher, externalScope, getCurrentTime);
  }
}
