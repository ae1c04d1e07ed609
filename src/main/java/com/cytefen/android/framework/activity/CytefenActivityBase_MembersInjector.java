package com.cytefen.android.framework.activity;

import com.cytefen.android.framework.providers.AppIntentProvider;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.PermissionsDataProvider;

/**
 * Each method writes the given value straight into the matching CytefenActivityBase field with
 * no checks, so a null argument is stored as it is.
 */
public final class CytefenActivityBase_MembersInjector {
  public static void injectAuthProvider(
      CytefenActivityBase instance, AuthProvider authProvider) {
    instance.authProvider = authProvider;
  }

  public static void injectAppIntentProvider(
      CytefenActivityBase instance, AppIntentProvider appIntentProvider) {
    instance.appIntentProvider = appIntentProvider;
  }

  public static void injectPermissionsDataPreferences(
      CytefenActivityBase instance, PermissionsDataProvider permissionsDataPreferences) {
    instance.permissionsDataPreferences = permissionsDataPreferences;
  }
}
