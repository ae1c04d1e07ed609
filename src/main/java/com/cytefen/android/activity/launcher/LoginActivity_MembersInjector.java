/*
 * Static setters that each store one dependency into the same-named field of a LoginActivity: the
 * contacts and account-info repositories, the environment and app settings providers, the
 * push-notifications manager and the shared-preferences manager. The six methods touch six
 * different fields and read none, so their call order does not matter; arguments go in unchecked,
 * so null is stored as null.
 */
package com.cytefen.android.activity.launcher;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contacts.ContactsRepository;

/**
 * Stateless; the target activity is passed to each static method rather than held here.
 */
public final class LoginActivity_MembersInjector {
  public static void injectM_contactsRepository(LoginActivity instance,
      ContactsRepository m_contactsRepository) {
    instance.m_contactsRepository = m_contactsRepository;
  }

  public static void injectM_environmentSettingsProvider(LoginActivity instance,
      EnvironmentSettingsProvider m_environmentSettingsProvider) {
    instance.m_environmentSettingsProvider = m_environmentSettingsProvider;
  }

  public static void injectM_accountInfoRepository(LoginActivity instance,
      AccountInfoRepository m_accountInfoRepository) {
    instance.m_accountInfoRepository = m_accountInfoRepository;
  }

  public static void injectM_appSettingsProvider(LoginActivity instance,
      AppSettingsProvider m_appSettingsProvider) {
    instance.m_appSettingsProvider = m_appSettingsProvider;
  }

  public static void injectM_pushNotificationsManager(LoginActivity instance,
      PushNotificationsManager m_pushNotificationsManager) {
    instance.m_pushNotificationsManager = m_pushNotificationsManager;
  }

  public static void injectM_sharedPreferencesManager(LoginActivity instance,
      SharedPreferencesManager m_sharedPreferencesManager) {
    instance.m_sharedPreferencesManager = m_sharedPreferencesManager;
  }
}
