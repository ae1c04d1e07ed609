package com.cytefen.android.activity.homenew.notifications.details.sheetchange

import com.cytefen.android.AppController
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.apiclientprovider.dto.UserConfigsData
import com.cytefen.android.model.Session
import com.cytefen.android.model.setSettings
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val session: Session?
    get() = AppController.getInstance().model.session

fun SheetChangeDetailsController.setIncludeMyChanges(includeMyChanges: Boolean) {

    val userConfigs = UserConfigsData( //userConfigs
            null,
            null,
            null,
            null,
            null,
            includeMyChanges
    )

    // Settings are written on the IO dispatcher; the callback below runs back on the main thread
    // only after that write returns. A failed write skips it and ends in the handler, not the crash handler.
    CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, _ -> }) {
        withContext(Dispatchers.IO) {
            session?.setSettings(
                    SettingsData( //settingsData
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            userConfigs
                    )
            )
        }

        // Runs even when there is no session and nothing was saved.
        onSetIncludeMyChanges(includeMyChanges)
    }

}
