package com.cytefen.android.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * The app's resources as they resolve for [locale], whatever the device's own locale is.
 */
fun Context.getResourcesForLocale(locale: Locale): Resources {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return createConfigurationContext(configuration).resources
}
