/*
 * Wraps the repository's grid-settings load and save in runBlocking, so each call blocks the
 * calling thread until it finishes; JvmName fixes the Java class name as GridExtensionsKt.
 */
@file:JvmName("GridExtensionsKt")

package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import kotlinx.coroutines.runBlocking

/**
 * Blocking helpers to load and save local grid settings.
 */

fun loadLocalGridData(localSettingsRepository: LocalSettingsRepository, gridItemId: CytefenItemId): LocalSettingsRepository.GridSettings? {
    // Returns null whenever the repository load yields null.
    return runBlocking { localSettingsRepository.loadGridSettings(gridItemId) }
}

fun saveLocalGridData(localSettingsRepository: LocalSettingsRepository, gridItemId: CytefenItemId, gridSettings: LocalSettingsRepository.GridSettings) {
    runBlocking { localSettingsRepository.saveGridSettings(gridItemId, gridSettings) }
}
