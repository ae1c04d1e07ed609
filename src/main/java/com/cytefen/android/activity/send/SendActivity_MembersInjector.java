/*
 * Static setters, one per dependency, each assigning the given value to the matching public field
 * of a SendActivity. They only assign, so a null argument is stored as given and a second call
 * replaces the earlier value. SendActivity reads these fields in initData and passes them to
 * SendView.
 */
package com.cytefen.android.activity.send;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.repositories.home.HomeRepository;

public final class SendActivity_MembersInjector {
  public static void injectM_contactsRepository(
      SendActivity instance, ContactsRepository m_contactsRepository) {
    instance.m_contactsRepository = m_contactsRepository;
  }

  public static void injectM_contactsSearchRepository(
      SendActivity instance, ContactsSearchRepository m_contactsSearchRepository) {
    instance.m_contactsSearchRepository = m_contactsSearchRepository;
  }

  public static void injectM_userSettingsProvider(
      SendActivity instance, UserSettingsProvider m_userSettingsProvider) {
    instance.m_userSettingsProvider = m_userSettingsProvider;
  }

  public static void injectM_homeRepository(
      SendActivity instance, HomeRepository m_homeRepository) {
    instance.m_homeRepository = m_homeRepository;
  }
}
