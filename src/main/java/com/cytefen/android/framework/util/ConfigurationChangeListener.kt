package com.cytefen.android.framework.util

import android.content.res.Configuration

/**
 * Allows to be notified about configuration changes.
 */
interface ConfigurationChangeListener {
    /**
     * Called with the new Configuration after the configuration changes.
     */
    fun onConfigurationChanged(newConfig: Configuration)
}
