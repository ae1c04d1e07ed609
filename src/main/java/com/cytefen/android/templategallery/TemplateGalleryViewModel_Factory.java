/*
 * Builds TemplateGalleryViewModel instances. The SavedStateHandle is supplied on each call, while
 * the other five dependencies come from Dagger providers held since construction. create wraps the
 * providers, and get resolves each one at call time. get then hands everything to newInstance,
 * which runs the view model constructor. The argument order in newInstance must match that
 * constructor's parameters.
 */
package com.cytefen.android.templategallery;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.templates.TemplatesRepository;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TemplateGalleryViewModel_Factory {
  /**
   * Providers are stored rather than resolved values, so no dependency is obtained until get runs.
   */
  public final Provider<Context> applicationContextProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<UserSettingsProvider> userSettingsProvider;

  public final Provider<TemplatesRepository> templatesRepositoryProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public TemplateGalleryViewModel_Factory(Provider<Context> applicationContextProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider,
      Provider<TemplatesRepository> templatesRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.templatesRepositoryProvider = templatesRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * Calls each provider's get afresh on every invocation, so whether view models share a
   * dependency instance depends on how that provider is scoped. The handle goes first, ahead of
   * the five resolved values.
   */
  public TemplateGalleryViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, applicationContextProvider.get(), homeRepositoryProvider.get(), userSettingsProvider.get(), templatesRepositoryProvider.get(), dispatcherProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved here.
   */
  public static TemplateGalleryViewModel_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<UserSettingsProvider> userSettingsProvider,
      Provider<TemplatesRepository> templatesRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new TemplateGalleryViewModel_Factory(applicationContextProvider, homeRepositoryProvider, userSettingsProvider, templatesRepositoryProvider, dispatcherProvider);
  }

  /**
   * Needs no factory instance and takes every dependency as a plain value.
   */
  public static TemplateGalleryViewModel newInstance(SavedStateHandle savedStateHandle,
      Context applicationContext, HomeRepository homeRepository,
      UserSettingsProvider userSettingsProvider, TemplatesRepository templatesRepository,
      CoroutineDispatcher dispatcher) {
    return new TemplateGalleryViewModel(savedStateHandle, applicationContext, homeRepository, userSettingsProvider, templatesRepository, dispatcher);
  }
}
