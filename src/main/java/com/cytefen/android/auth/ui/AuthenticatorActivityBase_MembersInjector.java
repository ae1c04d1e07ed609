/*
 * Static helpers that assign the metrics provider, account-info repository and shared-preferences
 * manager into the protected fields of an AuthenticatorActivityBase. The deprecation-rule lookup
 * and the upgrade checks read these fields, so they must be set before
 * displayForcedUpgradeScreenIfConditionsMet runs.
 */
package com.cytefen.android.auth.ui;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class AuthenticatorActivityBase_MembersInjector {
  public static void injectM_metricsProvider(AuthenticatorActivityBase instance,
      MetricsProvider m_metricsProvider) {
    instance.m_metricsProvider = m_metricsProvider;
  }

  public static void injectM_accountInfoRepository(AuthenticatorActivityBase instance,
      AccountInfoRepository m_accountInfoRepository) {
    instance.m_accountInfoRepository = m_accountInfoRepository;
  }

  public static void injectM_sharedPreferencesManager(AuthenticatorActivityBase instance,
      SharedPreferencesManager m_sharedPreferencesManager) {
    instance.m_sharedPreferencesManager = m_sharedPreferencesManager;
  }
}
