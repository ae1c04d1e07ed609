/*
 * Declares an environment setup hook for the add-account screen binding, whose body takes no
 * action, so calling it changes nothing.
 */
package com.cytefen.android.auth.ui

import com.cytefen.android.AppController
import com.cytefen.android.databinding.ActivityAddAccountBinding
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider

fun initEnvironment(
    binding: ActivityAddAccountBinding,
    appController: AppController,
    environmentSettingsProvider: EnvironmentSettingsProvider
) {
    // do nothing
}
