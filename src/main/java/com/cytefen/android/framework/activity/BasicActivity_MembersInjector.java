/*
 * Assigns the settings provider straight to the activity's field, which must be accessible from
 * this package.
 */
package com.cytefen.android.framework.activity;

import com.cytefen.android.framework.providers.AppSettingsProvider;

public final class BasicActivity_MembersInjector {
  public static void injectAppSettingsProvider(BasicActivity instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }
}
