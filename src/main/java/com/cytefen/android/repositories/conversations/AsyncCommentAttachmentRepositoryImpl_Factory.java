/*
 * Builds AsyncCommentAttachmentRepositoryImpl for dependency injection from seven providers. These
 * are auth, Room database, task data source, application context, shared preferences, a coroutine
 * dispatcher and a current-time function. create stores the providers, and each get resolves all
 * of them in a fixed order and passes the values to newInstance, which calls the constructor.
 */
package com.cytefen.android.repositories.conversations;

import android.content.Context;

import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.conversations.data.AsyncCommentAttachmentTaskDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AsyncCommentAttachmentRepositoryImpl_Factory implements Factory<AsyncCommentAttachmentRepositoryImpl> {
  public final Provider<AuthProvider> authProvider;

  public final Provider<CytefenRoomDatabase> roomDatabaseProvider;

  public final Provider<AsyncCommentAttachmentTaskDataSource> asyncCommentAttachmentTaskDataSourceProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<SharedPreferencesProvider> sharedPreferencesProvider;

  /**
   * Supplies the dispatcher that the repository receives as its defaultDispatcher argument.
   */
  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  /**
   * Supplies a Function0 returning a Long, which the repository receives as getCurrentTime.
   * Injecting it lets the caller choose what the repository reads as the current time.
   */
  public final Provider<Function0<Long>> getCurrentTimeProvider;

  public AsyncCommentAttachmentRepositoryImpl_Factory(Provider<AuthProvider> authProvider,
      Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<AsyncCommentAttachmentTaskDataSource> asyncCommentAttachmentTaskDataSourceProvider,
      Provider<Context> applicationContextProvider,
      Provider<SharedPreferencesProvider> sharedPreferencesProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<Function0<Long>> getCurrentTimeProvider) {
    this.authProvider = authProvider;
    this.roomDatabaseProvider = roomDatabaseProvider;
    this.asyncCommentAttachmentTaskDataSourceProvider = asyncCommentAttachmentTaskDataSourceProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
    this.getCurrentTimeProvider = getCurrentTimeProvider;
  }

  @Override
  public AsyncCommentAttachmentRepositoryImpl get() {
    // Every provider is queried on each call and a new repository is built each time. The argument
    // order must match newInstance's parameters, because several of them could be swapped without
    // a type error only where their types match. Here each type is distinct, so a wrong order
    // fails to compile.
    return newInstance(authProvider.get(), roomDatabaseProvider.get(), asyncCommentAttachmentTaskDataSourceProvider.get(), applicationContextProvider.get(), sharedPreferencesProvider.get(), defaultDispatcherProvider.get(), getCurrentTimeProvider.get());
  }

  public static AsyncCommentAttachmentRepositoryImpl_Factory create(
      Provider<AuthProvider> authProvider, Provider<CytefenRoomDatabase> roomDatabaseProvider,
      Provider<AsyncCommentAttachmentTaskDataSource> asyncCommentAttachmentTaskDataSourceProvider,
      Provider<Context> applicationContextProvider,
      Provider<SharedPreferencesProvider> sharedPreferencesProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider,
      Provider<Function0<Long>> getCurrentTimeProvider) {
    return new AsyncCommentAttachmentRepositoryImpl_Factory(authProvider, roomDatabaseProvider, asyncCommentAttachmentTaskDataSourceProvider, applicationContextProvider, sharedPreferencesProvider, defaultDispatcherProvider, getCurrentTimeProvider);
  }

  public static AsyncCommentAttachmentRepositoryImpl newInstance(AuthProvider authProvider,
      CytefenRoomDatabase roomDatabase,
      AsyncCommentAttachmentTaskDataSource asyncCommentAttachmentTaskDataSource,
      Context applicationContext, SharedPreferencesProvider sharedPreferencesProvider,
      CoroutineDispatcher defaultDispatcher, Function0<Long> getCurrentTime) {
    // The arguments pass straight through to the constructor in the same order as the parameters.
    return new AsyncCommentAttachmentRepositoryImpl(authProvider, roomDatabase, asyncCommentAttachmentTaskDataSource, applicationContext, sharedPreferencesProvider, defaultDispatcher, getCurrentTime);
  }
}
