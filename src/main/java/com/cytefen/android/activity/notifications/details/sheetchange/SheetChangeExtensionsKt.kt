/*
 * Saves the user's "notify of own changes" setting off the main thread. The controller is told
 * only after the save succeeds. The method returns right after launching a coroutine on Main. The
 * coroutine runs setSettings on IO, then calls onSetIncludeMyChanges back on Main with the same
 * flag.
 */
@file:JvmName("SheetChangeExtensionsKt")

package com.cytefen.android.activity.notifications.details.sheetchange

import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("TooGenericExceptionCaught")
fun SheetChangeDetailsController.setIncludeMyChanges(
    includeMyChanges: Boolean,
    accountInfoRepository: AccountInfoRepository
) {
    val includeMyChangesSetting =
        UserConfigsData(notifyOfOwnChanges = includeMyChanges)

    // A new scope is created on each call, so the launched work is not tied to any lifetime of the
    // controller.
    CoroutineScope(Dispatchers.Main).launch {
        // withContext suspends until the IO block finishes, then resumes on Main with that block's
        // Boolean result.
        val saved = withContext(Dispatchers.IO) {
            try {
                accountInfoRepository.setSettings(
                    SettingsData(userConfigs = includeMyChangesSetting)
                )
                true
            } catch (e: Exception) {
                Logger.i("[MBUG-00155] CRASH: ${this@setIncludeMyChanges::class.simpleName} - setSettings.")
                // Reported as not saved after logging, so onSetIncludeMyChanges is skipped.
                false
            }
        }

        // When the save failed, the controller gets no callback.
        if (saved) onSetIncludeMyChanges(includeMyChanges)
    }
}
