/*
 * Builds WorkAppsGalleryViewModel from two dagger Providers of its repositories. create wraps the
 * providers in a factory. get asks each provider for a repository on every call and passes both to
 * newInstance, which calls the constructor, so each get returns a new view model.
 */
package com.cytefen.android.home.workapps;

import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;

import dagger.internal.Provider;

public final class WorkAppsGalleryViewModel_Factory {
  public final Provider<WorkAppsRepository> workAppsRepositoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  public WorkAppsGalleryViewModel_Factory(
      Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider) {
    this.workAppsRepositoryProvider = workAppsRepositoryProvider;
    this.formsRepositoryProvider = formsRepositoryProvider;
  }

  public WorkAppsGalleryViewModel get() {
    // Whether the two repositories are shared or fresh instances depends on the providers, not on
    // this factory.
    return newInstance(workAppsRepositoryProvider.get(), formsRepositoryProvider.get());
  }

  public static WorkAppsGalleryViewModel_Factory create(
      Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider) {
    return new WorkAppsGalleryViewModel_Factory(workAppsRepositoryProvider, formsRepositoryProvider);
  }

  public static WorkAppsGalleryViewModel newInstance(WorkAppsRepository workAppsRepository,
      FormsRepository formsRepository) {
    return new WorkAppsGalleryViewModel(workAppsRepository, formsRepository);
  }
}
