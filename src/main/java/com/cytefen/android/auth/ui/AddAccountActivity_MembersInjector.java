/*
 * Static helpers that each assign one dependency into the matching field of an AddAccountActivity
 * instance. The caller supplies the values, and no method checks them, so passing null leaves that
 * field null. The fields must be set before code that uses them runs.
 */
package com.cytefen.android.auth.ui;

import com.cytefen.android.apiclientprovider.captcha.ReCaptchaExecutableProvider;
import com.cytefen.android.auth.AuthViewModel;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class AddAccountActivity_MembersInjector {
  public static void injectM_authViewModel(AddAccountActivity instance, AuthViewModel m_authViewModel) {
    instance.m_authViewModel = m_authViewModel;
  }

  public static void injectM_environmentSettingsProvider(
      AddAccountActivity instance,
      EnvironmentSettingsProvider m_environmentSettingsProvider) {
    instance.m_environmentSettingsProvider = m_environmentSettingsProvider;
  }

  public static void injectM_accountInfoRepository(AddAccountActivity instance,
      AccountInfoRepository m_accountInfoRepository) {
    instance.m_accountInfoRepository = m_accountInfoRepository;
  }

  public static void injectM_authProvider(AddAccountActivity instance, AuthProvider m_authProvider) {
    instance.m_authProvider = m_authProvider;
  }

  public static void injectM_reCaptchaExecutableProvider(AddAccountActivity instance,
      ReCaptchaExecutableProvider m_reCaptchaExecutableProvider) {
    instance.m_reCaptchaExecutableProvider = m_reCaptchaExecutableProvider;
  }

  /**
   * The method is named after the field as it is written, pendingItemsUseCase, without the m_
   * prefix the other fields use.
   */
  public static void injectPendingItemsUseCase(AddAccountActivity instance,
      HasPendingItemsUseCase pendingItemsUseCase) {
    instance.pendingItemsUseCase = pendingItemsUseCase;
  }
}
