/*
 * Supplies RowEditorControllerFactory instances for Dagger. The four providers given to the
 * constructor or to create are only stored. Each get call asks every provider for a value and
 * passes the four values, in a fixed order, to newInstance, which calls the
 * RowEditorControllerFactory constructor. Because get asks the providers again on every call,
 * whether instances are shared depends on those providers.
 */
package com.cytefen.android.activity.row;

import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RowEditorControllerFactory_Factory implements Factory<RowEditorControllerFactory> {
  public final Provider<ContactsRepository> contactsRepositoryProvider;

  public final Provider<ContactsSearchRepository> contactsSearchRepositoryProvider;

  public final Provider<SessionIntentProvider> sessionIntentProvider;

  public final Provider<UserSettingsProvider> userSettingsProvider;

  public RowEditorControllerFactory_Factory(
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    this.contactsRepositoryProvider = contactsRepositoryProvider;
    this.contactsSearchRepositoryProvider = contactsSearchRepositoryProvider;
    this.sessionIntentProvider = sessionIntentProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public RowEditorControllerFactory get() {
    // The argument order must match the RowEditorControllerFactory constructor: contacts
    // repository, contact search repository, session intent provider, then user settings provider.
    return newInstance(contactsRepositoryProvider.get(), contactsSearchRepositoryProvider.get(), sessionIntentProvider.get(), userSettingsProvider.get());
  }

  /**
   * Static counterpart of the constructor; no provider is asked for a value until get is called.
   */
  public static RowEditorControllerFactory_Factory create(
      Provider<ContactsRepository> contactsRepositoryProvider,
      Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<UserSettingsProvider> userSettingsProvider) {
    return new RowEditorControllerFactory_Factory(contactsRepositoryProvider, contactsSearchRepositoryProvider, sessionIntentProvider, userSettingsProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold all four dependencies.
   */
  public static RowEditorControllerFactory newInstance(
      ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository,
      SessionIntentProvider sessionIntentProvider, UserSettingsProvider userSettingsProvider) {
    return new RowEditorControllerFactory(contactsRepository, contactsSearchRepository, sessionIntentProvider, userSettingsProvider);
  }
}
