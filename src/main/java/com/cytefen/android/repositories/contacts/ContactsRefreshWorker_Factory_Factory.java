/*
 * Supplies ContactsRefreshWorker.Factory to dependency injection. Each get call takes a
 * ContactsRepository from the provider and builds a new Factory around it.
 */
package com.cytefen.android.repositories.contacts;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContactsRefreshWorker_Factory_Factory implements Factory<ContactsRefreshWorker.Factory> {
  public final Provider<ContactsRepository> contactsRepositoryProvider;

  public ContactsRefreshWorker_Factory_Factory(
      Provider<ContactsRepository> contactsRepositoryProvider) {
    this.contactsRepositoryProvider = contactsRepositoryProvider;
  }

  @Override
  public ContactsRefreshWorker.Factory get() {
    // The repository is resolved on every call, so any sharing of it depends on the provider's own
    // scoping.
    return newInstance(contactsRepositoryProvider.get());
  }

  public static ContactsRefreshWorker_Factory_Factory create(
      Provider<ContactsRepository> contactsRepositoryProvider) {
    return new ContactsRefreshWorker_Factory_Factory(contactsRepositoryProvider);
  }

  public static ContactsRefreshWorker.Factory newInstance(
      ContactsRepository contactsRepository) {
    // Takes a ready repository and skips the provider.
    return new ContactsRefreshWorker.Factory(contactsRepository);
  }
}
