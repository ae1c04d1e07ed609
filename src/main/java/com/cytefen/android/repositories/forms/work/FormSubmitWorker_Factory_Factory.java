/*
 * Builds FormSubmitWorker.Factory objects for Dagger. get() resolves the FormsRepository provider
 * and hands the result to newInstance, which calls the FormSubmitWorker.Factory constructor;
 * create() wraps a provider. The repository is fetched again on each get() call, not when this
 * factory is built.
 */
package com.cytefen.android.repositories.forms.work;

import com.cytefen.android.repositories.forms.FormsRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FormSubmitWorker_Factory_Factory implements Factory<FormSubmitWorker.Factory> {
  public final Provider<FormsRepository> formsRepositoryProvider;

  public FormSubmitWorker_Factory_Factory(Provider<FormsRepository> formsRepositoryProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
  }

  @Override
  public FormSubmitWorker.Factory get() {
    return newInstance(formsRepositoryProvider.get());
  }

  public static FormSubmitWorker_Factory_Factory create(Provider<FormsRepository> formsRepositoryProvider) {
    return new FormSubmitWorker_Factory_Factory(formsRepositoryProvider);
  }

  public static FormSubmitWorker.Factory newInstance(FormsRepository formsRepository) {
    return new FormSubmitWorker.Factory(formsRepository);
  }
}
