/*
 * Sets FormController's userSettingsProvider field after construction; FormController_Factory.get
 * calls it on every new instance.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.framework.providers.UserSettingsProvider;

public final class FormController_MembersInjector {
  public static void injectUserSettingsProvider(FormController instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }
}
