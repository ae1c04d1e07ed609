/*
 * Sets OfflineFragment's appSettingsProvider field directly after construction, with no null check
 * on the given value.
 */
package com.cytefen.android.home.home;

import com.cytefen.android.framework.providers.AppSettingsProvider;

public final class OfflineFragment_MembersInjector {
  public static void injectAppSettingsProvider(OfflineFragment instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }
}
