/*
 * Refreshes the account info on an IO thread, then calls updateViews on the main thread.
 * updateViews runs only if the refresh succeeds.
 */
@file:JvmName("SettingsControllerExtensionsKt")

package com.cytefen.android.activity.homenew.settings

import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.model.refreshAccountInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches latest data from server and updates views
 */
fun SettingsController.loadData() {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            withContext(Dispatchers.IO) { m_session.refreshAccountInfo() }
            updateViews()
        } catch (ex: Throwable) {
            val errorHandler = DefaultErrorHandler(owner)
            // A failure goes to the error handler with an empty callback, so the views keep their
            // old values.
            errorHandler.onError(ex) {}
        }
    }
}
