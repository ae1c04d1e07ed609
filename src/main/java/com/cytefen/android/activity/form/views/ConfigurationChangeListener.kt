/*
 * Callback through which form views receive device configuration changes, such as
 * CalendarCellView.
 */
package com.cytefen.android.activity.form.views

import android.content.res.Configuration

interface ConfigurationChangeListener {
    fun onConfigurationChanged(newConfig: Configuration)
}
