/*
 * Supplies GetDraftUpdatedAtTimestampUseCase to Dagger from one FormsRepository provider: get()
 * resolves the repository and newInstance passes it to the constructor.
 */
package com.cytefen.android.domain.form;

import com.cytefen.android.repositories.forms.FormsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetDraftUpdatedAtTimestampUseCase_Factory implements Factory<GetDraftUpdatedAtTimestampUseCase> {
  public final Provider<FormsRepository> formsRepositoryProvider;

  public GetDraftUpdatedAtTimestampUseCase_Factory(
      Provider<FormsRepository> formsRepositoryProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
  }

  @Override
  public GetDraftUpdatedAtTimestampUseCase get() {
    // The repository is looked up fresh on each call, so any reuse of it comes from its binding,
    // not from this factory.
    return newInstance(formsRepositoryProvider.get());
  }

  public static GetDraftUpdatedAtTimestampUseCase_Factory create(
      Provider<FormsRepository> formsRepositoryProvider) {
    return new GetDraftUpdatedAtTimestampUseCase_Factory(formsRepositoryProvider);
  }

  public static GetDraftUpdatedAtTimestampUseCase newInstance(FormsRepository formsRepository) {
    return new GetDraftUpdatedAtTimestampUseCase(formsRepository);
  }
}
