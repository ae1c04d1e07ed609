/*
 * Exposes three settings held by SharedPreferencesManager through the SharedPreferencesProvider
 * interface, reading and writing each one straight through without caching.
 */
package com.cytefen.android.providers

import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.providers.SheetEngines

internal class SharedPreferencesProviderImpl(private val sharedPrefs: SharedPreferencesManager) : SharedPreferencesProvider {

    /**
     * Stored as the enum ordinal. A stored 1 maps to the second SheetEngines entry, reordering the
     * entries changes what saved values mean, and an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    override var sheetEngineToggle: SheetEngines
        get() = SheetEngines.values()[sharedPrefs.sheetEngineToggle]
        set(value) {
            sharedPrefs.sheetEngineToggle = value.ordinal
        }

    override var isContinuousSaveToggleChecked: Boolean
        get() {
            return sharedPrefs.isContinuousSaveToggleChecked
        }
        set(value) {
            sharedPrefs.isContinuousSaveToggleChecked = value
        }

    override var monitoredThreadId: Long
        get() {
            return sharedPrefs.monitoredThreadId
        }
        set(value) {
            sharedPrefs.monitoredThreadId = value
        }
}
