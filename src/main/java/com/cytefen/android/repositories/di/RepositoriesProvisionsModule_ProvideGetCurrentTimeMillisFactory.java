/*
 * Supplies a Function0<Long> by asking the given RepositoriesProvisionsModule for it on each
 * get(); no other dependency is needed, so create takes only the module. The result is not cached,
 * and a null from the module is rejected with a NullPointerException.
 */
package com.cytefen.android.repositories.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.jvm.functions.Function0;

public final class RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory implements Factory<Function0<Long>> {
  public final RepositoriesProvisionsModule module;

  public RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory(RepositoriesProvisionsModule module) {
    this.module = module;
  }

  @Override
  public Function0<Long> get() {
    return provideGetCurrentTimeMillis(module);
  }

  public static RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory create(
      RepositoriesProvisionsModule module) {
    return new RepositoriesProvisionsModule_ProvideGetCurrentTimeMillisFactory(module);
  }

  public static Function0<Long> provideGetCurrentTimeMillis(RepositoriesProvisionsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGetCurrentTimeMillis());
  }
}
