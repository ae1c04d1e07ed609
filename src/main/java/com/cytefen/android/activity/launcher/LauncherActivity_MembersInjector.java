/*
 * Static setters that each store one dependency into the same-named field of a LauncherActivity:
 * the account-info, local-settings and notifications repositories, the push-notifications manager,
 * the environment settings provider, an application coroutine scope, an IO coroutine dispatcher
 * and the Room database. Each method writes a different field and reads nothing, so they can be
 * called in any order, and a field stays at its default until its method runs. No argument is
 * checked, so passing null leaves that field null.
 */
package com.cytefen.android.activity.launcher;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * Holds no state; every method is static and takes the activity to fill as its first argument.
 */
public final class LauncherActivity_MembersInjector {
  public static void injectM_accountInfoRepository(LauncherActivity instance,
      AccountInfoRepository m_accountInfoRepository) {
    instance.m_accountInfoRepository = m_accountInfoRepository;
  }

  public static void injectM_localSettingsRepository(LauncherActivity instance,
      LocalSettingsRepository m_localSettingsRepository) {
    instance.m_localSettingsRepository = m_localSettingsRepository;
  }

  public static void injectM_notificationsRepository(LauncherActivity instance,
      NotificationsRepository m_notificationsRepository) {
    instance.m_notificationsRepository = m_notificationsRepository;
  }

  public static void injectM_pushNotificationsManager(LauncherActivity instance,
      PushNotificationsManager m_pushNotificationsManager) {
    instance.m_pushNotificationsManager = m_pushNotificationsManager;
  }

  public static void injectM_environmentSettingsProvider(LauncherActivity instance,
      EnvironmentSettingsProvider m_environmentSettingsProvider) {
    instance.m_environmentSettingsProvider = m_environmentSettingsProvider;
  }

  public static void injectM_applicationCoroutineScope(LauncherActivity instance,
      CoroutineScope m_applicationCoroutineScope) {
    instance.m_applicationCoroutineScope = m_applicationCoroutineScope;
  }

  public static void injectM_ioDispatcher(LauncherActivity instance,
      CoroutineDispatcher m_ioDispatcher) {
    instance.m_ioDispatcher = m_ioDispatcher;
  }

  public static void injectM_database(LauncherActivity instance, CytefenRoomDatabase m_database) {
    instance.m_database = m_database;
  }
}
