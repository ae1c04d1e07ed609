/*
 * Writes the two injected fields of AuthenticatorService directly, one static method per field,
 * and the annotation records the fully qualified field each method sets. The methods only store
 * references, so they have to run before the fields are read.
 */
package com.cytefen.android.auth;

import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.InjectedFieldSignature;

public final class AuthenticatorService_MembersInjector {
  @InjectedFieldSignature("com.cytefen.android.auth.AuthenticatorService.m_accountInfoRepository")
  public static void injectM_accountInfoRepository(AuthenticatorService instance,
      AccountInfoRepository m_accountInfoRepository) {
    instance.m_accountInfoRepository = m_accountInfoRepository;
  }

  @InjectedFieldSignature("com.cytefen.android.auth.AuthenticatorService.m_pushNotificationsManager")
  public static void injectM_pushNotificationsManager(AuthenticatorService instance,
      PushNotificationsManager m_pushNotificationsManager) {
    instance.m_pushNotificationsManager = m_pushNotificationsManager;
  }
}
