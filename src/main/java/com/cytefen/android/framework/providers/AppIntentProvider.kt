package com.cytefen.android.framework.providers

import android.content.Context
import android.content.Intent

/**
 * Interface definition to be implemented by the app module and passed into the framework module
 * for intent creation.
 */
interface AppIntentProvider {
    /**
     * Builds the intent for the password reset screen from the given context.
     */
    fun getPasswordResetIntent(context: Context): Intent
}
