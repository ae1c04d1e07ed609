/*
 * Sets the listener's injected manager field for Dagger when the app component injects the
 * service.
 */
package com.cytefen.android.pushnotifications;

import dagger.internal.InjectedFieldSignature;

public final class GoogleNotifications_GoogleNotificationListener_MembersInjector {
  @InjectedFieldSignature("com.cytefen.android.pushnotifications.GoogleNotifications.GoogleNotificationListener.m_pushNotificationsManager")
  public static void injectM_pushNotificationsManager(
      GoogleNotifications.GoogleNotificationListener instance,
      PushNotificationsManager m_pushNotificationsManager) {
    // Plain field assignment, which is why the field must be public and non-final.
    instance.m_pushNotificationsManager = m_pushNotificationsManager;
  }
}
