/*
 * Builds a CytefenRoomDatabase by reading the application Context and the Moshi instance from
 * their providers and passing both to the module's provideCytefenRoomDatabase. get() reads both
 * providers and asks the module again on every call, because this factory keeps no instance of its
 * own. create only wires the three inputs, and the static helper can be called directly when the
 * arguments are already at hand.
 */
package com.cytefen.android.repositories.di;

import android.content.Context;

import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory implements Factory<CytefenRoomDatabase> {
  public final SingletonDatabaseModule module;

  public final Provider<Context> applicationContextProvider;

  public final Provider<Moshi> moshiProvider;

  public SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory(SingletonDatabaseModule module,
      Provider<Context> applicationContextProvider, Provider<Moshi> moshiProvider) {
    this.module = module;
    this.applicationContextProvider = applicationContextProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CytefenRoomDatabase get() {
    // Java evaluates arguments left to right, so the Context provider is read before the Moshi
    // provider.
    return provideCytefenRoomDatabase(module, applicationContextProvider.get(), moshiProvider.get());
  }

  public static SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory create(
      SingletonDatabaseModule module, Provider<Context> applicationContextProvider,
      Provider<Moshi> moshiProvider) {
    return new SingletonDatabaseModule_ProvideCytefenRoomDatabaseFactory(module, applicationContextProvider, moshiProvider);
  }

  public static CytefenRoomDatabase provideCytefenRoomDatabase(SingletonDatabaseModule instance,
      Context applicationContext, Moshi moshi) {
    // A null database from the module is turned into a NullPointerException here rather than
    // reaching callers.
    return Preconditions.checkNotNullFromProvides(instance.provideCytefenRoomDatabase(applicationContext, moshi));
  }
}
