/*
 * Sets FormFieldsController's accountInfoRepository and userSettingsProvider fields after
 * construction; FormFieldsController_Factory.get calls both on each new instance.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class FormFieldsController_MembersInjector {
  public static void injectAccountInfoRepository(FormFieldsController instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectUserSettingsProvider(FormFieldsController instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }
}
