/*
 * Builds ContactsSearchRepositoryImpl for dependency injection. Each get resolves the search API
 * service from its provider and constructs a new repository around it.
 */
package com.cytefen.android.repositories.contactsearch;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContactsSearchRepositoryImpl_Factory implements Factory<ContactsSearchRepositoryImpl> {
  public final Provider<ContactsSearchApiService> apiServiceProvider;

  public ContactsSearchRepositoryImpl_Factory(
      Provider<ContactsSearchApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public ContactsSearchRepositoryImpl get() {
    // A new repository is created per call; whether the service is shared depends on the
    // provider's scoping.
    return newInstance(apiServiceProvider.get());
  }

  public static ContactsSearchRepositoryImpl_Factory create(
      Provider<ContactsSearchApiService> apiServiceProvider) {
    return new ContactsSearchRepositoryImpl_Factory(apiServiceProvider);
  }

  public static ContactsSearchRepositoryImpl newInstance(ContactsSearchApiService apiService) {
    return new ContactsSearchRepositoryImpl(apiService);
  }
}
