package com.cytefen.android.activity.workapp

import com.cytefen.android.model.Session

/**
 * Builds an AppSwitcherController for the session's work apps, with the current app selected.
 */
interface AppSwitcherControllerFactory {
    fun create(session: Session, selectedAppId: String, callback: AppSwitcherController.Callback): AppSwitcherController
}
