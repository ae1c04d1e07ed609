/*
 * Static setters, one per dependency, each assigning the given value to the matching public field
 * of an UpdateRequestActivity. Nothing is checked, so null is stored as given.
 * UpdateRequestActivity passes these fields to its view in initData.
 */
package com.cytefen.android.activity.send;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

public final class UpdateRequestActivity_MembersInjector {
  public static void injectM_contactsRepository(
      UpdateRequestActivity instance, ContactsRepository m_contactsRepository) {
    instance.m_contactsRepository = m_contactsRepository;
  }

  public static void injectM_contactsSearchRepository(
      UpdateRequestActivity instance,
      ContactsSearchRepository m_contactsSearchRepository) {
    instance.m_contactsSearchRepository = m_contactsSearchRepository;
  }

  public static void injectM_userSettingsProvider(
      UpdateRequestActivity instance, UserSettingsProvider m_userSettingsProvider) {
    instance.m_userSettingsProvider = m_userSettingsProvider;
  }
}
