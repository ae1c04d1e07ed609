/*
 * Builds ContactsRepositoryImpl for dependency injection from three providers: application
 * context, auth provider and Room database. create wraps the providers in a factory, and each get
 * resolves all three and hands them to newInstance, which calls the constructor directly.
 */
package com.cytefen.android.repositories.contacts;

import android.content.Context;

import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContactsRepositoryImpl_Factory implements Factory<ContactsRepositoryImpl> {
  public final Provider<Context> applicationContextProvider;

  public final Provider<AuthProvider> authProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public ContactsRepositoryImpl_Factory(Provider<Context> applicationContextProvider,
      Provider<AuthProvider> authProvider, Provider<CytefenRoomDatabase> databaseProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.authProvider = authProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ContactsRepositoryImpl get() {
    // All three providers are queried on every call and a new repository is built each time.
    // Whether the context, auth provider or database instances are shared depends only on those
    // providers.
    return newInstance(applicationContextProvider.get(), authProvider.get(), databaseProvider.get());
  }

  public static ContactsRepositoryImpl_Factory create(
      Provider<Context> applicationContextProvider, Provider<AuthProvider> authProvider,
      Provider<CytefenRoomDatabase> databaseProvider) {
    return new ContactsRepositoryImpl_Factory(applicationContextProvider, authProvider, databaseProvider);
  }

  public static ContactsRepositoryImpl newInstance(Context applicationContext,
      AuthProvider authProvider, CytefenRoomDatabase database) {
    // The arguments are passed in the constructor's parameter order: context, auth provider,
    // database.
    return new ContactsRepositoryImpl(applicationContext, authProvider, database);
  }
}
