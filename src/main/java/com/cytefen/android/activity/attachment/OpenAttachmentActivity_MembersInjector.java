/*
 * Assigns the local settings repository to an OpenAttachmentActivity's injected field, as the
 * activity's session component does when it injects the activity.
 */
package com.cytefen.android.activity.attachment;

import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

@SuppressWarnings("WeakerAccess")
public final class OpenAttachmentActivity_MembersInjector {
  public static void injectM_localSettingsRepository(OpenAttachmentActivity instance,
      LocalSettingsRepository m_localSettingsRepository) {
    instance.m_localSettingsRepository = m_localSettingsRepository;
  }
}
