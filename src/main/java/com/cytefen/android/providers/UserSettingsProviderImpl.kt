/*
 * Exposes the signed-in user's name, email, server locale and work-app flags, read from the app
 * controller's session, and decides whether a locale-mismatch warning is due. The name, email and
 * locale getters return null when there is no session, while the two work-app flags require one.
 * The mismatch check compares the device locale with the server locale and stores each warned
 * mismatch in shared preferences, so the same mismatch is not reported twice in a row.
 */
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

    override val firstName: String? get() = appController.model.session?.firstName
    override val lastName: String? get() = appController.model.session?.lastName
    override val emailAddress: String? get() = appController.model.session?.userEmail

    override val serverLocale: Locale?
        get() = appController.model.session?.serverLocale

    /**
     * Throws NullPointerException when appController.session is null, unlike the nullable getters
     * above.
     */
    override val isWorkAppsEnabled: Boolean
        get() = appController.session!!.isWorkAppsEnabled

    override val isPortfolioWorkAppsEnabled: Boolean
        get() = appController.session!!.isPortfolioWorkAppsEnabled

    /**
     * Returns true only when a mismatch exists and differs from the stored one, so a repeated A
     * then A gives true then false, while A, B, A gives true each time.
     */
    override fun checkForLocaleMismatch(): Boolean {
        // The application context must be the Cytefen application, otherwise this throws
        // ClassCastException.
        val localeUtilsWrapper = (applicationContext as Cytefen).deviceLocale
        // Without a server locale there is nothing to compare, so the result is false.
        if (serverLocale != null) {
            val localeMismatch = LocaleConverter.getLocaleMismatch(
                applicationContext,
                localeUtilsWrapper,
                serverLocale
            )

            if (localeMismatch != null) {
                val sharedPreferences: SharedPreferencesManager =
                    AppController.getInstance().sharedPreferences
                if (!Comparison.equals(sharedPreferences.lastWarnLocaleMismatch, localeMismatch)) {
                    // The mismatch is saved before returning so the next call with the same value
                    // is suppressed.
                    sharedPreferences.lastWarnLocaleMismatch = localeMismatch
                    return true
                }
            }
        }
        return false
    }
}
