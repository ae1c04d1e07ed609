/*
 * Supplies the password-reset Intent by delegating to WebDocActivity's factory, so framework code
 * can obtain it through the interface.
 */
package com.cytefen.android.providers

import android.content.Context
import android.content.Intent
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.framework.providers.AppIntentProvider

class AppIntentProviderImpl internal constructor() : AppIntentProvider {

    override fun getPasswordResetIntent(context: Context): Intent {
        return WebDocActivity.getResetPasswordIntent(context)
    }
}
