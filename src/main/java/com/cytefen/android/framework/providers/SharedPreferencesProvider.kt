package com.cytefen.android.framework.providers

/**
 * All three settings are mutable properties with no separate getter or setter methods.
 */
interface SharedPreferencesProvider {

    /**
     * Tells us which sheet engine to use.
     */
    var sheetEngineToggle: SheetEngines

    var monitoredThreadId: Long

    var isContinuousSaveToggleChecked: Boolean
}
