package com.cytefen.android.providers

import android.content.Context
import com.cytefen.android.AppController
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.util.Comparison
import com.cytefen.android.util.LocaleConverter
import java.util.Locale

internal class UserSettingsProviderImpl(
    private val applicationContext: Context,
    private val appController: AppController,
    private val overrideProvider: OverrideProvider
) : UserSettingsProvider {

    override fun getFirstName(): String? = appController.model.session?.firstName
    override fun getLastName(): String? = appController.model.session?.lastName
    override fun getEmailAddress(): String? = appController.model.session?.userEmail

    override fun getServerLocale(): Locale? {
        return appController.model.session?.serverLocale
    }

    override fun isWorkAppsEnabled(): Boolean {
        // Throws NullPointerException when there is no session, unlike the name and locale
        // getters, which return null.
        return appController.session!!.isWorkAppsEnabled
    }

    override fun isPortfolioWorkAppsEnabled(): Boolean {
        return appController.session!!.isPortfolioWorkAppsEnabled
    }

    override fun checkForLocaleMismatch(): Boolean {
        // The application context must be the Cytefen application, otherwise this throws
        // ClassCastException.
        val localeUtilsWrapper = (applicationContext as Cytefen).deviceLocale
        if (getServerLocale() != null) {
            val localeMismatch = LocaleConverter.getLocaleMismatch(
                applicationContext,
                localeUtilsWrapper,
                getServerLocale()
            )

            if (localeMismatch != null) {
                val sharedPreferences: SharedPreferencesManager =
                    AppController.getInstance().sharedPreferences
                // Returns true only the first time a given mismatch is seen. Storing it stops
                // repeat warnings until the mismatch changes.
                if (!Comparison.equals(sharedPreferences.lastWarnLocaleMismatch, localeMismatch)) {
                    sharedPreferences.lastWarnLocaleMismatch = localeMismatch
                    return true
                }
            }
        }
        return false
    }
}
