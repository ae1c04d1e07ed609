/*
 * Two static setters that store an environment settings provider and an account-info repository
 * into the same-named fields of a SetPasswordActivity, unchecked and in either order.
 */
package com.cytefen.android.activity.launcher;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class SetPasswordActivity_MembersInjector {
  public static void injectEnvironmentSettingsProvider(SetPasswordActivity instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }

  public static void injectAccountInfoRepository(SetPasswordActivity instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }
}
